/*
 * Runs a live two-language conversation screen. The user picks a source and target language and
 * taps one button to start or stop speech recognition through FreeTalkViewModel; the resulting
 * chat list is shown here and its items can be played back with TTS. Start requests come from the
 * button, from the external translation-control LiveData, and from the toggle. Each passes through
 * startFreeTalk, which checks the screen state, the pending and recording flags, the language pair
 * and a device usage check before startASR runs. The view model's recording LiveData then switches
 * the UI between recording and idle and resets the local pending flag. Language choices persist
 * under "ft_lang_in" and "ft_lang_out". The recording strategy setting may be overridden on entry
 * and is restored in onDestroy.
 */
package com.selviro.ai.ui;

import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.databinding.ActivityFreeTalkBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.ChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LanguageSelectorBottomSheet;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.FreeTalkViewModel;

import java.util.List;

public class FreeTalkActivity extends BaseActivity<ActivityFreeTalkBinding> {


    /**
     * A single instance of each dialog is reused for the whole screen, and each show path checks
     * isAdded first so the same fragment is never shown twice.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * Shared by the usage-exceeded, delete, recording and error dialogs, so while any one of them
     * is showing, requests for the others are dropped.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    private FreeTalkViewModel viewModel;
    private ChatListAdapter chatListAdapter;
    /**
     * Set as soon as a start is in flight, before the view model reports recording, and cleared on
     * stop, error, idle state and destroy. It is read together with the view model's
     * start-requested and recording flags to decide between start and stop.
     */
    private volatile boolean freeTalkStartRequested;

    /**
     * Mirrors the ivBack click: while recording it asks for confirmation instead of closing.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        }
    };

    //来源语言
    private String srcLanguage = LanguageHelper.getDefaultChineseLang();

    //翻译语言
    private String tranLanguage = LanguageHelper.getDefaultEnglishLang();

    /**
     * Stays 0 until the first recording starts; while it is 0 the idle transition reports no
     * duration.
     */
    private long lastUseTime = 0;

    /**
     * The setting as it was on entry, written back in onDestroy after initData may have replaced
     * it.
     */
    private int lastRecordingStrategy;

    @Override
    protected ActivityFreeTalkBinding getViewBinding() {
        return ActivityFreeTalkBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chatListAdapter = new ChatListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(chatListAdapter);
        // With no item animator, frequent updates to the conversation while recording do not run
        // change animations.
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportFreeChatEnter();
        //初始化语言
        initLanguage();

        viewModel = new ViewModelProvider(this).get(FreeTalkViewModel.class);
        //设置语言翻译控制
        AiOpenInterface.getInstance().getTranslationControlResult().observe(this, this::onExternalTranslationControl);

        //对话列表
        viewModel.getChatListLiveData().observe(this, new Observer<List<ChatListItem>>() {
            @Override
            public void onChanged(List<ChatListItem> list) {
                // The completion callback runs after the adapter has applied the list and may come
                // after the activity is gone, hence the isDestroyed check before touching views.
                chatListAdapter.submitList(list, () -> {
                    if (isDestroyed()) return;
                    if (list == null || list.isEmpty()) {
                        //显示无数据时
                        binding.llNoRecord.setVisibility(View.VISIBLE);
                    } else {
                        //隐藏无数据时
                        binding.llNoRecord.setVisibility(View.INVISIBLE);
                    }
                    // Auto-scroll happens only during a live session, so scrolling back through
                    // history while idle is not interrupted.
                    if (viewModel.isRecording()) {
                        //正在录制，则滚动到最新一条
                        scrollToEnd();
                    }
                });
            }
        });

        //分贝
        viewModel.getDbValueLiveData().observe(this, aDouble -> {
        });

        //录制状态
        viewModel.getIsRecordingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRecording) {
                // Any recording state change ends the waiting phase, so the loader shown while
                // starting is closed in both branches.
                hideLoadingDialog();
                if (Boolean.TRUE.equals(isRecording)) {
                    freeTalkStartRequested = true;
                    updateUIToRecording();
                    //录制中数据上报
                    DataReportManager.getInstance().reportFreeChatUse();
                    lastUseTime = System.currentTimeMillis();
                } else {
                    freeTalkStartRequested = false;
                    updateUIToIdle();
                    if (lastUseTime != 0) {
                        //录制时长上报
                        long time = System.currentTimeMillis() - lastUseTime;
                        // Duration is reported in whole seconds by integer division, e.g. 95400 ms
                        // gives 95.
                        DataReportManager.getInstance().reportFreeChatDuration(time / 1000);
                    }
                }
            }
        });

        //等待录制对话状态
        viewModel.getStartRequestedLiveData().observe(this, isStartRequested -> {
            // A start that is requested but not yet recording shows the loader. A cleared request
            // while not recording drops the local flag. Once recording, the recording observer
            // owns the flag.
            if (Boolean.TRUE.equals(isStartRequested) && !viewModel.isRecording()) {
                freeTalkStartRequested = true;
                // Showing a fragment after the state is saved throws IllegalStateException, so the
                // loader is skipped when hidden or saved.
                if (isVisible && !getSupportFragmentManager().isStateSaved()) {
                    showLoadingDialog();
                }
            } else if (!Boolean.TRUE.equals(isStartRequested) && !viewModel.isRecording()) {
                freeTalkStartRequested = false;
            }
        });

        //错误提示
        viewModel.getErrorMsgLiveData().observe(this, errorMsg -> {
            // Clearing the flag on error lets the next tap start a new session instead of being
            // treated as a stop.
            freeTalkStartRequested = false;
            showErrorDialog(errorMsg);
        });

        //获取缓存列表
        viewModel.fetchCacheChatList();

        // On the record card device type, any strategy other than OPUS is forced to SCO for this
        // screen; the original value was captured just above for restoring.
        lastRecordingStrategy = SettingsManager.getInstance().getRecordingStrategy();
        //录音卡获取音频
        if (SettingsManager.getInstance().getDeviceType() == Constant.DEVICE_TYPE_RECORD_CARD) {
            if (lastRecordingStrategy != Constant.RECORDING_STRATEGY_OPUS) {
                SettingsManager.getInstance().setRecordingStrategy(Constant.RECORDING_STRATEGY_SCO);
            }
        }
    }

    private void showUsageExceededDialog() {
        if (msgDialogFragment.isAdded()) return;
        // The 1 matches the argument passed to checkDeviceUsageSafe in startFreeTalk.
        UsagePayPageHelper.configureUsageExceededDialog(this, msgDialogFragment, 1);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        //返回
        binding.ivBack.setOnClickListener(view -> {
            if (viewModel.isRecording()) {
                //显示正在录制提示
                showRecordingDialog();
            } else {
                finish();
            }
        });
        //对话点击
        binding.ivFreeTalk.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Starts only when none of the three flags is set; otherwise the same tap stops,
                // which also cancels a start that is still pending.
                if (!viewModel.isRecording()
                        && !viewModel.isStartRequested()
                        && !freeTalkStartRequested) {
                    startFreeTalk();
                } else {
                    stopFreeTalk();
                }
            }
        });
        //语言交换按钮
        binding.ivChange.setOnClickListener(view -> exchangeLanguage());
        //来源语言选择
        binding.llLanguageIn.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                //来源语言选择
                showLanguagePop(LanguageSide.SRC);
            }
        });
        //翻译语言选择
        binding.llLanguageOut.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                //翻译语言选择
                showLanguagePop(LanguageSide.OUT);
            }
        });
        //删除
        binding.ivClear.setOnClickListener(view -> showDeleteDialog());
        //列表点击
        chatListAdapter.setOnItemClickListener(new ChatListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(ChatListItem chatListItem) {
                //播放
                if (viewModel.isRecording() || viewModel.isStartRequested()) return;
                if (freeTalkStartRequested) return;
                if (TTSManager.getInstance().isTts()) return;
                viewModel.setChatListItemPlayState(chatListItem.getId(), true);

                // The listener removes itself in onPlayEnd. onPlayStart re-marks the item as
                // playing in case the state changed between the request and the actual start.
                TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {

                    @Override
                    public void onPlayStart(String requestId) {
                        viewModel.setChatListItemPlayState(chatListItem.getId(), true);
                    }

                    @Override
                    public void onPlayEnd(String requestId) {
                        TTSManager.getInstance().removeTTSCallbackListener(this);
                        viewModel.setChatListItemPlayState(chatListItem.getId(), false);
                    }
                });
                // Plays the translated text in the translation's language, not the recognised
                // source text.
                TTSManager.getInstance().playTTSNoQueue(TAG, chatListItem.getTrans(), chatListItem.getTransLang());
            }

            @Override
            public void onStop(ChatListItem chatListItem) {
                //停止
                if (viewModel.isRecording() || viewModel.isStartRequested()) return;
                if (freeTalkStartRequested) return;
                // The item is marked stopped before TTS is stopped, so the row updates even if no
                // end callback follows.
                viewModel.setChatListItemPlayState(chatListItem.getId(), false);
                TTSManager.getInstance().stopTTS();
            }
        });
    }

    /**
     * Posting to the UI thread lets callers on any thread use this. An empty list gives last = -1
     * and returns, and 5 items scroll to index 4.
     */
    private void scrollToEnd() {
        runOnUiThread(() -> {
            if (binding == null) return;
            int last = chatListAdapter.getItemCount() - 1;
            if (last < 0) return;
            binding.rvConv.scrollToPosition(last);
        });
    }

    /**
     * Values other than 1, 2 and 3 are ignored. The toggle uses the same three-flag test as the
     * talk button.
     */
    protected void onExternalTranslationControl(int action) {
        if (action == 1) {
            //开始
            startFreeTalk();
        } else if (action == 2) {
            //停止
            stopFreeTalk();
        } else if (action == 3) {
            //切换
            if (!viewModel.isRecording()
                    && !viewModel.isStartRequested()
                    && !freeTalkStartRequested) {
                startFreeTalk();
            } else {
                stopFreeTalk();
            }
        }
    }

    /**
     * While recording, language selection, swap, clear and item playback are disabled and dimmed
     * to 0.35 alpha so the session's settings cannot change. updateUIToIdle reverses each of
     * these.
     */
    private void updateUIToRecording() {
        chatListAdapter.setPlaybackEnabled(false);
        binding.lavFreeTalk.setVisibility(View.VISIBLE);
        binding.ivFreeTalk.setImageResource(R.drawable.ai_ic_talk_pressed);
        binding.llLanguageSelect.setAlpha(0.35f);
        binding.llLanguageIn.setEnabled(false);
        binding.llLanguageOut.setEnabled(false);
        binding.ivChange.setEnabled(false);
        binding.ivClear.setAlpha(0.35f);
        binding.ivClear.setEnabled(false);
    }

    private void updateUIToIdle() {
        chatListAdapter.setPlaybackEnabled(true);
        binding.lavFreeTalk.setVisibility(View.GONE);
        binding.ivFreeTalk.setImageResource(R.drawable.ai_ic_talk_normal);
        binding.llLanguageSelect.setAlpha(1f);
        binding.llLanguageIn.setEnabled(true);
        binding.llLanguageOut.setEnabled(true);
        binding.ivChange.setEnabled(true);
        binding.ivClear.setAlpha(1f);
        binding.ivClear.setEnabled(true);
    }

    /**
     * The guards run again inside onPass because the usage check answers through a callback, and
     * by then the screen may be hidden or another start may already be pending.
     */
    private void startFreeTalk() {
        if (!canStartFreeTalk()) return;
        if (freeTalkStartRequested) return;
        if (viewModel.isStartRequested()) return;
        if (viewModel.isRecording()) return;
        if (!validateLanguagePair()) return;
        viewModel.checkDeviceUsageSafe(1, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onPass() {
                if (!canStartFreeTalk()) return;
                if (freeTalkStartRequested) return;
                if (viewModel.isStartRequested()) return;
                if (viewModel.isRecording()) return;
                // Setting the flag before startASR means a second tap during the request is
                // handled as a stop rather than a second start.
                freeTalkStartRequested = true;
                if (isVisible && !getSupportFragmentManager().isStateSaved()) {
                    showLoadingDialog();
                }
                // Any item playback is stopped before recognition begins.
                TTSManager.getInstance().stopTTS();
                startASR();
            }

            @Override
            public void onNeedPay() {
                if (isVisible && !getSupportFragmentManager().isStateSaved()) {
                    showUsageExceededDialog();
                }
            }
        });
    }

    /**
     * Does nothing when no session is recording or pending; the null check covers calls before
     * initData has created the view model.
     */
    private void stopFreeTalk() {
        if (viewModel == null) return;
        if (!freeTalkStartRequested && !viewModel.isRecording() && !viewModel.isStartRequested()) return;
        freeTalkStartRequested = false;
        stopASR();
    }

    private boolean canStartFreeTalk() {
        // isVisible comes from BaseActivity, so starts are refused while the screen is not in the
        // foreground.
        return isVisible && viewModel != null && !isFinishing() && !isDestroyed();
    }

    private boolean validateLanguagePair() {

        //语言相同提示
        if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_same_tip));
            return false;
        }

        //藏语/维语只能与中文互译
        if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn")) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_only_chinese_tip));
            return false;
        }

        if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_only_chinese_tip));
            return false;
        }

        return true;
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");
        viewModel.startASR(TAG, srcLanguage, tranLanguage);
    }

    private void stopASR() {
        LogUtil.debug(TAG, "stopASR");
        viewModel.stopASR();

    }

    @Override
    protected void onStop() {
        // Caches the conversation each time the screen stops, so fetchCacheChatList can restore it
        // on the next entry.
        super.onStop();
        //数据暂存
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before teardown, and the strategy captured in initData is written
        // back afterwards.
        freeTalkStartRequested = false;
        super.onDestroy();
        TTSManager.getInstance().stopTTS();
        SettingsManager.getInstance().setRecordingStrategy(lastRecordingStrategy);
    }


    private void initLanguage() {
        // Missing preferences fall back to the default Chinese and English languages, the same
        // defaults as the field initialisers.
        srcLanguage = SpUtil.getInstance().getString("ft_lang_in", LanguageHelper.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("ft_lang_out", LanguageHelper.getDefaultEnglishLang());
        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    private void saveLanguage() {
        SpUtil.getInstance().putString("ft_lang_in", srcLanguage);
        SpUtil.getInstance().putString("ft_lang_out", tranLanguage);
    }

    /**
     * Swaps without validating; an invalid pair is caught by validateLanguagePair at the next
     * start.
     */
    private void exchangeLanguage() {
        String language = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = language;
        saveLanguage();
        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    /**
     * Either side may be set equal to the other here; the pair is only checked when a session
     * starts.
     */
    private void changeLanguage(LanguageSide languageSide, String language) {
        if (languageSide == LanguageSide.SRC) {
            //来源语言
            srcLanguage = language;
            binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        } else {
            //翻译语言
            tranLanguage = language;
            binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
        }
        saveLanguage();
    }

    private void showLanguagePop(LanguageSide languageSide) {
        LanguageSelectorBottomSheet bottomSheet = LanguageSelectorBottomSheet.newInstance();
        List<LanguageListItem> ftLanguageList = LanguageHelper.getFreeTalkLanguageList();
        // Marks as selected the list item whose code equals the current language of the chosen
        // side.
        String lang = languageSide == LanguageSide.SRC ? srcLanguage : tranLanguage;
        for (LanguageListItem listItem : ftLanguageList) {
            listItem.setIsSelect(listItem.getLang().equals(lang));
        }
        bottomSheet.setLanguageList(ftLanguageList);
        // The selection is applied to the side captured when the sheet was opened.
        bottomSheet.setOnLanguageSelectListener(languageListItem -> changeLanguage(languageSide, languageListItem.getLang()));
        bottomSheet.show(getSupportFragmentManager(), "LanguageSelectorBottomSheet");
    }

    private void showDeleteDialog() {
        // With an empty or missing list a toast is shown instead of the confirmation dialog.
        List<ChatListItem> value = viewModel.getChatListLiveData().getValue();
        if (value == null || value.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
            return;
        }
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        // The handler is set on every call because the shared dialog may still hold the handler of
        // another dialog.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.clearChatList();
                ToastUtil.showToast(FreeTalkActivity.this, getString(R.string.ysai_delete_success));
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirming stops the session before closing, so recognition is not left running.
                stopFreeTalk();
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.setDismissTime(10000);
        // isAdded is checked before the post, and showNow adds the fragment immediately once the
        // post runs.
        runOnUiThread(() -> {
            loadingDialogFragment.showNow(getSupportFragmentManager(), TAG);
        });
    }

    private void hideLoadingDialog() {
        // Called on every recording state change even when the loader is not showing, so a failing
        // dismiss is logged rather than thrown.
        runOnUiThread(() -> {
            try {
                loadingDialogFragment.dismiss();
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        });
    }

    private void showErrorDialog(ErrorMsg errorMsg) {
        if (msgDialogFragment.isAdded()) return;
        if (isDestroyed()) return;
        if (errorMsg == null) return;
        // Builds the localised text for the code, the code in brackets, then the raw message on a
        // new line, e.g. code 7 gives "<text for 7>(7)" followed by the message.
        String msg = ErrorCode.getIflyErrorStr(this, errorMsg.getCode()) + "(" + errorMsg.getCode() + ")\n" + errorMsg.getMessage();
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        // Clearing the handler stops a handler left by the delete or recording dialog from
        // clearing the list or finishing when the error is confirmed.
        msgDialogFragment.setOnDialogClick(null);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
