package com.selviro.ai.model;

import com.iflytek.sparkchain.core.tts.OnlineTTS;
import com.iflytek.sparkchain.core.tts.TTS;
import com.iflytek.sparkchain.core.tts.TTSCallbacks;
import com.selviro.ai.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: iFlyTek TTS模型实现类（国内版 SparkChain SDK 在线合成）
 *
 * The speaker is the iFlytek vcn of TTSRequest.spokenMan; the speed (30/50/70) is passed as the
 * engine's 0-100 speed. Audio is raw 16 kHz/16-bit/mono PCM, handed to listeners as it arrives.
 */
public class TTSModelImpl extends TTSModelImplIfBase<OnlineTTS> {

    public TTSModelImpl() {
        this("TTSModelImpl");
    }

    protected TTSModelImpl(String tag) {
        super(tag);
    }

    /** The SparkChain engine for one utterance; the SDK's ApiType (set at init) picks the region. */
    @Override
    protected OnlineTTS createUtterance(String spokenMan, int speed) {
        OnlineTTS tts = new OnlineTTS(spokenMan);
        tts.aue("raw");
        tts.speed(speed);
        tts.volume(50);
        tts.pitch(50);
        return tts;
    }

    @Override
    protected boolean startUtterance(OnlineTTS tts, String tag, String text, AtomicBoolean isNextCalled) {
        tts.registerCallbacks(new TTSCallbacks() {
            @Override
            public void onResult(TTS.TTSResult result, Object usrTag) {
                if (!isCurrent(tts)) return;
                byte[] data = result.getData();
                if (data != null && data.length > 0) {
                    notifyPlay(tag, data);
                }
                if (result.getStatus() == 2) {
                    nextRequest(tag, tts, isNextCalled);
                }
            }

            @Override
            public void onError(TTS.TTSError error, Object usrTag) {
                LogUtil.error(TAG, "tts error: " + error.getCode() + " " + error.getErrMsg());
                if (!isCurrent(tts)) return;
                nextRequest(tag, tts, isNextCalled);
            }
        });
        int ret = tts.aRun(text, tag);
        if (ret != 0) {
            LogUtil.error(TAG, "aRun failed: " + ret);
            return false;
        }
        return true;
    }

    @Override
    protected void stopUtterance(OnlineTTS tts) {
        try {
            tts.stop();
        } catch (Exception e) {
            LogUtil.error(TAG, "Error stopping tts: " + e.getMessage());
        }
    }
}
