package com.selviro.ai.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selviro.ai.util.LogUtil;

/**
 * Keeps the app alive in the foreground while audio comes from an external device (the headset)
 * instead of the microphone; started and stopped around such a session.
 */
public class DeviceRecordLiveService extends Service {
    private static final String TAG = "DeviceRecordLiveService";
    private static final int NOTIFICATION_ID = 0x5A2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            android.app.Notification n = AudioRecordService.buildNotification(this,
                    getApplicationInfo().loadLabel(getPackageManager()).toString(), "",
                    android.R.drawable.ic_btn_speak_now);
                startForeground(NOTIFICATION_ID, n);
        } catch (RuntimeException e) {
            LogUtil.warn(TAG, "startForeground failed: " + e.getMessage());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
