/*
 * Sends one JPEG and a text prompt to an OpenAI-style chat/completions endpoint and passes back
 * the model's reply text as an image description. recognize builds the request synchronously, and
 * an empty image or a setup error goes straight to the callback on the caller's thread. It then
 * enqueues the call with OkHttp; network failures, HTTP errors, unparseable bodies and empty
 * replies all end in onFailure. buildBody assembles a single user message holding an image part
 * and a text part, and parseSummary reads the text of the first choice.
 */
package com.selviro.ai.model.multimodalai.qwenomni;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.ai.util.LogUtil;

import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Describes a JPEG through the OpenAI-compatible chat-completions API of the Qwen vision model:
 * one user message with the image (data URL) and the prompt; the reply text is the summary.
 */
public final class QwenOmniImageUnderstandingClient {
    private static final String TAG = "QwenOmniImageClient";
    /**
     * Media type of the JSON request body, with UTF-8 named explicitly.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final QwenOmniRealtimeOptions options;
    private final OkHttpClient client;

    public QwenOmniImageUnderstandingClient(QwenOmniRealtimeOptions options) {
        // Default client with a 15 s connect timeout and a 60 s read timeout.
        this(options, new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build());
    }

    public QwenOmniImageUnderstandingClient(QwenOmniRealtimeOptions options, OkHttpClient client) {
        // A null for either argument throws at construction rather than at the first request.
        if (options == null || client == null) {
            throw new IllegalArgumentException("options and client must not be null");
        }
        this.options = options;
        this.client = client;
    }

    /** Calls back exactly once, on an OkHttp thread. */
    public void recognize(byte[] jpeg, String prompt, ResultCallback callback) {
        // A null or empty image fails at once on the calling thread, before any network work.
        if (jpeg == null || jpeg.length == 0) {
            callback.onFailure("image is empty");
            return;
        }
        final Request request;
        // Anything thrown while resolving the key, building the body or building the request, such
        // as an invalid URL, becomes a failure callback instead of propagating.
        try {
            // The path is appended directly to getHttpBaseUrl, with no separator added.
            request = new Request.Builder()
                    .url(options.getHttpBaseUrl() + "chat/completions")
                    .header("Authorization", "Bearer " + options.resolveApiKey())
                    .post(RequestBody.create(buildBody(jpeg, prompt).toString(), JSON))
                    .build();
        } catch (Exception e) {
            callback.onFailure("request failed: " + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.warn(TAG, "recognize failed: " + e.getMessage());
                // getMessage can be null, and a fixed text is used in that case.
                callback.onFailure(e.getMessage() == null ? "network error" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path; the body is read before the
                // status check so that the server's error text can go into the failure message,
                // for example "HTTP 401: " followed by the body.
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (!response.isSuccessful()) {
                        callback.onFailure("HTTP " + response.code() + ": " + text);
                        return;
                    }
                    String summary = parseSummary(text);
                    if (summary == null || summary.isEmpty()) {
                        callback.onFailure("empty image understanding result");
                    } else {
                        callback.onSuccess(summary);
                    }
                } catch (IOException | RuntimeException e) {
                    callback.onFailure("bad response: " + e.getMessage());
                }
            }
        });
    }

    JsonObject buildBody(byte[] jpeg, String prompt) {
        JsonObject image = new JsonObject();
        // The image is sent inline as a base64 data URL, not as a separate upload.
        image.addProperty("url", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg));
        JsonObject imagePart = new JsonObject();
        imagePart.addProperty("type", "image_url");
        imagePart.add("image_url", image);
        JsonObject textPart = new JsonObject();
        textPart.addProperty("type", "text");
        // A null or empty prompt is replaced with a built-in Chinese request to describe the
        // image.
        textPart.addProperty("text", prompt == null || prompt.isEmpty() ? "请描述这张图片。" : prompt);
        JsonArray content = new JsonArray();
        content.add(imagePart);
        content.add(textPart);
        JsonObject message = new JsonObject();
        message.addProperty("role", "user");
        message.add("content", content);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject body = new JsonObject();
        // The model name comes from the options, not from this class.
        body.addProperty("model", options.getImageModel());
        body.add("messages", messages);
        return body;
    }

    /**
     * Returns null when choices is missing or empty, or when the first choice has no message
     * content. The content is trimmed, so whitespace-only text becomes empty, which recognize also
     * treats as a failure. A root that is not an object, or a choices value that is not an array,
     * throws instead.
     */
    static String parseSummary(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonArray choices = root.getAsJsonArray("choices");
        if (choices == null || choices.size() == 0) {
            return null;
        }
        JsonObject message = choices.get(0).getAsJsonObject().getAsJsonObject("message");
        JsonElement content = message == null ? null : message.get("content");
        return content == null || content.isJsonNull() ? null : content.getAsString().trim();
    }

    /**
     * Both methods receive strings: onFailure gets a readable reason rather than an exception.
     */
    public interface ResultCallback {
        void onSuccess(String summary);

        void onFailure(String message);
    }
}
