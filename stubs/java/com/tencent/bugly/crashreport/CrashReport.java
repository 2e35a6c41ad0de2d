// Stand-in for Tencent Bugly (native crash reporting, not loadable here): called members only.
// Crashes are logged locally and passed on to the previous handler; nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String appId;

    public static synchronized void initCrashReport(Context context, String id, boolean isDebug) {
        if (appId != null) return;
        appId = id;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Log.e("CrashReport", "crash in " + t.getName() + " (app " + appId + ")", e);
            if (previous != null) previous.uncaughtException(t, e);
        });
    }
}
