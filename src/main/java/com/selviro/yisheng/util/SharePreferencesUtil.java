/*
 * Wraps one private SharedPreferences file for typed key-value storage and also keeps two
 * Gson-encoded lists in it: custom EQ modes, and devices keyed by MAC. The list methods read the
 * whole JSON string, decode it, change it in memory and write the whole list back, so each write
 * replaces the stored list. String, int, long and clear write with apply, while float and boolean
 * use commit and return whether the write succeeded. The instance holds no fields, so any instance
 * behaves the same.
 */
package com.selviro.yisheng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selviro.yisheng.bean.CustomModeBean;
import com.selviro.yisheng.bean.DeviceInfoBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharePreferencesUtil {

    /**
     * All keys below share this single file, so clear() removes every one of them, including the
     * install and login flags.
     */
    private static final String PREFERENCE_NAME = "sp_name";

    public static final String SP_INSTALL = "install";//第一次安装
    public static final String SP_LOGIN_GUEST = "login_guest";//访客
    public static final String SP_USER_INFO = "user_info";//用戶信息
    public static final String SP_WECHAT_INFO = "wechat_info";//微信登錄信息
    public static final String SP_EQ_MODE = "eq_mode";//EQ模式
    public static final String SP_CUSTOM_EQ = "custom_eq"; //自定義EQ
    public static final String SP_DEVICE_LIST = "device_list"; //设备列表

    /**
     * Returns null, not an empty list, when nothing has been stored.
     */
    public List<CustomModeBean> getCustomEq(Context context) {
        List<CustomModeBean> customModeBeans = null;
        String customModeBeanStr = getSharedPreferences(context).getString(SP_CUSTOM_EQ, "");
        if (!TextUtils.isEmpty(customModeBeanStr)) {
            Type type = new TypeToken<List<CustomModeBean>>() {
            }.getType();
            customModeBeans = new Gson().fromJson(customModeBeanStr, type);
        }
        return customModeBeans;
    }

    /**
     * Replaces the previous value with the whole serialized list. Passing null stores the JSON
     * text null.
     */
    public void setCustomEq(Context context, List<CustomModeBean> customModeBeans) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SP_CUSTOM_EQ, new Gson().toJson(customModeBeans));
        editor.apply();
    }

    //获取某一个mac地址的设备信息
    public DeviceInfoBean getDevice(Context context, String mac) {
        // Scans the whole list and keeps the last entry whose MAC matches, so among duplicates the
        // later one wins. It returns null when the value is missing, empty or the literal "null".
        // equals is called on the stored MAC, so an entry with a null MAC throws.
        DeviceInfoBean mInfo = null;
        String deviceInfoListStr = getSharedPreferences(context).getString(SP_DEVICE_LIST, "");
        // The "null" check covers a list that was saved as JSON null.
        if (!TextUtils.isEmpty(deviceInfoListStr) && !"null".equals(deviceInfoListStr)) {
            Type type = new TypeToken<ArrayList<DeviceInfoBean>>() {
            }.getType();
            List<DeviceInfoBean> deviceInfoListInDb = new Gson().fromJson(deviceInfoListStr, type);
            for (int i = 0; i < deviceInfoListInDb.size(); i++) {
                if (deviceInfoListInDb.get(i).getMac().equals(mac)) {
                    mInfo = deviceInfoListInDb.get(i);
                }
            }
        }
        return mInfo;
    }

    //获取某一个mac地址的设备信息
    public DeviceInfoBean getDevice2(Context context, String mac) {
        // Same lookup as getDevice, but equals is called on the argument, so stored entries with a
        // null MAC are skipped, while a null argument throws.
        DeviceInfoBean mInfo = null;
        String deviceInfoListStr = getSharedPreferences(context).getString(SP_DEVICE_LIST, "");
        if (!TextUtils.isEmpty(deviceInfoListStr) && !"null".equals(deviceInfoListStr)) {
            Type type = new TypeToken<ArrayList<DeviceInfoBean>>() {
            }.getType();
            List<DeviceInfoBean> deviceInfoListInDb = new Gson().fromJson(deviceInfoListStr, type);
            for (int i = 0; i < deviceInfoListInDb.size(); i++) {
                if (mac.equals(deviceInfoListInDb.get(i).getMac())) {
                    mInfo = deviceInfoListInDb.get(i);
                }
            }
        }
        return mInfo;
    }

    public void addDevice(Context context, DeviceInfoBean deviceInfoBean) {
        // Upserts by MAC: every stored entry with the same MAC is replaced by the given bean,
        // otherwise the bean is appended. When nothing is stored yet, a new one-element list is
        // written.
        List<DeviceInfoBean> deviceInfoList = null;
        String deviceInfoListStr = getSharedPreferences(context).getString(SP_DEVICE_LIST, "");
        if (!TextUtils.isEmpty(deviceInfoListStr) && !"null".equals(deviceInfoListStr)) {
            Type type = new TypeToken<ArrayList<DeviceInfoBean>>() {
            }.getType();
            deviceInfoList = new Gson().fromJson(deviceInfoListStr, type);
            boolean isExisted = false;
            for (int i = 0; i < deviceInfoList.size(); i++) {
                DeviceInfoBean deviceInfo = deviceInfoList.get(i);
                if (deviceInfo.getMac().equals(deviceInfoBean.getMac())) {
                    deviceInfoList.set(i, deviceInfoBean);
                    isExisted = true;
                }
            }
            if (!isExisted) {
                deviceInfoList.add(deviceInfoBean);
            }
        }else{
            deviceInfoList = new ArrayList<>();
            deviceInfoList.add(deviceInfoBean);
        }
        // apply makes the change visible to in-process reads at once but writes it to disk in the
        // background.
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SP_DEVICE_LIST, new Gson().toJson(deviceInfoList));
        editor.apply();

    }

    public final SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public final SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public final void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.apply();
    }

    public final String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public final String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public final void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Getters without a default fall back to -1 for int, long and float, "" for strings and false
     * for booleans, so a stored -1 can't be told apart from a missing key.
     */
    public final int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public final int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public final void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    public final long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public final long getLong(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns the success flag, unlike the apply-based putters.
     */
    public final boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(key, value);
        return editor.commit();
    }

    public final float getFloat(Context context, String key) {
        return getFloat(context, key, -1);
    }

    public final float getFloat(Context context, String key, float defaultValue) {
        return getSharedPreferences(context).getFloat(key, defaultValue);
    }

    public final boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public final boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public final boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public final void clear(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        editor.apply();
    }
}
