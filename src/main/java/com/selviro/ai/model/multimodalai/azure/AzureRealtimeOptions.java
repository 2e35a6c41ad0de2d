/*
 * Holds checked settings for a realtime WebSocket session: the endpoint, the transcription model
 * and a source of API keys. A Builder starts from the defaults, and build() hands it to the
 * private constructor. The constructor trims each value and throws IllegalArgumentException on
 * blank text, a non-wss endpoint or a missing key provider. The key is fetched only when
 * resolveApiKey is called, and the provider is asked again on every call.
 */
package com.selviro.ai.model.multimodalai.azure;

import java.util.Locale;

public final class AzureRealtimeOptions {

    public static final String DEFAULT_ENDPOINT = "wss://azure-resource.example/openai/v1/realtime?model=gpt-realtime-2.1-mini";
    public static final String DEFAULT_TRANSCRIPTION_MODEL = "gpt-4o-mini-transcribe";

    /**
     * Supplies the key on demand and may throw any exception, which resolveApiKey passes on
     * unchanged.
     */
    public interface ApiKeyProvider {
        String getApiKey() throws Exception;
    }

    private final String endpoint;
    private final String transcriptionModel;
    private final ApiKeyProvider apiKeyProvider;

    private AzureRealtimeOptions(Builder builder) {
        this.endpoint = validateEndpoint(builder.endpoint);
        this.transcriptionModel = requireText(builder.transcriptionModel, "transcriptionModel");
        if (builder.apiKeyProvider == null) {
            throw new IllegalArgumentException("apiKeyProvider must not be null");
        }
        this.apiKeyProvider = builder.apiKeyProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    private static String validateEndpoint(String value) {
        String endpoint = requireText(value, "endpoint");
        if (!endpoint.toLowerCase(Locale.US).startsWith("wss://")) {
            throw new IllegalArgumentException("endpoint must use wss");
        }
        return endpoint;
    }

    private static String requireText(String value, String fieldName) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value.trim();
    }

    public String getEndpoint() { return endpoint; }
    public String getTranscriptionModel() { return transcriptionModel; }

    /**
     * Rejects a null or blank key from the provider and returns it trimmed.
     */
    String resolveApiKey() throws Exception {
        return requireText(apiKeyProvider.getApiKey(), "apiKey");
    }

    public static final class Builder {
        private String endpoint = DEFAULT_ENDPOINT;
        private String transcriptionModel = DEFAULT_TRANSCRIPTION_MODEL;
        private ApiKeyProvider apiKeyProvider;

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder transcriptionModel(String transcriptionModel) {
            this.transcriptionModel = transcriptionModel;
            return this;
        }

        /**
         * Unlike the other setters, this checks the key at once. It wraps the trimmed key in a
         * provider that always returns it, and a later apiKeyProvider call replaces that provider.
         */
        public Builder apiKey(String apiKey) {
            final String key = requireText(apiKey, "apiKey");
            this.apiKeyProvider = () -> key;
            return this;
        }

        public Builder apiKeyProvider(ApiKeyProvider apiKeyProvider) {
            this.apiKeyProvider = apiKeyProvider;
            return this;
        }

        public AzureRealtimeOptions build() {
            return new AzureRealtimeOptions(this);
        }
    }
}
