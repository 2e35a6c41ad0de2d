// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.payloadhandler;

/** Turns the payload of one info item into its value. */
public abstract class PayloadHandler<T> {
    public abstract T handle(byte[] payload);
}
