package com.selviro.ai;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.model.multimodalai.MultimodalChatConfig;
import com.selviro.ai.service.FreeTalkBgService;
import com.selviro.ai.service.MultimodalChatSession;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.ThemeUtil;

/**
 * Start-up and module-wide services of the AI module: loads the settings, fetches the keys,
 * opens the usage store and watches the audio routes; later re-applies the AI configuration and
 * drives the background free-talk service.
 */
public class AiService {
    private static final String TAG = "AiService";

    private static final class Holder {
        private static final AiService INSTANCE = new AiService();
    }

    public static AiService getInstance() {
        return Holder.INSTANCE;
    }

    private boolean isInit;
    private Runnable multimodalChatStopper;

    private AiService() {
    }

    public synchronized void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        ContextUtil.init(context);
        SettingsManager.getInstance().loadSp();
        applyThemeMode(SettingsManager.getInstance().getThemeMode());
        // Keys first: the SDKs are set up only after the licence check, by then the keys are here.
        KeyManager.getInstance().init();
        UsageStatisticsManager.getInstance().init();
        AudioSourceManager.getInstance().init(ContextUtil.getAppContext());
    }

    /** The theme chosen in the AI settings (Constant.THEME_MODE_*), applied at start. */
    private static void applyThemeMode(int themeMode) {
        if (themeMode == Constant.THEME_MODE_LIGHT) {
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (themeMode == Constant.THEME_MODE_DARK) {
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * After a change of server type, node or platform mode: when the device is licensed, the SDKs
     * are set up again once the keys are in (TTSManager re-chooses its engine on the next play).
     */
    public void updateAiConfig() {
        if (!isInit) {
            return;
        }
        if (!AuthManager.getInstance().isAuth()) {
            return;
        }
        KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                SDKInitManager.getInstance().initSDK(() -> LogUtil.info(TAG, "AI config updated"));
            }

            @Override
            public void onFail() {
                LogUtil.error(TAG, "updateAiConfig: keys unavailable");
            }
        });
    }

    public boolean isFreeTalkServiceLive() {
        return FreeTalkBgService.isLive();
    }

    public void startFreeTalkService() {
        FreeTalkBgService.startService();
    }

    public void stopFreeTalkService() {
        Context context = ContextUtil.getAppContext();
        if (context == null || !FreeTalkBgService.isLive()) {
            return;
        }
        Intent intent = new Intent(context, FreeTalkBgService.class);
        intent.setAction(FreeTalkBgService.ACTION_CLOSE_SERVICE);
        context.startService(intent);
    }

    /** Starts a realtime multimodal chat session with the config MultimodalChatConfig builds. */
    public void startMultimodalAIChat(MultimodalChatConfig config, MultimodalChatSession.Callback callback) {
        new MultimodalChatSession(config, callback).start();
    }

    /** Registered by whoever runs a multimodal chat session; null when none runs. */
    public void setMultimodalChatStopper(Runnable stopper) {
        this.multimodalChatStopper = stopper;
    }

    public void stopMultimodalAIChat() {
        Runnable stopper = multimodalChatStopper;
        multimodalChatStopper = null;
        if (stopper != null) {
            stopper.run();
        }
    }
}
