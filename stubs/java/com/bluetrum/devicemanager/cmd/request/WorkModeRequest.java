// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

public class WorkModeRequest extends Request {
    private final Byte mode;

    public WorkModeRequest(Byte mode) {
        super((byte) 0x21);
        this.mode = mode;
    }

    public Byte getMode() {
        return mode;
    }
    @Override
    public byte[] getPayload() {
        return new byte[]{mode};
    }
}
