package com.selviro.ai.model.multimodalai;

import java.util.List;

/**
 * A realtime multimodal conversation with a model over one connection: audio and images go up;
 * transcripts, reply text, reply audio and tool calls come back as {@link MultimodalEvent}s.
 * The boolean calls return false when the model is not in a state to send.
 */
public interface MultimodalConversationModel {

    enum State {
        IDLE, CONNECTING, CONFIGURING, READY, CLOSING, CLOSED, FAILED
    }

    interface Listener {
        void onStateChanged(State state);

        void onEvent(MultimodalEvent event);

        void onFailure(Throwable throwable);
    }

    void connect(MultimodalSessionConfig sessionConfig);

    boolean updateSession(MultimodalSessionConfig sessionConfig);

    /** Appends 16 kHz/16-bit/mono PCM. */
    boolean appendAudio(byte[] data, int offset, int length);

    boolean appendJpegImage(byte[] jpeg);

    boolean commitInput();

    boolean requestResponse();

    boolean cancelResponse();

    boolean clearInput();

    boolean submitToolResults(List<MultimodalToolResult> results);

    State getState();

    void close();
}
