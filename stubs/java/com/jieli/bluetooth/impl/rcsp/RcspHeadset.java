// Stand-in for the JieLi RCSP SDK (not served): the headset at the other end of the RCSP link.
// It keeps what the app sets (EQ, keys, name, work mode, noise mode) and what it reports (batteries,
// firmware version). Tests and runs may change the reported values before connecting.
package com.jieli.bluetooth.impl.rcsp;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class RcspHeadset {
    public String name = "Headset";
    public int leftBattery = 80;
    public int rightBattery = 80;
    public int binBattery = 60;
    public boolean leftCharging;
    public boolean rightCharging;
    /** 1 normal, 2 game (low latency). */
    public int workMode = 1;
    /** 0 off, 1 noise cancelling, 2 transparent. */
    public int voiceMode = 0;
    public String versionName = "V_0.1.0.2";
    /** Bytes received as raw data (firmware during an upgrade). */
    public long receivedBytes;
    public final List<VoiceMode> voiceModes = new ArrayList<>();
    /** Presets 0..5 and the custom slot 6 (the last). */
    public final List<EqInfo> eqPresets = new ArrayList<>();
    public EqInfo eq;
    public final List<ADVInfoResponse.KeySettings> keySettings = new ArrayList<>();

    public RcspHeadset() {
        for (int m = 0; m < 3; m++) {
            voiceModes.add(new VoiceMode(m, m == 1 ? 5 : 0));
        }
        byte[][] curves = {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {3, 2, 0, -1, 0, 1, 2, 3, 3, 2},
                {4, 3, 1, 0, -1, 0, 1, 2, 3, 4},
                {-2, 0, 2, 3, 2, 0, -1, -2, -2, -3},
                {2, 1, 0, 1, 2, 2, 1, 0, 1, 2},
                {5, 4, 2, 0, 0, 0, 0, 1, 2, 3},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        for (int i = 0; i < curves.length; i++) {
            eqPresets.add(new EqInfo(i, curves[i]));
        }
        eq = eqPresets.get(0);
        // single press play/pause, double press previous (left) / next (right), long press assistant
        addKey(1, 1, 5);
        addKey(1, 2, 5);
        addKey(2, 1, 3);
        addKey(2, 2, 4);
        addKey(3, 1, 12);
        addKey(3, 2, 12);
    }

    private void addKey(int action, int keyNum, int function) {
        ADVInfoResponse.KeySettings k = new ADVInfoResponse.KeySettings();
        k.setAction(action);
        k.setKeyNum(keyNum);
        k.setFunction(function);
        keySettings.add(k);
    }

    ADVInfoResponse toAdvInfo() {
        ADVInfoResponse r = new ADVInfoResponse();
        r.setLeftDeviceQuantity(leftBattery);
        r.setRightDeviceQuantity(rightBattery);
        r.setChargingBinQuantity(binBattery);
        r.setLeftCharging(leftCharging);
        r.setRightCharging(rightCharging);
        r.setDeviceName(name);
        r.setWorkModel(workMode);
        List<ADVInfoResponse.KeySettings> copy = new ArrayList<>();
        for (ADVInfoResponse.KeySettings k : keySettings) {
            ADVInfoResponse.KeySettings c = new ADVInfoResponse.KeySettings();
            c.setAction(k.getAction());
            c.setKeyNum(k.getKeyNum());
            c.setFunction(k.getFunction());
            copy.add(c);
        }
        r.setKeySettingsList(copy);
        return r;
    }

    VoiceMode currentVoiceMode() {
        for (VoiceMode v : voiceModes) {
            if (v.getMode() == voiceMode) return v;
        }
        return voiceModes.get(0);
    }
}
