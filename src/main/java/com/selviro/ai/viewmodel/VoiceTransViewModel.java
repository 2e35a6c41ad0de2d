/*
 * Reuses the whole ConvTransViewModel flow and overrides only the two hooks that choose the list's
 * SP cache key and the usage feature id.
 */
package com.selviro.ai.viewmodel;

import com.selviro.ai.constant.FeatureId;
import com.selviro.ai.constant.SpConstant;

/**
 * 语音翻译：按住说话、松开出结果；与对话翻译同一流程，只是列表缓存与用量统计各自独立。
 */
public class VoiceTransViewModel extends ConvTransViewModel {

    @Override
    protected String getCacheKey() {
        return SpConstant.VOICE_TRANS_CACHE;
    }

    @Override
    protected int getFeatureId() {
        return FeatureId.VOICE_TRANSLATION;
    }
}
