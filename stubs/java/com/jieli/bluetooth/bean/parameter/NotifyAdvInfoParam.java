// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean.parameter;

/** Battery report that the headset pushes (command 194). */
public class NotifyAdvInfoParam {
    private final int leftDeviceQuantity;
    private final int rightDeviceQuantity;
    private final int chargingBinQuantity;
    private final boolean leftCharging;
    private final boolean rightCharging;

    public NotifyAdvInfoParam(int left, int right, int bin, boolean leftCharging, boolean rightCharging) {
        this.leftDeviceQuantity = left;
        this.rightDeviceQuantity = right;
        this.chargingBinQuantity = bin;
        this.leftCharging = leftCharging;
        this.rightCharging = rightCharging;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }
}
