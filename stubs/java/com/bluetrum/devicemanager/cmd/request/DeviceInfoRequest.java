// Stand-in for the Bluetrum device manager SDK (not served): called members only.
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Request;

import java.io.ByteArrayOutputStream;

/** Asks the headset for info items: power, work mode, EQ, keys, or one item by type (-1 is the MTU). */
public class DeviceInfoRequest extends Request {
    public static final byte INFO_POWER = 1;
    public static final byte INFO_WORK_MODE = 2;
    public static final byte INFO_EQ = 3;
    public static final byte INFO_KEYS = 4;
    public static final byte INFO_FIRMWARE_VERSION = 5;
    public static final byte INFO_MTU = -1;

    private final ByteArrayOutputStream types = new ByteArrayOutputStream();

    public DeviceInfoRequest(byte type) {
        super((byte) 0x27);
        types.write(type);
    }

    private DeviceInfoRequest() {
        super((byte) 0x27);
    }

    public static DeviceInfoRequest simpleInfoRequest() {
        return new DeviceInfoRequest();
    }

    public DeviceInfoRequest requireDevicePower() {
        types.write(INFO_POWER);
        return this;
    }

    public DeviceInfoRequest requireWorkMode() {
        types.write(INFO_WORK_MODE);
        return this;
    }

    public DeviceInfoRequest requireEqSettings() {
        types.write(INFO_EQ);
        return this;
    }

    public DeviceInfoRequest requireKeySettings() {
        types.write(INFO_KEYS);
        return this;
    }

    @Override
    public byte[] getPayload() {
        return types.toByteArray();
    }
}
