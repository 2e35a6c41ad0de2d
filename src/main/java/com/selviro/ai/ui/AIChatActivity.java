/*
 * Runs a chat screen where typed or speech-recognised text is sent to an AI through
 * AIChatViewModel, replies appear in a RecyclerView, and replies can be read aloud by TTS.
 * initData observes four LiveData streams from the view model (list, reply finished, item play
 * state, ASR result) and turns them into list updates, scrolling, playback or a send. Both sending
 * a message and opening the call screen first pass a usage check by function ID, and a failed
 * check shows the pay dialog. The playback route follows a stored play-type preference that
 * onStart applies, while onStop and onDestroy force it back to Bluetooth. The adapter is created
 * in initView and used by initData and initListener, so initView has to run before either of them.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.databinding.ActivityAiChatBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.AIChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.AIChatViewModel;

import java.util.List;

/**
 * AI 对话页面
 */
public class AIChatActivity extends BaseActivity<ActivityAiChatBinding> {

    /**
     * Assigned in initData. onResume, onStop and every listener call it directly, so initData must
     * run before any of them.
     */
    private AIChatViewModel viewModel;
    /**
     * Created in initView. scrollToEnd reads it without a null check.
     */
    @Nullable
    private LinearLayoutManager linearLayoutManager;
    /**
     * Created in initView. initData, initListener and scrollToEnd use it without a null check.
     */
    @Nullable
    private AIChatListAdapter aiChatListAdapter;

    /**
     * One instance serves both the delete confirmation and the usage-exceeded dialog. Because of
     * the isAdded guards, a second request made while either is showing is simply dropped.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * A separate instance from msgDialogFragment, so the notification prompt has its own isAdded
     * state and listener.
     */
    private final MsgDialogFragment perMsgDialogFragment = new MsgDialogFragment();
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();
    /**
     * Runs both tasks on the main thread. removeCallbacks only works because the same Runnable
     * objects are posted each time.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable scrollToEndTask = this::scrollToEnd;
    /**
     * Reposts itself every 1000 ms and shows the time elapsed since startRecordTime. For example,
     * 65000 ms after the start, 65000 is passed to convertMillisecondsToMMSS. The loop ends only
     * when stopASRUI removes the callback or the guard below returns.
     */
    private final Runnable refreshTimeTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the timer chain.
            if (startRecordTime == 0 || binding == null) {
                return;
            }
            long time = System.currentTimeMillis() - startRecordTime;
            binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(time));
            mainHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Epoch milliseconds, assigned only in startASRUI. Zero means recording has not been started
     * since the activity was created.
     */
    private long startRecordTime;
    /**
     * Set in onStop when recording was running, so onStart can start it again.
     */
    private boolean resumeASROnStart;

    @Override
    protected ActivityAiChatBinding getViewBinding() {
        return ActivityAiChatBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        aiChatListAdapter = new AIChatListAdapter();
        linearLayoutManager = new LinearLayoutManager(this);
        binding.rvConv.setLayoutManager(linearLayoutManager);
        binding.rvConv.setAdapter(aiChatListAdapter);
        binding.rvConv.setHasFixedSize(true);
        // With no item animator, submitted lists and play-state changes redraw without change
        // animations.
        binding.rvConv.setItemAnimator(null);
        // 是否展示一键通话
        binding.llChatCall.setVisibility(SettingsManager.getInstance().isShowCallChat() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportAiChatEnter();
        viewModel = new ViewModelProvider(this).get(AIChatViewModel.class);
        // 对话列表发生变更
        viewModel.getAiChatListLiveData().observe(this, list -> {
            aiChatListAdapter.submitList(list);
            // 延迟滚动到列表底部
            mainHandler.postDelayed(scrollToEndTask, 100);
        });
        // AI 回复完成，开始语音播报
        viewModel.getAiChatEndLiveData().observe(this, sid -> {
            // 是否开启自动播报功能
            if (SettingsManager.getInstance().isAutoBroadcast()) {
                // The sid is the one the view model reported for the finished reply.
                startPlayTTS(sid);
            }
        });
        // 直接更新 item 的播放状态
        viewModel.getAiChatListItemPlayStateChangeLiveData().observe(this, aiChatListItem -> {
            // A null item passes a null sid on to the adapter.
            String sid = aiChatListItem == null ? null : aiChatListItem.getSid();
            aiChatListAdapter.updateItemPlayState(sid);
        });
        // ASR 返回识别信息并更新 UI
        viewModel.getAsrDataLiveData().observe(this, asrData -> {
            // Every ASR update overwrites the input box. Only state 2 ends recognition and sends
            // the recognised text; any other state just shows it.
            binding.etInput.setText(asrData.getText());
            if (asrData.getState() != 2) {
                return;
            }
            stopASRUI();
            viewModel.stopASR();
            startChat(asrData.getText());
        });
    }

    /**
     * 显示使用情况不足弹窗
     *
     * @param functionId 被拦截的功能ID
     */
    private void showUsageExceededDialog(int functionId) {
        // Shares msgDialogFragment with the delete dialog, so this is skipped while either one is
        // showing.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        UsagePayPageHelper.configureUsageExceededDialog(this, msgDialogFragment, functionId);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivClear.setOnClickListener(v -> {
            showDeleteDialog();
        });
        binding.ivSend.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                Editable text = binding.etInput.getText();
                // Blank input only shows a toast and nothing is sent.
                if (text == null || StringUtil.isNullOrEmpty(text.toString())) {
                    ToastUtil.showToast(AIChatActivity.this, getString(R.string.ysai_please_input_chat));
                    return;
                }
                // Recognition is stopped before sending, so a late ASR result cannot refill the
                // input box after startChat clears it.
                viewModel.stopASR(); // 若正在录音，停止录音
                stopASRUI(); // 关闭录音 UI
                startChat(text.toString());
            }
        });
        // 开启 ASR
        binding.ivListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The selected state of ivListen doubles as the recording flag. startASRUI sets it
                // and stopASRUI clears it.
                if (binding.ivListen.isSelected()) {
                    stopASRUI();
                    viewModel.stopASR();
                } else {
                    startASRUI();
                    viewModel.startASR();
                    // Starting recognition also stops any TTS playback.
                    viewModel.stopTTS();
                }
            }
        });
        // 停止 ASR
        binding.lavListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                viewModel.stopASR();
                stopASRUI();
            }
        });
        // 播放控制
        aiChatListAdapter.setOnItemClickListener(new AIChatListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(@NonNull AIChatListItem aiChatListItem) {
                // Replay is refused while a reply is still being generated.
                if (viewModel.isChatting()) {
                    ToastUtil.showToast(AIChatActivity.this, getString(R.string.ysai_generating_content));
                    return;
                }
                startPlayTTS(aiChatListItem.getSid());
            }

            @Override
            public void onStop(@NonNull AIChatListItem aiChatListItem) {
                viewModel.stopTTS();
            }
        });
        // 切换播放方式
        binding.ivPlayType.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Toggles the stored preference between PLAY_TYPE_BT and PLAY_TYPE_SPEAKER. A
                // missing key counts as BT, so the first tap selects the speaker. switchPlayType
                // then applies the new value.
                if (SpUtil.getInstance().getInt("ai_chat_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
                    SpUtil.getInstance().putInt("ai_chat_play_type", Constant.PLAY_TYPE_SPEAKER);
                } else {
                    SpUtil.getInstance().putInt("ai_chat_play_type", Constant.PLAY_TYPE_BT);
                }
                switchPlayType();
            }
        });

        // 一键通话
        binding.llChatCall.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // AI 通话功能 ID 是（10）
                viewModel.checkDeviceUsageSafe(10, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onPass() {
                        // On Android 13 and later, notification permission is requested through
                        // two dialogs. The call screen opens in every branch: granted, denied or
                        // cancelled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (PermissionX.isGranted(AIChatActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
                                // 已有通知权限
                                startActivity(new Intent(AIChatActivity.this, AIChatCallActivity.class));
                            } else {
                                // 没有通知权限，先给提示框，提示需要授予通知权限
                                showPermissionDialog(getString(R.string.ysai_ai_open_notification_tip), new MsgDialogFragment.OnDialogClick() {
                                    @Override
                                    public void onConfirm() {
                                        showPerHint(getString(R.string.ysai_ai_open_notification_tip));
                                        // The permission result is not checked; the hint is hidden
                                        // and the call screen opens whatever the user chose.
                                        PermissionX.init(AIChatActivity.this).permissions(Manifest.permission.POST_NOTIFICATIONS).request((allGranted, grantedList, deniedList) -> {
                                            hidePerHint();
                                            startActivity(new Intent(AIChatActivity.this, AIChatCallActivity.class));
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        startActivity(new Intent(AIChatActivity.this, AIChatCallActivity.class));
                                    }
                                });
                            }
                        } else {
                            startActivity(new Intent(AIChatActivity.this, AIChatCallActivity.class));
                        }
                    }

                    @Override
                    public void onNeedPay() {
                        showUsageExceededDialog(10);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and restores Bluetooth routing regardless of the stored preference.
        TTSManager.getInstance().stopTTS();
        AudioSourceManager.getInstance().routePlaybackToBluetooth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cached conversation on every resume. It is saved in onStop.
        viewModel.fetchCacheList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies the stored route each start, because onStop forced Bluetooth.
        switchPlayType();
        if (resumeASROnStart) {
            resumeASROnStart = false;
            startASRUI();
            viewModel.startASR();
        }
    }

    /**
     * Stops recording and its UI before playback, so recognition and TTS never run together from
     * this path.
     */
    private void startPlayTTS(String sid) {
        LogUtil.debug(TAG, "startPlayTTS--->开始语音播报" + sid);
        stopASRUI();
        viewModel.stopASR();
        viewModel.playTTS(sid);
    }

    /**
     * Runs the usage check for function 6 first. The usage report is sent before the isChatting
     * check, so a send rejected for a running session is still reported.
     */
    private void startChat(String input) {
        // 定义AI对话功能 ID 是（6）
        viewModel.checkDeviceUsageSafe(6, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onPass() {
                // AI 对话上报
                DataReportManager.getInstance().reportAiChatUse();
                if (viewModel.isChatting()) {
                    LogUtil.error(TAG, "session not finished");
                    ToastUtil.showToast(AIChatActivity.this, getString(R.string.ysai_ai_running_tip));
                    return;
                }
                // 消息 sid：类型前缀 + 时间戳 + 内容哈希
                String aiSid = String.valueOf(1) + System.currentTimeMillis() + input.hashCode();
                // The user message is added only if the view model accepted the chat, so a refused
                // chat leaves the list and input box unchanged.
                boolean success = viewModel.chat(aiSid, input);
                if (success) {
                    // Same scheme with prefix "0". currentTimeMillis is read again, so the millis
                    // may differ from those in aiSid.
                    String meSid = String.valueOf(0) + System.currentTimeMillis() + input.hashCode();
                    viewModel.addNewMsg(meSid, 0, input);
                    // In non-stream mode, a "generating" placeholder is added under aiSid right
                    // away.
                    if (!viewModel.isStream()) {
                        viewModel.addNewMsg(aiSid, 1, ContextUtil.getAppContext().getString(R.string.ysai_generating_content));
                    }
                    binding.etInput.setText("");
                    viewModel.stopTTS(); // 如果有 TTS 播放，停止播放
                }
            }

            @Override
            public void onNeedPay() {
                showUsageExceededDialog(6);
            }
        });
    }

    /**
     * Disables typing while recording, so the input box only shows ASR text.
     */
    private void startASRUI() {
        binding.etInput.setEnabled(false);
        binding.ivListen.setSelected(true);
        binding.llListen.setVisibility(View.VISIBLE);

        // 开启定时器，录音秒数递增
        startRecordTime = System.currentTimeMillis();
        // Removing first keeps a repeated start from running two timer loops.
        mainHandler.removeCallbacks(refreshTimeTask);
        mainHandler.post(refreshTimeTask);
    }

    private void stopASRUI() {
        LogUtil.debug(TAG, "stopASRUI--->关闭语音识别UI");
        binding.etInput.setEnabled(true);
        binding.ivListen.setSelected(false);
        binding.llListen.setVisibility(View.GONE);

        mainHandler.removeCallbacks(refreshTimeTask);
    }

    private void clearHistory() {
        // Clears the cached list, then stops recording, recognition and playback.
        viewModel.clearCacheList();
        stopASRUI();
        viewModel.stopASR();
        viewModel.stopTTS();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the list before leaving, so onResume's fetch can restore it.
        viewModel.savaCacheList();
        resumeASROnStart = binding.ivListen.isSelected();
        viewModel.stopASR();
        stopASRUI();
        TTSManager.getInstance().stopTTS();
        AudioSourceManager.getInstance().routePlaybackToBluetooth();
    }

    private void scrollToEnd() {
        // Both reads happen inside the posted block, so they use the adapter state at the time it
        // runs.
        runOnUiThread(() -> {
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = aiChatListAdapter.getItemCount() - 1;
            // No scroll while the user is viewing content, or when the first visible position
            // already equals the last. With an empty list, both are -1, so nothing happens.
            if (null != binding && !binding.rvConv.isUserViewingContent() && firstVisibleItemPosition != lastItemPosition) {
                binding.rvConv.scrollToPosition(lastItemPosition);
            }
        });
    }

    private void showDeleteDialog() {
        List<AIChatListItem> list = viewModel.getAiChatListLiveData().getValue();
        // With no messages, a toast is shown instead of the dialog.
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
            return;
        }
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        // Cancel does nothing; confirm clears history and stops ASR and TTS.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                clearHistory();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void switchPlayType() {
        // A missing preference counts as Bluetooth, matching the toggle in initListener.
        if (SpUtil.getInstance().getInt("ai_chat_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_bt);
            AudioSourceManager.getInstance().routePlaybackToBluetooth();
        } else {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_speaker);
            AudioSourceManager.getInstance().routePlaybackToSpeaker();
        }
    }

    // 显示通知权限弹窗
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick click) {
        if (perMsgDialogFragment.isAdded()) {
            return;
        }
        // Icon 0 and a visible cancel button are set on every call, since the instance is reused.
        perMsgDialogFragment.setIconResId(0);
        perMsgDialogFragment.setShowCancel(true);
        perMsgDialogFragment.setTitle(getString(R.string.ysai_tip));
        perMsgDialogFragment.setMsg(msg);
        perMsgDialogFragment.setOnDialogClick(click);
        perMsgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // 展示授权提示框
    private void showPerHint(String msg) {
        // The hint is shown only if it is not already added.
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // 隐藏授权提示框
    private void hidePerHint() {
        // Dismissing is skipped when the hint was never shown, for example when showPerHint
        // returned early.
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }
}
