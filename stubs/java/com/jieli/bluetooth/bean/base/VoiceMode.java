// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean.base;

/** A noise mode the headset offers: 0 off, 1 noise cancelling, 2 transparent; with its current depth. */
public class VoiceMode {
    private final int mode;
    private final int leftCurVal;

    public VoiceMode(int mode, int leftCurVal) {
        this.mode = mode;
        this.leftCurVal = leftCurVal;
    }

    public int getMode() {
        return mode;
    }

    public int getLeftCurVal() {
        return leftCurVal;
    }

    @Override
    public String toString() {
        return "VoiceMode{mode=" + mode + ", leftCurVal=" + leftCurVal + "}";
    }
}
