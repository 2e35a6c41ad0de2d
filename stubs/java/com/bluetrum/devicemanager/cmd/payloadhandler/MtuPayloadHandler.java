// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.payloadhandler;

/** MTU info item: two bytes, little endian. */
public class MtuPayloadHandler extends PayloadHandler<Integer> {
    @Override
    public Integer handle(byte[] payload) {
        if (payload == null || payload.length < 2) return null;
        return (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8);
    }
}
