package com.selviro.ai.util;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * The application context of the AI module, set once by {@link com.selviro.ai.FeatureAi#init}.
 */
public class ContextUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Unbinds, ignoring a connection that is not (or no longer) bound.
     */
    public static void safeUnbindService(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            LogUtil.warn("ContextUtil", "unbindService: " + e.getMessage());
        }
    }
}
