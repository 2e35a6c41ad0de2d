/*
 * Bound Android service that captures microphone audio through one PcmRecorder and passes each
 * chunk and its level to a single listener. Clients bind through LocalBinder, set the listener,
 * and then call startRecording. Muting only drops chunks inside the recorder callback. notifyState
 * reports the running flag together with the mute flag after start and mute changes, and after a
 * stop only if capture was running.
 */
package com.selviro.ai.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;

/**
 * Microphone capture for the AI voice call and the voice assistant (voice-communication source, so
 * the platform's echo cancelling applies). While muted, capture goes on but no audio is delivered.
 */
public class AiCallRecordService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private final PcmRecorder recorder = new PcmRecorder(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    /**
     * Volatile because the recorder callback reads it on its own thread; each reader copies it to
     * a local, so a concurrent clear cannot cause a null dereference.
     */
    private volatile OnAudioServiceListener listener;
    private volatile boolean muted;

    public class LocalBinder extends Binder {
        public AiCallRecordService getService() {
            return AiCallRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed; the service lives through binding.
        return START_NOT_STICKY;
    }

    public void setOnAudioServiceListener(OnAudioServiceListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        // Each start clears an earlier mute.
        muted = false;
        boolean started = recorder.start((data, length, db) -> {
            OnAudioServiceListener l = listener;
            // While muted, both the audio and the decibel report are dropped.
            if (l == null || muted) {
                return;
            }
            l.onAudioData(data, length);
            l.onDecibelReport(db);
        });
        notifyState(started);
    }

    public void stopRecording() {
        // Reported once: the listener's own stop on this report must not report again.
        boolean wasRecording = recorder.isRunning();
        recorder.stop();
        if (wasRecording) notifyState(false);
    }

    public void muteRecording() {
        muted = true;
        // Reports the unchanged running state with the new mute flag.
        notifyState(recorder.isRunning());
    }

    public void unMuteRecording() {
        muted = false;
        notifyState(recorder.isRunning());
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isRecording() {
        return recorder.isRunning();
    }

    private void notifyState(boolean recording) {
        OnAudioServiceListener l = listener;
        if (l != null) {
            l.onServiceStateChanged(recording, muted);
        }
    }

    @Override
    public void onDestroy() {
        // The recorder stops before the listener is cleared, so no further chunk reaches the old
        // listener.
        recorder.stop();
        listener = null;
        super.onDestroy();
    }

    public interface OnAudioServiceListener {
        void onAudioData(byte[] data, int length);

        default void onServiceStateChanged(boolean isRecording, boolean isMuted) {
        }

        default void onDecibelReport(double db) {
        }
    }
}
