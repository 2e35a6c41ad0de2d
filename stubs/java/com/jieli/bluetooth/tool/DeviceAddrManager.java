// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.tool;

import java.util.HashMap;
import java.util.Map;

/** Remembers how each device was connected (0 BLE, 1 SPP). */
public class DeviceAddrManager {
    private static final DeviceAddrManager INSTANCE = new DeviceAddrManager();
    private final Map<String, Integer> connectWays = new HashMap<>();

    public static DeviceAddrManager getInstance() {
        return INSTANCE;
    }

    public void saveDeviceConnectWay(String mac, int way) {
        connectWays.put(mac, way);
    }

    public int getDeviceConnectWay(String mac) {
        Integer way = connectWays.get(mac);
        return way == null ? 0 : way;
    }
}
