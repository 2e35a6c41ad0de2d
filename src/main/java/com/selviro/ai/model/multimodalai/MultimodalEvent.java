/*
 * Immutable carrier for one decoded conversation event. A Builder collects whatever fields the
 * event provides, and build() copies them into final fields. Kind is the protocol-neutral
 * category, type is the protocol's own event name and rawJson is the original payload, so
 * consumers can switch on kind and still reach protocol detail. Fields the builder never set stay
 * null, and outputIndex stays -1. The audio and image arrays are kept by reference, not copied.
 */
package com.selviro.ai.model.multimodalai;

/**
 * One event of a realtime multimodal conversation, in a form shared by the protocols. Only the
 * fields that the event's kind carries are set.
 */
public final class MultimodalEvent {

    /**
     * UNKNOWN is also what the Builder stores when it is given a null kind, so getKind never
     * returns null.
     */
    public enum Kind {
        SESSION_CREATED,
        SESSION_UPDATED,
        INPUT_COMMITTED,
        INPUT_CLEARED,
        INPUT_SPEECH_STARTED,
        INPUT_SPEECH_STOPPED,
        INPUT_TRANSCRIPT_DELTA,
        INPUT_TRANSCRIPT_DONE,
        INPUT_IMAGE_APPENDED,
        RESPONSE_CREATED,
        OUTPUT_AUDIO_DELTA,
        OUTPUT_AUDIO_DONE,
        OUTPUT_TEXT_DELTA,
        OUTPUT_TEXT_DONE,
        FUNCTION_ARGUMENTS_DELTA,
        FUNCTION_ARGUMENTS_DONE,
        RESPONSE_DONE,
        ERROR,
        UNKNOWN
    }

    private final Kind kind;
    /**
     * The event name as the protocol sent it, kept alongside the normalized kind.
     */
    private final String type;
    private final String rawJson;
    private final String eventId;
    private final String responseId;
    private final String itemId;
    private final int outputIndex;
    private final String callId;
    private final String functionName;
    private final String arguments;
    private final String text;
    private final String stash;
    /**
     * These are the same arrays passed to the builder, and the getters return those same
     * references.
     */
    private final byte[] audio;
    private final byte[] image;
    private final String errorType;
    private final String errorCode;
    private final String errorMessage;
    private final String errorParameter;

    /**
     * Copies each builder value, so later builder calls do not change this event, except through
     * the shared arrays.
     */
    private MultimodalEvent(Builder b) {
        kind = b.kind;
        type = b.type;
        rawJson = b.rawJson;
        eventId = b.eventId;
        responseId = b.responseId;
        itemId = b.itemId;
        outputIndex = b.outputIndex;
        callId = b.callId;
        functionName = b.functionName;
        arguments = b.arguments;
        text = b.text;
        stash = b.stash;
        audio = b.audio;
        image = b.image;
        errorType = b.errorType;
        errorCode = b.errorCode;
        errorMessage = b.errorMessage;
        errorParameter = b.errorParameter;
    }

    public Kind getKind() { return kind; }
    public String getType() { return type; }
    public String getRawJson() { return rawJson; }
    public String getEventId() { return eventId; }
    public String getResponseId() { return responseId; }
    public String getItemId() { return itemId; }
    /** -1 when the event has no output index. */
    public int getOutputIndex() { return outputIndex; }
    public String getCallId() { return callId; }
    public String getFunctionName() { return functionName; }
    public String getArguments() { return arguments; }
    public String getText() { return text; }
    /** Unconfirmed trailing text of a partial transcript, when the protocol gives one. */
    public String getStash() { return stash; }
    public byte[] getAudio() { return audio; }
    public byte[] getImage() { return image; }
    public String getErrorType() { return errorType; }
    public String getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public String getErrorParameter() { return errorParameter; }

    /**
     * Log summary: text, function name, audio and error appear only when set, and audio shows as
     * its byte count; for example, a 3200-byte audio delta with type x prints
     * MultimodalEvent{OUTPUT_AUDIO_DELTA, type=x, audio=3200B}, and an error message with no code
     * prints error=null followed by the message.
     */
    @Override
    public String toString() {
        return "MultimodalEvent{" + kind + ", type=" + type
                + (text != null ? ", text=" + text : "")
                + (functionName != null ? ", function=" + functionName : "")
                + (audio != null ? ", audio=" + audio.length + "B" : "")
                + (errorMessage != null ? ", error=" + errorCode + " " + errorMessage : "") + '}';
    }

    public static final class Builder {
        private final Kind kind;
        private final String type;
        private final String rawJson;
        private String eventId;
        private String responseId;
        private String itemId;
        /**
         * -1 means no output index, which is what getOutputIndex reports when it is unset.
         */
        private int outputIndex = -1;
        private String callId;
        private String functionName;
        private String arguments;
        private String text;
        private String stash;
        private byte[] audio;
        private byte[] image;
        private String errorType;
        private String errorCode;
        private String errorMessage;
        private String errorParameter;

        /**
         * Kind, type and rawJson are fixed at construction; a null kind becomes UNKNOWN.
         */
        public Builder(Kind kind, String type, String rawJson) {
            this.kind = kind == null ? Kind.UNKNOWN : kind;
            this.type = type;
            this.rawJson = rawJson;
        }

        /**
         * Each setter returns the builder for chaining; calling one twice keeps the last value.
         */
        public Builder eventId(String v) { eventId = v; return this; }
        public Builder responseId(String v) { responseId = v; return this; }
        public Builder itemId(String v) { itemId = v; return this; }
        public Builder outputIndex(int v) { outputIndex = v; return this; }
        public Builder callId(String v) { callId = v; return this; }
        public Builder functionName(String v) { functionName = v; return this; }
        public Builder arguments(String v) { arguments = v; return this; }
        public Builder text(String v) { text = v; return this; }
        public Builder stash(String v) { stash = v; return this; }
        public Builder audio(byte[] v) { audio = v; return this; }
        public Builder image(byte[] v) { image = v; return this; }
        public Builder errorType(String v) { errorType = v; return this; }
        public Builder errorCode(String v) { errorCode = v; return this; }
        public Builder errorMessage(String v) { errorMessage = v; return this; }
        public Builder errorParameter(String v) { errorParameter = v; return this; }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events.
         */
        public MultimodalEvent build() {
            return new MultimodalEvent(this);
        }
    }
}
