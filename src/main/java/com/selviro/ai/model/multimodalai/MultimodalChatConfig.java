/*
 * Holds the fixed settings for one realtime multimodal conversation: a trimmed model name, a
 * factory that builds the conversation model, session settings, an optional tool executor and two
 * flags. The static presets build provider options once and capture them in a factory lambda, so
 * no model exists until createModel is called with a callback executor and listener. The glasses
 * and speaker presets wrap the caller's tool executor so that the goodbye tool is answered locally
 * and then stops the chat through AiService. The Qwen preset wraps the executor so that a JPEG
 * image returned by a tool is summarised by an image understanding request, and that summary is
 * sent on with the tool output.
 */
package com.selviro.ai.model.multimodalai;

import com.google.gson.JsonObject;
import com.selviro.ai.AiService;
import com.selviro.ai.model.multimodalai.azure.AzureRealtimeModel;
import com.selviro.ai.model.multimodalai.azure.AzureRealtimeOptions;
import com.selviro.ai.model.multimodalai.qwenomni.QwenOmniImageUnderstandingClient;
import com.selviro.ai.model.multimodalai.qwenomni.QwenOmniRealtimeModel;
import com.selviro.ai.model.multimodalai.qwenomni.QwenOmniRealtimeOptions;
import com.selviro.ai.model.multimodalai.xfyunaiot.XfyunAiotConversationModel;
import com.selviro.ai.model.multimodalai.xfyunaiot.XfyunAiotOptions;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Configuration for one realtime multimodal AI conversation.
 */
public final class MultimodalChatConfig {

    /**
     * Log tag used by the goodbye handlers in the glasses and speaker presets.
     */
    public static final String TAG = "MultimodalChatConfig";

    /**
     * Creates the realtime model from a callback executor and listener.
     */
    public interface ModelFactory {
        /**
         * Creates a model instance.
         */
        MultimodalConversationModel create(
                Executor callbackExecutor,
                MultimodalConversationModel.Listener listener);
    }

    /**
     * Executes one model-requested tool call.
     */
    public interface ToolExecutor {
        /**
         * Executes a tool request.
         */
        void execute(String functionName, String argumentsJson, Callback callback);

        /**
         * Receives the tool result.
         */
        interface Callback {
            /**
             * Called when the tool completes successfully.
             */
            void onSuccess(String outputJson);

            /**
             * Called when the tool completes successfully with an optional JPEG image.
             *
             * @param outputJson JSON string returned to the model
             * @param jpegImage optional JPEG bytes produced by the tool
             */
            default void onSuccess(String outputJson, byte[] jpegImage) {
                // Drops the image and forwards only the JSON, so a callback that implements just
                // the one-argument form still completes when a tool also produces a JPEG; the Qwen
                // wrapper overrides this overload to use the image.
                onSuccess(outputJson);
            }

            /**
             * Called when the tool cannot complete.
             */
            void onFailure(String message);

            /**
             * Receives a JPEG frame; ignored by default.
             */
            default void onJpegImageAvailable(byte[] jpegImage) {
            }
        }
    }

    /**
     * After construction modelName is trimmed and non-blank, and modelFactory and sessionConfig
     * are non-null; toolExecutor alone may be null.
     */
    private final String modelName;
    private final ModelFactory modelFactory;
    private final MultimodalSessionConfig sessionConfig;
    private final ToolExecutor toolExecutor;
    /**
     * Defaults to true in the four-argument constructor; the Qwen preset is the only preset that
     * passes false.
     */
    private final boolean realtimeImageInputEnabled;
    /**
     * Defaults to false; only the glasses and speaker presets pass true.
     */
    private final boolean singleSessionMode;

    /**
     * Creates one realtime multimodal chat configuration.
     */
    public MultimodalChatConfig(
            String modelName,
            ModelFactory modelFactory,
            MultimodalSessionConfig sessionConfig,
            ToolExecutor toolExecutor) {
        // Delegates with realtime image input on and single session mode off.
        this(modelName, modelFactory, sessionConfig, toolExecutor,
                true, false);
    }

    /**
     * Creates one realtime multimodal chat configuration.
     */
    public MultimodalChatConfig(
            String modelName,
            ModelFactory modelFactory,
            MultimodalSessionConfig sessionConfig,
            ToolExecutor toolExecutor,
            boolean realtimeImageInputEnabled) {
        // Delegates with single session mode off.
        this(modelName, modelFactory, sessionConfig, toolExecutor,
                realtimeImageInputEnabled, false);
    }

    /**
     * Creates one realtime multimodal chat configuration.
     */
    public MultimodalChatConfig(
            String modelName,
            ModelFactory modelFactory,
            MultimodalSessionConfig sessionConfig,
            ToolExecutor toolExecutor,
            boolean realtimeImageInputEnabled,
            boolean singleSessionMode) {
        // The name is checked first, so a blank name throws before the null checks below; a padded
        // name such as " m " is stored as "m". toolExecutor is not checked, and null means the
        // configuration has no executor.
        this.modelName = requireText(modelName, "modelName");
        if (modelFactory == null) {
            throw new IllegalArgumentException("modelFactory must not be null");
        }
        if (sessionConfig == null) {
            throw new IllegalArgumentException("sessionConfig must not be null");
        }
        this.modelFactory = modelFactory;
        this.sessionConfig = sessionConfig;
        this.toolExecutor = toolExecutor;
        this.realtimeImageInputEnabled = realtimeImageInputEnabled;
        this.singleSessionMode = singleSessionMode;
    }

    /**
     * Creates the default multimodal chat configuration with the given function tools and tool executor.
     *
     * @param functionToolList list of function tools to be registered with the AI model for tool calling
     * @param toolExecutor executor for handling tool invocations from the AI model
     * @return configured MultimodalChatConfig instance
     */
    public static MultimodalChatConfig createMultimodalChatConfig(
            List<MultimodalFunctionTool> functionToolList,
            ToolExecutor toolExecutor) {
        // Delegates to the AIOT preset, so the result has realtime image input on, single session
        // mode off and the caller's executor unwrapped.
        return createXfyunAiotMultimodalChatConfig(functionToolList, toolExecutor);
    }

    /**
     * Creates a Qwen-Omni realtime configuration; JPEG images returned by tools are
     * described by a separate image understanding request.
     *
     * @param functionToolList the list of available function tools for the AI model to use
     * @param toolExecutor the executor responsible for handling tool invocations
     * @return a configured {@link MultimodalChatConfig} for Qwen-Omni realtime conversation
     */
    public static MultimodalChatConfig createQwenMultimodalChatConfig(
            List<MultimodalFunctionTool> functionToolList,
            ToolExecutor toolExecutor) {
        // One options instance is shared by the model factory lambda and by the image client
        // created in wrapImageToolExecutor, so every model built from this configuration and every
        // image request use the same settings.
        final QwenOmniRealtimeOptions options =
                QwenOmniRealtimeOptions.builder()
                        .workspaceId("YOUR_WORKSPACE_ID")
                        .region(QwenOmniRealtimeOptions.Region.BEIJING)
                        .apiKeyProvider(() -> "YOUR_API_KEY")
                        .build();
        // Unlike the AIOT presets, this one also sets voice, instructions, semantic VAD, text-only
        // output and a 60000 ms silence timeout.
        MultimodalSessionConfig sessionConfig = MultimodalSessionConfig.builder()
                .voice("Ethan")
                .instructions(
                        "你是智能助手。仅在确有需要时调用工具。")
                .vad(MultimodalSessionConfig.VadConfig.semanticVad(0.5f, 800))
                .outputMode(MultimodalSessionConfig.OutputMode.TEXT_ONLY)
                .silenceTimeoutMs(60000)
                .tools(functionToolList)
                .build();
        // Returns null when toolExecutor is null, in which case the configuration has no executor.
        final ToolExecutor boundedToolExecutor = wrapImageToolExecutor(
                toolExecutor, options
        );
        // The model name is taken from the options, not from a literal. Realtime image input is
        // disabled here, and tool images are handled by the wrapper instead.
        return new MultimodalChatConfig(
                options.getModel(),
                (callbackExecutor, listener) -> new QwenOmniRealtimeModel(
                        options, callbackExecutor, listener),
                sessionConfig,
                boundedToolExecutor,
                false);
    }


    /**
     * Creates the glasses AI chat configuration.
     *
     * @param toolExecutor the executor responsible for handling tool invocations
     * @return a configured {@link MultimodalChatConfig} for glasses conversation
     */
    public static MultimodalChatConfig createGlassesConfig(ToolExecutor toolExecutor) {

        // Fourteen tools share this one Metadata instance. goodbye, added last, uses the
        // three-argument constructor and so gets no metadata.
        List<MultimodalFunctionTool> functionToolList = new ArrayList<>();
        MultimodalFunctionTool.Metadata metadata = new MultimodalFunctionTool.Metadata(
                true,
                3000
        );

        functionToolList.add(new MultimodalFunctionTool(
                "record_video",
                "识别到需要开始录像或拍摄视频时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "record_audio",
                "识别到需要开始录音时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "stop_audio_recording",
                "识别到需要停止录音时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "stop_video_recording",
                "识别到需要停止录像时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "take_photo",
                "识别到需要拍照时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "volume_down",
                "识别到需要减小音量时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "volume_up",
                "识别到需要增加音量时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        // set_volume is the only glasses tool whose schema declares a property, and that property
        // is required. It is an integer limited to 0 to 100, for example {"volume":40}. The other
        // tools take an empty object.
        functionToolList.add(new MultimodalFunctionTool(
                "set_volume",
                "识别到需要将音量设置为指定百分比时触发，音量范围为0到100",
                "{\"type\":\"object\",\"properties\":{\"volume\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":100,\"description\":\"目标音量百分比，范围0到100\"}},\"required\":[\"volume\"]}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "music_play",
                "识别到需要播放或继续播放音乐时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "music_prev",
                "识别到需要播放上一曲时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "music_pause",
                "识别到需要暂停音乐时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "music_next",
                "识别到需要播放下一曲时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "answer_call",
                "识别到需要接听电话时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        functionToolList.add(new MultimodalFunctionTool(
                "hang_up_or_reject_call",
                "识别到需要挂断或拒接电话时触发",
                "{\"type\":\"object\",\"properties\":{}}",
                metadata));
        // The caller's executor never receives this tool, because the wrapper below answers it.
        functionToolList.add(new MultimodalFunctionTool(
                "goodbye",
                "用户想要结束对话时触发，比如说再见、结束、别说了、别吵了的时候",
                "{\"type\":\"object\",\"properties\":{}}"
        ));


        // Only the tools and a 16000 ms silence timeout are set; every other session field keeps
        // its builder default.
        MultimodalSessionConfig sessionConfig = MultimodalSessionConfig.builder()
                .tools(functionToolList)
                .silenceTimeoutMs(16000)
                .build();

        // Captured by the factory lambda, so each createModel call builds a new
        // XfyunAiotConversationModel from this same options instance.
        final XfyunAiotOptions options = XfyunAiotOptions.builder()
                .appId("YOUR_APP_ID")
                .sn("glass-001")
                .environment("test")
                .appSecret("YOUR_APP_SECRET")
                .build();
        // The glasses preset turns on both realtime image input and single session mode.
        return new MultimodalChatConfig(
                "xfyun-aiot-websocket-v2",
                (callbackExecutor, listener) -> new XfyunAiotConversationModel(
                        options, callbackExecutor, listener),
                sessionConfig,
                new ToolExecutor() {
                    @Override
                    public void execute(String functionName, String argumentsJson, Callback callback) {
                        // goodbye is answered with a success result before the chat is stopped, so
                        // the callback receives its result before AiService shuts down the
                        // conversation.
                        if ("goodbye".equals(functionName)) {
                            LogUtil.debug(TAG, "goodbye");
                            callback.onSuccess("{\"success\":true}");
                            AiService.getInstance().stopMultimodalAIChat();
                        } else {
                            // Every other tool name is forwarded unchanged with the original
                            // callback, so the caller's callback receives both onSuccess overloads
                            // directly.
                            toolExecutor.execute(functionName, argumentsJson, callback);
                        }
                    }
                },
                true, true);
    }

    /**
     * Creates an Azure realtime model; currently not referenced.
     */
    private static MultimodalConversationModel createAzureModel(
            AzureRealtimeOptions options,
            Executor callbackExecutor,
            MultimodalConversationModel.Listener listener) {
        return new AzureRealtimeModel(options, callbackExecutor, listener);
    }

    /**
     * Creates the speaker AI chat configuration.
     *
     * @param toolExecutor the executor responsible for handling tool invocations
     * @return a configured {@link MultimodalChatConfig} for speaker conversation
     */
    public static MultimodalChatConfig createSpeakerConfig(ToolExecutor toolExecutor) {

        // All sixteen speaker tools use the three-argument constructor, so none of them carries
        // metadata.
        List<MultimodalFunctionTool> functionToolList = new ArrayList<>();
        functionToolList.add(new MultimodalFunctionTool(
                "power_off",
                "识别到需要关机时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "light_on",
                "识别到需要开启灯光时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "light_off",
                "识别到需要关闭灯光时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "light_brightness_up",
                "识别到需要增加灯光亮度时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "light_brightness_down",
                "识别到需要降低灯光亮度时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "sound_on",
                "识别到需要打开声音（取消静音）时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "sound_mute",
                "识别到需要静音或关闭声音时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "volume_up",
                "识别到需要增加音量时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "volume_down",
                "识别到需要减小音量时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "music_prev",
                "识别到需要播放上一曲时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "music_next",
                "识别到需要播放下一曲时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "music_play",
                "识别到需要播放音乐时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "music_pause",
                "识别到需要暂停音乐时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        functionToolList.add(new MultimodalFunctionTool(
                "alarm_off",
                "识别到需要关闭闹钟时触发",
                "{\"type\":\"object\",\"properties\":{}}"
        ));

        // The description lists the allowed expression_id values in a table. The schema only
        // requires expression_id to be a string, for example {"expression_id":"action_greeting"},
        // so a value outside the table still passes the schema.
        functionToolList.add(new MultimodalFunctionTool(
                "show_expression",
                "表情下发工具。根据当前对话的情感和语境，选择合适的表情下发给设备端播放动画。\n\n" +
                        "## 使用时机\n" +
                        "*   **回复用户时**：根据回复内容的情感色彩选择对应表情。\n" +
                        "*   **用户表达情绪时**：用表情做出共情回应。\n\n" +
                        "## 可用表情列表\n" +
                        "| expression_id | 含义 | 适用场景 |\n" +
                        "|---|---|---|\n" +
                        "| action_greeting | 打招呼 | 用户说你好的时候、开始对话、欢迎用户、问候 |\n" +
                        "| action_hide_seek | 躲猫猫 | 趣味互动、游戏场景、放松氛围 |\n" +
                        "| action_encourage | 鼓励 | 激励用户、加油打气、正面引导 |\n" +
                        "| action_shy | 害羞 | 被夸奖、谦虚回复、轻微不好意思 |\n" +
                        "| action_cute | 卖萌 | 轻松幽默对话、增添趣味性、亲切回应 |\n" +
                        "| action_angry | 生气 | 表达不满、模拟生气情绪（谨慎使用） |\n" +
                        "| action_music_rhythm | 听歌律动 | 播放音乐中、节奏感对话、快乐氛围 |\n" +
                        "| action_love | 喜爱 | 表达喜爱、感谢用户、收到好评 |\n" +
                        "| action_glow_stick | 荧光棒 | 应援、庆祝成功、活跃气氛 |\n" +
                        "| action_sleep | 睡觉 | 睡觉、困 |\n" +
                        "| action_blink | 眨眼 | 俏皮回应、提示、默契互动 |\n",
                "{\"type\":\"object\",\"properties\":{\"expression_id\":{\"type\":\"string\",\"description\":\"表情expression_id'\"}},\"required\":[\"expression_id\"]}"
        ));

        functionToolList.add(new MultimodalFunctionTool(
                "goodbye",
                "用户想要结束对话时触发，比如说再见、结束、别说了、别吵了的时候",
                "{\"type\":\"object\",\"properties\":{}}"
        ));
        // This preset uses a shorter 6000 ms silence timeout than the glasses preset; tools and
        // timeout are the only fields set.
        MultimodalSessionConfig sessionConfig = MultimodalSessionConfig.builder()
                .tools(functionToolList)
                .silenceTimeoutMs(6000)
                .build();
        final XfyunAiotOptions options = XfyunAiotOptions.builder()
                .appId("YOUR_APP_ID")
                .sn("speaker-002")
                .environment("test")
                .appSecret("YOUR_APP_SECRET")
                .build();
        // Same goodbye interception and flags as the glasses preset, built from the speaker
        // options.
        return new MultimodalChatConfig(
                "xfyun-aiot-websocket-v2",
                (callbackExecutor, listener) -> new XfyunAiotConversationModel(
                        options, callbackExecutor, listener),
                sessionConfig,
                new ToolExecutor() {
                    @Override
                    public void execute(String functionName, String argumentsJson, Callback callback) {
                        // Kept identical to the glasses handler: the result is sent first, then
                        // the chat is stopped, and all other names are forwarded.
                        if ("goodbye".equals(functionName)) {
                            LogUtil.debug(TAG, "goodbye");
                            callback.onSuccess("{\"success\":true}");
                            AiService.getInstance().stopMultimodalAIChat();
                        } else {
                            toolExecutor.execute(functionName, argumentsJson, callback);
                        }
                    }
                },
                true, true);
    }

    /**
     * Creates an iFLYTEK AIOT multimodal chat configuration with the given tools.
     */
    public static MultimodalChatConfig createXfyunAiotMultimodalChatConfig(
            List<MultimodalFunctionTool> functionToolList,
            ToolExecutor toolExecutor) {

        // Uses the same sn and environment as the glasses preset, but with the caller's tool list.
        final XfyunAiotOptions options = XfyunAiotOptions.builder()
                .appId("YOUR_APP_ID")
                .sn("glass-001")
                .environment("test")
                .appSecret("YOUR_APP_SECRET")
                .build();

        MultimodalSessionConfig sessionConfig = MultimodalSessionConfig.builder()
                .tools(functionToolList)
                .silenceTimeoutMs(6000)
                .build();

        // The five-argument constructor leaves single session mode off. The executor is passed
        // through unwrapped, so here goodbye reaches the caller's executor like any other tool.
        return new MultimodalChatConfig(
                "xfyun-aiot-websocket-v2",
                (callbackExecutor, listener) -> new XfyunAiotConversationModel(
                        options, callbackExecutor, listener),
                sessionConfig,
                toolExecutor,
                true);
    }

    /**
     * Wraps the tool executor so that a JPEG image returned by a tool is described by
     * the image understanding client before the result is passed on.
     */
    private static ToolExecutor wrapImageToolExecutor(
            ToolExecutor delegate,
            QwenOmniRealtimeOptions options) {
        // A null delegate yields a null executor rather than a wrapper.
        if (delegate == null) {
            return null;
        }
        // One image client is created per wrapped executor and shared by every tool call made
        // through it.
        final QwenOmniImageUnderstandingClient imageClient =
                new QwenOmniImageUnderstandingClient(options);
        // Each tool call is forwarded to the delegate with a new callback adapter that still holds
        // this call's functionName, argumentsJson and the caller's callback.
        return (functionName, argumentsJson, callback) -> delegate.execute(
                functionName,
                argumentsJson,
                new ToolExecutor.Callback() {
                    @Override
                    public void onSuccess(String outputJson) {
                        // A result with no image passes straight through.
                        callback.onSuccess(outputJson);
                    }

                    @Override
                    public void onSuccess(String outputJson, byte[] jpegImage) {
                        // A null or empty image falls back to plain success, so it behaves like
                        // the one-argument onSuccess and makes no image request.
                        if (jpegImage == null || jpegImage.length == 0) {
                            callback.onSuccess(outputJson);
                            return;
                        }
                        // The prompt joins the tool name and arguments. value() turns null into an
                        // empty string, so for name "take_photo" with null arguments the argument
                        // part is empty rather than the text "null".
                        final String prompt = "工具名称：" + value(functionName)
                                + "；工具参数：" + value(argumentsJson);
                        // The caller's callback gets nothing for this tool call until recognize
                        // reports success or failure.
                        imageClient.recognize(
                                jpegImage,
                                prompt,
                                new QwenOmniImageUnderstandingClient.ResultCallback() {
                                    @Override
                                    public void onSuccess(String summary) {
                                        // The tool output is added as a string property, so its
                                        // JSON appears escaped rather than nested, for example
                                        // {"success":true,"tool_output":"{\"ok\":1}","image_understanding":"..."}.
                                        final JsonObject wrapper = new JsonObject();
                                        wrapper.addProperty("success", true);
                                        wrapper.addProperty(
                                                "tool_output", value(outputJson));
                                        wrapper.addProperty(
                                                "image_understanding", summary);
                                        callback.onSuccess(wrapper.toString());
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        // A recognition failure fails the whole tool call, and the
                                        // tool's own output is discarded.
                                        callback.onFailure(message);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String message) {
                        // A tool failure is forwarded unchanged.
                        callback.onFailure(message);
                    }
                });
    }

    /**
     * Rejects null or whitespace-only values and returns the trimmed text, so "  " throws and " a
     * " yields "a".
     */
    private static String requireText(String value, String fieldName) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value.trim();
    }

    /**
     * Returns the model name.
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Returns the realtime session configuration.
     */
    public MultimodalSessionConfig getSessionConfig() {
        return sessionConfig;
    }

    /**
     * Returns the tool executor, which may be null.
     */
    public ToolExecutor getToolExecutor() {
        // Returns null when the configuration was built without an executor, including a Qwen
        // preset given a null executor.
        return toolExecutor;
    }

    /**
     * Returns whether realtime JPEG input can be sent to the model.
     */
    public boolean isRealtimeImageInputEnabled() {
        // True in every preset except the Qwen one.
        return realtimeImageInputEnabled;
    }

    /**
     * Returns whether single session mode is enabled.
     */
    public boolean isSingleSessionMode() {
        return singleSessionMode;
    }

    /**
     * Creates the concrete realtime model through the model factory.
     */
    public MultimodalConversationModel createModel(
            Executor callbackExecutor,
            MultimodalConversationModel.Listener listener) {
        // Both arguments are checked before the factory runs, so factories can rely on non-null
        // inputs; the preset factories build a new model on every call.
        if (callbackExecutor == null) {
            throw new IllegalArgumentException("callbackExecutor must not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        return modelFactory.create(callbackExecutor, listener);
    }

    /**
     * Maps null to an empty string so that prompt concatenation and JsonObject properties never
     * get a null value.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }
}
