/*
 * Drives a RecordViewModel for recording and live transcription, and updateUi turns the model's
 * running and paused flags into button states and status text. Two fields hold this screen's own
 * state: hasDraft marks an unsaved recording begun here, and lastSavedId marks the row saved last.
 * Together they decide what save and delete do. Starting goes through a usage check for this
 * feature, which either starts recording or shows the pay dialog. The pay prompt and the delete
 * confirmation share one MsgDialogFragment, so each checks isAdded before it shows it.
 */
package com.selviro.ai.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityRecordBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.RecordPartListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.RecordViewModel;

/**
 * Recording and transcription: record, pause and resume with a live transcript whose segments can
 * be marked, save (the view model turns the PCM into AAC under files/record_audio/) and delete the
 * draft or the recording just saved.
 */
public class RecordActivity extends BaseActivity<AiActivityRecordBinding> {
    /**
     * This feature id is passed to the usage check and to the pay dialog set-up.
     */
    private static final int FEATURE_ID = 8;
    private RecordViewModel viewModel;
    private final RecordPartListAdapter adapter = new RecordPartListAdapter();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * Set once in initData and passed to every startRecord call.
     */
    private String language;
    /** Row id of the recording saved last on this screen, -1 when none. */
    private long lastSavedId = RecordViewModel.SAVE_ERROR;
    /** True from the first start until the draft is saved or deleted. */
    private boolean hasDraft;

    @Override
    protected AiActivityRecordBinding getViewBinding() {
        return AiActivityRecordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(adapter);
        binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(0));
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(RecordViewModel.class);
        language = LanguageHelper.getDefaultChineseLang();
        binding.tvLanguage.setText(LanguageHelper.getLanguageStr(this, language));
        // Each new transcript list scrolls to its last segment, so the newest text stays in view.
        // An empty list is not scrolled, because its last position would be -1.
        viewModel.getRecordPartListLiveData().observe(this, list -> {
            adapter.submitList(list);
            if (!list.isEmpty()) {
                binding.rvList.scrollToPosition(list.size() - 1);
            }
        });
        viewModel.getRecordDurationLiveData().observe(this, d -> binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(d)));
        // After the toast, updateUi reads the model's flags again, so the buttons match the state
        // the error left.
        viewModel.getErrorMsgLiveData().observe(this, e -> {
            ToastUtil.showToast(this, e.getMessage());
            updateUi();
        });
        updateUi();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The draft row stays in the database, so leaving keeps what was said.
                if (viewModel.isRTASRRunning()) {
                    viewModel.stopRecord();
                }
                finish();
            }
        });
        adapter.setOnMarkClickListener(item -> viewModel.toggleRecordPartMark(item));
        binding.ivRecordStart.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The button toggles: while recording it stops, and the draft is kept; otherwise
                // it starts through the usage check.
                if (viewModel.isRTASRRunning()) {
                    viewModel.stopRecord();
                    updateUi();
                } else {
                    startRecord();
                }
            }
        });
        binding.ivPlayOrPause.setOnClickListener(v -> {
            // Pause and resume only apply while recording, so with no recording a toast asks the
            // user to start one.
            if (!viewModel.isRTASRRunning()) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_start_recording));
                return;
            }
            if (viewModel.isPause()) {
                viewModel.resumeRecord();
            } else {
                viewModel.pauseRecord();
            }
            updateUi();
        });
        binding.ivSave.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                save();
            }
        });
        binding.ivDelete.setOnClickListener(v -> showDeleteDialog());
    }

    private void startRecord() {
        viewModel.checkDeviceUsageSafe(FEATURE_ID, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onPass() {
                runOnUiThread(() -> {
                    // hasDraft is set before recording starts, so save and delete see a draft from
                    // the first start on.
                    hasDraft = true;
                    viewModel.startRecord(language);
                    updateUi();
                });
            }

            @Override
            public void onNeedPay() {
                runOnUiThread(() -> {
                    // If the dialog is already showing, a repeated tap does nothing.
                    if (msgDialogFragment.isAdded()) {
                        return;
                    }
                    UsagePayPageHelper.configureUsageExceededDialog(RecordActivity.this, msgDialogFragment, FEATURE_ID);
                    msgDialogFragment.show(getSupportFragmentManager(), TAG);
                });
            }
        });
    }

    private void save() {
        if (!hasDraft) {
            ToastUtil.showToast(this, getString(R.string.ysai_please_start_recording));
            return;
        }
        // A running recording is stopped first, so the saved data runs up to the tap.
        if (viewModel.isRTASRRunning()) {
            viewModel.stopRecord();
        }
        // A recording that is too short isn't saved, and hasDraft stays true, so the user can
        // record more or delete the draft.
        if (viewModel.isRecordTooShort()) {
            ToastUtil.showToast(this, getString(R.string.ysai_record_too_short));
            return;
        }
        // Cleared before the asynchronous save, so a second tap during the save only shows the
        // start-recording toast.
        hasDraft = false;
        // The callback's id becomes lastSavedId, which is the row a later delete removes.
        viewModel.saveData(null, id -> runOnUiThread(() -> {
            lastSavedId = id;
            ToastUtil.showToast(this, getString(R.string.ysai_saved));
            updateUi();
        }));
        // Refreshes the buttons at once to show the stop above, without waiting for the save
        // callback.
        updateUi();
    }

    private void showDeleteDialog() {
        // With neither a draft nor a saved row there is nothing to delete, so no dialog opens.
        if (msgDialogFragment.isAdded() || (!hasDraft && lastSavedId == RecordViewModel.SAVE_ERROR)) {
            return;
        }
        // Every field is set again, because the pay dialog may have set up this same fragment
        // last.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_record_delete));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                delete();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * A draft in progress is discarded and the screen closed, since its transcript goes with it;
     * otherwise the row of the recording saved last is removed.
     */
    private void delete() {
        if (hasDraft) {
            if (viewModel.isRTASRRunning()) {
                viewModel.stopRecord();
            }
            viewModel.discardDraft();
            ToastUtil.showToast(this, getString(R.string.ysai_delete_success));
            finish();
            return;
        }
        // The id is copied and the field reset before the asynchronous removal. The next
        // showDeleteDialog then finds nothing to delete, unless a new draft has been started.
        long id = lastSavedId;
        lastSavedId = RecordViewModel.SAVE_ERROR;
        DatabaseManager.getInstance().removeRecordInfo(id, success -> runOnUiThread(() -> {
            ToastUtil.showToast(this, getString(success ? R.string.ysai_delete_success : R.string.ysai_error_unknown));
            updateUi();
        }));
    }

    private void updateUi() {
        boolean running = viewModel.isRTASRRunning();
        // paused needs running to be true, so the pause button is never selected while the
        // recording is stopped.
        boolean paused = running && viewModel.isPause();
        binding.ivRecordStart.setSelected(running);
        binding.ivPlayOrPause.setSelected(paused);
        if (paused) {
            binding.tvStatus.setText(R.string.ysai_pause_recording);
        } else if (running) {
            binding.tvStatus.setText(R.string.ysai_recording_in_progress);
        } else {
            binding.tvStatus.setText(R.string.ysai_click_start_record);
        }
    }
}
