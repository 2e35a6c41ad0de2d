/*
 * Sends module logs to Logcat under a shared tag prefix, for example tag "Audio" becomes
 * "YSAI-Audio". It also builds dated path prefixes for log files.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log output of the AI module (tag "YSAI-" + caller tag).
 */
public class LogUtil {
    private static final String PREFIX = "YSAI-";
    /**
     * The switch silences debug, info and warn only.
     */
    private static boolean enable = true;

    public static void setEnable(boolean enable) {
        LogUtil.enable = enable;
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null" instead of failing.
        if (enable) Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enable) Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enable) Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        // Errors are logged even when logging is disabled.
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * Path prefix for today's log files: files/log/yyyyMMdd_ (the folder is created).
     */
    public static String getCurrentLogFilePrefix() {
        // This needs ContextUtil.init to have run; with no context set, the next line fails.
        Context context = ContextUtil.getAppContext();
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The caller appends the rest of the file name after the trailing underscore.
        return dir.getAbsolutePath() + File.separator
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_";
    }
}
