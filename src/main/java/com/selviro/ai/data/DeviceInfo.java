package com.selviro.ai.data;

/**
 * The connected headset: its classic Bluetooth MAC and its name.
 */
public class DeviceInfo {
    private final String mac;
    private final String deviceName;

    public DeviceInfo(String mac, String deviceName) {
        this.mac = mac;
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
