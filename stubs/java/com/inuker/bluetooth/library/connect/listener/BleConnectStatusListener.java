// Stand-in for the inuker BluetoothKit library (not served): called members only.
package com.inuker.bluetooth.library.connect.listener;

/** status 16 connected, 32 disconnected. */
public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
