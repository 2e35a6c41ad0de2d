/*
 * Runs a push-to-talk voice translation screen. Pressing the talk area, or receiving start or
 * toggle events from AiOpenInterface, starts recording and recognition through VoiceTransViewModel
 * with the chosen language pair; releasing, or a stop event, ends it. The view model's LiveData
 * feeds the conversation list and its empty placeholder, the voice level icon and an error dialog.
 * The language pair and playback route are kept in SpUtil under "vt_lang_in", "vt_lang_out" and
 * "vt_play_type". The isAsrUI flag is shared state: it decides whether start and stop run, and
 * whether list playback taps are honoured. A single MsgDialogFragment serves the usage, clear,
 * exit and error prompts.
 */
package com.selviro.ai.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.databinding.ActivityVoiceTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.VoiceTransListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LanguageSelectorBottomSheet;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.VoiceTransViewModel;

import java.util.List;

/**
 * 功能：语音翻译
 */
public class VoiceTranslationActivity extends BaseActivity<ActivityVoiceTranslationBinding> {
    /**
     * These defaults are replaced in initLanguage by the stored pair, which falls back to the same
     * two defaults when nothing is saved.
     */
    private String srcLanguage = LanguageHelper.getDefaultChineseLang(); // 所说语言
    private String tranLanguage = LanguageHelper.getDefaultEnglishLang(); // 翻译语言
    /**
     * Set to true in startRecordAndASR and to false in stopRecordAndASR. This is UI state only: it
     * becomes true before the usage check decides whether the view model actually starts
     * recognition.
     */
    private boolean isAsrUI; // 是否在ASR页面，按住说话的toogle
    private VoiceTransViewModel viewModel;
    private VoiceTransListAdapter voiceTransListAdapter;
    /**
     * Reset to Role.A on every start and passed by name to viewModel.startASR. Nothing else in
     * this class changes it.
     */
    private Role nowRole = Role.A; // 当前说话的角色
    /**
     * Holds the time of the last accepted ACTION_DOWN. Example: a press at 5000 ms is accepted, a
     * press at 5600 ms is swallowed because 600 < 1000, and a press at 6100 ms is accepted again.
     */
    private long lastActionDownTime = 0; // 记录上一次按下按钮的时间
    private final long DEBOUNCE_INTERVAL = 1000; // 防抖时间间隔

    /**
     * Zero means there is no pending duration to report. It is set by the touch start and external
     * event 1, and cleared after a report or on cancel.
     */
    private long startTime; // 开始录音时间点

    @Override
    protected ActivityVoiceTranslationBinding getViewBinding() {
        return ActivityVoiceTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // 对话列表
        voiceTransListAdapter = new VoiceTransListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.rvConv.setLayoutManager(layoutManager);
        binding.rvConv.setAdapter(voiceTransListAdapter);
        binding.rvConv.setItemAnimator(null); // 关闭局部刷新动画
    }

    private int lastItemCount;

    @Override
    protected void initData() {
        // Reported once per entry, before any view model state is read.
        DataReportManager.getInstance().reportVoiceTranslationEnter();

        // 页面初始化
        initLanguage();

        // Applies the stored playback route on entry, so the icon and the actual audio route agree
        // before any playback.
        switchPlayType();

        viewModel = new ViewModelProvider(this).get(VoiceTransViewModel.class);

        // 外部事件监听
        AiOpenInterface.getInstance().getTranslationControlResult().observe(this, this::onExternalTranslationControl);

        // 对话列表监听
        viewModel.getChatListLiveData().observe(this, chatListItems -> {
            // 提交新集合到适配器
            voiceTransListAdapter.submitList(chatListItems);

            // An empty list shows the placeholder. INVISIBLE, rather than GONE, keeps both views
            // in the layout while hidden.
            if (chatListItems.isEmpty()) {
                binding.llNoRecord.setVisibility(View.VISIBLE);
                binding.rvConv.setVisibility(View.INVISIBLE);
            } else {
                binding.llNoRecord.setVisibility(View.INVISIBLE);
                binding.rvConv.setVisibility(View.VISIBLE);
            }

            // The list scrolls to the end only during recording, so updates while idle do not move
            // a user who is reading older entries.
            if (viewModel.isRecording()) {
                scrollToEnd(); // 自动滚动到底部
            }
        });

        // 音量监听
        viewModel.getDbValueLiveData().observe(this, aDouble -> {
            // Maps the level to four icons: below 50, 50 to 59.x, 60 to 69.x, and 70 or more. For
            // example, 55.0 falls in the second band and shows image_voice_level_1.
            if (aDouble < 50) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_0);
            } else if (aDouble < 60) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_1);
            } else if (aDouble < 70) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_2);
            } else {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_3);
            }
        });

        // 错误信息监听
        viewModel.getErrorMsgLiveData().observe(this, this::showErrorDialog);

        // 读缓存
        viewModel.fetchCacheChatList();
    }

    /**
     * Shared by every prompt on this screen. Each show path returns early when the dialog is
     * already added, so only one prompt appears at a time. The clear, exit and error paths each
     * reset the title, message, cancel flag and callback, so settings from an earlier prompt do
     * not carry over.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment(); // 提示框
    private void showUsageExceededDialog() {
        if (msgDialogFragment.isAdded()) return;
        // The value 2 is the same value startASR passes to checkDeviceUsageSafe.
        UsagePayPageHelper.configureUsageExceededDialog(this, msgDialogFragment, 2);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {
        // The callback is enabled from creation, so every system back press goes through the
        // recording check in handleOnBackPressed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // This button finishes without the recording check. startRecordAndASR disables it for the
        // whole time the ASR UI is shown.
        binding.ivBack.setOnClickListener(v -> finish());

        // 开始录音
        binding.llTalk.setOnTouchListener((v, event) -> {
            // Returning false leaves the ACTION_DOWN unconsumed. Android then sends no later MOVE
            // or UP events of that gesture to this view, so a refused press never reaches the stop
            // path.
            if (isLanguagePairRefused()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获取按下时的时间
                    long currentTime = System.currentTimeMillis();

                    // A press inside the debounce window is consumed without starting anything.
                    // lastActionDownTime is not updated, so the window still counts from the last
                    // accepted press.
                    if (currentTime - lastActionDownTime < DEBOUNCE_INTERVAL) {
                        return true;
                    }

                    // Only accepted presses move the debounce window forward.
                    lastActionDownTime = currentTime;

                    // 按钮被按下
                    DataReportManager.getInstance().reportVoiceTranslationUse();

                    // Marks the start for the duration report sent on ACTION_UP.
                    startTime = System.currentTimeMillis(); // 记录开始时间

                    startRecordAndASR();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 按钮在按住状态下移动
                    break;
                case MotionEvent.ACTION_UP:

                    // Reports whole seconds by integer division; for example, a 2900 ms hold
                    // reports 1 second less than 3, namely 2. Zeroing startTime afterwards stops a
                    // second report for the same recording.
                    if (startTime != 0) {
                        DataReportManager.getInstance().reportVoiceTranslationDuration((System.currentTimeMillis() - startTime) / 1000);
                        startTime = 0;
                    }

                    // 按钮被释放

                    stopRecordAndASR();
                    break;
                // A cancelled gesture stops recording but reports no duration.
                case MotionEvent.ACTION_CANCEL:
                    startTime = 0;
                    stopRecordAndASR();
                    break;
            }
            // The touch is consumed so the view keeps receiving the rest of the gesture, including
            // the UP that stops recording.
            return true;
        });

        // 点击切换语言
        binding.ivChange.setOnClickListener(v -> exchangeLanguage());

        // These selectors, and the swap button, are disabled while the ASR UI is shown.
        binding.llLanguageIn.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // 选择所说语言
                showLanguagePop(LanguageSide.SRC);
            }
        });

        binding.llLanguageOut.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // 选择翻译语言
                showLanguagePop(LanguageSide.OUT);
            }
        });

        // 清空历史记录
        binding.ivClear.setOnClickListener(v -> showDeleteDialog());

        voiceTransListAdapter.setOnItemClickListener(new VoiceTransListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(ChatListItem chatListItem) {
                // The guard is checked here and checked again inside playTask, because the task
                // may run up to 100 ms later, after recording has started.
                if (isAsrUI || viewModel.isRecording()) return;
                // 播放翻译内容
                Runnable playTask = new Runnable() {
                    @Override
                    public void run() {
                        if (isAsrUI || viewModel.isRecording()) return;
                        // A new listener is added for each play and removes itself in onPlayEnd.
                        // Through the captured item id, it turns that row's play state on at start
                        // and off at end.
                        TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
                            @Override
                            public void onPlayStart(String tag) {
                                // 播放开始
                                viewModel.setChatListItemPlayState(chatListItem.getId(), true);
                            }

                            @Override
                            public void onPlayEnd(String tag) {
                                // 播放结束
                                TTSManager.getInstance().removeTTSCallbackListener(this);
                                viewModel.setChatListItemPlayState(chatListItem.getId(), false);
                            }
                        });
                        TTSManager.getInstance().playTTSNoQueue(TAG, chatListItem.getTrans(), chatListItem.getTransLang());
                    }
                };

                // If speech is already playing, it is stopped first and the new play is posted 100
                // ms later. Otherwise the new play is posted at once on the main thread.
                if (TTSManager.getInstance().isTts()) {
                    TTSManager.getInstance().stopTTS();
                    HandlerUtil.getInstance().runDelayTaskOnMainThread(playTask, 100);
                } else {
                    HandlerUtil.getInstance().runTaskOnMainThread(playTask);
                }
            }

            @Override
            public void onStop(ChatListItem chatListItem) {
                // 停止播放
                if (isAsrUI || viewModel.isRecording()) return;
                TTSManager.getInstance().stopTTS();
            }
        });

        binding.ivPlayType.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Toggles between the two stored constants, treating an unset value as Bluetooth.
                // switchPlayType then updates the icon and the route.
                if (SpUtil.getInstance().getInt("vt_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
                    SpUtil.getInstance().putInt("vt_play_type", Constant.PLAY_TYPE_SPEAKER);
                } else {
                    SpUtil.getInstance().putInt("vt_play_type", Constant.PLAY_TYPE_BT);
                }
                switchPlayType();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    protected void onExternalTranslationControl(int event) {
        // 外部事件ASR：1 开始，2 结束，3 切换
        switch (event) {
            case 1:
                // A start event arriving while the ASR UI is already up is ignored, so repeated
                // start events do not restart recording.
                if (!isAsrUI) {
                    if (isLanguagePairRefused()) {
                        return;
                    }

                    // 开始翻译
                    DataReportManager.getInstance().reportVoiceTranslationUse();

                    // Gives the later external end event a start time for its duration report.
                    startTime = System.currentTimeMillis(); // 记录开始时间

                    startRecordAndASR();
                }
                break;
            case 2:
                if (isAsrUI) {
                    // startTime is zeroed after reporting so a repeated end event reports no
                    // second duration. The touch path clears it the same way.
                    if (startTime != 0) {
                        DataReportManager.getInstance().reportVoiceTranslationDuration((System.currentTimeMillis() - startTime) / 1000);
                        startTime = 0;
                    }
                    stopRecordAndASR();
                }
                break;
            // Toggles on isAsrUI. Like case 1, it runs the language checks, but not the use
            // report, and it leaves startTime untouched.
            case 3:
                // 按钮切换
                if (isAsrUI) {
                    stopRecordAndASR();
                } else {
                    if (isLanguagePairRefused()) {
                        return;
                    }
                    startRecordAndASR();
                }
                break;
        }
    }

    /**
     * The talk button and the external start and toggle events refuse identical languages, and
     * Tibetan or Uyghur with anything but Chinese, with the matching tip.
     */
    private boolean isLanguagePairRefused() {
        // The same-language check comes first. For example, if both sides hold "cn_tibetan", only
        // the same-language tip is shown.
        if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_same_tip));
            return true;
        }
        if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn") ||
                !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_only_chinese_tip));
            return true;
        }
        return false;
    }

    // 开始录音和ASR
    private void startRecordAndASR() {
        // Playback is disabled, and a 500 ms loading indicator is shown. The talk overlay and
        // cancel tip appear afterwards only if isAsrUI is still true, so a release within 500 ms
        // never shows the overlay.
        voiceTransListAdapter.setPlaybackEnabled(false);
        showLoadingDialog(500, () -> {
            if (isAsrUI) {
                binding.flTalk.setVisibility(View.VISIBLE);
                binding.tvCancelTip.setVisibility(View.VISIBLE);
            }
        });

        // Language selection, clearing and back are dimmed and disabled. The talk area is only
        // dimmed, because it must stay enabled to receive the release.
        binding.llLanguageSelect.setAlpha(0.35f);
        binding.llLanguageIn.setEnabled(false);
        binding.llLanguageOut.setEnabled(false);
        binding.ivChange.setEnabled(false);

        binding.llTalk.setAlpha(0.35f);
        binding.ivClear.setAlpha(0.35f);
        binding.ivClear.setEnabled(false);
        binding.ivBack.setAlpha(0.35f);
        binding.ivBack.setEnabled(false);

        // Set before the delayed callback above runs, so that callback sees true unless stop ran
        // in between.
        isAsrUI = true;
        nowRole = Role.A;

        // 停止播放中的播放
        TTSManager.getInstance().stopTTS();
        startASR();
    }

    // 停止录音和ASR
    private void stopRecordAndASR() {
        // Reverses every change made in startRecordAndASR. It runs even when the usage check never
        // let recognition start, which returns the UI to idle.
        voiceTransListAdapter.setPlaybackEnabled(true);

        // The overlay is hidden at once; the pending loading callback then finds isAsrUI false and
        // does not show it again.
        binding.flTalk.setVisibility(View.GONE);
        binding.tvCancelTip.setVisibility(View.GONE);

        binding.llLanguageSelect.setAlpha(1f);
        binding.llLanguageIn.setEnabled(true);
        binding.llLanguageOut.setEnabled(true);
        binding.ivChange.setEnabled(true);

        binding.llTalk.setAlpha(1f);
        binding.ivClear.setAlpha(1f);
        binding.ivClear.setEnabled(true);
        binding.ivBack.setAlpha(1f);
        binding.ivBack.setEnabled(true);

        isAsrUI = false;
        stopASR();
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");
        // Recognition starts only through onPass, using the role and language pair current at that
        // moment. On onNeedPay, the dialog is shown while the UI stays in ASR state until the user
        // releases or a stop event arrives.
        viewModel.checkDeviceUsageSafe(2, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onPass() {
                viewModel.startASR(nowRole.name(), srcLanguage, tranLanguage);
            }

            @Override
            public void onNeedPay() {
                // 显示弹窗
                showUsageExceededDialog();
            }
        });
    }

    private void stopASR() {
        viewModel.stopASR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The conversation is saved whenever the screen leaves the foreground, and
        // fetchCacheChatList reads it back on the next entry.
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放播放
        TTSManager.getInstance().stopTTS();
        AudioSourceManager.getInstance().routePlaybackToBluetooth();
    }

    private void initLanguage() {
        srcLanguage = SpUtil.getInstance().getString("vt_lang_in", LanguageHelper.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("vt_lang_out", LanguageHelper.getDefaultEnglishLang());
        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    private void saveLanguage() {
        SpUtil.getInstance().putString("vt_lang_in", srcLanguage);
        SpUtil.getInstance().putString("vt_lang_out", tranLanguage);
    }

    private void exchangeLanguage() {
        // 交换两个语言
        String tempLanguage = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = tempLanguage;
        // Swapping does not check the pair; the pair is checked when recording starts, in
        // isLanguagePairRefused.
        saveLanguage();

        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    /**
     * Either side may be set to any listed language, even the one on the other side.
     * isLanguagePairRefused blocks such a pair at start time.
     */
    private void changeLanguage(LanguageSide languageSide, String lang) {
        // 底部语言选择选择语言更变
        if (languageSide == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
        }
        saveLanguage();
    }

    // 显示底部语言选择
    private void showLanguagePop(LanguageSide languageSide) {
        LanguageSelectorBottomSheet languageSelectorBottomSheet = LanguageSelectorBottomSheet.newInstance();
        List<LanguageListItem> languageList = LanguageHelper.getAsrLanguageList();
        String lang = languageSide == LanguageSide.SRC ? srcLanguage : tranLanguage;
        for (LanguageListItem languageItem : languageList) {
            // Every item's flag is rewritten on each open, so only the current language of the
            // requested side shows as selected.
            languageItem.setIsSelect(languageItem.getLang().equals(lang));
        }
        languageSelectorBottomSheet.setLanguageList(languageList);
        // The listener captures languageSide, so a selection updates the side the sheet was opened
        // for.
        languageSelectorBottomSheet.setOnLanguageSelectListener(languageListItem -> changeLanguage(languageSide, languageListItem.getLang()));
        languageSelectorBottomSheet.show(getSupportFragmentManager(), "LanguageSelectorBottomSheet");
    }

    // 显示清空对话框
    private void showDeleteDialog() {
        // The LiveData value is null before the first update, so null and empty both count as no
        // record.
        List<ChatListItem> chatListItems = viewModel.getChatListLiveData().getValue();
        if (chatListItems == null || chatListItems.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
            return;
        }
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.clearChatList();
                ToastUtil.showToast(VoiceTranslationActivity.this, getString(R.string.ysai_delete_success));
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // While recording, back asks for confirmation; otherwise it leaves directly.
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        }
    };

    // 显示录音中退出提示对话框
    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // 显示加载对话框，加载动画（持续一定时间,并加上加载完毕回调）
    private void showLoadingDialog(long interval, Runnable onComplete) {
        // The indicator is shown on the UI thread. With an interval of 0 or less it stays visible,
        // and onComplete never runs.
        runOnUiThread(() -> {
            binding.pbLoading.setVisibility(View.VISIBLE);
            if (interval > 0) {
                // After the interval, the indicator is hidden before onComplete runs.
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    binding.pbLoading.setVisibility(View.GONE);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }, interval);
            }
        });
    }

    // 隐藏加载对话框
    private void hideLoadingDialog() {
        runOnUiThread(() -> {
            binding.pbLoading.setVisibility(View.GONE);
        });
    }

    private void switchPlayType() {
        // An unset value is treated as Bluetooth, matching the toggle in initListener.
        if (SpUtil.getInstance().getInt("vt_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_bt);
            AudioSourceManager.getInstance().routePlaybackToBluetooth();
        } else {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_speaker);
            AudioSourceManager.getInstance().routePlaybackToSpeaker();
        }
    }

    private void showErrorDialog(ErrorMsg errorMsg) {
        // The error is dropped if another prompt is showing, the activity is destroyed, or no
        // error is present.
        if (msgDialogFragment.isAdded() || isDestroyed()) return;
        if (errorMsg == null) return;
        // The message is built as the mapped text, then the code in parentheses, then a line break
        // and the raw message.
        String errorTip = ErrorCode.getIflyErrorStr(this, errorMsg.getCode()) + "(" + errorMsg.getCode() + ")" + "\n" + errorMsg.getMessage();
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(errorTip);
        msgDialogFragment.setShowCancel(false);
        // Clearing the callback stops the error dialog's confirm from triggering a clear or exit
        // callback left by an earlier prompt.
        msgDialogFragment.setOnDialogClick(null);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void scrollToEnd() {
        runOnUiThread(() -> {
            // The runnable may run after the view is torn down, so it stops if binding is gone.
            if (binding == null) return;
            int targetPos = voiceTransListAdapter.getItemCount() - 1;
            binding.rvConv.scrollToPosition(targetPos);
        });
    }
}
