package com.selviro.ai.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.util.LogUtil;

import java.util.Arrays;

/**
 * Records the voice of an AI call (16 kHz, 16-bit, mono PCM, voice-communication source so the
 * spoken replies are echo-cancelled) in the foreground. While muted it keeps the stream going with
 * silence, so the recogniser hears nothing but stays connected.
 */
public class AiCallRecordService extends Service {
    private static final String TAG = "AiCallRecordService";
    private static final String CHANNEL_ID = "AiCallRecordServiceChannel";
    private static final int NOTIFICATION_ID = 3;
    public static final int SAMPLE_RATE = 16000;
    /** 40 ms of 16 kHz 16-bit mono audio. */
    private static final int BUFFER_SIZE = 1280;

    private final IBinder binder = new LocalBinder();
    private volatile OnAudioServiceListener listener;
    private volatile boolean recording;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean muted;

    public class LocalBinder extends Binder {
        public AiCallRecordService getService() {
            return AiCallRecordService.this;
        }
    }

    public interface OnAudioServiceListener {
        void onAudioData(byte[] data, int validSize);

        void onServiceStateChanged(boolean isRecording, boolean isMuted);

        void onDecibelReport(double decibel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void setOnAudioServiceListener(OnAudioServiceListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isMuted() {
        return muted;
    }

    public void muteRecording() {
        muted = true;
        notifyState(recording);
    }

    public void unMuteRecording() {
        muted = false;
        notifyState(recording);
    }

    @SuppressLint("MissingPermission")
    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        if (!PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            LogUtil.error(TAG, "startRecording: no RECORD_AUDIO permission");
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE * 2));
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtil.error(TAG, "startRecording: AudioRecord not initialised");
            audioRecord.release();
            audioRecord = null;
            return;
        }
        startAsForeground();
        audioRecord.startRecording();
        recording = true;
        notifyState(true);
        final AudioRecord record = audioRecord;
        recordThread = new Thread(() -> readLoop(record), TAG);
        recordThread.start();
    }

    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        if (recordThread != null) {
            try {
                recordThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                LogUtil.error(TAG, "stop: " + e.getMessage());
            }
            audioRecord.release();
            audioRecord = null;
        }
        stopForeground(true);
        notifyState(false);
    }

    private void readLoop(AudioRecord record) {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (recording) {
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                continue;
            }
            if (muted) {
                Arrays.fill(buffer, 0, read, (byte) 0);
            }
            OnAudioServiceListener l = listener;
            if (l != null) {
                l.onAudioData(buffer, read);
                l.onDecibelReport(calculateDecibel(buffer, read));
            }
        }
    }

    /**
     * Level of a 16-bit little-endian PCM buffer: 20·log10 of its RMS, 0 for silence.
     */
    static double calculateDecibel(byte[] data, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            short s = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
            sum += (long) s * s;
        }
        if (samples == 0 || sum == 0) {
            return 0;
        }
        return 20 * Math.log10(Math.sqrt((double) sum / samples));
    }

    private void notifyState(boolean isRecording) {
        OnAudioServiceListener l = listener;
        if (l != null) {
            l.onServiceStateChanged(isRecording, muted);
        }
    }

    private void startAsForeground() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.ysai_ai_chat_call), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.ysai_ai_chat_call))
                .setContentText(getString(R.string.ysai_recording_recognition))
                .setSmallIcon(R.drawable.ai_ic_record2)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "startForeground exception: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        stopRecording();
        listener = null;
        super.onDestroy();
    }
}
