/*
 * Bound Android service that records through one PcmRecorder and pushes each chunk and its level
 * to a single listener. startRecording first tries to enter the foreground with a notification
 * built from the title, text and icon given to setNotificationConfig, then starts capture. It
 * leaves the foreground again if capture fails. stopRecording always leaves the foreground and
 * reports a stopped state, even when nothing was recording.
 */
package com.selviro.ai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selviro.ai.util.LogUtil;

/**
 * Microphone capture for transcription, translation and free talk. While recording it runs in the
 * foreground with the notification set by setNotificationConfig.
 */
public class AudioRecordService extends Service {
    private static final String TAG = "AudioRecordService";
    /**
     * Package-visible so that other code in the package can post in the same channel.
     */
    static final String CHANNEL_ID = "ai_recording";
    private static final int NOTIFICATION_ID = 0x5A1;

    private final LocalBinder binder = new LocalBinder();
    private final PcmRecorder recorder = new PcmRecorder();
    private volatile OnAudioServiceListener listener;
    /**
     * Empty until setNotificationConfig is called; set them before startRecording, because the
     * notification is built there.
     */
    private String title = "";
    private String text = "";
    private Integer iconResId;

    public class LocalBinder extends Binder {
        public AudioRecordService getService() {
            return AudioRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /** The foreground notification's title, text and small icon (null: a default icon). */
    public void setNotificationConfig(String title, String text, Integer iconResId) {
        this.title = title == null ? "" : title;
        this.text = text == null ? "" : text;
        this.iconResId = iconResId;
    }

    public void setOnAudioServiceListener(OnAudioServiceListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        // A second start while running does nothing, and the listener gets no state report.
        if (recorder.isRunning()) {
            return;
        }
        // Foreground is requested before capture begins, so the notification is up while
        // recording.
        goForeground();
        boolean started = recorder.start((data, length, db) -> {
            OnAudioServiceListener l = listener;
            if (l != null) {
                l.onAudioData(data, length);
                l.onDecibelReport(db);
            }
        });
        // A failed start removes the notification, and the listener is then told false.
        if (!started) {
            stopForeground(true);
        }
        OnAudioServiceListener l = listener;
        if (l != null) {
            l.onServiceStateChanged(started);
        }
    }

    public void stopRecording() {
        recorder.stop();
        // Runs even if the recorder was not running, so the listener always receives false.
        stopForeground(true);
        OnAudioServiceListener l = listener;
        if (l != null) {
            l.onServiceStateChanged(false);
        }
    }

    public boolean isRecording() {
        return recorder.isRunning();
    }

    private void goForeground() {
        try {
            Notification notification = buildNotification(this, title, text,
                    iconResId != null ? iconResId : android.R.drawable.ic_btn_speak_now);
                startForeground(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            // Not allowed in the background (Android 12+): recording goes on without the notification.
            LogUtil.warn(TAG, "startForeground failed: " + e.getMessage());
        }
    }

    static Notification buildNotification(Context context, String title, String text, int icon) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only the first time and at low importance. The
        // NotificationChannel API needs Android 8.0 or later.
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "AI recording", NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing, so the user cannot swipe it away while recording runs.
        return new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Stops capture before dropping the listener; the foreground state is not touched here.
        recorder.stop();
        listener = null;
        super.onDestroy();
    }

    public interface OnAudioServiceListener {
        void onAudioData(byte[] data, int length);

        default void onServiceStateChanged(boolean isRecording) {
        }

        default void onDecibelReport(double db) {
        }
    }
}
