/*
 * Keeps at most one AudioTrack, created on demand by startPlayer or play and released by
 * stopPlayer. The routing and session setters stop the current track when their value changes, so
 * the next start builds one with the new settings. Track creation and release are synchronized on
 * the instance. The write in play runs outside that lock.
 */
package com.selviro.ai.util;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams 16 kHz/16-bit/mono PCM to an AudioTrack. Voice-communication routing (for Bluetooth SCO)
 * and a shared audio session take effect at the next start.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int SAMPLE_RATE = 16000;

    /**
     * Queried once at construction. A non-positive result is replaced with 2048 in
     * getMinBufferSize and capped from below in the track's buffer size.
     */
    private final int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private AudioTrack audioTrack;
    private boolean voiceCommunication;
    private int sessionId = AudioManager.AUDIO_SESSION_ID_GENERATE;

    public synchronized boolean startPlayer() {
        // An initialized track is reused and only resumed when it is not already playing.
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
            return true;
        }
        try {
            // The buffer is twice the larger of the system minimum and 2048 bytes. A minimum of
            // 1280 gives 4096 bytes, while 3200 gives 6400.
            audioTrack = new AudioTrack(new AudioAttributes.Builder()
                    .setUsage(voiceCommunication ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
                    new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build(),
                    Math.max(minBufferSize, 2048) * 2, AudioTrack.MODE_STREAM, sessionId);
            // A track that failed to initialize is released and dropped, so the next call tries
            // again from scratch.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                LogUtil.error(TAG, "AudioTrack not initialized");
                audioTrack.release();
                audioTrack = null;
                return false;
            }
            audioTrack.play();
            return true;
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "startPlayer: " + e.getMessage());
            if (audioTrack != null) {
                audioTrack.release();
            }
            audioTrack = null;
            return false;
        }
    }

    public int getMinBufferSize() {
        return minBufferSize > 0 ? minBufferSize : 2048;
    }

    /** Writes length bytes from offset; starts the player if needed. */
    public void play(byte[] data, int offset, int length) {
        AudioTrack track;
        synchronized (this) {
            // A missing track triggers a start. If the start fails, the data is dropped without an
            // error.
            if (audioTrack == null && !startPlayer()) {
                return;
            }
            // The reference is taken under the lock so the write uses one track while the lock
            // stays free for other calls.
            track = audioTrack;
        }
        track.write(data, offset, length);
    }

    public synchronized void stopPlayer() {
        if (audioTrack == null) {
            return;
        }
        try {
            // stop throws IllegalStateException on a track that is not initialized. The exception
            // is ignored so release still runs.
            audioTrack.stop();
        } catch (IllegalStateException ignored) {
        }
        audioTrack.release();
        audioTrack = null;
    }

    public synchronized void setVoiceCommunication(boolean voiceCommunication) {
        if (this.voiceCommunication != voiceCommunication) {
            this.voiceCommunication = voiceCommunication;
            // Dropping the track makes the next start use the new usage attribute.
            stopPlayer();
        }
    }

    public synchronized void setSessionId(int sessionId) {
        if (this.sessionId != sessionId) {
            this.sessionId = sessionId;
            // Dropping the track makes the next start attach to the new session id.
            stopPlayer();
        }
    }
}
