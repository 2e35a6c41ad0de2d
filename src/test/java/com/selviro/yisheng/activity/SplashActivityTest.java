/*
 * Checks the two routes out of SplashActivity, each read from the next Intent the splash started.
 * With empty preferences, a consent popup appears and its yes button leads to LoginActivity, which
 * must then build. With SP_INSTALL set and a stored user JSON, the splash goes straight to
 * DeviceListActivity and copies the stored token into Address.TOKEN.
 */
package com.selviro.yisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.util.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsConsentThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks that setup queued before the test looks for the popup.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        pop.getContentView().findViewById(R.id.tv_yes).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building LoginActivity from that Intent checks that the next screen starts without
        // error.
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
    }

    @Test
    public void savedUserGoesToDeviceList() {
        SharePreferencesUtil sp = new SharePreferencesUtil();
        sp.putBoolean(RuntimeEnvironment.getApplication(), SharePreferencesUtil.SP_INSTALL, true);
        sp.putString(RuntimeEnvironment.getApplication(), SharePreferencesUtil.SP_USER_INFO,
                "{\"token\":\"t1\",\"userInfo\":{\"uid\":\"7\",\"userName\":\"13800000000\"}}");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No looper idle comes first here, so this route's Intent is already queued when setup()
        // returns.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", Address.TOKEN);
    }
}
