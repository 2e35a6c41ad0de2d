package com.selviro.ai.model;

import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;

/**
 * Free talk: continuous recognition in two languages; each sentence is put on side A or B by its
 * language and translated into the other.
 */
public interface FreeTalkModel extends IBaseModel {

    void onClean();

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    void startRTASR(String tag, String language, String tranLanguage);

    void stopRTASR();

    void setRTASRListener(IDataCallback<RTASRData> listener);

    void setDbChangeListener(IDataCallback<Double> listener);

    /** In external-PCM mode the model does not record; the caller writes the PCM. */
    void setExternalPcmMode(boolean enable);

    void writePcmData(byte[] data);

    boolean isRecording();

    void setRecordListener(IDataCallback<Boolean> listener);
}
