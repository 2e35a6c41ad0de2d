package com.selviro.ai.model;

import com.selviro.ai.data.TTSRequest;

/**
 * Text to speech into raw 16 kHz/16-bit/mono PCM; the caller plays the audio it is given.
 */
public interface TTSModel extends IBaseModel {

    /** Releases the synthesizer and its thread. */
    void onClean();

    /** Queues the request; requests are spoken one after another. */
    void startTTS(TTSRequest ttsRequest);

    /** Speaks the request now, skipping the queue. */
    void startTTSNoQueue(TTSRequest ttsRequest);

    boolean isTTSing();

    /** Stops the current utterance and drops the queue. */
    void stopTTS();

    void addListener(TTSCallbackListener listener);

    void removeListener(TTSCallbackListener listener);

    interface TTSCallbackListener {
        void onPlayStart(String tag);

        void onPlay(String tag, byte[] pcm);

        void onPlayEnd(String tag);
    }
}
