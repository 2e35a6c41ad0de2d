/*
 * Carries a BluetoothDevice as device events report it; it holds nothing else.
 */
package com.selviro.yisheng.weight;

import android.bluetooth.BluetoothDevice;

/**
 * A device as BLEDeviceManager.IDeviceEventListener reports it.
 */
public class DeviceInfo {
    /**
     * Fixed at construction; this class never checks it for null.
     */
    private final BluetoothDevice device;

    public DeviceInfo(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
