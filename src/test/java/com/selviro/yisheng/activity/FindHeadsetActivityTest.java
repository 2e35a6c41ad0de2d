/*
 * Sets the phone's GPS fix through the LocationManager shadow, then connects a headset, which
 * stores the fix with the saved device. After the phone moves, FindHeadsetActivity, opened from
 * MoreActivity, must show the headset name and the distance from the stored place. Tapping play
 * marks the play button as selected.
 */
package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.selviro.yisheng.util.SharePreferencesUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Find my headset: where it was last connected, and how far the phone is from there. */
@RunWith(RobolectricTestRunner.class)
public class FindHeadsetActivityTest {

    @Before
    public void setUp() {
        freshRadio();
    }

    /**
     * Builds a GPS fix stamped with the current time and pushes it through the shadow.
     */
    private static void phoneAt(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void showsLastPlaceAndDistance() {
        phoneAt(31.2300, 121.4700);
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        // The saved latitude is kept as text, here "31.23".
        assertEquals("31.23", new SharePreferencesUtil().getDevice(RuntimeEnvironment.getApplication(), "A1:B2:C3:D4:E5:F6").getLatitude());

        // A shift of 0.0009 degrees of latitude is about 100 m, since one degree is roughly 111
        // km. The screen must show this as "100" plus the metre unit. The drain loop below clears
        // starts made while MoreActivity is built.
        phoneAt(31.2309, 121.4700); // the phone has moved about 100 m north
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        while (nextStarted() != null) ;
        more.mViewBinding.llFindHeadset.performClick();
        FindHeadsetActivity find = Robolectric.buildActivity(FindHeadsetActivity.class, awaitStarted(FindHeadsetActivity.class)).setup().get();
        assertEquals("S900", find.mViewBinding.tvName.getText().toString());
        assertEquals("100" + find.getString(com.selviro.yisheng.R.string.unit_meter), find.mViewBinding.tvDistance.getText().toString());

        find.mViewBinding.ivPlay.performClick();
        assertTrue(find.mViewBinding.ivPlay.isSelected());
    }
}
