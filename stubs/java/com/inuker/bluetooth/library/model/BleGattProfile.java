// Stand-in for the inuker BluetoothKit library (not served): called members only.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;

/** The GATT services found on a connected device (their UUIDs). */
public class BleGattProfile {
    private final List<String> services = new ArrayList<>();

    public List<String> getServices() {
        return services;
    }
}
