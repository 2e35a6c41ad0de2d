package com.selviro.ai.webrtc;

/**
 * Voice activity detection on 16-bit PCM frames, from each frame's energy: a frame whose RMS level
 * is above an adaptive noise floor (by a margin) counts as speech. Speech starts after a few speech
 * frames in a row and ends after a stretch of non-speech frames (hangover).
 */
public class VadManager {
    private static final double MIN_SPEECH_DB = 30.0;
    private static final double MARGIN_DB = 9.0;
    private static final int START_FRAMES = 3;
    private static final int HANGOVER_MS = 400;

    private final int frameSamples;
    private final int hangoverFrames;
    private final Callback callback;
    private double noiseFloorDb = MIN_SPEECH_DB;
    private int speechRun;
    private int silenceRun;
    private boolean inSpeech;
    private boolean released;

    public VadManager(int sampleRate, int frameMs, Callback callback) {
        this.frameSamples = Math.max(1, sampleRate * frameMs / 1000);
        this.hangoverFrames = Math.max(1, HANGOVER_MS / Math.max(1, frameMs));
        this.callback = callback;
    }

    /**
     * Feeds one block of PCM (split into frames of frameMs) and returns whether speech is going on
     * after it.
     */
    public synchronized boolean isSpeech(short[] pcm) {
        if (released || pcm == null) {
            return false;
        }
        for (int start = 0; start < pcm.length; start += frameSamples) {
            int end = Math.min(pcm.length, start + frameSamples);
            processFrame(pcm, start, end);
        }
        return inSpeech;
    }

    private void processFrame(short[] pcm, int start, int end) {
        double db = levelDb(pcm, start, end);
        boolean speechFrame = db >= Math.max(MIN_SPEECH_DB, noiseFloorDb + MARGIN_DB);
        if (!speechFrame) {
            // Follows the noise floor slowly up and quickly down.
            noiseFloorDb += (db - noiseFloorDb) * (db < noiseFloorDb ? 0.5 : 0.05);
        }
        if (speechFrame) {
            speechRun++;
            silenceRun = 0;
            if (!inSpeech && speechRun >= START_FRAMES) {
                inSpeech = true;
                if (callback != null) callback.onSpeechStart();
            }
        } else {
            speechRun = 0;
            if (inSpeech && ++silenceRun >= hangoverFrames) {
                inSpeech = false;
                if (callback != null) callback.onSpeechEnd();
            }
        }
        if (inSpeech && callback != null) {
            short[] frame = new short[end - start];
            System.arraycopy(pcm, start, frame, 0, frame.length);
            callback.onSpeechFrame(frame);
        }
    }

    /** RMS level in dB relative to one 16-bit step. */
    static double levelDb(short[] pcm, int start, int end) {
        if (end <= start) {
            return 0;
        }
        double sum = 0;
        for (int i = start; i < end; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        double rms = Math.sqrt(sum / (end - start));
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }

    public synchronized void release() {
        released = true;
        inSpeech = false;
    }

    public interface Callback {
        void onSpeechStart();

        void onSpeechEnd();

        void onSpeechFrame(short[] pcmFrame);
    }
}
