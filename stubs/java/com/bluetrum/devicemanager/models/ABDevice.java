// Stand-in for the Bluetrum device manager SDK (not served): called members only. The SPP link to
// a BluetrumHeadset: connect/release report through ConnectionStateCallback on the main thread,
// written frames go to the headset, its answers and notifications come back through
// DataDelegate.onReceiveData.
package com.bluetrum.devicemanager.models;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

public abstract class ABDevice {
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionStateCallback connectionStateCallback;
    private DataDelegate dataDelegate;
    private boolean connected;

    protected ABDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setConnectionStateCallback(ConnectionStateCallback callback) {
        this.connectionStateCallback = callback;
    }

    public void setDataDelegate(DataDelegate dataDelegate) {
        this.dataDelegate = dataDelegate;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        handler.post(() -> {
            if (connected || !BluetrumHeadset.get(device.getAddress()).inRange) return;
            connected = true;
            if (connectionStateCallback != null) connectionStateCallback.onConnected(device);
        });
    }

    public void release() {
        if (!connected) return;
        connected = false;
        if (connectionStateCallback != null) connectionStateCallback.onDisconnected();
    }

    /** Writes one frame to the headset; its answer, then any notification, arrives on the main thread. */
    protected void write(byte[] data) {
        if (!connected) return;
        if (dataDelegate != null) dataDelegate.onWriteData(data);
        BluetrumHeadset headset = BluetrumHeadset.get(device.getAddress());
        byte[] answer = headset.answer(data);
        if (answer != null) receive(answer);
        for (byte[] n; (n = headset.nextNotification()) != null; ) receive(n);
    }

    private void receive(byte[] frame) {
        handler.post(() -> {
            if (connected && dataDelegate != null) dataDelegate.onReceiveData(frame);
        });
    }

    public interface ConnectionStateCallback {
        void onConnected(BluetoothDevice device);

        void onDisconnected();

        void onReceiveAuthResult(ABDevice device, boolean result);
    }

    public interface DataDelegate {
        void onReceiveData(byte[] data);

        void onWriteData(byte[] data);
    }
}
