/*
 * Launches SplashActivity, idles the main looper and prints the visible text of the splash. If a
 * popup appeared, it prints the popup's text and clicks its tv_yes view. It then builds whichever
 * activity the splash started, idles again and prints that screen. Nothing is asserted, so the run
 * reports what the screens show rather than checking it.
 */
package com.selviro.yisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selviro.yisheng.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher in Robolectric and prints what each screen shows:
 * the splash with its consent popup, then (after "Agree") the next screen.
 * Run: mvn -B -q test -Dtest=StartApp   (not part of the normal suite)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs posted work, such as showing the popup, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        print("Launcher: " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop != null) {
            print("Consent popup", pop.getContentView());
            pop.getContentView().findViewById(R.id.tv_yes).performClick();
        }
        // When no start was recorded, the output ends after the splash and the popup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            Activity screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print("Next screen: " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // Resolves the component's class by name. An intent without a component throws
            // NullPointerException here, and an unknown class surfaces as IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, View root) {
        System.out.println("=== " + title);
        collect(root, "  ");
    }

    /**
     * Walks the tree depth-first. A view that isn't VISIBLE is skipped together with all of its
     * children, and a TextView with empty text prints nothing. The indent is passed unchanged, so
     * every line has the same two-space indent.
     */
    private static void collect(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), indent);
            }
        }
    }
}
