/*
 * Shows a short toast with the application context and hands it to HandlerUtil to run on the main
 * thread. A null context or empty text shows nothing.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        if (context == null || StringUtil.isNullOrEmpty(msg)) {
            return;
        }
        HandlerUtil.getInstance().runTaskOnMainThread(() ->
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
