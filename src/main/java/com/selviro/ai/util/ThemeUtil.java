/*
 * Sets the AppCompat night mode for the app and reports whether a context's current configuration
 * is in night mode.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeUtil {

    /** @param mode one of AppCompatDelegate.MODE_NIGHT_* */
    public static void changeNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static boolean isDarkMode(Context context) {
        // The mask keeps only the night bits of uiMode before comparing.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
