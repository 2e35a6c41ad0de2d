package com.selviro.ai.model.multimodalai.qwenomni;

import java.util.Locale;

/**
 * Settings of the Qwen-Omni realtime model (Alibaba Cloud Model Studio / DashScope): workspace,
 * region, API key source, realtime model and image-understanding model. Immutable once built.
 * The region gives the hosts; the settings selviro.qwenomni.url (realtime WebSocket) and
 * selviro.qwenomni.http.url (HTTP base of the OpenAI-compatible API), as system properties or the
 * environment variables SELVIRO_QWENOMNI_URL / SELVIRO_QWENOMNI_HTTP_URL, replace them.
 */
public final class QwenOmniRealtimeOptions {
    public static final String DEFAULT_MODEL = "qwen3-omni-flash-realtime";
    public static final String DEFAULT_IMAGE_MODEL = "qwen3-vl-plus";

    public enum Region {
        BEIJING("dashscope.aliyuncs.com"),
        SINGAPORE("dashscope-intl.aliyuncs.com");

        private final String host;

        Region(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }

    public interface ApiKeyProvider {
        String getApiKey() throws Exception;
    }

    private final String workspaceId;
    private final Region region;
    private final ApiKeyProvider apiKeyProvider;
    private final String model;
    private final String imageModel;

    private QwenOmniRealtimeOptions(Builder b) {
        if (b.apiKeyProvider == null) {
            throw new IllegalArgumentException("apiKeyProvider must not be null");
        }
        workspaceId = b.workspaceId == null ? "" : b.workspaceId.trim();
        region = b.region == null ? Region.BEIJING : b.region;
        apiKeyProvider = b.apiKeyProvider;
        model = blank(b.model) ? DEFAULT_MODEL : b.model.trim();
        imageModel = blank(b.imageModel) ? DEFAULT_IMAGE_MODEL : b.imageModel.trim();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getWorkspaceId() { return workspaceId; }
    public Region getRegion() { return region; }
    public String getModel() { return model; }
    public String getImageModel() { return imageModel; }

    /** The realtime WebSocket URL (wss) with the model. */
    public String getRealtimeUrl() {
        String base = setting("selviro.qwenomni.url", "SELVIRO_QWENOMNI_URL");
        if (base == null) {
            base = "wss://" + region.getHost() + "/api-ws/v1/realtime";
        }
        return base + (base.contains("?") ? "&" : "?") + "model=" + model;
    }

    /** The base URL (ending in "/") of the OpenAI-compatible HTTP API. */
    public String getHttpBaseUrl() {
        String base = setting("selviro.qwenomni.http.url", "SELVIRO_QWENOMNI_HTTP_URL");
        if (base == null) {
            base = "https://" + region.getHost() + "/compatible-mode/v1/";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /** The key, asked of the provider at each call; blank keys are refused. */
    public String resolveApiKey() throws Exception {
        String key = apiKeyProvider.getApiKey();
        if (blank(key)) {
            throw new IllegalArgumentException("apiKey must not be blank");
        }
        return key.trim();
    }

    private static String setting(String property, String env) {
        String v = System.getProperty(property);
        if (blank(v)) {
            v = System.getenv(env);
        }
        return blank(v) ? null : v.trim();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static final class Builder {
        private String workspaceId;
        private Region region;
        private ApiKeyProvider apiKeyProvider;
        private String model;
        private String imageModel;

        public Builder workspaceId(String workspaceId) { this.workspaceId = workspaceId; return this; }
        public Builder region(Region region) { this.region = region; return this; }
        public Builder apiKeyProvider(ApiKeyProvider apiKeyProvider) { this.apiKeyProvider = apiKeyProvider; return this; }
        public Builder model(String model) { this.model = model; return this; }
        public Builder imageModel(String imageModel) { this.imageModel = imageModel; return this; }

        public QwenOmniRealtimeOptions build() {
            if (blank(model) && region == null) {
                region = Region.BEIJING;
            }
            return new QwenOmniRealtimeOptions(this);
        }

        private static boolean blank(String s) {
            return s == null || s.trim().toLowerCase(Locale.ROOT).isEmpty();
        }
    }
}
