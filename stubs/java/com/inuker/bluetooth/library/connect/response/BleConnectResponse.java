// Stand-in for the inuker BluetoothKit library (not served): called members only.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/** code 0 success, -1 failure. */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
