// Stand-in for the Bluetrum device manager SDK (not served): called members only. Writes request
// frames [command, seq, payload...] to its delegate and matches the answers fed to handleData;
// a frame without the answer bit 0x80 is a notification of the device's own.
package com.bluetrum.devicemanager;

import android.os.Handler;
import android.os.Looper;

import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.payloadhandler.PayloadHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class DeviceCommManager {
    public static final long TIMEOUT_MS = 3000;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceCommDelegate commDelegate;
    private int maxPacketSize = 20;
    private int seq;
    private final Map<Integer, Pending> pending = new HashMap<>();
    private final Map<Byte, InfoCallback<?>> infoCallbacks = new HashMap<>();

    private static class Pending {
        final Request request;
        final RequestCallback callback;
        final Runnable timeout;

        Pending(Request request, RequestCallback callback, Runnable timeout) {
            this.request = request;
            this.callback = callback;
            this.timeout = timeout;
        }
    }

    private static class InfoCallback<T> {
        final PayloadHandler<T> payloadHandler;
        final DeviceInfoCallback<T> callback;

        InfoCallback(PayloadHandler<T> payloadHandler, DeviceInfoCallback<T> callback) {
            this.payloadHandler = payloadHandler;
            this.callback = callback;
        }

        void deliver(byte[] value) {
            callback.onReceive(payloadHandler.handle(value));
        }
    }

    public void setCommDelegate(DeviceCommDelegate commDelegate) {
        this.commDelegate = commDelegate;
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public <T> void registerDeviceInfoCallback(byte type, Class<? extends PayloadHandler<T>> handlerClass, DeviceInfoCallback<T> callback) {
        try {
            infoCallbacks.put(type, new InfoCallback<>(handlerClass.getDeclaredConstructor().newInstance(), callback));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void unregisterDeviceInfoCallback(byte type) {
        infoCallbacks.remove(type);
    }

    public void sendRequest(Request request) {
        sendRequest(request, null);
    }

    public void sendRequest(Request request, RequestCallback callback) {
        int s = seq++ & 0xFF;
        Runnable timeout = () -> {
            Pending p = pending.remove(s);
            if (p != null && p.callback != null) p.callback.onTimeout(p.request);
        };
        pending.put(s, new Pending(request, callback, timeout));
        handler.postDelayed(timeout, TIMEOUT_MS);
        byte[] payload = request.getPayload();
        byte[] frame = new byte[payload.length + 2];
        frame[0] = request.getCommand();
        frame[1] = (byte) s;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        if (commDelegate != null) commDelegate.sendRequestData(frame);
    }

    /** Data received from the device: an answer to a pending request, or a notification. */
    public void handleData(byte[] data) {
        if (data == null || data.length < 2) return;
        if ((data[0] & 0x80) == 0) {
            if (data[0] == 0x27) readInfo(data);
            return;
        }
        Pending p = pending.remove(data[1] & 0xFF);
        if (p == null) return;
        handler.removeCallbacks(p.timeout);
        Object result;
        if ((data[0] & 0x7F) == 0x27) {
            readInfo(data);
            result = Boolean.TRUE;
        } else {
            result = data.length > 2 && data[2] == 0;
        }
        if (p.callback != null) p.callback.onComplete(p.request, result);
    }

    /** The info items [type, length, value...] after command and seq. */
    private void readInfo(byte[] data) {
        for (int i = 2; i + 1 < data.length; ) {
            byte type = data[i];
            int len = data[i + 1] & 0xFF;
            byte[] value = new byte[Math.min(len, data.length - i - 2)];
            System.arraycopy(data, i + 2, value, 0, value.length);
            InfoCallback<?> cb = infoCallbacks.get(type);
            if (cb != null) cb.deliver(value);
            onInfo(type, value);
            i += 2 + len;
        }
    }

    /** One info item from the device. */
    protected abstract void onInfo(byte type, byte[] value);

    /** Drops pending requests. */
    public void reset() {
        for (Pending p : pending.values()) handler.removeCallbacks(p.timeout);
        pending.clear();
    }

    public interface RequestCallback {
        void onComplete(Request request, Object result);

        void onTimeout(Request request);
    }

    public interface DeviceInfoCallback<T> {
        void onReceive(T response);
    }
}
