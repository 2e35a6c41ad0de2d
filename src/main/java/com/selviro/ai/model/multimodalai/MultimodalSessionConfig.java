/*
 * Immutable session settings for a realtime model, assembled with a Builder and checked once in
 * the private constructor. Unset choices get defaults at build time: server VAD with threshold 0.5
 * and 500 ms of silence, text-and-audio output, input transcription on and a silence timeout of 0.
 * maxTokens and temperature stay null when not set. The tool list is copied into an unmodifiable
 * list, so later changes to the caller's list do not reach a built config.
 */
package com.selviro.ai.model.multimodalai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session settings sent to a realtime model: voice, instructions, turn detection, output mode,
 * tools, and the silence after which the session is closed. Immutable once built.
 */
public final class MultimodalSessionConfig {

    /**
     * TEXT_AND_AUDIO is used when the builder leaves the mode unset.
     */
    public enum OutputMode {
        TEXT_ONLY, TEXT_AND_AUDIO
    }

    public enum VadMode {
        /** No turn detection: the caller commits input and requests responses. */
        MANUAL,
        SERVER_VAD,
        SEMANTIC_VAD
    }

    /** Turn detection: the mode, a threshold (0-1) and the silence (ms) that ends a turn. */
    public static final class VadConfig {
        private final VadMode mode;
        private final float threshold;
        private final int silenceDurationMs;

        /**
         * Private, so instances come only from the three factories, each of which pairs a mode
         * with its values.
         */
        private VadConfig(VadMode mode, float threshold, int silenceDurationMs) {
            this.mode = mode;
            this.threshold = threshold;
            this.silenceDurationMs = silenceDurationMs;
        }

        /**
         * Manual mode has no threshold or silence, and both are stored as zero.
         */
        public static VadConfig manual() {
            return new VadConfig(VadMode.MANUAL, 0f, 0);
        }

        /**
         * Threshold and silence are stored as given.
         */
        public static VadConfig serverVad(float threshold, int silenceDurationMs) {
            return new VadConfig(VadMode.SERVER_VAD, threshold, silenceDurationMs);
        }

        public static VadConfig semanticVad(float threshold, int silenceDurationMs) {
            return new VadConfig(VadMode.SEMANTIC_VAD, threshold, silenceDurationMs);
        }

        public VadMode getMode() { return mode; }
        public float getThreshold() { return threshold; }
        public int getSilenceDurationMs() { return silenceDurationMs; }
    }

    private final String voice;
    private final String instructions;
    private final VadConfig vadConfig;
    private final OutputMode outputMode;
    private final boolean inputTranscriptionEnabled;
    /**
     * Number rather than a primitive, so that null can mean not set.
     */
    private final Number maxTokens;
    private final Number temperature;
    /**
     * 0 turns the silence disconnect off; a negative value is rejected when the config is built.
     */
    private final long silenceDisconnectTimeoutMs;
    private final List<MultimodalFunctionTool> tools;

    private MultimodalSessionConfig(Builder b) {
        voice = b.voice;
        instructions = b.instructions;
        // A null vad becomes server VAD with threshold 0.5 and 500 ms of silence.
        vadConfig = b.vad == null ? VadConfig.serverVad(0.5f, 500) : b.vad;
        outputMode = b.outputMode == null ? OutputMode.TEXT_AND_AUDIO : b.outputMode;
        inputTranscriptionEnabled = b.inputTranscriptionEnabled;
        maxTokens = b.maxTokens;
        temperature = b.temperature;
        // The only check in build(): silenceTimeoutMs(-1) throws IllegalArgumentException, while 0
        // passes and disables the timeout.
        if (b.silenceTimeoutMs < 0) {
            throw new IllegalArgumentException("silenceTimeoutMs must not be negative");
        }
        silenceDisconnectTimeoutMs = b.silenceTimeoutMs;
        // A null tool list becomes an empty list, so getTools never returns null; otherwise the
        // list is copied first, so the caller can still change its own list afterwards.
        tools = b.tools == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(b.tools));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getVoice() { return voice; }
    public String getInstructions() { return instructions; }
    public VadConfig getVadConfig() { return vadConfig; }
    public OutputMode getOutputMode() { return outputMode; }
    public boolean isInputTranscriptionEnabled() { return inputTranscriptionEnabled; }
    /** Null when not set. */
    public Number getMaxTokens() { return maxTokens; }
    /** Null when not set. */
    public Number getTemperature() { return temperature; }
    /** 0: never disconnect for silence. */
    public long getSilenceDisconnectTimeoutMs() { return silenceDisconnectTimeoutMs; }
    public List<MultimodalFunctionTool> getTools() { return tools; }

    public static final class Builder {
        private String voice;
        private String instructions;
        private VadConfig vad;
        private OutputMode outputMode;
        /**
         * Input transcription is on by default and must be turned off explicitly.
         */
        private boolean inputTranscriptionEnabled = true;
        private Number maxTokens;
        private Number temperature;
        /**
         * Defaults to 0, meaning no silence disconnect.
         */
        private long silenceTimeoutMs;
        private List<MultimodalFunctionTool> tools;

        public Builder voice(String voice) { this.voice = voice; return this; }
        public Builder instructions(String instructions) { this.instructions = instructions; return this; }
        public Builder vad(VadConfig vad) { this.vad = vad; return this; }
        public Builder outputMode(OutputMode outputMode) { this.outputMode = outputMode; return this; }
        public Builder inputTranscriptionEnabled(boolean enabled) { this.inputTranscriptionEnabled = enabled; return this; }
        public Builder maxTokens(Number maxTokens) { this.maxTokens = maxTokens; return this; }
        public Builder temperature(Number temperature) { this.temperature = temperature; return this; }
        public Builder silenceTimeoutMs(long silenceTimeoutMs) { this.silenceTimeoutMs = silenceTimeoutMs; return this; }
        public Builder tools(List<MultimodalFunctionTool> tools) { this.tools = tools; return this; }

        /**
         * Each build applies the defaults and the check again, so one builder can produce several
         * configs.
         */
        public MultimodalSessionConfig build() {
            return new MultimodalSessionConfig(this);
        }
    }
}
