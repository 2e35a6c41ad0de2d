/*
 * Starts and stops the AIKit wake-word engine, gated on the voice wake-up setting. It records in
 * isInit whether the last start succeeded, so unInit only tears down an engine that actually came
 * up.
 */
package com.selviro.ai.manager;

import com.iflytek.aikit.core.AiHelper;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.util.LogUtil;

/**
 * 语音唤醒：starts the AIKit wake-word engine (Constant.IVW_ABILITY_ID) after AIKit authorised,
 * when voice wake-up is switched on, and stops it again.
 */
public class IVWManager {
    private static final String TAG = "IVWManager";
    private volatile boolean isInit;

    private IVWManager() {
    }

    private static final class SingleTon {
        private static final IVWManager instance = new IVWManager();
    }

    public static IVWManager getInstance() {
        return SingleTon.instance;
    }

    public void initIVW() {
        if (!SettingsManager.getInstance().isVoiceWakeUp()) {
            LogUtil.debug(TAG, "voice wake up off, IVW not started");
            return;
        }
        int ret = AiHelper.getInst().engineInit(Constant.IVW_ABILITY_ID);
        // Only a return code of 0 counts as started. Any other code leaves isInit false, so a
        // later unInit does nothing.
        isInit = ret == 0;
        LogUtil.debug(TAG, "initIVW ret " + ret);
    }

    public void unInit() {
        if (isInit) {
            AiHelper.getInst().engineUnInit(Constant.IVW_ABILITY_ID);
            isInit = false;
        }
    }

}
