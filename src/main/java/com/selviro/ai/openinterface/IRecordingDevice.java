package com.selviro.ai.openinterface;

/**
 * A recording source outside the phone's microphone (for example the headset), supplied by the host
 * app through AiOpenInterface. It delivers 16 kHz/16-bit/mono PCM to its listeners.
 */
public interface IRecordingDevice {

    void startRecord();

    void stopRecord();

    boolean isRecording();

    /** Adds (or replaces) the listener under key. */
    void addRecordingListener(String key, IRecordingCallback callback);

    void removeRecordingListener(String key);

    interface IRecordingCallback {
        void onStarted();

        void onStopped();

        void onData(byte[] data);
    }
}
