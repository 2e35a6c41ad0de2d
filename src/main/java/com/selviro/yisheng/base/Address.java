package com.selviro.yisheng.base;

import com.selviro.yisheng.bean.DeviceInfoBean;

/**
 * Process-wide session and device state. The session fields are filled by the login screens; the
 * device fields by the connect paths.
 */
public class Address {
    /**
     * Retrofit base URL (must end with "/"). The system property "yisheng.host" points it at another
     * server, e.g. the sign-in stand-in on this machine.
     */
    public static String HOST = System.getProperty("yisheng.host", "http://api.vendor.example/");
    /**
     * HMAC-SHA1 key for the request sign and the password hash; the server must use the same one.
     * The system property "yisheng.key" replaces this placeholder.
     */
    public static String KEY = System.getProperty("yisheng.key", "yisheng-sign-key");

    public static String TOKEN = "";
    public static String UID = "";
    public static String USER_NAME = "";

    public static int PID;
    public static DeviceInfoBean currentSelectDevice;
    public static boolean BLE_CONNECT = false;
    public static String CLASSICAL_MAC = "";
    public static String MAC = "";
    public static boolean IS_OTA = false;
    /**
     * GATT service that the BLE OTA link looks up on the device.
     */
    public static String OTA_SERVICE_UUID = "0000ae00-0000-1000-8000-00805f9b34fb";
}
