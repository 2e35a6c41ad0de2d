// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.models;

public class RemoteEqSetting {
    private final int mode;
    private final byte[] gains;

    public RemoteEqSetting(int mode, byte[] gains) {
        this.mode = mode;
        this.gains = gains;
    }

    public int getMode() {
        return mode;
    }

    public byte[] getGains() {
        return gains;
    }
}
