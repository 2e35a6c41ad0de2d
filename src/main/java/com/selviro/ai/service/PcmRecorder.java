/*
 * Captures PCM from a chosen audio source (MIC unless another is given) on a thread named
 * pcm-recorder. start() returns false when the AudioRecord cannot be initialised or started, and
 * true once the read loop is running or was already running. The loop copies each read into a new
 * array before handing it to the sink, so the sink may keep the data while the buffer is reused. A
 * negative read ends the loop on its own, and stop() waits up to 500 ms for the thread before
 * stopping and releasing the recorder.
 */
package com.selviro.ai.service;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.selviro.ai.util.LogUtil;

/**
 * Microphone capture shared by the recording services: 16 kHz/16-bit/mono PCM read on its own
 * thread in 40 ms buffers (1280 bytes), each handed to the sink with its level in dB.
 */
final class PcmRecorder {
    static final int SAMPLE_RATE = 16000;
    static final int BUFFER_BYTES = 1280;
    private static final String TAG = "PcmRecorder";

    interface Sink {
        void onPcm(byte[] data, int length, double db);
    }

    private final int audioSource;
    private volatile boolean running;
    private AudioRecord audioRecord;
    private Thread thread;

    PcmRecorder(int audioSource) {
        this.audioSource = audioSource;
    }

    PcmRecorder() {
        this(MediaRecorder.AudioSource.MIC);
    }

    boolean isRunning() {
        return running;
    }

    @SuppressLint("MissingPermission")
    synchronized boolean start(Sink sink) {
        if (running) {
            // Already running: no second thread is started, and the call still reports success.
            return true;
        }
        // Clears what a loop ended by a read error leaves behind: there running is false, but the
        // thread and recorder are still held.
        stop();
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BUFFER_BYTES * 4));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtil.error(TAG, "AudioRecord not initialized");
                audioRecord.release();
                audioRecord = null;
                return false;
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "start failed: " + e.getMessage());
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = null;
            return false;
        }
        running = true;
        // The thread keeps its own reference, so stop() nulling the field does not affect a read
        // in progress.
        final AudioRecord record = audioRecord;
        thread = new Thread(() -> {
            byte[] buffer = new byte[BUFFER_BYTES];
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    byte[] copy = new byte[read];
                    System.arraycopy(buffer, 0, copy, 0, read);
                    sink.onPcm(copy, read, levelDb(copy, read));
                } else if (read < 0) {
                    LogUtil.warn(TAG, "read error " + read);
                    running = false;
                    break;
                }
            }
        }, "pcm-recorder");
        thread.start();
        return true;
    }

    synchronized void stop() {
        running = false;
        if (thread != null) {
            try {
                // A read can block for about one buffer (40 ms), so 500 ms is normally enough for
                // the loop to see running == false.
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            try {
                // stop() throws IllegalStateException on a recorder that is not recording. It is
                // ignored, so release still runs.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** RMS level of 16-bit little-endian PCM in dB (0 for silence, about 90 at full scale). */
    static double levelDb(byte[] data, int length) {
        // An odd trailing byte is left out, e.g. length 5 gives 2 samples, and length 1 gives 0
        // samples and the result 0.
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // Low byte masked to unsigned, high byte shifted into place, and the cast to short
            // restores the sign: bytes 0x00,0x80 give -32768.
            int s = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        // An RMS below 1 returns 0 instead of log10 of a value near 0; full scale, RMS 32767,
        // gives 20·log10(32767) ≈ 90.3.
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }
}
