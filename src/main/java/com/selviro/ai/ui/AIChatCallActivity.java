/*
 * Builds one AIChatCallModel chosen from the settings, connects its message, state, mute and error
 * listeners, and starts the call as soon as data is initialised. Each listener moves its work to
 * the UI thread. isCalling is updated both by the model's state reports and, right away, by the
 * buttons. The hang-up button switches between stopAICall and a new call, and mute works only
 * while calling. endCall stops the call, saves the list and cleans up the model only once, whether
 * it is reached from onPause while finishing or from onDestroy.
 */
package com.selviro.ai.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.constant.State;
import com.selviro.ai.databinding.ActivityAiChatCallBinding;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.model.AIChatCallModel;
import com.selviro.ai.model.AIChatCallModelImpl;
import com.selviro.ai.model.AIChatCallModelImplIfApi;
import com.selviro.ai.model.AIChatCallModelImplMs;
import com.selviro.ai.model.AIChatCallModelImplOversea;
import com.selviro.ai.ui.adapter.AIChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.ToastUtil;

/**
 * AI 一键通话：进入即开始通话，识别的句子与 AI 回复列在页面上并朗读；挂断或离开时通话记录追加到 AI 对话历史
 */
public class AIChatCallActivity extends BaseActivity<ActivityAiChatCallBinding> {

    private AIChatCallModel aiChatCallModel;
    private final AIChatListAdapter adapter = new AIChatListAdapter();
    private boolean isCalling;
    private boolean isMuted;
    private boolean isEnded;

    @Override
    protected ActivityAiChatCallBinding getViewBinding() {
        return ActivityAiChatCallBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(adapter);
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        aiChatCallModel = createModel();
        // The model may report from its own threads, so the list update and scroll go through
        // runOnUiThread.
        aiChatCallModel.setChatMsgListener(list -> runOnUiThread(() -> {
            adapter.submitList(list);
            // Scrolls to the newest message; an empty list has no position to scroll to.
            if (!list.isEmpty()) {
                binding.rvConv.scrollToPosition(list.size() - 1);
            }
        }));
        // Any state other than RUNNING shows the call as ended.
        aiChatCallModel.setStateListener(stateInfo -> runOnUiThread(() -> showCallState(stateInfo.getState() == State.RUNNING)));
        aiChatCallModel.setMuteStateListener(muted -> runOnUiThread(() -> showMuteState(muted)));
        aiChatCallModel.setErrorListener(errorMsg -> runOnUiThread(() -> ToastUtil.showToast(this, errorMsg.getMessage())));
        startCall();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        // 通话中点击挂断，已挂断时点击重新开始
        binding.ivClose.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (isCalling) {
                    aiChatCallModel.stopAICall();
                    // The ended state is shown at once instead of waiting for the model's state
                    // report.
                    showCallState(false);
                } else {
                    startCall();
                }
            }
        });
        binding.ivUnmuteOrMute.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Mute clicks are ignored after hang-up, when showCallState(false) has already
                // reset the mute display.
                if (!isCalling) return;
                if (isMuted) {
                    aiChatCallModel.unMute();
                } else {
                    aiChatCallModel.mute();
                }
            }
        });
    }

    private void startCall() {
        aiChatCallModel.startAICall();
        // Shown as calling right away; a later state report that is not RUNNING switches the
        // display back.
        showCallState(true);
    }

    private void showCallState(boolean calling) {
        isCalling = calling;
        binding.tvStatus.setText(calling ? R.string.ysai_listening : R.string.ysai_finish);
        binding.ivClose.setImageResource(calling ? R.drawable.ai_ic_call_close : R.drawable.ai_ic_call);
        if (!calling) {
            // A call that ends also clears the mute display, so the next call starts out shown as
            // unmuted.
            showMuteState(false);
        }
    }

    private void showMuteState(boolean muted) {
        isMuted = muted;
        binding.ivUnmuteOrMute.setImageResource(muted ? R.drawable.ai_ic_mute : R.drawable.ai_ic_unmute);
        binding.tvCallTip.setText(muted ? R.string.ysai_mute : R.string.ysai_cancel_mute);
    }

    /**
     * Runs while the screen finishes, before the chat screen below resumes and reloads
     * ai_chat_cache, so the call shows up in the chat history at once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when the screen only goes to the background. The call ends here only
        // when the screen is closing.
        if (isFinishing()) {
            endCall();
        }
    }

    @Override
    protected void onDestroy() {
        endCall();
        super.onDestroy();
    }

    private void endCall() {
        // isEnded stops onPause and then onDestroy from saving the list twice. The null check
        // covers a screen destroyed before initData ran.
        if (isEnded || aiChatCallModel == null) return;
        isEnded = true;
        aiChatCallModel.stopAICall();
        aiChatCallModel.saveAICallList();
        aiChatCallModel.onClean();
    }

    /**
     * 按设置选择识别/大模型组合：微软 → 讯飞 API / 海外 SDK → 国内 SDK
     */
    private static AIChatCallModel createModel() {
        SettingsManager settings = SettingsManager.getInstance();
        if (settings.isUseMsTranslation()) {
            return new AIChatCallModelImplMs();
        } else if (settings.isOversea()) {
            // The iFly API setting is checked only in the oversea branch; the Microsoft setting
            // takes priority over both.
            return settings.isUseIflyApi() ? new AIChatCallModelImplIfApi() : new AIChatCallModelImplOversea();
        }
        return new AIChatCallModelImpl();
    }
}
