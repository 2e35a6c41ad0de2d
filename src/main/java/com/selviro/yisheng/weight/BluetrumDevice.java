package com.selviro.yisheng.weight;

import android.bluetooth.BluetoothDevice;

import com.bluetrum.devicemanager.DeviceCommDelegate;
import com.bluetrum.devicemanager.models.ABDevice;

/**
 * A Bluetrum headset over SPP; its comm manager writes request frames through it.
 */
public class BluetrumDevice extends ABDevice implements DeviceCommDelegate {
    public BluetrumDevice(BluetoothDevice device) {
        super(device);
    }

    @Override
    public void sendRequestData(byte[] data) {
        write(data);
    }
}
