// Stand-in for the JieLi RCSP SDK (not served): called members only. One headset (RcspHeadset)
// answers over the link: it connects to whichever device the app asks for, keeps the state the app
// sets, and reports events to the registered callbacks on the main thread, as the SDK does.
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.DeviceInfo;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class RCSPController {
    public static final int SETTINGS_NAME = 1;
    public static final int SETTINGS_WORK_MODE = 5;

    private static RCSPController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BTRcspEventCallback> callbacks = new CopyOnWriteArrayList<>();
    private RcspHeadset headset = new RcspHeadset();
    private BluetoothDevice usingDevice;

    private RCSPController() {
    }

    /** Must run once (Application.onCreate) before getInstance. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RCSPController();
        }
    }

    public static RCSPController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RCSPController.init(context) was not called");
        }
        return instance;
    }

    /** The headset at the other end of the link (for tests and runs). */
    public RcspHeadset getHeadset() {
        return headset;
    }

    public void setHeadset(RcspHeadset headset) {
        this.headset = headset;
    }

    public void addBTRcspEventCallback(BTRcspEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeBTRcspEventCallback(BTRcspEventCallback callback) {
        callbacks.remove(callback);
    }

    private void emit(Consumer<BTRcspEventCallback> event) {
        handler.post(() -> {
            for (BTRcspEventCallback c : callbacks) {
                event.accept(c);
            }
        });
    }

    public BluetoothDevice getUsingDevice() {
        return usingDevice;
    }

    public boolean isUsingDevice(BluetoothDevice device) {
        return device != null && usingDevice != null && usingDevice.getAddress().equals(device.getAddress());
    }

    public boolean isDeviceConnected() {
        return usingDevice != null;
    }

    /**
     * This stub reports the connection on the next main-thread turn without opening any Bluetooth
     * link, and it always succeeds. The SDK's connectDevice opens a real link to the device and
     * reports the connection only once that link is up.
     */
    public void connectDevice(BluetoothDevice device) {
        if (device == null) return;
        handler.post(() -> {
            if (isUsingDevice(device)) return;
            if (usingDevice != null) {
                BluetoothDevice old = usingDevice;
                usingDevice = null;
                emit(c -> c.onConnection(old, 0));
            }
            usingDevice = device;
            emit(c -> c.onConnection(device, 1));
            notifyBattery();
            ADVInfoResponse adv = headset.toAdvInfo();
            emit(c -> c.onDeviceSettingsInfo(device, 0, adv));
        });
    }

    public void disconnectDevice(BluetoothDevice device) {
        if (device == null || !isUsingDevice(device)) return;
        usingDevice = null;
        emit(c -> c.onConnection(device, 0));
    }

    /** The headset pushes its batteries (command 194), as it does on connect and on change. */
    public void notifyBattery() {
        BluetoothDevice device = usingDevice;
        if (device == null) return;
        NotifyAdvInfoCmd cmd = new NotifyAdvInfoCmd(new NotifyAdvInfoParam(headset.leftBattery, headset.rightBattery,
                headset.binBattery, headset.leftCharging, headset.rightCharging));
        emit(c -> c.onDeviceCommand(device, cmd));
    }

    /** The settings report of the connected headset, or null. */
    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        return isUsingDevice(device) ? headset.toAdvInfo() : null;
    }

    private <T> boolean check(BluetoothDevice device, OnRcspActionCallback<T> callback) {
        if (isUsingDevice(device)) return true;
        if (callback != null) {
            handler.post(() -> callback.onError(device, new BaseError(4114, "device not connected")));
        }
        return false;
    }

    private <T> void success(BluetoothDevice device, OnRcspActionCallback<T> callback, T value) {
        if (callback != null) handler.post(() -> callback.onSuccess(device, value));
    }

    public void getDeviceSettingsInfo(BluetoothDevice device, int mask, OnRcspActionCallback<ADVInfoResponse> callback) {
        if (!check(device, callback)) return;
        ADVInfoResponse adv = headset.toAdvInfo();
        emit(c -> c.onDeviceSettingsInfo(device, mask, adv));
        success(device, callback, adv);
    }

    public void modifyDeviceSettingsInfo(BluetoothDevice device, int type, byte[] data, OnRcspActionCallback<Integer> callback) {
        if (!check(device, callback)) return;
        if (data == null || data.length == 0) {
            if (callback != null) handler.post(() -> callback.onError(device, new BaseError(4097, "empty data")));
            return;
        }
        if (type == SETTINGS_NAME) {
            headset.name = new String(data, StandardCharsets.UTF_8);
        } else if (type == SETTINGS_WORK_MODE) {
            headset.workMode = data[0];
        }
        ADVInfoResponse adv = headset.toAdvInfo();
        emit(c -> c.onDeviceSettingsInfo(device, 1 << type, adv));
        success(device, callback, 0);
    }

    public void configKeySettings(BluetoothDevice device, List<ADVInfoResponse.KeySettings> list, OnRcspActionCallback<Integer> callback) {
        if (!check(device, callback)) return;
        headset.keySettings.clear();
        for (ADVInfoResponse.KeySettings k : list) {
            ADVInfoResponse.KeySettings c = new ADVInfoResponse.KeySettings();
            c.setAction(k.getAction());
            c.setKeyNum(k.getKeyNum());
            c.setFunction(k.getFunction());
            headset.keySettings.add(c);
        }
        success(device, callback, 0);
    }

    public void getAllVoiceModes(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        List<com.jieli.bluetooth.bean.base.VoiceMode> modes = new ArrayList<>(headset.voiceModes);
        emit(c -> c.onVoiceModeList(device, modes));
        success(device, callback, true);
    }

    public void getCurrentVoiceMode(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        com.jieli.bluetooth.bean.base.VoiceMode mode = headset.currentVoiceMode();
        emit(c -> c.onCurrentVoiceMode(device, mode));
        success(device, callback, true);
    }

    public void setCurrentVoiceMode(BluetoothDevice device, com.jieli.bluetooth.bean.base.VoiceMode voiceMode, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        headset.voiceMode = voiceMode.getMode();
        com.jieli.bluetooth.bean.base.VoiceMode mode = headset.currentVoiceMode();
        emit(c -> c.onCurrentVoiceMode(device, mode));
        success(device, callback, true);
    }

    public void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        EqPresetInfo presets = new EqPresetInfo(new ArrayList<>(headset.eqPresets));
        EqInfo eq = headset.eq;
        emit(c -> c.onEqPresetChange(device, presets));
        emit(c -> c.onEqChange(device, eq));
        success(device, callback, true);
    }

    public void configEqInfo(BluetoothDevice device, EqInfo eqInfo, OnRcspActionCallback<Boolean> callback) {
        if (!check(device, callback)) return;
        if (eqInfo.getValue() == null || eqInfo.getMode() < 0 || eqInfo.getMode() >= headset.eqPresets.size()) {
            if (callback != null) handler.post(() -> callback.onError(device, new BaseError(4097, "bad eq")));
            return;
        }
        headset.eq = new EqInfo(eqInfo.getMode(), eqInfo.getValue().clone());
        EqInfo eq = headset.eq;
        emit(c -> c.onEqChange(device, eq));
        success(device, callback, true);
    }

    /** Raw data to the connected headset (firmware blocks during an upgrade); false if not connected. */
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        // This stub only adds the data's length to the headset's byte count and sends nothing over
        // Bluetooth. The SDK writes the data to the device over the open link.
        if (!isUsingDevice(device) || data == null) return false;
        headset.receivedBytes += data.length;
        return true;
    }

    /** Null while no headset is connected. */
    public DeviceInfo getDeviceInfo() {
        if (usingDevice == null) return null;
        return new DeviceInfo(headset.versionName, new ArrayList<>(headset.voiceModes));
    }
}
