// Stand-in for the connected headset's audio paths that the host hands to the AI module (the real
// ones run over the headset SDKs, which are not served): a plain device of type 2 (single-channel
// call audio). Runs push the headset's audio in with feedCallAudio/feedRecording.
package com.selviro.standin.headset;

import com.selviro.ai.constant.State;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.openinterface.IRecordingDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInHeadset implements ICallTransDevice, IRecordingDevice {

    private IDataCallback<StateInfo> stateListener;
    private IDataCallback<byte[]> callDataListener;
    private final Map<String, IRecordingCallback> recordingListeners = new ConcurrentHashMap<>();
    private volatile boolean recording;
    private volatile int callTransMode;

    @Override
    public TransDeviceConfig getTransDeviceConfig() {
        return new TransDeviceConfig(2);
    }

    @Override
    public void setStateListener(IDataCallback<StateInfo> listener) {
        stateListener = listener;
    }

    @Override
    public void setCallDataListener(IDataCallback<byte[]> listener) {
        callDataListener = listener;
    }

    @Override
    public void setDeviceCmdListener(IDeviceCmd listener) {
    }

    /** The translated audio the app sends back is played into the call; nothing to keep here. */
    @Override
    public void sendCallData(byte[] data, int type) {
    }

    @Override
    public void startCallTrans() {
        if (stateListener != null) stateListener.onResult(new StateInfo(State.RUNNING));
    }

    @Override
    public void stopCallTrans() {
        if (stateListener != null) stateListener.onResult(new StateInfo(State.STOPPED));
    }

    @Override
    public boolean isCalling() {
        return true;
    }

    @Override
    public void setCallTransMode(int mode) {
        callTransMode = mode;
    }

    @Override
    public void onClean() {
        stateListener = null;
        callDataListener = null;
    }

    /** One frame of call audio: stereo 16-bit PCM, channel 0 the other side, channel 1 ours. */
    public void feedCallAudio(byte[] stereoPcm) {
        IDataCallback<byte[]> listener = callDataListener;
        if (listener != null) listener.onResult(stereoPcm);
    }

    @Override
    public void startRecord() {
        recording = true;
        for (IRecordingCallback callback : recordingListeners.values()) callback.onStarted();
    }

    @Override
    public void stopRecord() {
        recording = false;
        for (IRecordingCallback callback : recordingListeners.values()) callback.onStopped();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void addRecordingListener(String key, IRecordingCallback callback) {
        recordingListeners.put(key, callback);
    }

    @Override
    public void removeRecordingListener(String key) {
        recordingListeners.remove(key);
    }

    /** One frame of the headset microphone: 16 kHz 16-bit mono PCM, delivered while recording. */
    public void feedRecording(byte[] pcm) {
        if (!recording) return;
        for (IRecordingCallback callback : recordingListeners.values()) callback.onData(pcm);
    }
}
