/*
 * Translates in both directions between session settings and JSON event strings for a realtime
 * WebSocket protocol. Each outgoing method builds one client event through event(), which stamps a
 * random event_id and the type, then adds the payload fields and serializes the result. parseEvent
 * works the other way. It maps the server's type string to a MultimodalEvent.Kind and copies the
 * common identifiers. It then reads fields that depend on the kind: text, decoded audio,
 * function-call arguments, error details or the response id. The only state is a static Gson
 * instance, so the methods need no particular call order.
 */
package com.selviro.ai.model.multimodalai.azure;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selviro.ai.model.multimodalai.MultimodalEvent;
import com.selviro.ai.model.multimodalai.MultimodalFunctionTool;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;

import java.util.Base64;
import java.util.UUID;

final class AzureRealtimeProtocol {

    private static final Gson GSON = new Gson();

    /**
     * Ids are "event_" plus the UUID's 32 hex digits with the dashes removed, so every outgoing
     * event gets a distinct id.
     */
    private static EventObject event(String type) {
        JsonObject object = new JsonObject();
        object.addProperty("event_id", "event_" + UUID.randomUUID().toString().replace("-", ""));
        object.addProperty("type", type);
        return new EventObject(object);
    }

    /**
     * Skips null and empty values, so optional fields are left out rather than sent as empty
     * strings.
     */
    private static void addString(JsonObject object, String name, String value) {
        if (value != null && !value.isEmpty()) object.addProperty(name, value);
    }

    /**
     * Copies only the requested slice, so Base64 encodes exactly length bytes. It throws
     * IndexOutOfBoundsException if offset plus length runs past the array.
     */
    private static byte[] copyRange(byte[] data, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        return copy;
    }

    /**
     * Packs the whole configuration into one session.update event. Optional settings are added
     * only when present.
     */
    String sessionUpdate(MultimodalSessionConfig config, String transcriptionModel) {
        JsonObject session = new JsonObject();
        session.addProperty("type", "realtime");
        JsonArray output = new JsonArray();
        // Only one modality is sent: TEXT_AND_AUDIO selects "audio", and every other output mode
        // selects "text".
        output.add(config.getOutputMode() == MultimodalSessionConfig.OutputMode.TEXT_AND_AUDIO ? "audio" : "text");
        session.add("output_modalities", output);
        addString(session, "instructions", config.getInstructions());
        JsonObject audio = new JsonObject();
        JsonObject input = new JsonObject();
        JsonObject format = new JsonObject();
        // Input and output are both declared as PCM at 24000 Hz. appendAudio forwards bytes
        // unchanged, so the caller's audio has to be in this format.
        format.addProperty("type", "audio/pcm");
        format.addProperty("rate", 24000);
        input.add("format", format);
        // The transcription model comes from the options passed in, not from the session config.
        if (config.isInputTranscriptionEnabled()) {
            JsonObject transcription = new JsonObject();
            transcription.addProperty("model", transcriptionModel);
            input.add("transcription", transcription);
        }
        MultimodalSessionConfig.VadConfig vad = config.getVadConfig();
        // MANUAL sends an explicit JSON null to turn off turn detection, which leaves commits and
        // response creation to the caller. Any mode that is neither MANUAL nor SERVER_VAD becomes
        // semantic_vad.
        if (vad.getMode() == MultimodalSessionConfig.VadMode.MANUAL) {
            input.add("turn_detection", JsonNull.INSTANCE);
        } else {
            JsonObject turn = new JsonObject();
            turn.addProperty("type", vad.getMode() == MultimodalSessionConfig.VadMode.SERVER_VAD
                    ? "server_vad" : "semantic_vad");
            input.add("turn_detection", turn);
        }
        audio.add("input", input);
        JsonObject outputAudio = new JsonObject();
        JsonObject outputFormat = new JsonObject();
        outputFormat.addProperty("type", "audio/pcm");
        outputFormat.addProperty("rate", 24000);
        outputAudio.add("format", outputFormat);
        addString(outputAudio, "voice", config.getVoice());
        audio.add("output", outputAudio);
        session.add("audio", audio);
        // Max tokens and temperature are sent only when they are set.
        if (config.getMaxTokens() != null) session.addProperty("max_output_tokens", config.getMaxTokens());
        if (config.getTemperature() != null) session.addProperty("temperature", config.getTemperature());
        if (!config.getTools().isEmpty()) {
            JsonArray tools = new JsonArray();
            for (MultimodalFunctionTool tool : config.getTools()) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "function");
                item.addProperty("name", tool.getName());
                addString(item, "description", tool.getDescription());
                // The schema string is parsed into a JsonObject so that it nests as JSON rather
                // than as a quoted string. A malformed schema makes this throw a
                // JsonParseException.
                item.add("parameters", GSON.fromJson(tool.getParametersJsonSchema(), JsonObject.class));
                tools.add(item);
            }
            session.add("tools", tools);
        }
        return event("session.update").add("session", session).toString();
    }

    /**
     * offset and length pick a slice of data. For example, 4800 bytes from offset 0 encode to 6400
     * Base64 characters (4800 / 3 * 4).
     */
    String appendAudio(byte[] data, int offset, int length) {
        return event("input_audio_buffer.append")
                .addProperty("audio", Base64.getEncoder().encodeToString(copyRange(data, offset, length)))
                .toString();
    }

    /**
     * These four control events carry nothing beyond the event id and type.
     */
    String commitInput() { return event("input_audio_buffer.commit").toString(); }
    String clearInput() { return event("input_audio_buffer.clear").toString(); }
    String createResponse() { return event("response.create").toString(); }
    String cancelResponse() { return event("response.cancel").toString(); }

    /**
     * The call_id links this output to the function call that requested it, as seen in a
     * FUNCTION_ARGUMENTS_DONE event.
     */
    String functionResult(MultimodalToolResult result) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "function_call_output");
        item.addProperty("call_id", result.getCallId());
        item.addProperty("output", result.getOutput());
        return event("conversation.item.create").add("item", item).toString();
    }

    /**
     * Sends the JPEG inline as a Base64 data URL inside a user message, not as a separate upload.
     */
    String imageItem(byte[] jpeg) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "message");
        item.addProperty("role", "user");
        JsonArray content = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("type", "input_image");
        image.addProperty("image_url", "data:image/jpeg;base64,"
                + Base64.getEncoder().encodeToString(jpeg));
        content.add(image);
        item.add("content", content);
        return event("conversation.item.create").add("item", item).toString();
    }

    /**
     * Malformed JSON or a root that isn't an object becomes an IllegalArgumentException. A null
     * parse result, such as from empty input, is rejected the same way.
     */
    MultimodalEvent parseEvent(String json) {
        JsonObject root;
        try {
            root = GSON.fromJson(json, JsonObject.class);
        } catch (JsonParseException | IllegalStateException cause) {
            throw new IllegalArgumentException("Malformed Azure realtime event", cause);
        }
        if (root == null) throw new IllegalArgumentException("Azure realtime event is empty");
        String type = string(root, "type");
        MultimodalEvent.Kind kind = eventKind(type);
        // The event keeps its kind, the raw type and the original JSON text. Missing ids stay
        // null, and a missing output_index becomes -1.
        MultimodalEvent.Builder builder = new MultimodalEvent.Builder(kind, type, json)
                .eventId(string(root, "event_id"))
                .responseId(string(root, "response_id"))
                .itemId(string(root, "item_id"))
                .outputIndex(integer(root, "output_index", -1))
                .callId(string(root, "call_id"));
        // Only the fields that belong to the event's kind are read. Every other kind carries just
        // the common ids set above.
        switch (kind) {
            case OUTPUT_TEXT_DELTA -> builder.text(string(root, "delta"));
            // Text-done events carry "text" and transcript-done events carry "transcript". The
            // first of these that is present is used.
            case OUTPUT_TEXT_DONE -> builder.text(firstNonNull(string(root, "text"), string(root, "transcript")));
            case OUTPUT_AUDIO_DELTA -> {
                String delta = string(root, "delta");
                // The delta is Base64 and is decoded to raw bytes. An absent delta leaves the
                // audio unset, and invalid Base64 makes the decoder throw
                // IllegalArgumentException.
                if (delta != null) builder.audio(Base64.getDecoder().decode(delta));
            }
            case FUNCTION_ARGUMENTS_DELTA -> builder.arguments(string(root, "delta"));
            // The done event carries the function name and the complete arguments string, while
            // the delta events carry only fragments.
            case FUNCTION_ARGUMENTS_DONE -> builder.functionName(string(root, "name"))
                    .arguments(string(root, "arguments"));
            case INPUT_TRANSCRIPT_DELTA -> builder.text(string(root, "delta"));
            case INPUT_TRANSCRIPT_DONE -> builder.text(string(root, "transcript"));
            case ERROR -> {
                JsonObject error = object(root, "error");
                if (error != null) {
                    builder.errorType(string(error, "type"))
                            .errorCode(string(error, "code"))
                            .errorMessage(string(error, "message"))
                            .errorParameter(string(error, "param"));
                }
            }
            // These events keep the id inside the nested response object. When present, it
            // overwrites the top-level response_id set above.
            case RESPONSE_CREATED, RESPONSE_DONE -> {
                JsonObject response = object(root, "response");
                if (response != null) builder.responseId(string(response, "id"));
            }
            default -> {
            }
        }
        return builder.build();
    }

    /**
     * Several type names map to the same kind, for example response.audio.delta and
     * response.output_audio.delta. A null or unlisted type gives UNKNOWN rather than an error.
     */
    private static MultimodalEvent.Kind eventKind(String type) {
        if (type == null) return MultimodalEvent.Kind.UNKNOWN;
        return switch (type) {
            case "session.created" -> MultimodalEvent.Kind.SESSION_CREATED;
            case "session.updated" -> MultimodalEvent.Kind.SESSION_UPDATED;
            case "input_audio_buffer.committed" -> MultimodalEvent.Kind.INPUT_COMMITTED;
            case "input_audio_buffer.cleared" -> MultimodalEvent.Kind.INPUT_CLEARED;
            case "input_audio_buffer.speech_started" -> MultimodalEvent.Kind.INPUT_SPEECH_STARTED;
            case "input_audio_buffer.speech_stopped" -> MultimodalEvent.Kind.INPUT_SPEECH_STOPPED;
            case "conversation.item.input_audio_transcription.delta" -> MultimodalEvent.Kind.INPUT_TRANSCRIPT_DELTA;
            case "conversation.item.input_audio_transcription.completed" -> MultimodalEvent.Kind.INPUT_TRANSCRIPT_DONE;
            case "response.created" -> MultimodalEvent.Kind.RESPONSE_CREATED;
            case "response.output_audio.delta", "response.audio.delta" -> MultimodalEvent.Kind.OUTPUT_AUDIO_DELTA;
            case "response.output_audio.done", "response.audio.done" -> MultimodalEvent.Kind.OUTPUT_AUDIO_DONE;
            case "response.audio_transcript.delta", "response.output_audio_transcript.delta",
                    "response.output_text.delta" -> MultimodalEvent.Kind.OUTPUT_TEXT_DELTA;
            case "response.audio_transcript.done", "response.output_audio_transcript.done",
                    "response.output_text.done" -> MultimodalEvent.Kind.OUTPUT_TEXT_DONE;
            case "response.function_call_arguments.delta" -> MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DELTA;
            case "response.function_call_arguments.done" -> MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DONE;
            case "response.done" -> MultimodalEvent.Kind.RESPONSE_DONE;
            case "error" -> MultimodalEvent.Kind.ERROR;
            default -> MultimodalEvent.Kind.UNKNOWN;
        };
    }

    private static String firstNonNull(String first, String second) {
        return first != null ? first : second;
    }

    /**
     * Returns null when the field is missing or isn't an object, so callers check before reading
     * from it.
     */
    private static JsonObject object(JsonObject root, String field) {
        JsonElement element = root.get(field);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * A number or boolean comes back as its text. A missing field or a JSON null gives null.
     */
    private static String string(JsonObject root, String field) {
        JsonElement element = root.get(field);
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    /**
     * The fallback is used only for a missing field or a JSON null. A non-numeric value makes
     * getAsInt throw.
     */
    private static int integer(JsonObject root, String field, int fallback) {
        JsonElement element = root.get(field);
        return element != null && !element.isJsonNull() ? element.getAsInt() : fallback;
    }

    /**
     * Thin wrapper that lets the event builders chain add calls and serialize with toString.
     */
    private static final class EventObject {
        private final JsonObject object;

        EventObject(JsonObject object) {
            this.object = object;
        }

        EventObject add(String name, JsonElement value) {
            object.add(name, value);
            return this;
        }

        EventObject addProperty(String name, String value) {
            object.addProperty(name, value);
            return this;
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }
}
