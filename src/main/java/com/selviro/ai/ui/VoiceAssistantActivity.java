/*
 * Runs a voice assistant through VoiceAssistantModelImplMs, which starts as soon as initData has
 * run and is cleaned up in onDestroy. All listeners are registered before startAICall, so none of
 * the model's early callbacks arrive without a listener. The chat list, command and error
 * callbacks are posted to the UI thread. A recognised command opens the AI chat or
 * image-understanding screen, or closes this one; any other task name does nothing.
 */
package com.selviro.ai.ui;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.databinding.DialogVoiceAssistantBinding;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.model.VoiceAssistantModel;
import com.selviro.ai.model.VoiceAssistantModelImplMs;
import com.selviro.ai.ui.adapter.VoiceAssistantChatAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.ToastUtil;

/**
 * 语音助手：打开即开始收音，识别的话与 AI 回复列出并朗读；命中指令的话作为任务执行
 */
public class VoiceAssistantActivity extends BaseActivity<DialogVoiceAssistantBinding> {

    private VoiceAssistantModel voiceAssistantModel;
    private final VoiceAssistantChatAdapter adapter = new VoiceAssistantChatAdapter();

    @Override
    protected DialogVoiceAssistantBinding getViewBinding() {
        return DialogVoiceAssistantBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(adapter);
        // Item animations are off, because the list is submitted again on every chat update.
        binding.rvList.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        voiceAssistantModel = new VoiceAssistantModelImplMs();
        voiceAssistantModel.setChatMsgListener(list -> runOnUiThread(() -> {
            adapter.submitList(list);
            if (!list.isEmpty()) {
                binding.rvList.scrollToPosition(list.size() - 1);
            }
        }));
        // Unlike the other listeners, this one is passed straight through without runOnUiThread,
        // so it runs on whatever thread the model calls it from.
        voiceAssistantModel.setTTSPlayStateListener(adapter::updateItemPlayState);
        voiceAssistantModel.setVoiceCommandCallback(task -> runOnUiThread(() -> runTask(task)));
        voiceAssistantModel.setErrorListener(errorMsg -> runOnUiThread(() -> ToastUtil.showToast(this, errorMsg.getMessage())));
        voiceAssistantModel.startAICall();
    }

    @Override
    protected void initListener() {
        binding.ivClose.setOnClickListener(v -> finish());
    }

    private void runTask(VoiceAssistantTask task) {
        switch (task.getName()) {
            case VoiceAssistantTaskManager.TASK_OPEN_AI_CHAT:
                startActivity(new Intent(this, AIChatActivity.class));
                break;
            case VoiceAssistantTaskManager.TASK_OPEN_IMAGE_UNDERSTANDING:
                startActivity(new Intent(this, AIImageUnderstandingActivity.class));
                break;
            case VoiceAssistantTaskManager.TASK_CLOSE:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup is skipped when the model was never created.
        if (voiceAssistantModel != null) {
            voiceAssistantModel.onClean();
        }
        super.onDestroy();
    }
}
