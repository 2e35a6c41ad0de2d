package com.selviro.ai.manager;

import com.selviro.ai.data.DeviceInfo;

/**
 * The headset the host has connected, when the host tells it; null otherwise (the licence screens
 * then fall back to AuthHub's device id).
 */
public class DeviceManager {

    private static final class Holder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return Holder.INSTANCE;
    }

    private volatile DeviceInfo currentDeviceInfo;

    public DeviceInfo getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }

    public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        this.currentDeviceInfo = deviceInfo;
    }
}
