// Stand-in for the Bluetrum device manager SDK (not served): called members only. Keeps the info
// items the device reports in LiveData.
package com.bluetrum.devicemanager;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.devicemanager.models.RemoteEqSetting;

import java.util.HashMap;
import java.util.Map;

public class DefaultDeviceCommManager extends DeviceCommManager {
    private final MutableLiveData<DevicePower> devicePower = new MutableLiveData<>();
    private final MutableLiveData<Byte> deviceWorkMode = new MutableLiveData<>();
    private final MutableLiveData<RemoteEqSetting> deviceEqSetting = new MutableLiveData<>();
    private final MutableLiveData<Map<Integer, Integer>> deviceKeySettings = new MutableLiveData<>();
    private final MutableLiveData<Integer> deviceFirmwareVersion = new MutableLiveData<>();

    public LiveData<DevicePower> getDevicePower() {
        return devicePower;
    }

    public LiveData<Byte> getDeviceWorkMode() {
        return deviceWorkMode;
    }

    public LiveData<RemoteEqSetting> getDeviceEqSetting() {
        return deviceEqSetting;
    }

    public LiveData<Map<Integer, Integer>> getDeviceKeySettings() {
        return deviceKeySettings;
    }

    public LiveData<Integer> getDeviceFirmwareVersion() {
        return deviceFirmwareVersion;
    }

    private static <T> void set(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }

    @Override
    protected void onInfo(byte type, byte[] v) {
        switch (type) {
            case 1:
                if (v.length >= 4) {
                    set(devicePower, new DevicePower(new DevicePower.Power(v[0], v[1] != 0), new DevicePower.Power(v[2], v[3] != 0)));
                }
                break;
            case 2:
                if (v.length >= 1) set(deviceWorkMode, v[0]);
                break;
            case 3:
                if (v.length >= 11) {
                    byte[] gains = new byte[10];
                    System.arraycopy(v, 1, gains, 0, 10);
                    set(deviceEqSetting, new RemoteEqSetting(v[0], gains));
                }
                break;
            case 4:
                Map<Integer, Integer> keys = new HashMap<>();
                for (int i = 0; i < v.length; i++) keys.put(i + 1, v[i] & 0xFF);
                set(deviceKeySettings, keys);
                break;
            case 5:
                if (v.length >= 2) set(deviceFirmwareVersion, (v[0] & 0xFF) | ((v[1] & 0xFF) << 8));
                break;
        }
    }
}
