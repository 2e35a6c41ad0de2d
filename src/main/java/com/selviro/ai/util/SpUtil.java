/*
 * A singleton over one private SharedPreferences file. Each call looks the preferences up again
 * from the app context. Every put uses apply, so the new value is visible in memory at once while
 * the disk write happens in the background.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the AI module (file "feature_ai_sp").
 */
public class SpUtil {
    private static final String SP_NAME = "feature_ai_sp";

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class Holder {
        private static final SpUtil INSTANCE = new SpUtil();
    }

    public static SpUtil getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences sp() {
        return ContextUtil.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
