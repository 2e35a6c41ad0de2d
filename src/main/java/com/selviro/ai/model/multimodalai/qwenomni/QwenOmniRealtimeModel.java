/*
 * Wraps an AzureRealtimeModel so that the same realtime conversation runs against another host
 * with another way of sending credentials. The constructor turns the given options into the
 * delegate's options and gives the delegate a copy of the HTTP client whose interceptor rewrites
 * the request headers. After construction, each interface method forwards to the delegate
 * unchanged, so the connection state, callbacks and return values all come from the delegate.
 */
package com.selviro.ai.model.multimodalai.qwenomni;

import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;
import com.selviro.ai.model.multimodalai.azure.AzureRealtimeModel;
import com.selviro.ai.model.multimodalai.azure.AzureRealtimeOptions;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Qwen-Omni realtime conversation. The Qwen-Omni realtime API speaks the same OpenAI-realtime event
 * protocol (session.update, input_audio_buffer.*, response.*), so the connection, state machine and
 * events are those of {@link AzureRealtimeModel}; only the endpoint and the authentication differ
 * (Authorization: Bearer, plus the workspace header).
 */
public final class QwenOmniRealtimeModel implements MultimodalConversationModel {
    /**
     * Holds all connection state; this class keeps none of its own besides this reference.
     */
    private final MultimodalConversationModel delegate;

    public QwenOmniRealtimeModel(QwenOmniRealtimeOptions options, Executor callbackExecutor, Listener listener) {
        // Default client: a 15 s connect timeout, a 20 s ping to keep the WebSocket alive, and a
        // retry on connection failure.
        this(options, new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build(), callbackExecutor, listener);
    }

    public QwenOmniRealtimeModel(QwenOmniRealtimeOptions options, OkHttpClient client, Executor callbackExecutor,
                                 Listener listener) {
        // The endpoint already carries the model query parameter from getRealtimeUrl. The key is
        // passed as a method reference, so resolveApiKey runs whenever the delegate asks for a
        // key, and a blank key throws there rather than here.
        AzureRealtimeOptions realtimeOptions = AzureRealtimeOptions.builder()
                .endpoint(options.getRealtimeUrl())
                .apiKeyProvider(options::resolveApiKey)
                .build();
        // Read once and captured by the interceptor; the options trim it and turn null into "", so
        // isEmpty below needs no null check.
        final String workspaceId = options.getWorkspaceId();
        OkHttpClient authClient = client.newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The api-key header is always removed; when it was present, its value moves
                    // to a Bearer Authorization header.
                    String key = request.header("api-key");
                    Request.Builder builder = request.newBuilder().removeHeader("api-key");
                    if (key != null) {
                        builder.header("Authorization", "Bearer " + key);
                    }
                    // An empty workspace id means no workspace header is sent at all.
                    if (!workspaceId.isEmpty()) {
                        builder.header("X-DashScope-WorkSpace", workspaceId);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        // The delegate uses authClient, so every request it makes passes through the interceptor
        // above.
        delegate = new AzureRealtimeModel(realtimeOptions, authClient, callbackExecutor, listener);
    }

    /**
     * Pure forwarding; connect and close return nothing, and the boolean results are whatever the
     * delegate reports.
     */
    @Override public void connect(MultimodalSessionConfig sessionConfig) { delegate.connect(sessionConfig); }
    @Override public boolean updateSession(MultimodalSessionConfig sessionConfig) { return delegate.updateSession(sessionConfig); }
    @Override public boolean appendAudio(byte[] data, int offset, int length) { return delegate.appendAudio(data, offset, length); }
    @Override public boolean appendJpegImage(byte[] jpeg) { return delegate.appendJpegImage(jpeg); }
    @Override public boolean commitInput() { return delegate.commitInput(); }
    @Override public boolean requestResponse() { return delegate.requestResponse(); }
    @Override public boolean cancelResponse() { return delegate.cancelResponse(); }
    @Override public boolean clearInput() { return delegate.clearInput(); }
    @Override public boolean submitToolResults(List<MultimodalToolResult> results) { return delegate.submitToolResults(results); }
    @Override public State getState() { return delegate.getState(); }
    @Override public void close() { delegate.close(); }
}
