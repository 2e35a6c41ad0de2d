// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class BluetoothNameRequest extends Request {
    private final String name;

    public BluetoothNameRequest(String name) {
        super((byte) 0x23);
        this.name = name;
    }

    public String getName() {
        return name;
    }
    @Override
    public byte[] getPayload() {
        return name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
