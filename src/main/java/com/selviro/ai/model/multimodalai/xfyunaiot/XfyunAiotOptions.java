/*
 * Holds validated connection settings and builds a signed WebSocket URL from them. The constructor
 * trims and checks each field, falling back to the configured or default endpoint, "prod" and the
 * default language. The Builder only collects raw values, and build runs all the checks.
 * webSocketUrl signs at each call with a fresh seconds timestamp, so each connection needs a newly
 * built URL. createTaskId is independent of the settings.
 */
package com.selviro.ai.model.multimodalai.xfyunaiot;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;

/**
 * Connection settings of the iFLYTEK AIoT conversation: app id and secret, device serial number (sn),
 * environment and language. The WebSocket URL is signed per connection: HMAC-SHA256 with the app
 * secret over "appId\nsn\ntimestamp", Base64. Immutable once built.
 * The endpoint defaults to {@link #DEFAULT_ENDPOINT}; the setting selviro.xfyunaiot.url (system
 * property, else the environment variable SELVIRO_XFYUNAIOT_URL) replaces it.
 */
public final class XfyunAiotOptions {
    public static final String DEFAULT_ENDPOINT = "wss://aiot-api.xfyun.example/v2/aiui/ws";
    public static final String DEFAULT_LANGUAGE = "zh_cn";

    private final String endpoint;
    private final String appId;
    private final String appSecret;
    private final String sn;
    private final String environment;
    private final String language;

    private XfyunAiotOptions(Builder b) {
        // A null builder endpoint falls back to the configured setting; an explicit blank one is
        // not replaced and is rejected by requireText.
        endpoint = requireText(b.endpoint != null ? b.endpoint : configuredEndpoint(), "endpoint");
        String scheme = endpoint.toLowerCase(Locale.US);
        if (!scheme.startsWith("wss://") && !scheme.startsWith("ws://")) {
            throw new IllegalArgumentException("endpoint must use ws or wss");
        }
        appId = requireText(b.appId, "appId");
        appSecret = requireText(b.appSecret, "appSecret");
        sn = requireText(b.sn, "sn");
        // Null or whitespace-only becomes "prod"; otherwise the trimmed value is kept.
        environment = b.environment == null || b.environment.trim().isEmpty() ? "prod" : b.environment.trim();
        language = b.language == null || b.language.trim().isEmpty() ? DEFAULT_LANGUAGE : b.language.trim();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getEndpoint() { return endpoint; }
    public String getAppId() { return appId; }
    public String getSn() { return sn; }
    public String getEnvironment() { return environment; }
    public String getLanguage() { return language; }

    /** A new task id for one conversation task. */
    public String createTaskId() {
        // Dashes removed, so the id is "task_" plus 32 hex characters.
        return "task_" + UUID.randomUUID().toString().replace("-", "");
    }

    /** The endpoint with the signed query (appId, sn, env, timestamp, signature). */
    public String webSocketUrl() {
        // Whole seconds: 12345678 ms gives "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        HttpUrl url = HttpUrl.parse(endpoint.replaceFirst("(?i)^ws", "http"));
        if (url == null) {
            throw new IllegalArgumentException("bad endpoint: " + endpoint);
        }
        // HttpUrl encodes the query values. Only appId, sn and timestamp, joined with newlines,
        // are signed; env is sent but not signed.
        String signed = url.newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("sn", sn)
                .addQueryParameter("env", environment)
                .addQueryParameter("timestamp", timestamp)
                .addQueryParameter("signature", sign(appId + "\n" + sn + "\n" + timestamp, appSecret))
                .build()
                .toString();
        // Reverses the earlier swap, so "https" goes back to "wss" and "http" to "ws".
        return signed.replaceFirst("(?i)^http", "ws");
    }

    /**
     * Both the key and the data are UTF-8; any failure from the JCA calls becomes an unchecked
     * IllegalStateException.
     */
    static String sign(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("signing failed", e);
        }
    }

    /**
     * Only null or empty counts as unset here, so a whitespace-only setting is returned and then
     * rejected as blank by the constructor.
     */
    private static String configuredEndpoint() {
        String url = System.getProperty("selviro.xfyunaiot.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("SELVIRO_XFYUNAIOT_URL");
        }
        return url == null || url.isEmpty() ? DEFAULT_ENDPOINT : url;
    }

    /**
     * Returns the trimmed value, so stored fields never carry surrounding spaces.
     */
    private static String requireText(String value, String fieldName) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value.trim();
    }

    public static final class Builder {
        private String endpoint;
        private String appId;
        private String appSecret;
        private String sn;
        private String environment;
        private String language;

        public Builder endpoint(String endpoint) { this.endpoint = endpoint; return this; }
        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder appSecret(String appSecret) { this.appSecret = appSecret; return this; }
        public Builder sn(String sn) { this.sn = sn; return this; }
        public Builder environment(String environment) { this.environment = environment; return this; }
        public Builder language(String language) { this.language = language; return this; }

        /**
         * Any missing appId, appSecret or sn, or a bad endpoint, surfaces here as an
         * IllegalArgumentException.
         */
        public XfyunAiotOptions build() {
            return new XfyunAiotOptions(this);
        }
    }
}
