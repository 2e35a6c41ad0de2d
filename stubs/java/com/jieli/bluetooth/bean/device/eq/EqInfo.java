// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean.device.eq;

import java.util.Arrays;

/** An EQ mode with its ten band gains. */
public class EqInfo {
    private int mode;
    private byte[] value;

    public EqInfo(int mode, byte[] value) {
        this.mode = mode;
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "EqInfo{mode=" + mode + ", value=" + Arrays.toString(value) + "}";
    }
}
