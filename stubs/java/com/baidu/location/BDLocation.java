// Stand-in for the Baidu location SDK (not served): called members only.
package com.baidu.location;

/** A fix: locType 61 GPS, 161 network, 66 offline; 62 no usable fix; 167 no permission. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;
    private String addrStr;

    public int getLocType() { return locType; }
    public void setLocType(int v) { locType = v; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String v) { addrStr = v; }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude + ", addr=" + addrStr + "}";
    }
}
