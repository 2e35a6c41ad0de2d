/*
 * Runs the simultaneous-interpretation screen: the user picks a source and target language,
 * toggles live recording, and sees the recognized and translated entries in a list. User taps, and
 * external control codes replayed as taps, pass through one record listener that checks the
 * language pair and device usage before the view model starts or stops recording. The view model
 * feeds back the entry list, elapsed record time and errors through LiveData, and this activity
 * redraws the controls from them. One shared dialog instance serves error, usage and exit prompts,
 * and language choices are kept in SpUtil preferences.
 */
package com.selviro.ai.ui;

import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.databinding.ActivitySimulInterpBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.SimulInterpListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LanguageSelectorBottomSheet;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.SimulInterpViewModel;

import java.util.List;
import java.util.stream.Collectors;

public class SimulInterpActivity extends BaseActivity<ActivitySimulInterpBinding> {

    /**
     * Placeholder defaults only; initLanguage replaces both with the stored choices before any
     * recording can start.
     */
    private String srcLanguage = LanguageHelper.getDefaultChineseLang();
    private String tranLanguage = LanguageHelper.getDefaultEnglishLang();

    private SimulInterpListAdapter simulInterpListAdapter;
    private SimulInterpViewModel viewModel;
    /**
     * Local copy of the auto-broadcast flag, mirrored into the view model whenever it changes.
     */
    private boolean isAutoPlay;
    /**
     * Set by the list observer and read by updateRecordStatusText, so it must be updated before
     * that method runs.
     */
    private boolean hasRecordContent;

    /**
     * Wall-clock start of the current timing span, or 0 when none is open; it is set only on the
     * first start after a save, so pauses do not restart it.
     */
    private long startRecordTime;

    /**
     * One instance shared by all dialogs here; each show method returns early if it is already
     * added, so a second prompt is dropped while one is on screen.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected ActivitySimulInterpBinding getViewBinding() {
        return ActivitySimulInterpBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Keeps the display on for the whole time this activity's window is shown, not only while
        // recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        simulInterpListAdapter = new SimulInterpListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(simulInterpListAdapter);
        // With no item animator, frequent submitList updates redraw rows in place instead of
        // animating each change.
        binding.rvContent.setItemAnimator(null);

        // In no-echo mode the auto-play toggle is hidden, but isAutoPlay is still loaded from
        // settings in initData.
        boolean isNoEchoMode = SettingsManager.getInstance().isNoEchoMode();
        binding.ivAutoPlay.setVisibility(isNoEchoMode ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportSimultaneousTranslationEnter();
        initLanguage();
        isAutoPlay = SettingsManager.getInstance().isAutoBroadcast();
        binding.ivAutoPlay.setImageResource(isAutoPlay ? R.drawable.ai_ic_speaker_selected : R.drawable.ai_ic_speaker_mute);
        // The view model must exist before the observers below and the setAutoPlay call use it.
        viewModel = new ViewModelProvider(this).get(SimulInterpViewModel.class);
        AiOpenInterface.getInstance().getTranslationControlResult().observe(this, this::onExternalTranslationControl);
        viewModel.setAutoPlay(isAutoPlay);
        viewModel.getSimulInterpListLiveData().observe(this, simulInterpList -> {
            // A null or empty list counts as no content: the save button is hidden and the idle
            // hint is shown whatever the recording state.
            hasRecordContent = simulInterpList != null && !simulInterpList.isEmpty();
            if (!hasRecordContent) {
                binding.ivSave.setVisibility(View.INVISIBLE);
                updateRecordStatusText(false);
            } else {
                binding.ivSave.setVisibility(View.VISIBLE);
                updateRecordStatusText(viewModel.isRecording());
            }
            simulInterpListAdapter.submitList(simulInterpList);

            if (simulInterpList != null) {
                // Auto-scrolls toward the newest entry only when the list reports the user is not
                // looking through earlier content.
                if (!binding.rvContent.isUserViewingContent()) {
                    binding.rvContent.smoothScrollToPosition(simulInterpList.size());
                }
            }
        });

        viewModel.getErrorMsgLiveData().observe(this, errorMsg -> {
            showErrorDialog(errorMsg);

            // Only error code 6 ends the session here: the open span's time is reported once, using
            // integer division (90,500 ms gives 90 seconds), and the span is closed; playback
            // stops, the controls return to idle and recording stops; other codes only show the
            // dialog.
            if (errorMsg.getCode() == ErrorCode.CODE_CONNECT_FAIL) {
                if (startRecordTime != 0L) {
                    DataReportManager.getInstance().reportSimultaneousTranslationDuration((System.currentTimeMillis() - startRecordTime) / 1000);
                    startRecordTime = 0L;
                }
                TTSManager.getInstance().stopTTS();
                switchToStartRecordUI();
                stopASR();
            }
        });

        viewModel.getRecordTimeLiveData().observe(this, time -> {
            binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(time));
        });

        // Restores cached entries and record time; the list observer then resets the save button
        // and hint to match what arrives.
        viewModel.fetchCacheList();
        viewModel.fetchCacheRecordTime();
        updateRecordStatusText(false);
    }

    @Override
    protected void initListener() {
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Same rule as the system back callback: leaving during a recording needs confirmation.
        binding.ivBack.setOnClickListener(view -> {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        });

        binding.ivChange.setOnClickListener(view -> {
            // Swapping languages is blocked during a recording so the session keeps the pair it
            // started with.
            if (viewModel.isRecording()) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_stop_record));
                return;
            }
            exchangeLanguage();
        });
        binding.llLanguageIn.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                showLanguagePop(LanguageSide.SRC);
            }
        });
        binding.llLanguageOut.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                showLanguagePop(LanguageSide.OUT);
            }
        });
        binding.ivList.setOnClickListener(view -> {
            ActivityUtil.jump(SimulInterpActivity.this, SimulInterpListActivity.class);
        });

        // One listener is shared by the start icon and the end animation, so each tap toggles the
        // recording based on isRTASRRunning.
        DebounceListener debounceListener = new DebounceListener() {
            @Override
            protected void onClick() {
                // Identical source and target codes are rejected before any usage check.
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }

                final boolean conditionOfTibetanSupport = StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn");
                final boolean conditionOfUyghurSupport = StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn");
                // The start is refused unless both isValidExclusivePair checks pass, one against
                // "cn_tibetan" and one against "cn_uyghur", each paired with "cn".
                if (!conditionOfTibetanSupport || !conditionOfUyghurSupport) {
                    ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // Starting or stopping runs only from onPass; onNeedPay opens the usage-exceeded
                // dialog instead, so a stop tap can also be diverted to payment.
                viewModel.checkDeviceUsageSafe(4, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onPass() {
                        // Running: report the open span's duration, restore idle controls, then
                        // stop. startRecordTime is kept, so a later start continues the same span.
                        if (viewModel.isRTASRRunning()) {
                            if (startRecordTime != 0L) {
                                DataReportManager.getInstance().reportSimultaneousTranslationDuration((System.currentTimeMillis() - startRecordTime) / 1000);
                            }

                            switchToStartRecordUI();
                            stopASR();
                        } else {
                            // Speech playback is stopped before a new recording starts.
                            TTSManager.getInstance().stopTTS();
                            switchToEndRecordUI();

                            // A timestamp is taken only when no span is open, so a pause and
                            // resume keeps the original start time.
                            if (startRecordTime == 0L) {
                                startRecordTime = System.currentTimeMillis();
                            }

                            startASR();
                            DataReportManager.getInstance().reportSimultaneousTranslationUse();
                        }
                    }

                    @Override
                    public void onNeedPay() {
                        showUsageExceededDialog();
                    }
                });
            }
        };

        binding.ivRecordStart.setOnClickListener(debounceListener);
        binding.lavRecordEnd.setOnClickListener(debounceListener);

        binding.ivSave.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Saving ends a span: the duration is reported, any running recording is stopped,
                // the list is saved, and startRecordTime is reset so the next start opens a new
                // span.
                if (startRecordTime != 0L) {
                    DataReportManager.getInstance().reportSimultaneousTranslationDuration((System.currentTimeMillis() - startRecordTime) / 1000);
                }

                TTSManager.getInstance().stopTTS();
                if (viewModel.isRTASRRunning()) {
                    switchToStartRecordUI();
                    stopASR();
                }
                viewModel.saveList();
                ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_saved));

                startRecordTime = 0L;
            }
        });

        binding.ivAutoPlay.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Only this screen's flag and the view model's copy change; the SettingsManager
                // value read in initData is not written here.
                isAutoPlay = !isAutoPlay;
                binding.ivAutoPlay.setImageResource(isAutoPlay ? R.drawable.ai_ic_speaker_selected : R.drawable.ai_ic_speaker_mute);
                viewModel.setAutoPlay(isAutoPlay);
                if (isAutoPlay) {
                    ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_automatic_broadcast_on));
                } else {
                    // Turning auto-play off also cuts off any speech already playing.
                    TTSManager.getInstance().stopTTS();
                    ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_automatic_broadcast_off));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Replays each code as a click on the matching view, so the same language and usage checks
     * apply as for a user tap; type 1 while running or type 2 while stopped does nothing, and
     * unknown codes are ignored.
     */
    protected void onExternalTranslationControl(int type) {// 外部控制，1开始；2停止；3暂停/开始
        if (type == 1 && !viewModel.isRTASRRunning()) {
            binding.ivRecordStart.performClick();
        } else if (type == 2 && viewModel.isRTASRRunning()) {
            binding.lavRecordEnd.performClick();
        } else if (type == 3) {
            if (viewModel.isRTASRRunning()) {
                binding.lavRecordEnd.performClick();
            } else {
                binding.ivRecordStart.performClick();
            }
        }
    }

    /**
     * Recording state: language selectors, swap and history list are dimmed and disabled, and the
     * end animation is shown. runOnUiThread lets any thread call this.
     */
    private void switchToEndRecordUI() {
        runOnUiThread(() -> {
            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);

            binding.ivList.setAlpha(0.35f);
            binding.ivList.setEnabled(false);

            binding.lavRecordEnd.setVisibility(View.VISIBLE);
            updateRecordStatusText(true);
        });
    }

    /**
     * Idle state: undoes every change made by switchToEndRecordUI and hides the end animation.
     */
    private void switchToStartRecordUI() {
        runOnUiThread(() -> {
            binding.llLanguageSelect.setAlpha(1f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);

            binding.ivList.setAlpha(1f);
            binding.ivList.setEnabled(true);

            binding.lavRecordEnd.setVisibility(View.GONE);
            updateRecordStatusText(false);
        });
    }

    /**
     * Sets the button label from isRecording; the hint line shows only when there are no entries,
     * reading "recording in progress" or "click to start" by state.
     */
    private void updateRecordStatusText(boolean isRecording) {
        if (isRecording) {
            binding.tvRecordMsg.setText(R.string.ysai_pause_recording);
            if (hasRecordContent) {
                binding.tvTip.setVisibility(View.GONE);
            } else {
                binding.tvTip.setText(R.string.ysai_recording_in_progress);
                binding.tvTip.setVisibility(View.VISIBLE);
            }
        } else {
            binding.tvRecordMsg.setText(R.string.ysai_click_start_record);
            if (hasRecordContent) {
                binding.tvTip.setVisibility(View.GONE);
            } else {
                binding.tvTip.setText(R.string.ysai_click_start_record);
                binding.tvTip.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");
        // The current language pair is read only at start, which is why changing languages is
        // blocked while recording.
        viewModel.startRecord(srcLanguage, tranLanguage);
    }

    private void stopASR() {
        LogUtil.debug(TAG, "stopASR");
        viewModel.stopRecord();
    }

    /**
     * The list cache is written on every stop so entries survive leaving or killing the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        viewModel.savaCacheList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensures speech playback does not outlive the screen.
        TTSManager.getInstance().stopTTS();
    }


    private void initLanguage() {
        // Stored codes under "si_lang_in" and "si_lang_out" take priority; the Chinese and English
        // defaults apply only when nothing is stored.
        srcLanguage = SpUtil.getInstance().getString("si_lang_in", LanguageHelper.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("si_lang_out", LanguageHelper.getDefaultEnglishLang());
        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    private void saveLanguage() {
        SpUtil.getInstance().putString("si_lang_in", srcLanguage);
        SpUtil.getInstance().putString("si_lang_out", tranLanguage);
    }

    /**
     * Swaps both codes, persists them at once, then refreshes both labels.
     */
    private void exchangeLanguage() {
        String tempLang = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = tempLang;
        saveLanguage();
        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    /**
     * Updates only the chosen side; both codes are saved again, so the stored pair always matches
     * the fields.
     */
    private void changeLanguage(LanguageSide languageSide, String lang) {
        if (languageSide == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
        }
        saveLanguage();
    }

    private void showLanguagePop(LanguageSide languageSide) {
        LanguageSelectorBottomSheet bottomSheet = LanguageSelectorBottomSheet.newInstance();
        List<LanguageListItem> simulInterpLanguageList = LanguageHelper.getSimulInterpLanguageList();

        // The filter builds a new list, so only the filtered copy is marked below when this branch
        // runs.
        if (SettingsManager.getInstance().isOversea() && !SettingsManager.getInstance().isUseMsTranslation()) {
            // 海外且未使用微软翻译时，去除粤语和斯瓦希里语
            simulInterpLanguageList = simulInterpLanguageList.stream().filter(listItem -> {
                return !"cn_cantonese".equals(listItem.getLang())
                        && !"sw".equals(listItem.getLang());
            }).collect(Collectors.toList());
        }

        String selectedLang = (languageSide == LanguageSide.SRC) ? srcLanguage : tranLanguage;

        // Clears every flag except the entry matching the current side's code, so only the current
        // choice shows as selected; if none matches, nothing is marked.
        for (LanguageListItem listItem : simulInterpLanguageList) {
            if (listItem.getLang().equals(selectedLang)) {
                listItem.setIsSelect(true);
            } else {
                listItem.setIsSelect(false);
            }
        }

        bottomSheet.setLanguageList(simulInterpLanguageList);
        // The chosen item's code goes to changeLanguage for the side this sheet was opened for,
        // captured when the sheet is built.
        bottomSheet.setOnLanguageSelectListener(simulTranslateLanguageListItem -> changeLanguage(languageSide, simulTranslateLanguageListItem.getLang()));
        bottomSheet.show(getSupportFragmentManager(), "LanguageSelectorBottomSheet");
    }

    private void showUsageExceededDialog() {
        if (msgDialogFragment.isAdded()) return;
        // The helper fills in the shared dialog's content before it is shown.
        UsagePayPageHelper.configureUsageExceededDialog(this, msgDialogFragment, 4);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        // Confirming leaves the screen without stopping recording here; cancelling just closes the
        // dialog.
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

    private void showErrorDialog(ErrorMsg errorMsg) {
        // Returns early if a dialog is already up, the activity is destroyed, or errorMsg is null;
        // a skipped error is not queued.
        if (msgDialogFragment.isAdded()) return;

        if (isDestroyed()) return;

        if (errorMsg == null) return;

        // Builds the text as the mapped error text, the code in parentheses, a line break, then
        // the server message.
        String msg = ErrorCode.getIflyErrorStr(this, errorMsg.getCode()) + "(" + errorMsg.getCode() + ")\n" + errorMsg.getMessage();
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        // Errors show only a confirm button, with no cancel option.
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setOnDialogClick(null);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Enabled from creation and tied to this activity's lifecycle through addCallback, so system
     * back always takes this path.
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
}
