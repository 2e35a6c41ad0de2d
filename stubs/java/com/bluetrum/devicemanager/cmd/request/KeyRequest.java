// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

/**
 * Command 0x22 request; payload is keyIndex then function.
 */
public class KeyRequest extends Request {
    private final byte keyIndex;
    private final byte function;

    public KeyRequest(byte keyIndex, byte function) {
        super((byte) 0x22);
        this.keyIndex = keyIndex;
        this.function = function;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getFunction() {
        return function;
    }
    @Override
    public byte[] getPayload() {
        return new byte[]{keyIndex, function};
    }
}
