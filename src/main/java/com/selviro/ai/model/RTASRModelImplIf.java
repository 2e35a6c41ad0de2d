/*
 * Real-time recognition with the iFlytek SparkChain RTASR engine (domestic cluster). The engine
 * gives the sentence so far (status 1), the final sentence (status 2) and the end of its session
 * (status 3); final sentences are translated through MTModelImplIf when translation is on. The
 * session, audio source, recording and duration are handled by RTASRModelImplBase.
 */
package com.selviro.ai.model;

import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.constant.Key;
import com.selviro.ai.util.LogUtil;

/**
 * 实时语音转写国内版实现类，使用讯飞 SparkChain RTASR。
 */
public class RTASRModelImplIf extends RTASRModelImplBase {

    /**
     * Created afresh on the executor for every session.
     */
    protected RTASR mRTASR;

    @Override
    protected MTModel createMTModel() {
        return new MTModelImplIf();
    }

    /** The engine of a session; the oversea class picks its cluster here. */
    protected RTASR createRTASR() {
        RTASR rtasr = new RTASR(Key.getIflyRtasrKey());
        //小语种请使用 lang() ，缺省不填默认中文
        rtasr.lang(currentLanguage);
        return rtasr;
    }

    @Override
    protected int startEngine() {
        mRTASR = createRTASR();
        if (mRTASR == null) {
            return -1;
        }
        mRTASR.registerCallbacks(new RTASRCallbacks() {
            @Override
            public void onResult(RTASR.RtAsrResult result, Object usrTag) {
                int status = result.getStatus();
                LogUtil.debug(TAG, "onResult status = " + status + " data = " + result.getData());
                if (status == 1 || status == 2) {
                    onEngineText(result.getData(), status, null, null);
                } else if (status == 3) {
                    // The engine ended its session (after stop, or by itself).
                    LogUtil.info(TAG, "isEnd");
                }
            }

            @Override
            public void onError(RTASR.RtAsrError error, Object usrTag) {
                onEngineError(error.getCode(), "rtasr error:" + error.getCode());
            }
        });
        //启用长静音拼接
        mRTASR.vadMdn(2);
        int ret = mRTASR.start(TAG);
        LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
        return ret;
    }

    @Override
    protected void writeEngine(byte[] data, int length) {
        RTASR rtasr = mRTASR;
        if (rtasr == null) {
            return;
        }
        if (length == data.length) {
            rtasr.write(data);
        } else {
            byte[] part = new byte[length];
            System.arraycopy(data, 0, part, 0, length);
            rtasr.write(part);
        }
    }

    @Override
    protected void stopEngine() {
        if (mRTASR != null) {
            mRTASR.stop();
            mRTASR = null;
        }
    }
}
