// Stand-in for the JieLi OTA SDK (jl_bt_ota, not served): called members only. An upgrade reads the
// firmware file and sends it to the connected device in blocks, reporting progress on the main
// thread, and ends with onStopOTA; errors: no device, no or empty file.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BluetoothOTAManager {
    public static final int ERR_NO_DEVICE = 0x1001;
    public static final int ERR_FILE = 0x1002;
    private static final int BLOCK = 4096;
    private static final long BLOCK_MS = 20;

    protected final Context context;
    private final BluetoothOTAConfigure option = new BluetoothOTAConfigure();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IUpgradeCallback callback;
    private byte[] firmware;
    private int sent;
    private boolean ota;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    /** The device the firmware goes to, or null. */
    public abstract BluetoothDevice getConnectedDevice();

    /** Sends one block of firmware to the device; false if the link refused it. */
    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public BluetoothOTAConfigure getBluetoothOption() {
        return option;
    }

    public boolean isOTA() {
        return ota;
    }

    public void startOTA(IUpgradeCallback callback) {
        this.callback = callback;
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            callback.onError(new BaseError(ERR_NO_DEVICE, "device not connected"));
            return;
        }
        String path = option.getFirmwareFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            callback.onError(new BaseError(ERR_FILE, "firmware file missing: " + path));
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            firmware = new byte[(int) file.length()];
            int off = 0, n;
            while (off < firmware.length && (n = in.read(firmware, off, firmware.length - off)) > 0) off += n;
        } catch (IOException e) {
            callback.onError(new BaseError(ERR_FILE, e.getMessage()));
            return;
        }
        ota = true;
        sent = 0;
        callback.onStartOTA();
        callback.onProgress(0, 100f);
        handler.postDelayed(this::sendNext, BLOCK_MS);
    }

    private void sendNext() {
        if (!ota) return;
        BluetoothDevice device = getConnectedDevice();
        int len = Math.min(BLOCK, firmware.length - sent);
        byte[] block = new byte[len];
        System.arraycopy(firmware, sent, block, 0, len);
        if (device == null || !sendDataToDevice(device, block)) {
            ota = false;
            callback.onError(new BaseError(ERR_NO_DEVICE, "device lost during upgrade"));
            return;
        }
        sent += len;
        callback.onProgress(1, sent * 100f / firmware.length);
        if (sent >= firmware.length) {
            ota = false;
            callback.onStopOTA();
        } else {
            handler.postDelayed(this::sendNext, BLOCK_MS);
        }
    }

    public void cancelOTA() {
        if (!ota) return;
        ota = false;
        handler.removeCallbacksAndMessages(null);
        if (callback != null) callback.onCancelOTA();
    }

    public void release() {
        ota = false;
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
