package com.selviro.ai.model;

import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;

/**
 * Real-time speech recognition (and translation) of the microphone or of audio written by the caller,
 * with a PCM recording of the session.
 */
public interface RTASRModel extends IBaseModel {

    void onClean();

    void enableTTS(boolean isEnable);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    /** Whether this engine translates speech itself (speech translation). */
    boolean isAST();

    void startRTASR(String tag, String language);

    void startRTASR(String tag, String srcLanguage, String translationLanguage, boolean isTran);

    void stopRTASR();

    void pauseRecord();

    void resumeRecord();

    void setRTASRListener(IDataCallback<RTASRData> listener);

    void setDbChangeListener(IDataCallback<Double> listener);

    boolean isPause();

    boolean isRTASRRunning();

    boolean isRecording();

    long getRecordDuration();

    void setRecordDurationListener(IDataCallback<Long> listener);

    void setPcmFilePath(String pcmFilePath);

    /** Converts the session's PCM to AAC and gives the AAC path, or null. */
    void getAudioFile(IDataCallback<String> callback);

    void setUseExternalAudioData(boolean isUseExternalAudioData);

    void setSkipDeviceRecordLiveService(boolean isSkip);

    void writeAudioData(byte[] audioData);

    void setVoiceSeparationEnable(boolean isEnable);

    void isAutoPlayTTS(boolean isAutoPlay);
}
