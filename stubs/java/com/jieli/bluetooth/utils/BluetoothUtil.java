// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtil {
    /** Devices the system holds a link to: the bonded devices of the adapter (empty without adapter or permission). */
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList() {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return list;
        try {
            if (adapter.getBondedDevices() != null) list.addAll(adapter.getBondedDevices());
        } catch (SecurityException e) {
            // no BLUETOOTH_CONNECT permission: nothing is visible
        }
        return list;
    }

    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return null;
        return adapter.getRemoteDevice(mac);
    }
}
