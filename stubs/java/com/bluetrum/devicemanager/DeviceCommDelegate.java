// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager;

/** The link a comm manager writes its request frames to. */
public interface DeviceCommDelegate {
    void sendRequestData(byte[] data);
}
