package com.selviro.ai.openinterface;

import com.selviro.ai.data.StateInfo;

/**
 * The connected headset as the call-translation models see it, supplied by the host app through
 * AiOpenInterface: it streams the call audio up and plays the translation audio down.
 */
public interface ICallTransDevice {

    /** Which headset family this is (1 JieLi, 2 Bluetrum single channel, other Bluetrum). */
    TransDeviceConfig getTransDeviceConfig();

    void setStateListener(IDataCallback<StateInfo> listener);

    /** Call audio from the headset: Opus frames or PCM, depending on the device family. */
    void setCallDataListener(IDataCallback<byte[]> listener);

    void setDeviceCmdListener(IDeviceCmd listener);

    /**
     * Sends audio to the headset. Type 0: Opus stereo frames; 1: PCM for our side; 2: PCM for the other side.
     */
    void sendCallData(byte[] data, int type);

    void startCallTrans();

    void stopCallTrans();

    boolean isCalling();

    /** 0 normal translation, 3 record only. */
    void setCallTransMode(int mode);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }

    /** Button commands from the headset: 3 start, 4 stop. */
    interface IDeviceCmd {
        void onCommand(int cmd);
    }

    final class TransDeviceConfig {
        private final int deviceType;

        public TransDeviceConfig(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getDeviceType() {
            return deviceType;
        }
    }
}
