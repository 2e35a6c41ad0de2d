package com.selviro.ai;

import androidx.lifecycle.LiveData;

import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.openinterface.IRecordingDevice;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

/**
 * What the host hands to the AI module from its devices: the call-translation device, an
 * external recording device, and the translation control presses of the headset button
 * (1 start / press A, 2 stop, 3 toggle).
 */
public class AiOpenInterface {
    public static final int TRANSLATION_CONTROL_START = 1;
    public static final int TRANSLATION_CONTROL_STOP = 2;
    public static final int TRANSLATION_CONTROL_TOGGLE = 3;

    private static final class Holder {
        private static final AiOpenInterface INSTANCE = new AiOpenInterface();
    }

    public static AiOpenInterface getInstance() {
        return Holder.INSTANCE;
    }

    private final MutableResult<Integer> translationControlResult = new MutableResult<>();
    private volatile ICallTransDevice callTransDevice;
    private volatile IRecordingDevice recordingDevice;

    private AiOpenInterface() {
    }

    public LiveData<Integer> getTranslationControlResult() {
        return translationControlResult;
    }

    /** Called by the host when the headset asks to start, stop or toggle the running translation. */
    public void sendTranslationControl(int code) {
        translationControlResult.postValue(code);
    }

    public ICallTransDevice getCallTransDeviceImpl() {
        return callTransDevice;
    }

    public void setCallTransDeviceImpl(ICallTransDevice device) {
        this.callTransDevice = device;
    }

    public IRecordingDevice getRecordingDevice() {
        return recordingDevice;
    }

    public void setRecordingDevice(IRecordingDevice device) {
        this.recordingDevice = device;
    }
}
