/*
 * Describes one saved headset. The constructor fixes its MAC and product id, and the setters
 * update its name, batteries, place and last connection time as new readings come in.
 */
package com.selviro.yisheng.bean;

/**
 * One of the user's headsets, kept as JSON in the pref "device_list": its classic MAC, name,
 * product id, last batteries and the place and time it was last seen.
 */
public class DeviceInfoBean {
    /**
     * Identifies the headset and has no setter; DeviceListAdapter compares it with
     * Address.currentSelectDevice to mark the connected row.
     */
    private String mac;
    private String name;
    /**
     * DeviceListAdapter.imageOf turns this id into the row picture.
     */
    private int pid;
    private int leftBattery;
    private int rightBattery;
    private String location;
    /**
     * Longitude and latitude are kept as strings, not numbers.
     */
    private String longitude;
    private String latitude;
    private long lastConnectTime;

    /**
     * Batteries start at 0, the place fields at null and lastConnectTime at 0 until their setters
     * run.
     */
    public DeviceInfoBean(String mac, String name, int pid) {
        this.mac = mac;
        this.name = name;
        this.pid = pid;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }
}
