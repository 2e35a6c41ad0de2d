/*
 * Shows toasts through one shared Toast that is created on first use and reused afterwards, so a
 * new message replaces the text and duration of the previous one instead of queuing another toast.
 * Every show method goes through initToast, and the resource-id overloads resolve their text
 * first.
 */
package com.selviro.yisheng.util;

import android.content.Context;
import android.widget.Toast;

import com.selviro.yisheng.Application;

public class ToastUtil {

    private static Toast toast;
    private static Toast toast2;

    /**
     * The first call builds the toast with the application context. Later calls only change the
     * text and duration, so show() redisplays that same instance.
     */
    private static Toast initToast(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(Application.getAppContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        return toast;
    }

    public static void showShort(CharSequence text) {
        Toast toast = initToast(text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShort(int strId) {
        Toast toast = initToast(Application.getAppContext().getResources().getText(strId), Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLong(CharSequence text) {
        Toast toast = initToast(text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLong(int strId) {
        Toast toast = initToast(Application.getAppContext().getResources().getText(strId),
                Toast.LENGTH_LONG);
        toast.show();
    }

    public static void show(CharSequence text, int duration) {
        Toast toast = initToast(text, duration);
        toast.show();
    }

    public static void show(Context context, int strId, int duration) {
        Toast toast = initToast(context.getResources().getText(strId), duration);
        toast.show();
    }
}
