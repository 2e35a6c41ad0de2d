/*
 * Holds one process-wide listener of each of three kinds and forwards device, equalizer and state
 * events to them. Callers register through the set...Listener methods, each of which replaces the
 * previous listener, and event sources call the matching forwarding methods. A forward with no
 * listener registered does nothing.
 */
package com.selviro.yisheng.weight;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.List;

public class ListenerManager {

    /**
     * Created lazily by getInstance and kept in this static field from then on.
     */
    private static ListenerManager instance;
    private DeviceInfoListener deviceInfoListener;
    private EqChangeListener eqChangeListener;
    private DeviceStateListener deviceStateListener;

    public static ListenerManager getInstance() {
        // Creation runs inside a lock on the class, so concurrent first calls still produce one
        // instance.
        synchronized (ListenerManager.class) {
            if (instance == null) {
                instance = new ListenerManager();
            }
        }
        return instance;
    }

    public void setDeviceInfoListener(DeviceInfoListener deviceInfoListener) {
        this.deviceInfoListener = deviceInfoListener;
    }

    public void setEqChangeListener(EqChangeListener eqChangeListener) {
        this.eqChangeListener = eqChangeListener;
    }

    public void setDeviceStateListener(DeviceStateListener deviceStateListener) {
        this.deviceStateListener = deviceStateListener;
    }

    /**
     * Carries no data, only the signal that a change happened.
     */
    public void setStateChange(){
        if(deviceStateListener!=null){
            deviceStateListener.stateChange();
        }
    }

    public void setEqPresetChange(EqPresetInfo eqPresetInfo) {
        if (eqChangeListener != null) {
            eqChangeListener.eqPresetChange(eqPresetInfo);
        }
    }
    public void setEqInfoChange(EqInfo eqInfo) {
        if (eqChangeListener != null) {
            eqChangeListener.eqInfoChange(eqInfo);
        }
    }

    /**
     * Forwards the ADVInfoResponse to the device info listener, which also receives the voice
     * mode, volume and mode list events below.
     */
    public void setSeviceInfoChange(ADVInfoResponse deviceInfo) {
        if (deviceInfoListener != null) {
            deviceInfoListener.deviceInfoChange(deviceInfo);
        }
    }
    /**
     * The current voice mode is passed as a plain int, not as a VoiceMode object.
     */
    public void setVoiceMode(int voice) {
        if (deviceInfoListener != null) {
            deviceInfoListener.currentVoiceMode(voice);
        }
    }
    public void setVolumeChange(VolumeInfo volumeInfo) {
        if (deviceInfoListener != null) {
            deviceInfoListener.volumeChange(volumeInfo);
        }
    }
    public void setAllVoiceMode(List<VoiceMode> voiceModes) {
        if (deviceInfoListener != null) {
            deviceInfoListener.allVoiceMode(voiceModes);
        }
    }
    public interface DeviceInfoListener {
        void deviceInfoChange(ADVInfoResponse deviceInfo);
        void currentVoiceMode(int voiceMode);
        void volumeChange(VolumeInfo volumeInfo);
        void allVoiceMode(List<VoiceMode> voiceModes);


    }

    public interface EqChangeListener {
        void eqPresetChange(EqPresetInfo eqPresetInfo);
        void eqInfoChange(EqInfo eqInfo);

    }

    public interface DeviceStateListener {
        void stateChange();


    }

}
