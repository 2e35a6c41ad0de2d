/*
 * Runs the over-quota flow in one test. A plain FragmentActivity hosts a MsgDialogFragment set up
 * by UsagePayPageHelper, and the intent from the confirm button is captured rather than launched.
 * The pay activity is then built by hand from that intent, and its teardown is checked through the
 * log.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.selviro.ai.R;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The over-quota dialog opens the usage pay page on its home URL; closing the page asks for the
 * usage figures again (with no usage account here, that request stops at its missing token).
 */
@RunWith(RobolectricTestRunner.class)
public class WebMsUsagePayActivityTest {

    @Test
    public void overQuotaDialog_opensPayPage_closingRefreshesUsage() {
        ContextUtil.init(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MsgDialogFragment dialog = new MsgDialogFragment();
        UsagePayPageHelper.configureUsageExceededDialog(host, dialog, 9);
        dialog.show(host.getSupportFragmentManager(), "usage");
        // Idling lets the dialog's fragment transaction run so its view exists for requireView.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.ysai_usage_exceeded_msg), dialog.getMsg());
        dialog.requireView().findViewById(R.id.tv_confirm).performClick();

        Intent payIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebMsUsagePayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertTrue(payIntent.getStringExtra("url").startsWith(WebMsUsagePayActivity.HOME_URL_START));

        // getNextStartedActivity only records the intent, so the pay page is created here from
        // that same intent to see what it loads.
        ActivityController<WebMsUsagePayActivity> controller = Robolectric.buildActivity(WebMsUsagePayActivity.class, payIntent).setup();
        WebView webView = controller.get().findViewById(R.id.web_view);
        assertEquals(payIntent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());

        // Cleared first so the check below can only match logs written while the page closes.
        ShadowLog.clear();
        controller.pause().stop().destroy();
        // Matches WARN or higher from a tag ending in UserUsageManager whose message begins with
        // fetchDeviceUsage.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type >= Log.WARN
                && l.tag.endsWith("UserUsageManager") && l.msg.startsWith("fetchDeviceUsage")));
    }
}
