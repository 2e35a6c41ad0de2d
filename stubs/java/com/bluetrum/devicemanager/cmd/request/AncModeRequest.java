// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class AncModeRequest extends Request {
    private final byte mode;

    public AncModeRequest(byte mode) {
        super((byte) 0x20);
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }
    @Override
    public byte[] getPayload() {
        return new byte[]{mode};
    }
}
