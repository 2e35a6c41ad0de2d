/*
 * Builds the outgoing AIoT JSON commands and turns incoming AIoT events into MultimodalEvent
 * objects. Every outgoing message is a header/payload envelope whose header holds the action, the
 * task id and a new random request id. start_task carries the modes, audio settings, language,
 * client IP, tool definitions and an optional JPEG; the other control commands send an empty
 * payload, and tool results go back as report_instruct_result. parseEvent picks a kind from the
 * header code, the action and the payload type, then fills the builder's text, tool-call and error
 * fields, while binary audio frames are wrapped by audioEvent. Apart from a shared Gson instance,
 * the class holds no state between calls.
 */
package com.selviro.ai.model.multimodalai.xfyunaiot;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.selviro.ai.manager.ServiceLocationManager;
import com.selviro.ai.model.multimodalai.MultimodalEvent;
import com.selviro.ai.model.multimodalai.MultimodalFunctionTool;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;
import com.selviro.ai.util.LogUtil;

import java.util.Base64;
import java.util.UUID;

/**
 * XFYun AIoT protocol and JSON model.
 *
 * <p>Translates between the shared multimodal request/response models and the AIoT JSON
 * format: the input mode and output codec/sample rate, the language, the control and data
 * commands, JPEG images, and error handling.
 */
final class XfyunAiotProtocol {

    private static final Gson GSON = new Gson();
    private static final String TAG = "XfyunAiotProtocol";

    /**
     * Header code for success. parseEvent turns an event with any other non-null code into ERROR,
     * and treats a missing code like success.
     */
    private static final String SUCCESS = "20000001";

    /**
     * Opens a voice-input task. Because the mode is "voice", the codec and sample-rate fields are
     * added, and no user_input is sent.
     */
    String startTask(
            String taskId,
            MultimodalSessionConfig config,
            String language,
            byte[] jpegImage) {
        return startTask(taskId, config, language, "voice", null, jpegImage);
    }

    /**
     * Opens a text-input task with a fixed Chinese prompt as user_input, asking the model to
     * answer using the conversation and the image. No audio codec fields are sent. A null image
     * leaves out the images array.
     */
    String imageTask(
            String taskId,
            MultimodalSessionConfig config,
            String language,
            byte[] jpegImage) {
        return startTask(
                taskId,
                config,
                language,
                "text",
                "请结合当前对话和这张图片回答用户。",
                jpegImage);
    }

    private String startTask(
            String taskId,
            MultimodalSessionConfig config,
            String language,
            String inputMode,
            String userInput,
            byte[] jpegImage) {
        JsonObject payload = new JsonObject();
        payload.addProperty("input_mode", inputMode);
        // Spoken output is asked for only with TEXT_AND_AUDIO; every other output mode maps to
        // "text".
        payload.addProperty(
                "output_mode",
                config.getOutputMode() == MultimodalSessionConfig.OutputMode.TEXT_AND_AUDIO
                        ? "voice"
                        : "text");
        // Text-input tasks skip these fields even when output_mode is "voice": 16 kHz PCM goes in
        // and 24 kHz PCM is expected out.
        if ("voice".equals(inputMode)) {
            payload.addProperty("input_audio_codec", "pcm");
            payload.addProperty("input_sample_rate", 16000);
            payload.addProperty("output_audio_codec", "pcm");
            payload.addProperty("output_sample_rate", 24000);
        }
        payload.addProperty("language", language);
        // addString drops null and empty values, so voice tasks carry no user_input key at all.
        addString(payload, "user_input", userInput);

        JsonObject variables = new JsonObject();
        // The client IP from ServiceLocationManager is passed under ext_params.variables.ip.
        variables.addProperty("ip", ServiceLocationManager.getInstance().getIp());
        JsonObject extParams = new JsonObject();
        extParams.add("variables", variables);
        payload.add("ext_params", extParams);

        JsonArray tools = new JsonArray();
        // An empty tool list still sends "tools" as an empty array. Each tool's metadata object is
        // always present, and it is empty when the tool has no Metadata.
        for (MultimodalFunctionTool tool : config.getTools()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", tool.getName());
            item.addProperty("description", tool.getDescription());
            // The schema string is parsed so that the JSON tree is embedded, not the raw string;
            // it has to parse as a JSON object for startTask to succeed.
            item.add("inputSchema", GSON.fromJson(tool.getParametersJsonSchema(), JsonObject.class));
            JsonObject metadata = new JsonObject();
            MultimodalFunctionTool.Metadata toolMetadata = tool.getMetadata();
            if (toolMetadata != null) {
                metadata.addProperty("waitResult", toolMetadata.isWaitResult());
                metadata.addProperty("timeoutMs", toolMetadata.getTimeoutMs());
            }
            item.add("metadata", metadata);
            tools.add(item);
        }
        payload.add("tools", tools);
        if (jpegImage != null) {
            JsonArray images = new JsonArray();
            JsonObject image = new JsonObject();
            // The start payload uses the snake_case key mime_type, while reportInstructResult uses
            // mimeType.
            image.addProperty("mime_type", "image/jpeg");
            image.addProperty(
                    "base64",
                    Base64.getEncoder().encodeToString(jpegImage));
            images.add(image);
            payload.add("images", images);
        }
        // Each call makes a new request id through header, so no two outgoing messages share one.
        return envelope(header("start_task", taskId), payload).toString();
    }

    /**
     * Sends only a header with an empty payload; end_audio, terminate_task and end_task differ
     * only in the action name.
     */
    String endAudio(String taskId) {
        return envelope(header("end_audio", taskId), new JsonObject()).toString();
    }

    String terminateTask(String taskId) {
        return envelope(header("terminate_task", taskId), new JsonObject()).toString();
    }

    String endTask(String taskId) {
        return envelope(header("end_task", taskId), new JsonObject()).toString();
    }

    /**
     * Reports a tool result. callId goes back as metadata.invokeId, the same key parseEvent reads
     * from dispatch_instruct. For output {"success":false,"error":"timeout"}, isError is true and
     * content is "timeout". Other output is embedded as parsed JSON, as a JSON string if it
     * doesn't parse, or as JSON null if it is null or empty.
     */
    String reportInstructResult(String taskId, MultimodalToolResult result) {
        JsonObject payload = new JsonObject();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("invokeId", result.getCallId());
        payload.add("metadata", metadata);
        JsonElement content = parseContent(result.getOutput());
        boolean isError = isErrorContent(content);
        payload.addProperty("isError", isError);
        if (isError) {
            // A non-string error is serialized by jsonString. When the error is missing or blank,
            // the whole JSON text is sent instead.
            String error = jsonString(content.getAsJsonObject().get("error"));
            payload.addProperty(
                    "content",
                    error == null || error.trim().isEmpty() ? content.toString() : error);
        } else {
            payload.add("content", content);
        }
        // The image is optional and goes under "mimeType", with the image bytes Base64-encoded.
        if (result.hasJpegImage()) {
            JsonArray images = new JsonArray();
            JsonObject image = new JsonObject();
            image.addProperty("mimeType", "image/jpeg");
            image.addProperty(
                    "base64",
                    Base64.getEncoder().encodeToString(result.getJpegImage()));
            images.add(image);
            payload.add("images", images);
        }
        return envelope(header("report_instruct_result", taskId), payload).toString();
    }

    /**
     * Gson parse failures are rethrown as IllegalArgumentException, and null or empty input fails
     * as "AIoT event is empty". fallbackResponseId is used only when the header has no request_id.
     */
    MultimodalEvent parseEvent(String json, String fallbackResponseId) {
        final JsonObject root;
        try {
            root = GSON.fromJson(json, JsonObject.class);
        } catch (JsonParseException | IllegalStateException e) {
            throw new IllegalArgumentException("Malformed AIoT event", e);
        }
        if (root == null) {
            throw new IllegalArgumentException("AIoT event is empty");
        }
        JsonObject header = object(root, "header");
        JsonObject payload = object(root, "payload");
        String action = string(header, "action");
        String code = string(header, "code");
        String requestId = string(header, "request_id");
        String responseId = firstNonNull(requestId, fallbackResponseId);

        // A failing header code takes priority here. Otherwise the kind comes from the action and
        // the payload type.
        MultimodalEvent.Kind kind = code != null && !SUCCESS.equals(code)
                ? MultimodalEvent.Kind.ERROR : eventKind(action, payload);
        String payloadType = string(payload, "type");
        String textResult = jsonString(payload == null ? null : payload.get("result"));
        // Tool-call events may carry a JSON object in "result". For tool_call_start with result
        // {"name":"x","arguments":{}}, the kind becomes FUNCTION_ARGUMENTS_DONE. tool_call_end
        // without a name becomes RESPONSE_DONE, and tool_call_start without one stays a delta.
        if ((code == null || SUCCESS.equals(code))
                && "text_output".equals(action)
                && ("tool_call_start".equals(payloadType) || "tool_call_end".equals(payloadType))) {
            JsonObject outputPayload = outputPayload(payload, textResult);
            if (hasToolCall(outputPayload)) {
                kind = MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DONE;
            } else if ("tool_call_end".equals(payloadType)) {
                kind = MultimodalEvent.Kind.RESPONSE_DONE;
            } else {
                kind = MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DELTA;
            }
        }
        // Only 24 kHz mono PCM output is accepted; anything else is reported as an error.
        String audioFormatError = audioFormatError(action, payload);
        // This check runs last, so for audio_response_start it overrides any earlier kind. It also
        // replaces the header code and message with UNSUPPORTED_AUDIO_FORMAT and the format
        // description.
        if (audioFormatError != null) {
            kind = MultimodalEvent.Kind.ERROR;
        }
        // The raw JSON is kept on the event next to the parsed fields.
        MultimodalEvent.Builder builder = new MultimodalEvent.Builder(kind, action, json)
                .eventId(requestId)
                .responseId(responseId)
                .errorCode(audioFormatError == null ? code : "UNSUPPORTED_AUDIO_FORMAT")
                .errorMessage(audioFormatError == null ? string(header, "err_msg") : audioFormatError);

        // Text fields are filled whatever the kind, so a text_output event with a failing code
        // still carries its text.
        if ("text_output".equals(action)) {
            String type = string(payload, "type");
            String text = jsonString(payload == null ? null : payload.get("result"));
            if ("asr_partial_text".equals(type)) {
                // Only partial ASR results carry the "stash" value.
                builder.text(text).stash(string(payload, "stash"));
            } else if ("asr_final_text".equals(type)) {
                builder.text(text);
            } else if ("tool_call_start".equals(type) || "tool_call_end".equals(type)) {
                applyToolCall(builder, payload, text);
            } else {
                // Any other text output is forwarded as plain assistant text.
                builder.text(text);
            }
        } else if ("dispatch_instruct".equals(action)) {
            // The call id prefers metadata.invokeId and falls back to the header request_id.
            // Object arguments are passed on as their JSON text.
            JsonObject metadata = object(payload, "metadata");
            builder.functionName(string(payload, "name"))
                    .callId(firstNonNull(string(metadata, "invokeId"), string(header, "request_id")))
                    .arguments(jsonString(payload == null ? null : payload.get("arguments")));
        }
        // Applies only when the header had no code and the audio format was accepted. It gives a
        // non-empty message for error actions.
        if (kind == MultimodalEvent.Kind.ERROR && code == null && audioFormatError == null) {
            builder.errorMessage(firstNonNull(string(header, "err_msg"), "AIoT protocol error"));
        }
        return builder.build();
    }

    /**
     * Only audio_response_start events with a payload are checked. Missing sample_rate or channels
     * default to -1, so they fail the check. For pcm at 16000 Hz with 1 channel, the result is
     * "codec=pcm, sampleRate=16000, channels=1".
     */
    private static String audioFormatError(String action, JsonObject payload) {
        if (!"audio_response_start".equals(action) || payload == null) {
            return null;
        }
        String codec = string(payload, "audio_codec");
        int sampleRate = integer(payload, "sample_rate", -1);
        int channels = integer(payload, "channels", -1);
        if ("pcm".equals(codec) && sampleRate == 24000 && channels == 1) {
            return null;
        }
        return "Unsupported AIoT output audio format: codec=" + codec
                + ", sampleRate=" + sampleRate + ", channels=" + channels;
    }

    /**
     * Binary frames have no JSON, so the raw JSON is null and the action is the fixed
     * "audio.binary". The caller supplies the response id that ties the audio to its response.
     */
    MultimodalEvent audioEvent(byte[] bytes, String responseId) {
        return new MultimodalEvent.Builder(MultimodalEvent.Kind.OUTPUT_AUDIO_DELTA, "audio.binary", null)
                .responseId(responseId)
                .audio(bytes)
                .build();
    }

    /**
     * A null action, or a text_output type not listed here, gives UNKNOWN. Unlisted actions ending
     * in "error" give ERROR.
     */
    private static MultimodalEvent.Kind eventKind(String action, JsonObject payload) {
        if (action == null) return MultimodalEvent.Kind.UNKNOWN;
        switch (action) {
            case "task_started":
                return MultimodalEvent.Kind.SESSION_UPDATED;
            case "vad_start":
                return MultimodalEvent.Kind.INPUT_SPEECH_STARTED;
            case "vad_end":
                return MultimodalEvent.Kind.INPUT_SPEECH_STOPPED;
            case "audio_response_start":
                return MultimodalEvent.Kind.RESPONSE_CREATED;
            case "audio_response_end":
                return MultimodalEvent.Kind.OUTPUT_AUDIO_DONE;
            case "text_output":
                String type = string(payload, "type");
                if ("asr_partial_text".equals(type)) return MultimodalEvent.Kind.INPUT_TRANSCRIPT_DELTA;
                if ("asr_final_text".equals(type)) return MultimodalEvent.Kind.INPUT_TRANSCRIPT_DONE;
                if ("agent_response_chunk".equals(type)) return MultimodalEvent.Kind.OUTPUT_TEXT_DELTA;
                if ("agent_response_text".equals(type)) return MultimodalEvent.Kind.OUTPUT_TEXT_DONE;
                if ("tool_call_start".equals(type)) return MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DELTA;
                if ("tool_call_end".equals(type)) return MultimodalEvent.Kind.RESPONSE_DONE;
                return MultimodalEvent.Kind.UNKNOWN;
            case "dispatch_instruct":
                return MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DONE;
            case "task_ended":
            case "task_terminated":
                return MultimodalEvent.Kind.RESPONSE_DONE;
            default:
                return action.endsWith("error") || "error".equals(action)
                        ? MultimodalEvent.Kind.ERROR : MultimodalEvent.Kind.UNKNOWN;
        }
    }

    private static JsonObject header(String action, String taskId) {
        JsonObject header = new JsonObject();
        header.addProperty("action", action);
        header.addProperty("task_id", taskId);
        // The request id is "req_" followed by the 32 hex digits of a random UUID with its dashes
        // removed.
        header.addProperty("request_id", "req_" + UUID.randomUUID().toString().replace("-", ""));
        return header;
    }

    private static JsonObject envelope(JsonObject header, JsonObject payload) {
        JsonObject root = new JsonObject();
        root.add("header", header);
        // A null payload becomes an empty object, so every envelope has both keys.
        root.add("payload", payload == null ? new JsonObject() : payload);
        return root;
    }

    /**
     * Null or empty input parses to null and becomes JsonNull. Input Gson can't parse is kept as a
     * JSON string, so the method does not throw on a JsonParseException.
     */
    private static JsonElement parseContent(String content) {
        try {
            JsonElement element = GSON.fromJson(content, JsonElement.class);
            return element == null || element.isJsonNull() ? JsonNull.INSTANCE : element;
        } catch (JsonParseException e) {
            return new JsonPrimitive(content);
        }
    }

    /**
     * Only a boolean false counts as an error. A string "false", or a missing success field,
     * leaves the content a normal result.
     */
    private static boolean isErrorContent(JsonElement content) {
        if (content == null || !content.isJsonObject()) return false;
        JsonElement success = content.getAsJsonObject().get("success");
        return success != null && success.isJsonPrimitive()
                && success.getAsJsonPrimitive().isBoolean() && !success.getAsBoolean();
    }

    /**
     * String primitives are unwrapped; numbers, booleans, objects and arrays become their JSON
     * text, so 5 gives "5" and {"a":1} stays {"a":1}.
     */
    private static String jsonString(JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString()
                : value.toString();
    }

    /**
     * The call id is taken from call_id, then invokeId, then metadata.invokeId. Only non-null
     * values are set, so fields already on the builder are kept.
     */
    private static void applyToolCall(MultimodalEvent.Builder builder, JsonObject payload, String resultText) {
        JsonObject source = outputPayload(payload, resultText);
        JsonObject metadata = object(source, "metadata");
        String callId = firstNonNull(string(source, "call_id"),
                firstNonNull(string(source, "invokeId"), string(metadata, "invokeId")));
        String name = firstNonNull(string(source, "name"), string(source, "function_name"));
        String arguments = jsonString(source.get("arguments"));
        if (callId != null) builder.callId(callId);
        if (name != null) builder.functionName(name);
        if (arguments != null) builder.arguments(arguments);
    }

    /**
     * The parsed result text is used only when it is a JSON object; otherwise the event payload is
     * used. Parse errors are only logged. An empty object is returned instead of null, so callers
     * can read from it directly.
     */
    private static JsonObject outputPayload(JsonObject fallback, String resultText) {
        JsonObject source = fallback;
        if (resultText != null) {
            try {
                JsonElement resultElement = GSON.fromJson(resultText, JsonElement.class);
                if (resultElement != null && resultElement.isJsonObject()) {
                    source = resultElement.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                LogUtil.debug(TAG, "JsonParseException " + e.getMessage());
            }
        }
        return source == null ? new JsonObject() : source;
    }

    /**
     * Needs a name or function_name, plus an "arguments" key; the key counts even when its value
     * is JSON null.
     */
    private static boolean hasToolCall(JsonObject source) {
        return firstNonNull(string(source, "name"), string(source, "function_name")) != null
                && source.has("arguments");
    }

    private static void addString(JsonObject payload, String name, String value) {
        if (value == null || value.isEmpty()) return;
        payload.addProperty(name, value);
    }

    /**
     * Returns null for a missing parent, a missing field or a value that isn't an object, so
     * lookups can be chained without null checks.
     */
    private static JsonObject object(JsonObject parent, String name) {
        if (parent == null) return null;
        JsonElement value = parent.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static String string(JsonObject parent, String name) {
        if (parent == null || name == null) return null;
        JsonElement value = parent.get(name);
        // Number and boolean primitives come back as their text.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject parent, String name, int fallback) {
        if (parent == null) return fallback;
        JsonElement value = parent.get(name);
        // The fallback covers a missing parent, a missing field and JSON null.
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    /**
     * An empty string counts as present and wins over the second value.
     */
    private static String firstNonNull(String first, String second) {
        return first == null ? second : first;
    }

}
