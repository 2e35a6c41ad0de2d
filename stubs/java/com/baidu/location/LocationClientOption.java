// Stand-in for the Baidu location SDK (not served): called members only.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy, Battery_Saving, Device_Sensors}

    boolean isNeedAddress;
    boolean needNewVersionRgc;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean needDeviceDirect;

    public void setIsNeedAddress(boolean v) { isNeedAddress = v; }
    public void setNeedNewVersionRgc(boolean v) { needNewVersionRgc = v; }
    public void setLocationMode(LocationMode v) { locationMode = v; }
    public void setOpenGps(boolean v) { openGps = v; }
    public void setCoorType(String v) { coorType = v; }
    /** Interval between fixes in ms; below 1000 means one fix only. */
    public void setScanSpan(int v) { scanSpan = v; }
    public void setNeedDeviceDirect(boolean v) { needDeviceDirect = v; }
}
