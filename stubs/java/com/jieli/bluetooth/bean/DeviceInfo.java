// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.bean.base.VoiceMode;

import java.util.List;

/** Target info of the connected headset. */
public class DeviceInfo {
    private final String versionName;
    private final List<VoiceMode> voiceModeList;

    public DeviceInfo(String versionName, List<VoiceMode> voiceModeList) {
        this.versionName = versionName;
        this.voiceModeList = voiceModeList;
    }

    public String getVersionName() {
        return versionName;
    }

    public List<VoiceMode> getVoiceModeList() {
        return voiceModeList;
    }
}
