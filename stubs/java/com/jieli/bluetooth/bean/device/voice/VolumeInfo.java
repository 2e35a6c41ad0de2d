// Stand-in for the JieLi RCSP SDK (not served): called members only.
package com.jieli.bluetooth.bean.device.voice;

public class VolumeInfo {
    private final int volume;
    private final int maxVolume;

    public VolumeInfo(int volume, int maxVolume) {
        this.volume = volume;
        this.maxVolume = maxVolume;
    }

    @Override
    public String toString() {
        return "VolumeInfo{volume=" + volume + ", maxVolume=" + maxVolume + "}";
    }
}
