// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean.response;

import java.util.List;

/** The headset's settings report: batteries, name, work mode and key settings. */
public class ADVInfoResponse {
    private int leftDeviceQuantity;
    private int rightDeviceQuantity;
    private int chargingBinQuantity;
    private boolean leftCharging;
    private boolean rightCharging;
    private String deviceName;
    private int workModel;
    private List<KeySettings> keySettingsList;

    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public void setLeftDeviceQuantity(int v) { leftDeviceQuantity = v; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public void setRightDeviceQuantity(int v) { rightDeviceQuantity = v; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
    public void setChargingBinQuantity(int v) { chargingBinQuantity = v; }
    public boolean isLeftCharging() { return leftCharging; }
    public void setLeftCharging(boolean v) { leftCharging = v; }
    public boolean isRightCharging() { return rightCharging; }
    public void setRightCharging(boolean v) { rightCharging = v; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String v) { deviceName = v; }
    public int getWorkModel() { return workModel; }
    public void setWorkModel(int v) { workModel = v; }
    public List<KeySettings> getKeySettingsList() { return keySettingsList; }
    public void setKeySettingsList(List<KeySettings> v) { keySettingsList = v; }

    @Override
    public String toString() {
        return "ADVInfoResponse{left=" + leftDeviceQuantity + ", right=" + rightDeviceQuantity + ", bin=" + chargingBinQuantity
                + ", name=" + deviceName + ", workModel=" + workModel + ", keys=" + keySettingsList + "}";
    }

    /** One gesture: keyNum 1 left / 2 right, action 1 single, 2 double, 3 long, 4 triple, and its function. */
    public static class KeySettings {
        private int action;
        private int keyNum;
        private int function;

        public int getAction() { return action; }
        public void setAction(int v) { action = v; }
        public int getKeyNum() { return keyNum; }
        public void setKeyNum(int v) { keyNum = v; }
        public int getFunction() { return function; }
        public void setFunction(int v) { function = v; }

        @Override
        public String toString() {
            return "KeySettings{action=" + action + ", keyNum=" + keyNum + ", function=" + function + "}";
        }
    }
}
