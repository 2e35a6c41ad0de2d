// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.List;

/** Device events; every method is optional. Connection status: 0 disconnected, 1 connected, 2 reconnecting. */
public abstract class BTRcspEventCallback {
    public void onConnection(BluetoothDevice device, int status) {}

    public void onDeviceSettingsInfo(BluetoothDevice device, int mask, ADVInfoResponse dataInfo) {}

    public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {}

    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModeList) {}

    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {}

    public void onVolumeChange(BluetoothDevice device, VolumeInfo volume) {}

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {}

    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {}
}
