/*
 * Runs an image-understanding chat screen: the user supplies an image (album pick or bytes passed
 * to start), asks a question by typing or dictation, and the view model sends it, with replies
 * shown in a RecyclerView and optionally read aloud. Nothing that needs the view model runs until
 * AuthHelper calls back; initPage then creates the view model and wires its LiveData to the
 * adapter and input box. User actions go through startChat, startChatByFile, startChatPre or
 * startChatByCmd, and results come back only through those LiveData observers. The static imgBytes
 * and the main-thread Handler (scroll and recording-timer tasks) are the shared state.
 */
package com.selviro.ai.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.databinding.ActivityAiImageUnderstandingBinding;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.ui.adapter.AIChatImageUnderstandingListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.GetFilePathFromUri;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.AIImageUnderstandingViewModel;

import java.io.File;
import java.util.List;

public class AIImageUnderstandingActivity extends BaseActivity<ActivityAiImageUnderstandingBinding> {
    /**
     * Request code matched in onActivityResult for the picker opened by showFileChooser; it only
     * has to differ from this activity's other request codes.
     */
    private static final int IMAGE_FILE_SELECT_CODE = 0x400;

    /**
     * One dialog instance is reused for every delete confirmation, so showDeleteDialog checks
     * isAdded before showing it again.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    private AIChatImageUnderstandingListAdapter adapter;

    private AIImageUnderstandingViewModel viewModel;

    private static final String KEY_IS_BY_CMD = "isByCmd";

    private AuthHelper authHelper;

    /**
     * Holds the image from start(Context, byte[]) statically instead of in the Intent;
     * startChatByCmd reads it and onDestroy clears it, and a later start call replaces it for
     * every instance.
     */
    private static byte[] imgBytes;

    /**
     * Stores the bytes before launching so that initPage or onNewIntent finds them when isByCmd is
     * true; FLAG_ACTIVITY_NEW_TASK is added because Android requires it when starting from a
     * non-Activity context.
     */
    public static void start(Context context, byte[] data) {
        imgBytes = data;
        Intent intent = new Intent(context, AIImageUnderstandingActivity.class);
        intent.putExtra(KEY_IS_BY_CMD, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Leaves imgBytes unchanged, so with isByCmd true a chat is sent only if bytes from an earlier
     * start(Context, byte[]) are still held.
     */
    public static void start(Context context, boolean isByCmd) {
        Intent intent = new Intent(context, AIImageUnderstandingActivity.class);
        intent.putExtra(KEY_IS_BY_CMD, isByCmd);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected ActivityAiImageUnderstandingBinding getViewBinding() {
        return ActivityAiImageUnderstandingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        authHelper = new AuthHelper(this);
        adapter = new AIChatImageUnderstandingListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(adapter);
        // Fixed size plus no item animator means each submitted list redraws without change
        // animations.
        binding.rvConv.setHasFixedSize(true);
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        prepareBeforeEnter();
    }

    private void prepareBeforeEnter() {
        // The auth callback is switched to the UI thread because initPage observes LiveData and
        // touches views, which must happen on the main thread. A refused or abandoned gate closes
        // the screen, as a gated job from the AI home never opens then.
        authHelper.startWithAuth(() -> runOnUiThread(this::initPage), new AuthHelper.IAuthHelperCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> finish());
            }
        });
    }

    private void initPage() {
        DataReportManager.getInstance().reportImageRecognitionUse();
        viewModel = new ViewModelProvider(this).get(AIImageUnderstandingViewModel.class);
        viewModel.getAiChatListLiveData().observe(this, new Observer<List<AIChatImageUnderstandingListItem>>() {
            @Override
            public void onChanged(List<AIChatImageUnderstandingListItem> aiChatImageUnderstandingListItems) {
                adapter.submitList(aiChatImageUnderstandingListItems);
                // The scroll is posted 100 ms later instead of run at once; scrollToEnd reads the
                // item count when it runs, not when it was posted.
                mainHandler.postDelayed(scrollToEndTask, 100);
            }
        });

        viewModel.getAiChatEndLiveData().observe(this, sid -> {
            // The end event carries the reply's sid, and the auto-broadcast setting decides
            // whether that reply is spoken.
            if (SettingsManager.getInstance().isAutoBroadcast()) {
                startPlayTTS(sid);
            }
        });

        // A null item passes a null sid to the adapter.
        viewModel.getAiChatListItemPlayStateChangeLiveData().observe(this, item -> adapter.updateItemPlayState(item == null ? null : item.getSid()));

        viewModel.getAsrDataLiveData().observe(this, asrData -> {
            // Every recognition update, partial or final, overwrites whatever is in the input box.
            binding.etInput.setText(asrData.getText());

            //当语音识别结束或者最终结果时，发送问题
            if (asrData.getState() == 2) {
                stopASRUI();

                viewModel.stopASR();

                // startChat may still reject the recognized text if a previous chat is running or
                // the limit was reached.
                startChat(asrData.getText());
            }
        });

        // Restores the saved conversation; onStop writes it back through savaCacheList.
        viewModel.fetchCacheList();

        // A command launch sends the passed image right after the page is ready.
        if (getIntent().getBooleanExtra(KEY_IS_BY_CMD, false)) {
            startChatByCmd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate----->");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug(TAG, "onNewIntent----->" + intent);
        // When an existing instance receives a new command intent, the current imgBytes are sent
        // again without re-running initPage.
        boolean isByCmd = intent != null && intent.getBooleanExtra(KEY_IS_BY_CMD, false);
        if (isByCmd) {
            startChatByCmd();
        }
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());

        binding.ivClear.setOnClickListener(v -> showDeleteDialog());

        binding.ivSend.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                Editable text = binding.etInput.getText();
                // Dictation is stopped before sending so no later recognition update overwrites
                // the box after it is cleared.
                if (text != null && !StringUtil.isNullOrEmpty(text.toString())) {
                    viewModel.stopASR();
                    stopASRUI();

                    startChat(text.toString());
                } else {
                    ToastUtil.showToast(AIImageUnderstandingActivity.this, getString(R.string.ysai_please_enter_question_tip));
                }
            }
        });

        binding.ivListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The selected state of ivListen is the dictation on/off flag. Starting also
                // closes the more-options panel and stops playback.
                if (binding.ivListen.isSelected()) {
                    stopASRUI();

                    viewModel.stopASR();
                } else {
                    startASRUI();

                    stopMoreOptUI();

                    viewModel.startASR();

                    viewModel.stopTTS();
                }
            }
        });

        binding.lavListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Tapping the listening animation stops dictation the same way a second tap on
                // ivListen does.
                viewModel.stopASR();

                stopASRUI();
            }
        });

        binding.ivMoreOpt.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Opening the panel stops dictation, and starting dictation closes the panel, so
                // the two are never shown together.
                if (binding.ivMoreOpt.isSelected()) {
                    stopMoreOptUI();
                } else {
                    startMoreOptUI();
                    stopASRUI();
                    viewModel.stopASR();
                }
            }
        });

        binding.btnAlbum.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                stopMoreOptUI();

                showFileChooser();
            }
        });

        binding.btnTakePhoto.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                stopMoreOptUI();

                startTakePhoto();
            }
        });

        adapter.setOnItemClickListener(new AIChatImageUnderstandingListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(AIChatImageUnderstandingListItem item) {
                startPlayTTS(item.getSid());
            }

            @Override
            public void onStop(AIChatImageUnderstandingListItem item) {
                viewModel.stopTTS();
            }

            @Override
            public void onClick(AIChatImageUnderstandingListItem item) {
                // Only type 1 items open the browser, and only when they carry a file path; the
                // file is passed as a file Uri under the "uri" extra.
                if (item.getType() == Constant.AI_CHAT_TYPE_IMAGE) {
                    String filePath = item.getFilePath();

                    if (StringUtil.isNullOrEmpty(filePath)) return;

                    Uri uri = Uri.fromFile(new File(filePath));

                    Intent intent = new Intent(AIImageUnderstandingActivity.this, ImageBrowseActivity.class);
                    intent.putExtra("uri", uri);

                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Set in onStop when dictation was running, so onStart can start it again.
     */
    private boolean resumeASROnStart;

    @Override
    protected void onStart() {
        super.onStart();
        if (resumeASROnStart) {
            resumeASROnStart = false;
            startASRUI();
            viewModel.startASR();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs every time the screen leaves the foreground, so history is saved even if the
        // activity is later killed; running dictation is stopped with its UI and timer, and
        // onStart starts it again. A screen closed by a refused gate has no view model.
        if (viewModel != null) {
            viewModel.savaCacheList();
            resumeASROnStart = binding.ivListen.isSelected();
            viewModel.stopASR();
        }

        stopASRUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static image keeps a later plain launch from resending it.
        imgBytes = null;

        TTSManager.getInstance().stopTTS();
    }

    private void startPlayTTS(String sid) {
        LogUtil.debug(TAG, "startPlayTTS--->开始语音播报" + sid);

        // Dictation is stopped before playback starts.
        stopASRUI();

        viewModel.stopASR();

        viewModel.playTTS(sid);
    }

    private void startChat(String text) {
        // Only one chat may run at a time; the toast tells the user and the input text is kept.
        if (viewModel.isChatting()) {
            LogUtil.error(TAG, "session not finished");

            ToastUtil.showToast(AIImageUnderstandingActivity.this, getString(R.string.ysai_ai_running_tip));

            return;
        }

        AIChatImageUnderstandingListItem lastItem = adapter.getLastItem();

        // A max-limit error on the last item blocks all further sends without any toast.
        if(lastItem != null && lastItem.isMaxChatLimitError()){
            LogUtil.error(TAG, "已达最大对话轮数------>");
            return;
        }

        // If the last item accepts text, a text-only follow-up is sent; otherwise the question
        // goes with the newest image item's file, and with no image item the user is asked to add
        // one.
        if (lastItem != null && adapter.canSendText()) {
            boolean isSuccess = viewModel.startChat(false, text, null, false);
            // The input is cleared and playback stopped only when the view model reports success,
            // so a failed send keeps the typed text.
            if (isSuccess) {
                binding.etInput.setText("");
                //发送问题时停止语音播报
                viewModel.stopTTS();
            }
        } else {
            AIChatImageUnderstandingListItem lastImgItem = adapter.getLastImageItem();
            if(lastImgItem == null){
                ToastUtil.showToast(AIImageUnderstandingActivity.this, getString(R.string.ysai_please_input_image_tip));
                return;
            }

            boolean isSuccess = viewModel.startChatByFile(true, text, lastImgItem.getFilePath());
            if (isSuccess) {
                binding.etInput.setText("");
                //发送问题时停止语音播报
                viewModel.stopTTS();
            }
        }
    }

    /**
     * Zero means no recording timer is running, and refreshTimeTask then stops itself.
     */
    private long startRecordTime;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable scrollToEndTask = this::scrollToEnd;

    /**
     * Reschedules itself every second to show time since dictation began; for example, 75,000 ms
     * elapsed is passed to convertMillisecondsToMMSS. The chain ends when stopASRUI removes it or
     * the guard fails.
     */
    private final Runnable refreshTimeTask = new Runnable() {
        @Override
        public void run() {
            if (startRecordTime == 0 || binding == null) return;

            long d = System.currentTimeMillis() - startRecordTime;

            binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(d));

            mainHandler.postDelayed(this, 1000);
        }
    };

    private void startASRUI() {
        binding.etInput.setEnabled(false);

        binding.ivListen.setSelected(true);

        binding.llListen.setVisibility(View.VISIBLE);

        startRecordTime = System.currentTimeMillis();

        // Removing before posting keeps repeated starts from running two timer chains at once.
        mainHandler.removeCallbacks(refreshTimeTask);
        mainHandler.post(refreshTimeTask);
    }

    private void stopASRUI() {
        LogUtil.debug(TAG, "stopASRUI--->关闭语音识别UI");

        binding.etInput.setEnabled(true);

        binding.ivListen.setSelected(false);

        binding.llListen.setVisibility(View.GONE);

        // startRecordTime is not reset here; removing the callback alone stops the timer.
        mainHandler.removeCallbacks(refreshTimeTask);
    }

    private void startMoreOptUI() {
        LogUtil.debug(TAG, "startMoreOptUI--->显示更多操作UI");

        binding.ivMoreOpt.setSelected(true);

        binding.llMoreOpt.setVisibility(View.VISIBLE);
    }

    private void stopMoreOptUI() {
        LogUtil.debug(TAG, "stopMoreOptUI--->关闭更多操作UI");

        binding.ivMoreOpt.setSelected(false);

        binding.llMoreOpt.setVisibility(View.GONE);
    }

    private void startChatByCmd() {
        byte[] data = imgBytes;
        // Null or empty bytes send nothing, so a command launch without an image only shows the
        // history.
        if (data == null || data.length <= 0) return;

        // Always sends the same fixed question with the raw image bytes.
        viewModel.startChat(true, "图片的内容是什么？", data, true);
    }

    private void scrollToEnd() {
        // The count is read when the task runs, so it targets the newest item at that moment.
        final int position = adapter.getItemCount() - 1;

        runOnUiThread(() -> binding.rvConv.scrollToPosition(position));
    }

    private void showDeleteDialog() {
        // Checks the LiveData value rather than the adapter; an empty or missing list shows a
        // toast instead of the dialog.
        List<AIChatImageUnderstandingListItem> list = viewModel.getAiChatListLiveData().getValue();
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
            return;
        }

        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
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

    private void clearHistory() {
        // Clears the stored history, then stops any dictation and playback tied to it.
        viewModel.clearCacheList();

        stopASRUI();

        viewModel.stopASR();

        viewModel.stopTTS();
    }

    /**
     * Opens the system picker to select a file
     */
    private void showFileChooser() {
        Log.d(TAG, "showFileChooser");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type can be picked; the resulting path goes to startChatPre whatever its type.
        intent.setType("*/*");
        startActivityForResult(intent, IMAGE_FILE_SELECT_CODE);
    }

    private void startTakePhoto() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGE_FILE_SELECT_CODE:
                if (data != null) {
                    // The returned content Uri is converted to an absolute file path before the
                    // view model prepares the image chat.
                    String imagePath = GetFilePathFromUri.getFileAbsolutePath(this,
                            data.getData());
                    LogUtil.debug(TAG, "imagePath = " + imagePath);

                    viewModel.startChatPre(imagePath);
                }
                break;

            default:
                break;
        }
    }
}
