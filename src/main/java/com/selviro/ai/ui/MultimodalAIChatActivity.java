/*
 * Runs one real-time multimodal chat session through AiService, started and stopped by a single
 * toggle button. A status line shows either the session state or the latest text. The session is
 * given one function tool that answers with the device's current time and zone. Session callbacks
 * are posted to the UI thread, where showState sets both the label and isRunning, and isRunning
 * decides what the next tap does.
 */
package com.selviro.ai.ui;

import com.google.gson.JsonObject;
import com.selviro.ai.AiService;
import com.selviro.ai.R;
import com.selviro.ai.databinding.ActivityMultimodalAiChatBinding;
import com.selviro.ai.model.multimodalai.MultimodalChatConfig;
import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalFunctionTool;
import com.selviro.ai.service.MultimodalChatSession;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DebounceListener;

import java.util.Collections;
import java.util.TimeZone;

/**
 * 实时多模态对话：一个按钮开始/结束会话，状态与最近的对话文字显示在页面上
 */
public class MultimodalAIChatActivity extends BaseActivity<ActivityMultimodalAiChatBinding> {

    private static final String TOOL_CURRENT_TIME = "get_current_time";

    /**
     * Only showState sets this. It is true for every state except CLOSED and FAILED, so a session
     * that is connecting or closing counts as running.
     */
    private boolean isRunning;

    @Override
    protected ActivityMultimodalAiChatBinding getViewBinding() {
        return ActivityMultimodalAiChatBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.btnStart.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (isRunning) {
                    AiService.getInstance().stopMultimodalAIChat();
                    // The CLOSED state is shown at once, without waiting for the session to report
                    // it.
                    showState(MultimodalConversationModel.State.CLOSED);
                } else {
                    startSession();
                }
            }
        });
    }

    private void startSession() {
        MultimodalFunctionTool timeTool = new MultimodalFunctionTool(TOOL_CURRENT_TIME,
                "Returns the device's current time and time zone.",
                "{\"type\":\"object\",\"properties\":{}}");
        MultimodalChatConfig config = MultimodalChatConfig.createMultimodalChatConfig(
                Collections.singletonList(timeTool), (functionName, argumentsJson, callback) -> {
                    // Any other name fails through the callback, so the session gets an answer and
                    // is not left waiting.
                    if (!TOOL_CURRENT_TIME.equals(functionName)) {
                        callback.onFailure("unknown tool: " + functionName);
                        return;
                    }
                    JsonObject result = new JsonObject();
                    // Date.toString gives the local time in the default zone, and that zone's ID
                    // is sent with it.
                    result.addProperty("time", new java.util.Date().toString());
                    result.addProperty("timezone", TimeZone.getDefault().getID());
                    callback.onSuccess(result.toString());
                });
        AiService.getInstance().startMultimodalAIChat(config, new MultimodalChatSession.Callback() {
            @Override
            public void onStateChanged(MultimodalConversationModel.State state) {
                runOnUiThread(() -> showState(state));
            }

            @Override
            public void onText(int role, String text) {
                // Text from role 0 is prefixed with "> ", and other roles show as they arrive.
                // Each line replaces the one before it.
                runOnUiThread(() -> binding.tvStatus.setText(role == 0 ? "> " + text : text));
            }
        });
        // CONNECTING falls into the default branch and sets isRunning to true, so the button turns
        // into the finish button before any callback comes.
        showState(MultimodalConversationModel.State.CONNECTING);
    }

    private void showState(MultimodalConversationModel.State state) {
        // A callback that runs when binding is null does nothing.
        if (binding == null) return;
        switch (state) {
            case READY:
                binding.tvStatus.setText(R.string.ysai_multimodal_ready);
                break;
            case FAILED:
                binding.tvStatus.setText(R.string.ysai_multimodal_connection_failed);
                break;
            case CLOSING:
            case CLOSED:
                binding.tvStatus.setText(R.string.ysai_multimodal_paused);
                break;
            default:
                binding.tvStatus.setText(R.string.ysai_multimodal_connecting);
                break;
        }
        isRunning = state != MultimodalConversationModel.State.CLOSED && state != MultimodalConversationModel.State.FAILED;
        binding.btnStart.setText(isRunning ? R.string.ysai_finish : R.string.ysai_start_speaking);
    }

    @Override
    protected void onDestroy() {
        // Only a running session is stopped, so leaving after CLOSED or FAILED makes no call.
        if (isRunning) {
            AiService.getInstance().stopMultimodalAIChat();
        }
        super.onDestroy();
    }
}
