package com.selviro.ai;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.manager.ActivityManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.ui.HomeAiActivity;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

/**
 * Entry of the AI module for the host app. The host calls {@link #init(Application)} once at
 * start, sets the device the AI features are licensed for, then opens the AI home.
 */
public class FeatureAi {
    private static final String TAG = "FeatureAi";

    private static final class Holder {
        private static final FeatureAi INSTANCE = new FeatureAi();
    }

    public static FeatureAi getInstance() {
        return Holder.INSTANCE;
    }

    private FeatureAi() {
    }

    public void init(Application application) {
        ContextUtil.init(application);
        ActivityManager.getInstance().init(application);
        AiService.getInstance().init(application);
    }

    /** The device's classic Bluetooth MAC; its name is taken from the system. */
    public FeatureAi setDeviceId(String deviceId) {
        AuthHub.getInstance().setDeviceId(deviceId);
        AuthHub.getInstance().setDeviceName(BluetoothUtil.getBluetoothDeviceName(deviceId));
        return this;
    }

    public FeatureAi setDeviceModel(String cid, String bid, String pid) {
        AuthHub.getInstance().setDeviceModel(cid, bid, pid);
        return this;
    }

    /** Constant.AUTH_TYPE_*: how the device gets its licence. */
    public FeatureAi setAuthType(int authType) {
        AuthManager.getInstance().setAuthType(authType);
        return this;
    }

    public void startAIHome() {
        Context context = ContextUtil.getAppContext();
        if (context == null) {
            LogUtil.error(TAG, "startAIHome before init");
            return;
        }
        Intent intent = new Intent(context, HomeAiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
