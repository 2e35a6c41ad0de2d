/*
 * Without a call-translation device the screen closes at once. Otherwise it gets
 * CallTransViewModel, sets the default language pair (Chinese for us, English for the other side)
 * and observes the messages, duration, delay, toggles, device state and device key commands. The
 * running field mirrors the device state: a change from RUNNING to STOPPED saves the session, and
 * while running the language swap and the mode switch are locked. Both the start button and the
 * headset's start key go through a usage check, which either starts the session or shows the pay
 * dialog.
 */
package com.selviro.ai.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.State;
import com.selviro.ai.databinding.AiActivityCallTranslationBinding;
import com.selviro.ai.databinding.AiViewFloatCallTransBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.CallTransMsgListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.CallTransViewModel;

/**
 * Call translation: while the connected headset carries a phone call, both sides are recognised
 * and translated by CallTransViewModel, and the messages show in the floating list. Start and stop
 * come from the button here or from the headset's keys; when the device reports the session
 * stopped, the session is saved with its audio.
 */
public class CallTranslationActivity extends BaseActivity<AiActivityCallTranslationBinding> {
    /**
     * Feature id used for both the usage check and the usage-exceeded dialog.
     */
    private static final int FEATURE_ID = 9;
    private CallTransViewModel viewModel;
    private AiViewFloatCallTransBinding floatBinding;
    private final CallTransMsgListAdapter msgListAdapter = new CallTransMsgListAdapter();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private String langOur;
    private String langOther;
    private boolean onlyRecord;
    /**
     * Set only from the device state reports, not from the buttons, so the UI follows what the
     * device says.
     */
    private boolean running;

    @Override
    protected AiActivityCallTranslationBinding getViewBinding() {
        return AiActivityCallTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // The floating message list is inflated into flContent and attached there.
        floatBinding = AiViewFloatCallTransBinding.inflate(getLayoutInflater(), binding.flContent, true);
        floatBinding.rvList.setLayoutManager(new LinearLayoutManager(this));
        floatBinding.rvList.setAdapter(msgListAdapter);
        binding.llCallTranslation.setSelected(true);
        // Shows the not-running state before any device state arrives.
        updateRunningUi();
    }

    @Override
    protected void initData() {
        // The view model picks its model from the call-translation device; without one there is
        // nothing to translate.
        if (AiOpenInterface.getInstance().getCallTransDeviceImpl() == null) {
            ToastUtil.showToast(this, getString(R.string.ysai_use_earphone_tip));
            finish();
            return;
        }
        viewModel = new ViewModelProvider(this).get(CallTransViewModel.class);
        langOur = LanguageHelper.getDefaultChineseLang();
        langOther = LanguageHelper.getDefaultEnglishLang();
        // Must come after the view model is created, because applyLanguage passes the pair to it.
        applyLanguage();

        viewModel.getChatListLiveData().observe(this, list -> {
            msgListAdapter.submitList(list);
            if (!list.isEmpty()) {
                floatBinding.rvList.scrollToPosition(list.size() - 1);
            }
        });
        viewModel.getRecordDurationLiveData().observe(this, d -> binding.tvDuration.setText(DateUtil.convertMillisecondsToHHMMSS(d)));
        viewModel.getDelayLiveData().observe(this, d -> binding.tvDelay.setText(d + " ms"));
        viewModel.getEnablePlayTransLiveData().observe(this, b -> binding.ivAutoPlay.setSelected(b));
        viewModel.getEnableRecordLiveData().observe(this, b -> binding.ivRecordStart.setSelected(b));
        viewModel.getDeviceStateInfoLiveData().observe(this, s -> {
            // The earlier value lets the save below happen only on a change from RUNNING to
            // STOPPED, not on every STOPPED report.
            boolean wasRunning = running;
            running = s.getState() == State.RUNNING;
            updateRunningUi();
            // The session ends on the device: keep it, with its audio, unless nothing was said
            // (a record-only session has only audio).
            if (wasRunning && s.getState() == State.STOPPED && (onlyRecord || !viewModel.isRecordTooShort())) {
                viewModel.saveData(null, id -> runOnUiThread(() -> ToastUtil.showToast(this, getString(R.string.ysai_saved))));
            }
        });
        viewModel.getDeviceCmdLiveData().observe(this, cmd -> {
            // The headset's start key goes through the same usage check as the on-screen button.
            if (cmd == CallTransViewModel.DEVICE_CMD_BTN_START) {
                start();
            } else if (cmd == CallTransViewModel.DEVICE_CMD_BTN_STOP) {
                viewModel.stopCallTrans();
            }
        });
        viewModel.fetchEnablePlayTrans();
        viewModel.fetchEnableRecord();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A running session is stopped before the screen closes; back still closes the
                // screen in every case.
                if (viewModel != null && running) {
                    viewModel.stopCallTrans();
                }
                finish();
            }
        });
        binding.btnStart.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (running) {
                    viewModel.stopCallTrans();
                } else {
                    start();
                }
            }
        });
        binding.ivChange.setOnClickListener(v -> {
            // Swapping languages is locked while running, so the pair cannot change in the middle
            // of a session.
            if (running) {
                return;
            }
            String t = langOur;
            langOur = langOther;
            langOther = t;
            applyLanguage();
        });
        // The icon's current selection is treated as the current setting; the view model's live
        // data then sets the icon to the new value.
        binding.ivAutoPlay.setOnClickListener(v -> viewModel.setEnablePlayTrans(!binding.ivAutoPlay.isSelected()));
        binding.ivRecordStart.setOnClickListener(v -> viewModel.setEnableRecord(!binding.ivRecordStart.isSelected()));
        binding.llCallTranslation.setOnClickListener(v -> setOnlyRecord(false));
        binding.llCallRecord.setOnClickListener(v -> setOnlyRecord(true));
    }

    private void start() {
        if (running || viewModel == null) {
            return;
        }
        // The usage callbacks may come from another thread, so both results go back to the UI
        // thread.
        viewModel.checkDeviceUsageSafe(FEATURE_ID, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onPass() {
                runOnUiThread(() -> viewModel.startCallTrans());
            }

            @Override
            public void onNeedPay() {
                runOnUiThread(() -> {
                    // Keeps a second need-pay report from showing the same dialog fragment again.
                    if (msgDialogFragment.isAdded()) {
                        return;
                    }
                    UsagePayPageHelper.configureUsageExceededDialog(CallTranslationActivity.this, msgDialogFragment, FEATURE_ID);
                    msgDialogFragment.show(getSupportFragmentManager(), TAG);
                });
            }
        });
    }

    private void setOnlyRecord(boolean onlyRecord) {
        // Changing the mode is also locked while running.
        if (running) {
            return;
        }
        this.onlyRecord = onlyRecord;
        binding.llCallTranslation.setSelected(!onlyRecord);
        binding.llCallRecord.setSelected(onlyRecord);
        viewModel.setOnlyRecord(onlyRecord);
    }

    private void applyLanguage() {
        binding.tvLanguageA.setText(LanguageHelper.getLanguageStr(this, langOur));
        binding.tvLanguageB.setText(LanguageHelper.getLanguageStr(this, langOther));
        viewModel.setLanguage(langOur, langOther);
    }

    private void updateRunningUi() {
        binding.btnStart.setSelected(running);
        binding.btnStart.setText(running ? R.string.ysai_click_stop : R.string.ysai_click_start);
        binding.tvStatus.setText(running ? R.string.ysai_recording_in_progress : R.string.ysai_call_translation_waiting_prompt);
    }
}
