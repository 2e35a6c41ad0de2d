/*
 * Adapts an OkHttp WebSocket session to the MultimodalConversationModel contract. connect opens a
 * socket, onOpen sends a start-task message, and the first SESSION_UPDATED event moves the model
 * to READY. From then on, audio, one JPEG per turn, commits, cancels and tool results go out as
 * protocol messages. Incoming text frames are parsed by XfyunAiotProtocol into events whose
 * response ids are tracked or created locally, and binary frames become audio events while a
 * response is streaming. One lock guards all session state, and each socket listener carries a
 * connection generation so callbacks from older sockets are dropped. Listener callbacks are queued
 * through a serial executor outside the lock, and a silence timeout may close the model while
 * READY.
 */
package com.selviro.ai.model.multimodalai.xfyunaiot;

import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalEvent;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.model.multimodalai.MultimodalSilenceTimeout;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Xfyun AIoT adapter for the multimodal conversation model.
 */
public final class XfyunAiotConversationModel implements MultimodalConversationModel {
    private static final String TAG = "XfyunAiotConversationModel";
    /**
     * Upper bound on one JPEG, 7 MiB (7,340,032 bytes), checked both for appended images and for
     * images inside tool results.
     */
    private static final int MAX_JPEG_BYTES = 7 * 1024 * 1024;

    /**
     * Source of WebSocket connections; the public constructors adapt an OkHttpClient to it, while
     * the package-private constructor accepts any implementation.
     */
    interface SocketFactory {
        WebSocket newWebSocket(Request request, WebSocketListener listener);
    }

    private final XfyunAiotOptions options;
    private final SocketFactory socketFactory;
    /**
     * Every listener callback goes through this wrapper, so state changes and events reach the
     * listener one at a time, in dispatch order.
     */
    private final SerialExecutor callbackExecutor;
    private final Listener listener;
    /**
     * Guards every mutable field below; state is also written only under it but is volatile so
     * getState can read it without locking.
     */
    private final Object lock = new Object();
    private final XfyunAiotProtocol protocol = new XfyunAiotProtocol();
    private final MultimodalSilenceTimeout silenceTimeout = new MultimodalSilenceTimeout();

    private volatile State state = State.IDLE;
    private MultimodalSessionConfig sessionConfig;
    private WebSocket webSocket;
    private String taskId;
    /**
     * Response id given to events of the current response; null until a response, image or audio
     * frame creates one, and cleared by resetTurnLocked.
     */
    private String responseId;
    /**
     * True only between RESPONSE_CREATED and OUTPUT_AUDIO_DONE; binary frames arriving outside
     * that window are dropped.
     */
    private boolean receivingAudio;
    /**
     * Set by appendAudio and cleared by commit, speech-stopped or reset; an image or a manual
     * commit is accepted only while it is true.
     */
    private boolean hasAudioInCurrentTurn;
    private boolean imageSentInCurrentTurn;
    private boolean inputCommitted;
    /**
     * True once the current response has an id in use, so later text or function events reuse it
     * instead of creating a new one.
     */
    private boolean responseStarted;
    /**
     * Set once by close and never cleared; after that connect throws and all socket callbacks are
     * ignored.
     */
    private boolean disposed;
    /**
     * Incremented on each connect, failure and close; a SocketListener or silence callback acts
     * only while its captured value still equals this, so work from stale sockets is ignored.
     */
    private int connectionGeneration;

    /**
     * All public constructors end here; the given executor is wrapped so callbacks stay serial
     * even on a multi-threaded pool.
     */
    XfyunAiotConversationModel(XfyunAiotOptions options, SocketFactory socketFactory, Executor callbackExecutor,
            Listener listener) {
        if (options == null) throw new IllegalArgumentException("options must not be null");
        if (socketFactory == null) throw new IllegalArgumentException("socketFactory must not be null");
        if (callbackExecutor == null) throw new IllegalArgumentException("callbackExecutor must not be null");
        if (listener == null) throw new IllegalArgumentException("listener must not be null");
        this.options = options;
        this.socketFactory = socketFactory;
        this.callbackExecutor = new SerialExecutor(callbackExecutor);
        this.listener = listener;
    }

    /**
     * Runnable::run makes callbacks run inline on the dispatching thread, which is either the
     * caller's thread or an OkHttp socket thread.
     */
    public XfyunAiotConversationModel(XfyunAiotOptions options, Listener listener) {
        this(options, defaultClient(), Runnable::run, listener);
    }

    public XfyunAiotConversationModel(XfyunAiotOptions options, Executor callbackExecutor, Listener listener) {
        this(options, defaultClient(), callbackExecutor, listener);
    }

    public XfyunAiotConversationModel(XfyunAiotOptions options, OkHttpClient client, Executor callbackExecutor,
            Listener listener) {
        this(options, socketFactory(client), callbackExecutor, listener);
    }

    @Override
    public void connect(MultimodalSessionConfig config) {
        if (config == null) throw new IllegalArgumentException("sessionConfig must not be null");
        final int generation;
        synchronized (lock) {
            if (disposed) throw new IllegalStateException("Model is closed");
            // Allowed from IDLE, FAILED or CLOSED; CLOSING is only reachable through close, which
            // the disposed check already rejects.
            if (state == State.CONNECTING || state == State.CONFIGURING || state == State.READY) {
                throw new IllegalStateException("Model is already connected");
            }
            sessionConfig = config;
            taskId = options.createTaskId();
            resetTurnLocked();
            // The new generation makes callbacks from any earlier socket stale.
            generation = ++connectionGeneration;
            state = State.CONNECTING;
        }
        // Stops any timer left from a previous connection; a new one starts only after
        // SESSION_UPDATED.
        silenceTimeout.stop();
        dispatchState(State.CONNECTING);
        try {
            Request request = new Request.Builder().url(options.webSocketUrl()).build();
            // The listener captures this generation; onOpen may also store the socket, so either
            // path can set webSocket first.
            WebSocket socket = socketFactory.newWebSocket(request, new SocketListener(generation));
            synchronized (lock) {
                // Keeps the socket only if no close or failure happened meanwhile; otherwise it is
                // cancelled so it cannot outlive its generation.
                if (!disposed && generation == connectionGeneration && state != State.FAILED && state != State.CLOSED) {
                    webSocket = socket;
                } else {
                    socket.cancel();
                }
            }
        } catch (Exception e) {
            // Errors building the request or socket mark this generation FAILED and pass the
            // exception to the listener.
            failConnection(generation, e);
        }
    }

    @Override
    public boolean updateSession(MultimodalSessionConfig config) {
        if (config == null) throw new IllegalArgumentException("sessionConfig must not be null");
        synchronized (lock) {
            // Session updates are not supported; the session config stays unchanged.
            return false;
        }
    }

    @Override
    public boolean appendAudio(byte[] pcm, int offset, int length) {
        // Validation runs first, so a bad range throws even when the model is not ready.
        validateAudio(pcm, offset, length);
        byte[] copy = Arrays.copyOfRange(pcm, offset, offset + length);
        synchronized (lock) {
            // Returns false when not READY or when OkHttp refuses the frame; in both cases the
            // turn flags are left untouched.
            if (!readyLocked() || !sendAudio(ByteString.of(copy))) return false;
            hasAudioInCurrentTurn = true;
            // New audio reopens the turn, so in MANUAL mode commitInput is needed again before
            // requestResponse returns true.
            inputCommitted = false;
            return true;
        }
    }

    @Override
    public boolean appendJpegImage(byte[] jpeg) {
        validateJpeg(jpeg);
        byte[] copy = Arrays.copyOf(jpeg, jpeg.length);
        synchronized (lock) {
            // An image needs audio already sent in this turn and is accepted at most once per
            // turn; a second call returns false until commit, speech-stopped or reset clears the
            // flag.
            if (!readyLocked() || !hasAudioInCurrentTurn || imageSentInCurrentTurn) return false;
            if (!sendData(protocol.imageTask(taskId, sessionConfig, options.getLanguage(), copy))) return false;
            imageSentInCurrentTurn = true;
            // Start a fresh response id for the turn that carries the image.
            responseId = newResponseId();
            // With responseStarted false, the next text delta or text/function done replaces this
            // id; until then audio frames and parseEvent use it.
            responseStarted = false;
        }
        dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.INPUT_IMAGE_APPENDED, "image.appended.local", null)
                .image(copy)
                .build());
        return true;
    }

    @Override
    public boolean commitInput() {
        synchronized (lock) {
            // Manual commits apply only in MANUAL VAD mode; in other modes INPUT_SPEECH_STOPPED
            // marks the turn committed instead.
            if (!readyLocked() || sessionConfig.getVadConfig().getMode() != MultimodalSessionConfig.VadMode.MANUAL) return false;
            if (!hasAudioInCurrentTurn) return false;
            // Sends the end-of-audio message; on success the turn closes, so the next audio may
            // again be followed by an image.
            if (!sendData(protocol.endAudio(taskId))) return false;
            inputCommitted = true;
            hasAudioInCurrentTurn = false;
            imageSentInCurrentTurn = false;
        }
        dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.INPUT_COMMITTED, "end_audio.local", null)
                .build());
        return true;
    }

    @Override
    public boolean requestResponse() {
        synchronized (lock) {
            // True when READY and either VAD is not MANUAL or the turn is committed; for example,
            // in MANUAL mode after appendAudio but before commitInput it returns false.
            return readyLocked() && (sessionConfig.getVadConfig().getMode() != MultimodalSessionConfig.VadMode.MANUAL || inputCommitted);
        }
    }

    @Override
    public boolean cancelResponse() {
        synchronized (lock) {
            // Sends a terminate-task message for the current task; on success audio frames are
            // dropped until the next RESPONSE_CREATED and the turn starts afresh.
            if (!readyLocked() || !sendData(protocol.terminateTask(taskId))) return false;
            receivingAudio = false;
            resetTurnLocked();
            return true;
        }
    }

    @Override
    public boolean clearInput() {
        synchronized (lock) {
            // Sends the same terminate-task message as cancelResponse, but also notifies the
            // silence timeout and emits a local INPUT_CLEARED event.
            if (!readyLocked() || !sendData(protocol.terminateTask(taskId))) return false;
            receivingAudio = false;
            resetTurnLocked();
            silenceTimeout.onInputCleared();
        }
        dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.INPUT_CLEARED, "terminate_task.input_cleared.local", null)
                .build());
        return true;
    }

    @Override
    public boolean submitToolResults(List<MultimodalToolResult> results) {
        // Rejects a null or empty list, null entries, repeated call ids and invalid images before
        // any message is sent.
        validateToolResults(results);
        synchronized (lock) {
            if (!readyLocked()) return false;
            // The timeout is notified before sending, so it is notified even if a send then fails.
            silenceTimeout.onToolResultsSubmitted();
            for (MultimodalToolResult result : results) {
                // Stops at the first refused send; results before it have already gone out and
                // stay sent.
                if (!sendData(protocol.reportInstructResult(taskId, result))) return false;
            }
            return true;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void close() {
        final WebSocket socketToClose;
        final String taskIdToEnd;
        final boolean shouldNotifyClosing;
        synchronized (lock) {
            // Repeat calls return at once; only the first one sends end-task and reports states.
            if (disposed) return;
            disposed = true;
            // If the socket already closed from the remote side, CLOSING and CLOSED are not
            // reported again.
            shouldNotifyClosing = state != State.CLOSED;
            if (shouldNotifyClosing) state = State.CLOSING;
            // Bumping the generation makes the socket's own later callbacks, including onClosed,
            // no-ops.
            connectionGeneration++;
            socketToClose = webSocket;
            taskIdToEnd = taskId;
            webSocket = null;
            receivingAudio = false;
            resetTurnLocked();
        }
        if (shouldNotifyClosing) dispatchState(State.CLOSING);
        silenceTimeout.stop();
        // Socket calls run outside the lock; end-task is sent first, then a normal closure with
        // WebSocket code 1000.
        if (socketToClose != null) {
            if (taskIdToEnd != null) socketToClose.send(protocol.endTask(taskIdToEnd));
            socketToClose.close(1000, "client closed");
        }
        // CLOSED is set even when there was no socket to close.
        synchronized (lock) {
            state = State.CLOSED;
        }
        if (shouldNotifyClosing) dispatchState(State.CLOSED);
    }

    /**
     * Both send helpers dereference webSocket, so callers check readyLocked first.
     */
    private boolean sendAudio(ByteString data) {
        return webSocket.send(data);
    }

    private boolean sendData(String text) {
        LogUtil.debug(TAG, "send " + text);
        return webSocket.send(text);
    }

    /**
     * Takes the lock twice, once to read the response id for parsing and once to update turn
     * state, with a generation check each time because the model may close in between.
     */
    private void handleTextMessage(int generation, String text) {
        if (!isCurrent(generation)) return;
        final MultimodalEvent rawEvent;
        try {
            String currentResponseId;
            synchronized (lock) {
                currentResponseId = responseId;
            }
            rawEvent = protocol.parseEvent(text, currentResponseId);
        } catch (RuntimeException e) {
            // Parse errors reach onFailure but leave the connection and state unchanged.
            dispatchFailure(e);
            return;
        }

        final boolean responseCreated;
        final boolean responseDone;
        final boolean ready;
        final String createdResponseId;
        final String endingResponseId;
        final String eventResponseId;
        final MultimodalSessionConfig configSnapshot;
        synchronized (lock) {
            if (!isCurrentLocked(generation)) return;
            // Each case sets every final local exactly once, so the dispatch after the lock works
            // from one consistent snapshot.
            switch (rawEvent.getKind()) {
                case SESSION_UPDATED:
                    configSnapshot = sessionConfig;
                    // Only the first SESSION_UPDATED of a connection reports READY; later ones
                    // just restart the silence timeout with the stored config.
                    ready = state != State.READY;
                    state = State.READY;
                    createdResponseId = null;
                    responseCreated = false;
                    responseDone = false;
                    endingResponseId = null;
                    eventResponseId = null;
                    break;
                case INPUT_SPEECH_STARTED:
                    configSnapshot = null;
                    ready = false;
                    createdResponseId = null;
                    responseCreated = false;
                    responseDone = false;
                    endingResponseId = null;
                    eventResponseId = null;
                    inputCommitted = false;
                    break;
                case INPUT_SPEECH_STOPPED:
                    configSnapshot = null;
                    ready = false;
                    createdResponseId = null;
                    responseCreated = false;
                    responseDone = false;
                    endingResponseId = null;
                    eventResponseId = null;
                    // Speech stopping acts as a server-side commit: the turn closes, a new image
                    // may follow new audio, and the next text event gets a fresh response id.
                    responseStarted = false;
                    hasAudioInCurrentTurn = false;
                    imageSentInCurrentTurn = false;
                    inputCommitted = true;
                    break;
                case RESPONSE_CREATED:
                    configSnapshot = null;
                    ready = false;
                    responseCreated = false;
                    createdResponseId = null;
                    responseDone = false;
                    endingResponseId = null;
                    eventResponseId = null;
                    // Opens the window in which binary frames become audio events, keeping the
                    // current response id.
                    receivingAudio = true;
                    responseStarted = true;
                    break;
                case OUTPUT_AUDIO_DONE:
                    configSnapshot = null;
                    ready = false;
                    responseCreated = false;
                    createdResponseId = null;
                    // Audio done ends the response: a local RESPONSE_DONE carrying the current id
                    // follows the event.
                    responseDone = true;
                    endingResponseId = responseId;
                    eventResponseId = null;
                    receivingAudio = false;
                    break;
                case OUTPUT_TEXT_DELTA:
                    configSnapshot = null;
                    ready = false;
                    responseCreated = false;
                    createdResponseId = null;
                    responseDone = false;
                    endingResponseId = null;
                    // The first text delta of a response creates its id; later deltas reuse it
                    // until the response finishes.
                    if (!responseStarted) {
                        responseId = newResponseId();
                        responseStarted = true;
                    }
                    eventResponseId = responseId;
                    break;
                case OUTPUT_TEXT_DONE:
                case FUNCTION_ARGUMENTS_DONE:
                    configSnapshot = null;
                    ready = false;
                    responseDone = rawEvent.getKind() == MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DONE;
                    // If no response has started, a new id is made and a local RESPONSE_CREATED is
                    // sent first. Example: a function-arguments-done with no earlier text yields
                    // RESPONSE_CREATED, the event, then RESPONSE_DONE; both local events carry the
                    // new id, while the function event keeps its parsed id.
                    responseCreated = !responseStarted;
                    createdResponseId = responseCreated ? newResponseId() : null;
                    if (responseCreated) {
                        responseId = createdResponseId;
                        responseStarted = true;
                    }
                    endingResponseId = responseDone ? responseId : null;
                    eventResponseId = isResponseTextEvent(rawEvent) ? responseId : null;
                    break;
                default:
                    configSnapshot = null;
                    ready = false;
                    responseCreated = false;
                    createdResponseId = null;
                    responseDone = false;
                    endingResponseId = null;
                    eventResponseId = null;
                    break;
            }
        }
        final MultimodalEvent event;
        // An event is rebuilt only when its id differs from the tracked one; otherwise the parsed
        // instance is forwarded.
        if (eventResponseId == null || eventResponseId.equals(rawEvent.getResponseId())) {
            event = rawEvent;
        } else {
            event = withResponseId(rawEvent, eventResponseId);
        }

        // Timeout hooks run outside the lock and before any listener callback for this frame is
        // queued.
        switch (event.getKind()) {
            case INPUT_SPEECH_STOPPED:
                silenceTimeout.onVadStopped();
                break;
            case RESPONSE_CREATED:
                silenceTimeout.onResponseStarted();
                break;
            case OUTPUT_TEXT_DELTA:
            case OUTPUT_TEXT_DONE:
                silenceTimeout.onResponseStarted();
                break;
            case OUTPUT_AUDIO_DELTA:
                silenceTimeout.onResponseStarted();
                break;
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

        // In TEXT_ONLY output mode, text done also counts as the end of the response for the
        // timeout.
        if (event.getKind() == MultimodalEvent.Kind.OUTPUT_TEXT_DONE && isTextOnlySession()) silenceTimeout.onResponseFinished();

        // READY is queued before the SESSION_UPDATED event itself.
        if (ready) dispatchState(State.READY);
        // Restart the silence timeout with the latest config
        if (configSnapshot != null) {
            // MANUAL VAD disables the silence timeout; otherwise the callback captures this
            // generation so it cannot close a later connection.
            if (configSnapshot.getVadConfig().getMode() == MultimodalSessionConfig.VadMode.MANUAL) {
                silenceTimeout.stop();
            } else {
                silenceTimeout.start(configSnapshot.getSilenceDisconnectTimeoutMs(), () -> disconnectForSilence(generation));
            }
        }
        // Dispatch order is the local RESPONSE_CREATED, then the event, then RESPONSE_DONE, so
        // listeners see a response open before its content.
        if (responseCreated) {
            dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.RESPONSE_CREATED, "response.created.local", null)
                    .responseId(createdResponseId)
                    .build());
        }
        dispatchEvent(event);
        if (responseDone) {
            dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.RESPONSE_DONE, "response.done.local", null)
                    .responseId(endingResponseId)
                    .build());
        }
        final boolean finishResponseAfterTextDone;
        if (event.getKind() == MultimodalEvent.Kind.OUTPUT_TEXT_DONE) {
            synchronized (lock) {
                finishResponseAfterTextDone = sessionConfig != null
                        && sessionConfig.getOutputMode() == MultimodalSessionConfig.OutputMode.TEXT_ONLY;
            }
            if (finishResponseAfterTextDone) {
                // In TEXT_ONLY mode text done also ends the response, using the ending id when one
                // was set, else the event's id.
                dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.RESPONSE_DONE,
                        "text_output.response_done.local", null)
                        .responseId(endingResponseId != null ? endingResponseId : event.getResponseId())
                        .build());
            }
        } else {
            finishResponseAfterTextDone = false;
        }
        // Clearing responseStarted makes the next text or function event create a new response id.
        if (responseDone || finishResponseAfterTextDone) {
            synchronized (lock) {
                responseStarted = false;
            }
        }
    }

    private void handleBinaryMessage(int generation, ByteString data) {
        // Stale generations and empty frames are dropped before the lock; the generation check is
        // repeated under it.
        if (!isCurrent(generation) || data == null || data.size() == 0) return;
        final String eventResponseId;
        synchronized (lock) {
            if (!isCurrentLocked(generation) || !receivingAudio) return;
            // Audio arriving before any id exists gets a new one, which later text events reuse
            // because RESPONSE_CREATED already set responseStarted.
            if (responseId == null) responseId = newResponseId();
            eventResponseId = responseId;
        }
        dispatchEvent(protocol.audioEvent(data.toByteArray(), eventResponseId));
    }

    /**
     * Caller must hold lock.
     */
    private boolean readyLocked() {
        return state == State.READY && webSocket != null;
    }

    private boolean isCurrent(int generation) {
        synchronized (lock) {
            return isCurrentLocked(generation);
        }
    }

    private boolean isCurrentLocked(int generation) {
        return !disposed && generation == connectionGeneration;
    }

    /**
     * receivingAudio is not touched here; callers that end a connection or response clear it
     * themselves.
     */
    private void resetTurnLocked() {
        hasAudioInCurrentTurn = false;
        imageSentInCurrentTurn = false;
        inputCommitted = false;
        responseId = null;
        responseStarted = false;
    }

    /**
     * Only the first failure for a generation takes effect; bumping the generation then silences
     * further callbacks from the same socket, including onClosed.
     */
    private void failConnection(int generation, Throwable error) {
        WebSocket socketToCancel;
        synchronized (lock) {
            if (!isCurrentLocked(generation)) return;
            state = State.FAILED;
            connectionGeneration++;
            socketToCancel = webSocket;
            webSocket = null;
            receivingAudio = false;
            resetTurnLocked();
        }
        // cancel drops the socket at once without a closing handshake.
        if (socketToCancel != null) socketToCancel.cancel();
        silenceTimeout.stop();
        // FAILED is queued before the error, so listeners see the state change first.
        dispatchState(State.FAILED);
        dispatchFailure(error);
    }

    private void dispatchState(State newState) {
        callbackExecutor.execute(() -> listener.onStateChanged(newState));
    }

    private void dispatchEvent(MultimodalEvent event) {
        callbackExecutor.execute(() -> listener.onEvent(event));
    }

    private void dispatchFailure(Throwable error) {
        callbackExecutor.execute(() -> listener.onFailure(error));
    }

    /**
     * Closing for silence disposes the model, so connect cannot be called again on it afterwards.
     */
    private void disconnectForSilence(int generation) {
        synchronized (lock) {
            if (disposed || generation != connectionGeneration || state != State.READY) return;
        }
        close();
    }

    private boolean isTextOnlySession() {
        synchronized (lock) {
            return sessionConfig != null && sessionConfig.getOutputMode() == MultimodalSessionConfig.OutputMode.TEXT_ONLY;
        }
    }

    private static void validateAudio(byte[] pcm, int offset, int length) {
        if (pcm == null) throw new IllegalArgumentException("pcm must not be null");
        // The subtraction avoids int overflow in offset + length. Example: a 10-byte array accepts
        // offset 4 with length 6 but rejects length 7, since 4 > 10 - 7.
        if (offset < 0 || length <= 0 || offset > pcm.length - length) throw new IllegalArgumentException("Invalid PCM range");
        // Odd lengths are rejected because each 16-bit sample is two bytes.
        if ((length & 1) != 0) throw new IllegalArgumentException("16-bit PCM length must be even");
    }

    private static void validateJpeg(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4) throw new IllegalArgumentException("jpeg must not be empty");
        if (jpeg.length > MAX_JPEG_BYTES) {
            throw new IllegalArgumentException("JPEG exceeds AIoT message limit");
        }
        // Checks only the JPEG start-of-image marker FF D8 in the first two bytes.
        if ((jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new IllegalArgumentException("Only JPEG images are supported");
        }
    }

    private static void validateToolResults(List<MultimodalToolResult> results) {
        if (results == null || results.isEmpty()) throw new IllegalArgumentException("results must not be empty");
        Set<String> callIds = new HashSet<>();
        for (MultimodalToolResult result : results) {
            if (result == null) throw new IllegalArgumentException("results must not contain null");
            // The set rejects the second result whose call id was already seen; a null call id
            // counts once like any other value.
            if (!callIds.add(result.getCallId())) {
                throw new IllegalArgumentException("Duplicate callId: " + result.getCallId());
            }
            if (result.hasJpegImage()) validateJpeg(result.getJpegImage());
        }
    }

    private static String newResponseId() {
        // Yields "response_" followed by the 32 hex digits of a random UUID with its dashes
        // removed.
        String id = "response_" + UUID.randomUUID().toString().replace("-", "");
        LogUtil.debug(TAG, "newResponseId " + id);
        return id;
    }

    private static boolean isResponseTextEvent(MultimodalEvent event) {
        return event.getKind() == MultimodalEvent.Kind.OUTPUT_TEXT_DELTA
                || event.getKind() == MultimodalEvent.Kind.OUTPUT_TEXT_DONE;
    }

    private static MultimodalEvent withResponseId(MultimodalEvent event, String responseId) {
        // Copies every field of the parsed event into a new event that differs only in response
        // id.
        return new MultimodalEvent.Builder(event.getKind(), event.getType(), event.getRawJson())
                .eventId(event.getEventId())
                .responseId(responseId)
                .itemId(event.getItemId())
                .outputIndex(event.getOutputIndex())
                .callId(event.getCallId())
                .functionName(event.getFunctionName())
                .arguments(event.getArguments())
                .text(event.getText())
                .stash(event.getStash())
                .audio(event.getAudio())
                .image(event.getImage())
                .errorType(event.getErrorType())
                .errorCode(event.getErrorCode())
                .errorMessage(event.getErrorMessage())
                .errorParameter(event.getErrorParameter())
                .build();
    }

    private static OkHttpClient defaultClient() {
        // 15-second connect timeout, pings every 20 seconds to keep the socket alive, and retry on
        // connection failure.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    private static SocketFactory socketFactory(OkHttpClient client) {
        if (client == null) throw new IllegalArgumentException("client must not be null");
        Objects.requireNonNull(client);
        return (request, listener) -> client.newWebSocket(request, listener);
    }

    /**
     * Bound to one connection generation; each callback compares it with the current generation,
     * so an old socket cannot change the state of a newer connection.
     */
    private final class SocketListener extends WebSocketListener {
        private final int generation;

        SocketListener(int generation) {
            this.generation = generation;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            final MultimodalSessionConfig config;
            final String startTaskId;
            synchronized (lock) {
                // A socket opening after close or a newer connect is cancelled instead of used.
                if (!isCurrentLocked(generation)) {
                    socket.cancel();
                    return;
                }
                // Stored here as well as in connect, since this callback may run before connect
                // stores the socket.
                webSocket = socket;
                state = State.CONFIGURING;
                config = sessionConfig;
                startTaskId = taskId;
            }
            dispatchState(State.CONFIGURING);
            dispatchEvent(new MultimodalEvent.Builder(MultimodalEvent.Kind.SESSION_CREATED, "websocket.opened.local", null)
                    .build());
            // The task starts with the config captured under the lock; READY follows only when a
            // SESSION_UPDATED event is parsed.
            if (!socket.send(protocol.startTask(startTaskId, config, options.getLanguage(), null))) {
                failConnection(generation, new IllegalStateException("Unable to start AIoT task"));
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            LogUtil.debug(TAG, text);
            handleTextMessage(generation, text);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            LogUtil.debug(TAG, "handleBinaryMessage");
            handleBinaryMessage(generation, bytes);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable error, Response response) {
            // All socket failures go through failConnection, which ignores them once the
            // generation has moved on.
            failConnection(generation, error);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close frame so the closing handshake completes and onClosed runs.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // A remote close leaves disposed false, so connect may be called again on this model.
            synchronized (lock) {
                if (!isCurrentLocked(generation)) return;
                webSocket = null;
                state = State.CLOSED;
                receivingAudio = false;
                resetTurnLocked();
            }
            silenceTimeout.stop();
            dispatchState(State.CLOSED);
        }
    }

    /**
     * Runs tasks one after another on the delegate; each task schedules the next in its finally
     * block, so at most one is with the delegate at a time.
     */
    private static final class SerialExecutor implements Executor {
        private final Executor delegate;
        private final Queue<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        SerialExecutor(Executor delegate) {
            this.delegate = delegate;
        }

        @Override
        public synchronized void execute(Runnable command) {
            tasks.offer(() -> {
                try {
                    command.run();
                } catch (RuntimeException ignored) {
                    // Listener exceptions must not stop the callback queue.
                } finally {
                    // Errors other than RuntimeException still propagate, but this finally block
                    // keeps the queue moving.
                    scheduleNext();
                }
            });
            if (active == null) scheduleNext();
        }

        private synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) delegate.execute(active);
        }
    }
}
