// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;

public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    /** The last settings report of a connected device, or null. */
    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        return RCSPController.getInstance().getAdvInfo(device);
    }
}
