// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

/** EQ mode and its ten band gains. */
public class EqRequest extends Request {
    private final byte mode;
    private final byte[] gains;

    public EqRequest(byte mode, byte[] gains) {
        super((byte) 0x24);
        this.mode = mode;
        this.gains = gains;
    }

    public byte getMode() {
        return mode;
    }

    public byte[] getGains() {
        return gains;
    }

    @Override
    public byte[] getPayload() {
        byte[] p = new byte[gains.length + 1];
        p[0] = mode;
        System.arraycopy(gains, 0, p, 1, gains.length);
        return p;
    }
}
