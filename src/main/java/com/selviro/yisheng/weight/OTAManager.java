/*
 * Runs the firmware upgrade through the RCSP controller singleton, reporting its current device
 * and passing each data packet to it.
 */
package com.selviro.yisheng.weight;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

/**
 * Firmware upgrade over the RCSP link of the connected headset.
 */
public class OTAManager extends BluetoothOTAManager {
    public OTAManager(Context context) {
        super(context);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // Whatever device the controller is using is the upgrade target.
        return RCSPController.getInstance().getUsingDevice();
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        // The controller's success flag is returned unchanged to the upgrade manager.
        return RCSPController.getInstance().sendDataToDevice(device, data);
    }
}
