/*
 * Runs a realtime voice and image conversation over one WebSocket, moving through CONNECTING, then
 * CONFIGURING once the socket opens, then READY once the server confirms the session update. The
 * sending methods succeed only in READY with a live socket. Each connect attempt gets a generation
 * number that its SocketListener carries, so callbacks from an older socket are dropped. Incoming
 * messages are parsed by the protocol, drive the silence timer, and may hold output text until the
 * user's transcript arrives. All listener callbacks pass through one SerialExecutor, so they run
 * one at a time in the order they were dispatched.
 */
package com.selviro.ai.model.multimodalai.azure;

import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalEvent;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.model.multimodalai.MultimodalSilenceTimeout;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Azure Realtime 多模态对话模型实现。
 *
 * <p>该实现通过 Realtime WebSocket 传输音频、JPEG 图片、事件和文本增量。
 * 回调通过串行执行器依次派发给 {@link Listener}。</p>
 */
public final class AzureRealtimeModel implements MultimodalConversationModel {
    private static final String TAG = "AzureRealtimeModel";

    /**
     * Upper bound checked by validateJpeg: 4 * 1024 * 1024 = 4,194,304 bytes; larger images throw
     * instead of being sent.
     */
    private static final int MAX_JPEG_BYTES = 4 * 1024 * 1024;

    private final AzureRealtimeOptions options;
    private final SocketFactory socketFactory;
    private final SerialExecutor callbackExecutor;
    private final Listener listener;
    /**
     * Guards writes to state, connectionGeneration, webSocket, sessionConfig, the turn flags and
     * pendingOutputTextEvents; listener callbacks are dispatched after it is released.
     */
    private final Object lock = new Object();
    private final AzureRealtimeProtocol protocol = new AzureRealtimeProtocol();
    private final MultimodalSilenceTimeout silenceTimeout = new MultimodalSilenceTimeout();

    /**
     * Volatile so getState and the listener threads can read it without taking the lock.
     */
    private volatile State state = State.IDLE;
    private volatile AzureRealtimeConnectionTiming connectionTiming;

    /**
     * Incremented by connect, close and failConnection; a socket callback or silence timeout whose
     * captured generation no longer matches is ignored.
     */
    private int connectionGeneration;

    private WebSocket webSocket;
    private MultimodalSessionConfig sessionConfig;
    /**
     * Set once an audio chunk is accepted for sending, cleared by commitInput and clearInput;
     * appendJpegImage refuses images while it is false.
     */
    private boolean hasAudioInCurrentTurn;
    private boolean disposed;
    /**
     * True after an input commit when input transcription is enabled; while true, output text
     * events wait in pendingOutputTextEvents.
     */
    private boolean awaitingInputTranscript;

    private final Queue<MultimodalEvent> pendingOutputTextEvents = new ArrayDeque<>();

    public AzureRealtimeModel(AzureRealtimeOptions options,
                              Listener listener) {
        // Builds a client with a 15 second connect timeout and retry on connection failure;
        // Runnable::run means callbacks run on the dispatching thread, still one at a time through
        // SerialExecutor.
        this(options, new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        // 定时 ping，用于发现半开连接。
                        .pingInterval(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build(),
                Runnable::run,
                listener);
    }

    public AzureRealtimeModel(AzureRealtimeOptions options,
                              Executor callbackExecutor,
                              Listener listener) {
        this(options, new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .pingInterval(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build(),
                callbackExecutor,
                listener);
    }

    public AzureRealtimeModel(AzureRealtimeOptions options,
                              OkHttpClient client,
                              Executor callbackExecutor,
                              Listener listener) {
        // The client is wrapped in a factory that instruments it with the request's connection
        // timing before opening the socket.
        this(options, socketFactory(client), callbackExecutor, listener);
    }

    /**
     * Package-private entry point that takes the socket factory directly; every public constructor
     * ends here, where the executor is wrapped so callbacks stay ordered.
     */
    AzureRealtimeModel(AzureRealtimeOptions options,
                       SocketFactory socketFactory,
                       Executor callbackExecutor,
                       Listener listener) {
        if (options == null || socketFactory == null || callbackExecutor == null || listener == null) {
            throw new IllegalArgumentException("Azure realtime dependencies must not be null");
        }
        this.options = options;
        this.socketFactory = socketFactory;
        this.callbackExecutor = new SerialExecutor(callbackExecutor);
        this.listener = listener;
    }

    @Override
    public void connect(MultimodalSessionConfig sessionConfig) {
        if (sessionConfig == null) {
            throw new IllegalArgumentException("sessionConfig must not be null");
        }
        final int generation;
        synchronized (lock) {
            if (disposed) {
                throw new IllegalStateException("Model is closed");
            }
            // IDLE, FAILED and a server-side CLOSED allow reconnecting on the same instance; after
            // close() the disposed check above throws first.
            if (state == State.CONNECTING || state == State.CONFIGURING || state == State.READY) {
                throw new IllegalStateException("Model is already connected");
            }
            this.sessionConfig = sessionConfig;
            hasAudioInCurrentTurn = false;
            awaitingInputTranscript = false;
            // Clears per-turn state left over from any earlier connection before the new one
            // starts.
            pendingOutputTextEvents.clear();
            connectionTiming = new AzureRealtimeConnectionTiming();
            // The new generation makes every callback from a previous socket stale.
            generation = ++connectionGeneration;
            state = State.CONNECTING;
        }
        // Keeps this attempt's timing object so later marks go to the same record.
        final AzureRealtimeConnectionTiming timing = connectionTiming;
        timing.mark("建连开始", 0, "");
        silenceTimeout.stop();
        dispatchState(State.CONNECTING);

        try {
            long resolveBegin = System.nanoTime();
            timing.mark("读取密钥开始", 0, "");
            // Key lookup may throw; the catch below turns that into a FAILED state and an
            // onFailure callback.
            final String apiKey = options.resolveApiKey();
            timing.mark("读取密钥结束", resolveBegin, "");
            final Request request = new Request.Builder()
                    .url(options.getEndpoint())
                    .header("api-key", apiKey)
                    .tag(AzureRealtimeConnectionTiming.class, timing)
                    .build();
            timing.mark("提交WebSocket建连", 0,
                    "host=" + request.url().host());
            WebSocket socket = socketFactory.newWebSocket(request, new SocketListener(generation));
            // A failure callback or close() may have run while newWebSocket was returning; then
            // the generation or state has moved on and the new socket is cancelled instead of
            // stored.
            synchronized (lock) {
                if (disposed || generation != connectionGeneration || state == State.FAILED || state == State.CLOSED) {
                    socket.cancel();
                    return;
                }
                webSocket = socket;
            }
        } catch (Exception ex) {
            // failConnection does nothing if this generation is already stale, for example after
            // close().
            failConnection(generation, ex);
        }
    }

    @Override
    public boolean updateSession(MultimodalSessionConfig sessionConfig) {
        if (sessionConfig == null) {
            throw new IllegalArgumentException("sessionConfig must not be null");
        }
        synchronized (lock) {
            // The stored config changes only when the server-bound update was accepted for
            // sending; on any refusal the old config stays.
            if (state != State.READY || webSocket == null
                    || !sendData(protocol.sessionUpdate(sessionConfig, options.getTranscriptionModel()))) {
                return false;
            }
            this.sessionConfig = sessionConfig;
            return true;
        }
    }

    @Override
    public boolean appendAudio(byte[] buffer, int offset, int length) {
        validateAudio(buffer, offset, length);
        synchronized (lock) {
            if (state != State.READY || webSocket == null) {
                return false;
            }
            // Input is taken as 16 kHz 16-bit PCM and sent at 24 kHz; a 320-byte chunk (160
            // samples) becomes 240 samples, 480 bytes.
            byte[] pcm = resamplePcm16(buffer, offset, length, 16_000, 24_000);
            boolean sent = sendData(protocol.appendAudio(pcm, 0, pcm.length));
            if (sent) {
                hasAudioInCurrentTurn = true;
            }
            return sent;
        }
    }

    @Override
    public boolean appendJpegImage(byte[] jpegBytes) {
        validateJpeg(jpegBytes);
        // The copy is made before locking, so later changes to the caller's array affect neither
        // the sent image nor the event.
        final byte[] image = Arrays.copyOf(jpegBytes, jpegBytes.length);
        synchronized (lock) {
            // An image is accepted only after audio has been sent in the current turn.
            if (state != State.READY || webSocket == null || !hasAudioInCurrentTurn) {
                return false;
            }
            if (!sendData(protocol.imageItem(image))) {
                return false;
            }
        }
        // The locally built event is dispatched after the lock is released, echoing the image back
        // to the listener.
        dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.INPUT_IMAGE_APPENDED, "conversation.item.created.local", null)
                .image(image)
                .build());
        return true;
    }

    @Override
    public boolean commitInput() {
        synchronized (lock) {
            // Commit is only allowed in MANUAL VAD mode; in other modes this returns false without
            // sending anything.
            if (state != State.READY || webSocket == null
                    || sessionConfig == null
                    || sessionConfig.getVadConfig().getMode() != MultimodalSessionConfig.VadMode.MANUAL) {
                return false;
            }
            boolean sent = sendData(protocol.commitInput());
            if (sent) {
                hasAudioInCurrentTurn = false;
            }
            return sent;
        }
    }

    @Override
    public boolean requestResponse() {
        synchronized (lock) {
            return state == State.READY
                    && webSocket != null
                    && sendData(protocol.createResponse());
        }
    }

    @Override
    public boolean cancelResponse() {
        synchronized (lock) {
            return state == State.READY && webSocket != null && sendData(protocol.cancelResponse());
        }
    }

    @Override
    public boolean clearInput() {
        synchronized (lock) {
            // The turn flag and silence timer are reset only when the clear message was actually
            // accepted.
            if (state != State.READY || webSocket == null || !sendData(protocol.clearInput())) {
                return false;
            }
            hasAudioInCurrentTurn = false;
            silenceTimeout.onInputCleared();
            return true;
        }
    }

    @Override
    public boolean submitToolResults(List<MultimodalToolResult> results) {
        // An empty or null list is a caller error and throws rather than returning false.
        if (results == null || results.isEmpty()) {
            throw new IllegalArgumentException("results must not be empty");
        }
        synchronized (lock) {
            if (state != State.READY || webSocket == null) {
                return false;
            }
            // 提交工具结果时通知静音计时器，避免中断本轮工具调用。
            silenceTimeout.onToolResultsSubmitted();
            // Stops at the first null entry or refused send; results already sent stay sent and no
            // response is requested. With two results where the second fails, only the first
            // reaches the server.
            for (MultimodalToolResult result : results) {
                if (result == null || !sendData(protocol.functionResult(result))) {
                    return false;
                }
                if (result.hasJpegImage() && !sendData(protocol.imageItem(result.getJpegImage()))) {
                    return false;
                }
            }
            // Once every result and attached image is sent, a new response is requested in the
            // same call.
            return sendData(protocol.createResponse());
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void close() {
        final WebSocket socketToClose;
        final boolean shouldNotify;
        synchronized (lock) {
            // A second close() returns at once; disposed also makes any later connect() throw.
            if (disposed) {
                return;
            }
            disposed = true;
            // If the server already closed the connection, the state is CLOSED and no CLOSING or
            // CLOSED callback is repeated.
            shouldNotify = state != State.CLOSED;
            state = State.CLOSING;
            // Bumping the generation makes the old socket's onClosed and onFailure callbacks
            // no-ops, so they cannot overwrite the CLOSED state set below.
            connectionGeneration++;
            socketToClose = webSocket;
            webSocket = null;
            pendingOutputTextEvents.clear();
        }
        if (shouldNotify) {
            dispatchState(State.CLOSING);
        }
        silenceTimeout.stop();
        if (socketToClose != null) {
            // State becomes CLOSED right after the close frame is queued, without waiting for the
            // closing handshake.
            socketToClose.close(1000, "client closed");
        }
        synchronized (lock) {
            state = State.CLOSED;
        }
        if (shouldNotify) {
            dispatchState(State.CLOSED);
        }
    }

    private void handleMessage(int generation, String text) {
        // Messages from a stale generation or a closed model are dropped before parsing.
        synchronized (lock) {
            if (disposed || generation != connectionGeneration) {
                return;
            }
        }
        final MultimodalEvent event;
        try {
            event = protocol.parseEvent(text);
        } catch (RuntimeException ex) {
            dispatchFailure(ex);
            return;
        }

        // The server announced the session; the stored config is sent as a session update, and if
        // that cannot be sent the whole connection fails.
        if (event.getKind() == MultimodalEvent.Kind.SESSION_CREATED) {
            connectionTiming.sessionCreated();
            final MultimodalSessionConfig config;
            final WebSocket socket;
            synchronized (lock) {
                config = sessionConfig;
                socket = webSocket;
            }
            connectionTiming.sessionUpdateStarted();
            if (config == null || socket == null || !sendData(protocol.sessionUpdate(config, options.getTranscriptionModel()))) {
                failConnection(generation, new IllegalStateException("Unable to configure Azure realtime session"));
                return;
            }
        } else if (event.getKind() == MultimodalEvent.Kind.SESSION_UPDATED) {
            final boolean becameReady;
            synchronized (lock) {
                if (disposed || generation != connectionGeneration) {
                    return;
                }
                // Only the first SESSION_UPDATED moves to READY and dispatches it; later ones,
                // such as replies to updateSession, just restart the silence timer with the
                // current config.
                becameReady = state != State.READY;
                if (becameReady) {
                    state = State.READY;
                }
            }
            if (becameReady) {
                connectionTiming.ready();
                dispatchState(State.READY);
            }
            final MultimodalSessionConfig config;
            synchronized (lock) {
                config = sessionConfig;
            }
            // MANUAL VAD disables the silence disconnect; other modes arm it with the configured
            // timeout, bound to this generation.
            if (config.getVadConfig().getMode() == MultimodalSessionConfig.VadMode.MANUAL) {
                silenceTimeout.stop();
            } else {
                silenceTimeout.start(config.getSilenceDisconnectTimeoutMs(),
                        () -> disconnectForSilence(generation));
            }
        }

        // The silence timer sees every event before any buffering below, so held output text still
        // counts as response activity.
        switch (event.getKind()) {
            case INPUT_SPEECH_STARTED:
                silenceTimeout.onVadStarted();
                break;

            case INPUT_SPEECH_STOPPED:
                silenceTimeout.onVadStopped();
                break;

            case RESPONSE_CREATED:
            case OUTPUT_TEXT_DELTA:
            case OUTPUT_AUDIO_DELTA:
            case FUNCTION_ARGUMENTS_DELTA:
                silenceTimeout.onResponseStarted();
                break;

            case FUNCTION_ARGUMENTS_DONE:
                silenceTimeout.onResponseStarted();
                silenceTimeout.onToolStarted();
                break;

            case OUTPUT_AUDIO_DONE:
            case RESPONSE_DONE:
                silenceTimeout.onResponseFinished();
                break;

            case INPUT_CLEARED:
                silenceTimeout.onInputCleared();
                break;

            default:
                break;
        }

        // Transcript events are dispatched first and then release any held output text. Example:
        // after a commit with transcription on, an OUTPUT_TEXT_DELTA is queued; when
        // INPUT_TRANSCRIPT_DONE arrives it is dispatched, then the queued delta follows.
        if (isInputTranscriptEvent(event)) {
            synchronized (lock) {
                awaitingInputTranscript = false;
            }
            dispatchEvent(event);
            flushPendingOutputTextEvents();
            return;
        }

        // New speech ends the wait: held text is released and nothing is held until the next
        // commit.
        if (event.getKind() == MultimodalEvent.Kind.INPUT_SPEECH_STARTED) {
            flushPendingOutputTextEvents();
            synchronized (lock) {
                awaitingInputTranscript = false;
            }
        } else if (event.getKind() == MultimodalEvent.Kind.INPUT_COMMITTED) {
            synchronized (lock) {
                // Waiting starts only when the session has input transcription enabled; otherwise
                // no transcript would come to end it.
                awaitingInputTranscript = hasInputTranscription();
            }
        } else if (event.getKind() == MultimodalEvent.Kind.INPUT_CLEARED) {
            // Cleared input drops held output text, which is never dispatched.
            synchronized (lock) {
                awaitingInputTranscript = false;
                pendingOutputTextEvents.clear();
            }
        } else if (isOutputTextEvent(event)) {
            synchronized (lock) {
                // While waiting, output text is queued and this method returns without dispatching
                // it.
                if (awaitingInputTranscript) {
                    pendingOutputTextEvents.offer(event);
                    return;
                }
            }
        }

        // A finished response releases held text before its done event, so a missing transcript
        // cannot hold text past the end of the response.
        if (event.getKind() == MultimodalEvent.Kind.RESPONSE_DONE) {
            synchronized (lock) {
                awaitingInputTranscript = false;
            }
            flushPendingOutputTextEvents();
        }
        dispatchEvent(event);
    }

    private boolean hasInputTranscription() {
        synchronized (lock) {
            // Read under the lock because updateSession can replace the config from another
            // thread.
            return sessionConfig != null && sessionConfig.isInputTranscriptionEnabled();
        }
    }

    private static boolean isInputTranscriptEvent(MultimodalEvent event) {
        return event.getKind() == MultimodalEvent.Kind.INPUT_TRANSCRIPT_DELTA
                || event.getKind() == MultimodalEvent.Kind.INPUT_TRANSCRIPT_DONE;
    }

    private static boolean isOutputTextEvent(MultimodalEvent event) {
        return event.getKind() == MultimodalEvent.Kind.OUTPUT_TEXT_DELTA
                || event.getKind() == MultimodalEvent.Kind.OUTPUT_TEXT_DONE;
    }

    /**
     * 输出文本可能早于用户 ASR 到达。输入提交后等待用户转写，避免 AI 文本显示在用户问题之前。
     */
    private void flushPendingOutputTextEvents() {
        final Queue<MultimodalEvent> events;
        synchronized (lock) {
            if (pendingOutputTextEvents.isEmpty()) {
                return;
            }
            // The queue is copied and emptied under the lock, then dispatched outside it, so
            // listener code never runs while the lock is held.
            events = new ArrayDeque<>(pendingOutputTextEvents);
            pendingOutputTextEvents.clear();
        }
        for (MultimodalEvent event : events) {
            dispatchEvent(event);
        }
    }

    private void disconnectForSilence(int generation) {
        synchronized (lock) {
            // Fires only while the same connection is still READY; close() then disposes the
            // model, so it cannot reconnect afterwards.
            if (disposed || generation != connectionGeneration || state != State.READY) {
                return;
            }
        }
        close();
    }

    /**
     * Used only to move to CONFIGURING on open; a stale generation or an unchanged state
     * dispatches nothing.
     */
    private void transition(int generation, State next) {
        synchronized (lock) {
            if (disposed || generation != connectionGeneration || state == next) {
                return;
            }
            state = next;
        }
        dispatchState(next);
    }

    private void failConnection(int generation, Throwable throwable) {
        final WebSocket socketToCancel;
        synchronized (lock) {
            // The first failure of an attempt bumps the generation, so later failures of the same
            // socket are ignored and onFailure fires once.
            if (disposed || generation != connectionGeneration) {
                return;
            }
            state = State.FAILED;
            connectionGeneration++;
            socketToCancel = webSocket;
            webSocket = null;
            awaitingInputTranscript = false;
            pendingOutputTextEvents.clear();
        }
        connectionTiming.mark("建连或连接失败", 0,
                "错误=" + (throwable == null ? "unknown" : throwable.getClass().getSimpleName()));
        if (socketToCancel != null) {
            socketToCancel.cancel();
        }
        silenceTimeout.stop();
        // The FAILED state is dispatched before the failure itself, so the listener sees the state
        // first.
        dispatchState(State.FAILED);
        dispatchFailure(throwable);
    }

    private static void validateAudio(byte[] buffer, int offset, int length) {
        // Comparing offset with buffer.length - length avoids int overflow of offset + length; an
        // odd length is rejected because each sample is two bytes. Buffer 100, offset 90, length
        // 20 fails because 90 > 80.
        if (buffer == null || offset < 0 || length <= 0 || offset > buffer.length - length
                || (length & 1) != 0) {
            throw new IllegalArgumentException("Invalid 16-bit PCM range");
        }
    }

    private static void validateJpeg(byte[] jpegBytes) {
        // Needs at least 4 bytes, at most MAX_JPEG_BYTES, and the JPEG start-of-image marker 0xFF
        // 0xD8 at the front.
        if (jpegBytes == null || jpegBytes.length < 4
                || jpegBytes.length > MAX_JPEG_BYTES
                || (jpegBytes[0] & 0xFF) != 0xFF
                || (jpegBytes[1] & 0xFF) != 0xD8) {
            throw new IllegalArgumentException("Invalid JPEG image");
        }
    }

    private static byte[] resamplePcm16(byte[] input,
                                        int offset,
                                        int length,
                                        int sourceSampleRate,
                                        int targetSampleRate) {
        // Equal rates only copy the requested range.
        if (sourceSampleRate == targetSampleRate) {
            return Arrays.copyOfRange(input, offset, offset + length);
        }
        final int inputSamples = length / 2;
        // Output count is rounded and at least one sample; 160 input samples at 16 kHz to 24 kHz
        // give 240.
        final int outputSamples = Math.max(1, (int) Math.round(
                inputSamples * (double) targetSampleRate / sourceSampleRate));
        final byte[] output = new byte[outputSamples * 2];
        for (int i = 0; i < outputSamples; i++) {
            // Linear interpolation between neighbouring samples: output 1 maps to source 0.667, so
            // it is a + (b - a) * 0.667 of samples 0 and 1.
            double sourcePosition = i * (double) sourceSampleRate / targetSampleRate;
            // Both indices are clamped to the last input sample; output 239 maps to 159.33, and
            // left and right are both 159.
            int left = Math.min(inputSamples - 1, (int) sourcePosition);
            int right = Math.min(inputSamples - 1, left + 1);
            int a = readPcm16(input, offset + left * 2);
            int b = readPcm16(input, offset + right * 2);
            // The result lies between two 16-bit samples, so it still fits in 16 bits.
            int value = (int) Math.round(a + (b - a) * (sourcePosition - left));
            // Written little-endian, low byte first, matching readPcm16.
            output[i * 2] = (byte) (value & 0xFF);
            output[i * 2 + 1] = (byte) ((value >>> 8) & 0xFF);
        }
        return output;
    }

    private static int readPcm16(byte[] buffer, int offset) {
        // Little-endian: the high byte keeps its sign through the shift and the short cast, so
        // bytes 0x00, 0x80 read as -32768.
        return (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] << 8));
    }

    private static SocketFactory socketFactory(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        return (request, listener) -> {
            // A request without a timing tag uses the client as given; with one, it uses the
            // client returned by the timing's instrument call.
            AzureRealtimeConnectionTiming timing =
                    request.tag(AzureRealtimeConnectionTiming.class);
            OkHttpClient effectiveClient =
                    timing == null ? client : timing.instrument(client);
            return effectiveClient.newWebSocket(request, listener);
        };
    }

    private void dispatchState(State nextState) {
        callbackExecutor.execute(() -> listener.onStateChanged(nextState));
    }

    private boolean sendData(String json) {
        // Audio append messages are skipped in the debug log; every other outgoing message is
        // logged in full.
        if (!json.contains("input_audio_buffer.append")) {
            LogUtil.debug(TAG, "send " + json);
        }
        WebSocket socket = webSocket;
        // Without a socket this returns false; otherwise OkHttp's send result is returned, which
        // is false when the message cannot be queued.
        return socket != null && socket.send(json);
    }

    private void dispatchEvent(MultimodalEvent event) {
        callbackExecutor.execute(() -> listener.onEvent(event));
    }

    private void dispatchFailure(Throwable throwable) {
        callbackExecutor.execute(() -> listener.onFailure(throwable));
    }

    interface SocketFactory {
        WebSocket newWebSocket(Request request, WebSocketListener listener);
    }

    /**
     * Keeps callbacks strictly ordered: each queued task schedules the next one when it finishes,
     * so at most one runs on the delegate at a time.
     */
    private static final class SerialExecutor implements Executor {
        private final Queue<Runnable> tasks = new ArrayDeque<>();
        private final Executor delegate;
        private Runnable active;

        SerialExecutor(Executor delegate) {
            this.delegate = delegate;
        }

        @Override
        public synchronized void execute(Runnable command) {
            tasks.offer(() -> {
                try {
                    // A RuntimeException from the listener is dropped so it cannot stop the later
                    // callbacks in the queue.
                    command.run();
                } catch (RuntimeException ignored) {
                } finally {
                    scheduleNext();
                }
            });
            // The chain is started only when nothing is running; otherwise the running task's
            // finally block picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                delegate.execute(active);
            }
        }
    }

    private final class SocketListener extends WebSocketListener {
        /**
         * The generation and timing of the connect() call that created this listener, fixed for
         * the socket's lifetime.
         */
        private final int generation;
        private final AzureRealtimeConnectionTiming timing;

        SocketListener(int generation) {
            this.generation = generation;
            this.timing = connectionTiming;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (lock) {
                // A socket that opens after close() or after a newer connect() is cancelled right
                // away.
                if (disposed || generation != connectionGeneration) {
                    webSocket.cancel();
                    return;
                }
                // Stored here too, since the open callback may arrive before connect() has stored
                // the socket.
                AzureRealtimeModel.this.webSocket = webSocket;
            }
            timing.opened(response == null ? 0 : response.code());
            // CONFIGURING only; READY comes later, when the server answers the session update with
            // SESSION_UPDATED.
            transition(generation, State.CONFIGURING);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            LogUtil.debug(TAG, "onMessage " + text);
            handleMessage(generation, text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are decoded as UTF-8 and handled like text messages.
            handleMessage(generation, bytes.utf8());
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
            LogUtil.debug(TAG, "error "+ throwable.getMessage() );
            // Covers both a failed handshake and a dropped connection; either ends in FAILED,
            // unless the attempt is already stale.
            failConnection(generation, throwable);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close frame so the closing handshake completes and onClosed runs.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtil.debug(TAG, "onClosed "+ reason );
            // A close started by the server sets CLOSED without disposing, so connect() may be
            // called again; a close started by close() is ignored here because its generation is
            // already stale.
            synchronized (lock) {
                if (disposed || generation != connectionGeneration) {
                    return;
                }
                AzureRealtimeModel.this.webSocket = null;
                state = State.CLOSED;
                awaitingInputTranscript = false;
                pendingOutputTextEvents.clear();
            }
            silenceTimeout.stop();
            dispatchState(State.CLOSED);
        }
    }
}
