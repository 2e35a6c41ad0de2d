// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core.asr;

public interface AsrCallbacks {
    void onResult(ASR.ASRResult result, Object usrTag);

    void onError(ASR.ASRError error, Object usrTag);

    default void onBeginOfSpeech() {
    }

    default void onEndOfSpeech() {
    }

    default void onRecordVolume(double volume, int rawData) {
    }
}
