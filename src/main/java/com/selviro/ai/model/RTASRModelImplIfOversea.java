/*
 * Real-time recognition with the iFlytek SparkChain RTASR engine on the oversea clusters (EU for
 * the Ireland server type, SG otherwise), configured from the iFlytek language list like
 * AIChatCallModelImplOversea. On SG the PCM is cut into 1280-byte frames and Speex-wideband
 * encoded. Final sentences are translated through MTModelImplIfOversea.
 */
package com.selviro.ai.model;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.SettingsManager;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;

/**
 * 实时语音转写海外版实现类。
 */
public class RTASRModelImplIfOversea extends RTASRModelImplIf {

    /** Fixed at start: whether this session's audio is Speex-encoded (SG cluster). */
    private volatile boolean isSpeex;

    //音频编码器
    private final AudioEncoder encoder = new AudioEncoder(AudioFormat.SPEEX_WB, 16000, 7);

    @Override
    protected MTModel createMTModel() {
        return new MTModelImplIfOversea();
    }

    @Override
    protected RTASR createRTASR() {
        LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(currentLanguage, IflyLanguageConstant.getRtasrLanguageList());
        if (languageListItem == null) {
            return null;
        }
        int serverType = SettingsManager.getInstance().getServerType();
        RTASR rtasr = new RTASR(null, serverType == Constant.SERVER_TYPE_IRELAND ? RegionType.EU_TYPE : RegionType.SG_TYPE);
        rtasr.lang(languageListItem.getLanguage());
        rtasr.OstAccent(languageListItem.getAccent());
        rtasr.OstDomain(languageListItem.getDomain());
        rtasr.OstDwa("wpgs");
        isSpeex = serverType == Constant.SERVER_TYPE_SG;
        if (isSpeex) {
            rtasr.OstEncoding("speex");
        }
        return rtasr;
    }

    @Override
    protected void writeEngine(byte[] data, int length) {
        if (!isSpeex) {
            super.writeEngine(data, length);
            return;
        }
        int offset = 0;
        while (offset < length) {
            int frameSize = Math.min(1280, length - offset);
            byte[] frame = new byte[frameSize];
            System.arraycopy(data, offset, frame, 0, frameSize);
            offset += frameSize;
            byte[] dst = encoder.encode(frame, false);
            if (dst != null) {
                super.writeEngine(dst, dst.length);
            }
        }
    }

    @Override
    public void onClean() {
        super.onClean();
        encoder.finish();
    }
}
