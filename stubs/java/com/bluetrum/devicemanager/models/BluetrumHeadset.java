// Stand-in for the Bluetrum device manager SDK (not served): the headset at the other end of an
// SPP link, one per classic MAC. It keeps what the app sets and answers request frames
// [command, seq, payload...] with [command | 0x80, seq, result or info items]; a changed work mode
// it also reports of its own as a notification [0x27, 0, info item]. Tests and runs may change its
// reported values or take it out of range.
package com.bluetrum.devicemanager.models;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BluetrumHeadset {
    private static final Map<String, BluetrumHeadset> HEADSETS = new HashMap<>();

    public boolean inRange = true;
    public String name = "Headset";
    public int leftPower = 80;
    public int rightPower = 80;
    public boolean leftCharging;
    public boolean rightCharging;
    /** 0 normal, 1 game. */
    public byte workMode = 0;
    /** 0 off, 1 noise cancelling, 2 transparent. */
    public byte ancMode = 0;
    public byte eqMode = 0;
    public byte[] eqGains = new byte[10];
    /** Key index 1..8 (odd left, even right: single, double, triple, long) to function. */
    public final Map<Integer, Integer> keys = new TreeMap<>();
    public int firmwareVersion = 102;
    public int mtu = 512;
    private final List<byte[]> notifications = new ArrayList<>();

    public BluetrumHeadset() {
        int[] functions = {7, 7, 3, 4, 0, 0, 2, 2};
        for (int i = 0; i < functions.length; i++) keys.put(i + 1, functions[i]);
    }

    public static synchronized BluetrumHeadset get(String mac) {
        BluetrumHeadset h = HEADSETS.get(mac);
        if (h == null) {
            h = new BluetrumHeadset();
            HEADSETS.put(mac, h);
        }
        return h;
    }

    public static synchronized void reset() {
        HEADSETS.clear();
    }

    /** Answers one request frame; null for a frame it does not understand. */
    public synchronized byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 2) return null;
        byte cmd = frame[0];
        byte[] p = new byte[frame.length - 2];
        System.arraycopy(frame, 2, p, 0, p.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd | 0x80);
        out.write(frame[1]);
        switch (cmd) {
            case 0x20:
                if (p.length < 1 || p[0] < 0 || p[0] > 2) return result(out, 1);
                ancMode = p[0];
                return result(out, 0);
            case 0x21:
                if (p.length < 1) return result(out, 1);
                workMode = p[0];
                notifications.add(new byte[]{0x27, 0, 2, 1, workMode});
                return result(out, 0);
            case 0x22:
                if (p.length < 2 || p[0] < 1 || p[0] > 8) return result(out, 1);
                keys.put((int) p[0], p[1] & 0xFF);
                return result(out, 0);
            case 0x23:
                if (p.length == 0) return result(out, 1);
                name = new String(p, StandardCharsets.UTF_8);
                return result(out, 0);
            case 0x24:
                if (p.length != 11) return result(out, 1);
                eqMode = p[0];
                System.arraycopy(p, 1, eqGains, 0, 10);
                return result(out, 0);
            case 0x27:
                for (byte type : p) info(out, type);
                return out.toByteArray();
            default:
                return null;
        }
    }

    /** The next frame the headset sends of its own after an answer, or null. */
    public synchronized byte[] nextNotification() {
        return notifications.isEmpty() ? null : notifications.remove(0);
    }

    private static byte[] result(ByteArrayOutputStream out, int code) {
        out.write(code);
        return out.toByteArray();
    }

    private void info(ByteArrayOutputStream out, byte type) {
        byte[] v;
        switch (type) {
            case 1:
                v = new byte[]{(byte) leftPower, (byte) (leftCharging ? 1 : 0), (byte) rightPower, (byte) (rightCharging ? 1 : 0)};
                break;
            case 2:
                v = new byte[]{workMode};
                break;
            case 3:
                v = new byte[11];
                v[0] = eqMode;
                System.arraycopy(eqGains, 0, v, 1, 10);
                break;
            case 4:
                v = new byte[8];
                for (int i = 1; i <= 8; i++) v[i - 1] = (byte) (int) keys.get(i);
                break;
            case 5:
                v = new byte[]{(byte) firmwareVersion, (byte) (firmwareVersion >> 8)};
                break;
            case -1:
                v = new byte[]{(byte) mtu, (byte) (mtu >> 8)};
                break;
            default:
                return;
        }
        out.write(type);
        out.write(v.length);
        out.write(v, 0, v.length);
    }
}
