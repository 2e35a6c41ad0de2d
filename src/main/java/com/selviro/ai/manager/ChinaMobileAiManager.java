package com.selviro.ai.manager;

import com.selviro.ai.util.SpUtil;

/**
 * China Mobile AI access: holds the AI config number (CMEI) that the settings screen reveals on a
 * long press of the AI model info. The number is kept in the AI preferences under
 * {@link #SP_AI_CONFIG_NO}; empty until the China Mobile configuration has stored one.
 */
public class ChinaMobileAiManager {
    public static final String SP_AI_CONFIG_NO = "china_mobile_ai_config_no";
    private static volatile ChinaMobileAiManager instance;

    private ChinaMobileAiManager() {
    }

    public static ChinaMobileAiManager getInstance() {
        if (instance == null) {
            synchronized (ChinaMobileAiManager.class) {
                if (instance == null) {
                    instance = new ChinaMobileAiManager();
                }
            }
        }
        return instance;
    }

    public String getAiConfigNo() {
        return SpUtil.getInstance().getString(SP_AI_CONFIG_NO, "");
    }
}
