/*
 * Checks whether a string is a Bluetooth address and looks up the name the system has stored for a
 * remote device. Each failure along the way gives "".
 */
package com.selviro.ai.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtil {

    public static boolean isBluetoothAddress(String address) {
        // The address is upper-cased first because checkBluetoothAddress accepts only upper-case
        // hex letters, so "aa:bb:…" would otherwise be rejected.
        return address != null && BluetoothAdapter.checkBluetoothAddress(address.toUpperCase());
    }

    /** The name the system knows for that address, "" when unknown or not allowed. */
    @SuppressLint("MissingPermission")
    public static String getBluetoothDeviceName(String mac) {
        if (!isBluetoothAddress(mac)) {
            return "";
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return "";
        }
        try {
            // The address is upper-cased again because getRemoteDevice applies the same upper-case
            // check.
            BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
            String name = device.getName();
            return name == null ? "" : name;
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.warn("BluetoothUtil", "getBluetoothDeviceName: " + e.getMessage());
            return "";
        }
    }
}
