package com.selviro.ai.model;

import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;

/**
 * Call translation: the headset streams both sides of a phone call; each side is recognised and
 * translated, the translation is spoken back to the other side, and the call can be recorded.
 */
public interface CallTransModel extends IBaseModel {

    void onClean();

    void setLanguage(String ourLanguage, String otherLanguage);

    void startCallTrans();

    void stopCallTrans();

    void setDeviceStateListener(IDataCallback<StateInfo> listener);

    void setDeviceCmdListener(IDeviceCmdCallback listener);

    void setRTASRListener(IDataCallback<RTASRData> listener);

    boolean isRTASRRunning();

    boolean isRecording();

    long getLastRecordDuration();

    void setRecordDurationListener(IDataCallback<Long> listener);

    void fetchEnablePlayTrans();

    void setEnablePlayTrans(boolean enablePlayTrans);

    void setEnablePlayTransListener(IDataCallback<Boolean> listener);

    void setEnableRecord(boolean enableRecord);

    void fetchEnableRecord();

    void setEnableRecordListener(IDataCallback<Boolean> listener);

    /** Gives the recording's AAC file path, or null. */
    void getAudioFile(IDataCallback<String> callback);

    void setDelayListener(IDataCallback<Long> listener);

    boolean isCalling();

    void setOnlyRecord(boolean isOnlyRecord);

    void setPcmDataListener(IDataCallback<short[]> listener);

    /** The headset's call-translation buttons. */
    interface IDeviceCmdCallback {
        void onBtnStartCallTrans();

        void onBtnStopCallTrans();
    }
}
