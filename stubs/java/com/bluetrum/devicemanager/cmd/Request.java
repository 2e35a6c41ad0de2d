// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd;

/** A command to the headset: a command byte and its payload. */
public abstract class Request {
    private final byte command;

    protected Request(byte command) {
        this.command = command;
    }

    public byte getCommand() {
        return command;
    }

    public abstract byte[] getPayload();
}
