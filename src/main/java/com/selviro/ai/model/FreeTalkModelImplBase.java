/*
 * Free talk on top of a real-time recogniser that listens for both languages at once. Each final
 * sentence is put on side A (language) or B (tranLanguage) by the language heard, which the engine
 * reports itself or ML Kit identifies, and is emitted as RTASRData(role, id, 2, src, text, 0, dst, "");
 * its translation follows as a second emission with tranState 2, from the engine's own translation
 * or from MTModel. Partial results are not emitted, as in the other free-talk models.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;

public abstract class FreeTalkModelImplBase implements FreeTalkModel {

    private final String TAG = getClass().getSimpleName();

    private final RTASRModelImplBase rtasrModel;
    /** Translates when the recogniser does not (null: the recogniser translates). */
    private final MTModel mtModel;
    /** Whether the recogniser reports the language it heard; otherwise ML Kit identifies it. */
    private final boolean engineDetectsLanguage;

    private IDataCallback<RTASRData> asrTextListener;
    private String language;
    private String tranLanguage;

    protected FreeTalkModelImplBase(RTASRModelImplBase rtasrModel, MTModel mtModel, boolean engineDetectsLanguage) {
        this.rtasrModel = rtasrModel;
        this.mtModel = mtModel;
        this.engineDetectsLanguage = engineDetectsLanguage;
        // The free-talk service writes the PCM itself in external mode; no device service is started.
        rtasrModel.setSkipDeviceRecordLiveService(true);
        rtasrModel.setRTASRListener(this::onRecognized);
    }

    @Override
    public void onClean() {
        rtasrModel.onClean();
        if (mtModel != null) {
            mtModel.onClean();
        }
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        rtasrModel.setErrorListener(listener);
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage) {
        if (rtasrModel.isRTASRRunning()) {
            return;
        }
        this.language = language;
        this.tranLanguage = tranLanguage;
        rtasrModel.setOtherLanguage(tranLanguage);
        rtasrModel.startRTASR(tag, language, tranLanguage, mtModel == null);
    }

    @Override
    public void stopRTASR() {
        rtasrModel.stopRTASR();
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        rtasrModel.setDbChangeListener(listener);
    }

    @Override
    public void setExternalPcmMode(boolean enable) {
        // The input source cannot change mid-session.
        if (rtasrModel.isRTASRRunning()) {
            return;
        }
        rtasrModel.setUseExternalAudioData(enable);
    }

    @Override
    public void writePcmData(byte[] data) {
        rtasrModel.writeAudioData(data);
    }

    @Override
    public boolean isRecording() {
        return rtasrModel.isRecording();
    }

    @Override
    public void setRecordListener(IDataCallback<Boolean> listener) {
        rtasrModel.setRecordStateListener(listener);
    }

    private void onRecognized(RTASRData rtasrData) {
        if (rtasrData.getDataState() != 2 || TextUtils.isEmpty(rtasrData.getData())) {
            return;
        }
        String text = rtasrData.getData();
        String translation = rtasrData.getTranState() == 2 ? rtasrData.getTransData() : null;
        if (engineDetectsLanguage) {
            emit(rtasrData.getPid(), text, rtasrData.getSrcLang(), translation);
        } else {
            LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(text)
                    .addOnSuccessListener(lang -> emit(rtasrData.getPid(), text, lang, translation))
                    .addOnFailureListener(e -> LogUtil.warn(TAG, "language identification failed: " + e.getMessage()));
        }
    }

    /** Side A when the sentence is in language, B when in tranLanguage; other sentences are dropped. */
    private void emit(String id, String text, String heardLang, String translation) {
        String src;
        String dst;
        Role role;
        if (LanguageIdentifierUtil.matchesLanguage(heardLang, language)) {
            role = Role.A;
            src = language;
            dst = tranLanguage;
        } else if (LanguageIdentifierUtil.matchesLanguage(heardLang, tranLanguage)) {
            role = Role.B;
            src = tranLanguage;
            dst = language;
        } else {
            LogUtil.debug(TAG, "dropped, language " + heardLang + ": " + text);
            return;
        }
        RTASRData rtasrData = new RTASRData(role.name(), id, 2, src, text, 0, dst, "");
        notifyRTASRData(rtasrData);
        if (!TextUtils.isEmpty(translation)) {
            rtasrData.setDataState(0);
            rtasrData.setTranState(2);
            rtasrData.setTransData(translation);
            notifyRTASRData(rtasrData);
        } else if (mtModel != null) {
            mtModel.translate(id, src, dst, text, data -> {
                if (data == null) {
                    return;
                }
                rtasrData.setDataState(0);
                rtasrData.setTranState(2);
                rtasrData.setTransData(data.getOutText());
                notifyRTASRData(rtasrData);
            });
        }
    }

    private void notifyRTASRData(RTASRData data) {
        if (asrTextListener != null) {
            asrTextListener.onResult(data);
        }
    }
}
