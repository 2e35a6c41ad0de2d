/*
 * Starts an activity by its class from any Context.
 */
package com.selviro.ai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

    public static void jump(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        // A non-activity context has no task to launch into, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
