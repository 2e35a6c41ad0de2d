/*
 * Tests the HeadsetFragment dashboard for both headset families. Headset state is set before
 * connect(mac, name, pid): on RCSPController's headset for JieLi and on BluetrumHeadset.get(mac)
 * for Bluetrum. dashboard() then builds MainActivity and takes its first fragment, and the asserts
 * read the fragment's view binding. The last test follows the EQ row into EQSettingActivity.
 */
package com.selviro.yisheng.fragment;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.bluetrum.devicemanager.models.BluetrumHeadset;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.impl.rcsp.RcspHeadset;
import com.selviro.yisheng.activity.EQSettingActivity;
import com.selviro.yisheng.activity.MainActivity;
import com.selviro.yisheng.adapter.EqModeAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Dashboard: batteries, name and noise-cancelling mode, for both device families. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetFragmentTest {

    @Before
    public void setUp() {
        freshRadio();
    }

    private HeadsetFragment dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets 200 ms of delayed main-looper work run; getFragments().get(0) relies on the
        // dashboard being the first fragment added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (HeadsetFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void jieliHeadsetShowsBatteriesNameAndSwitchesNoiseMode() {
        RcspHeadset h = RCSPController.getInstance().getHeadset();
        h.name = "My S900";
        // With the left level at 70% and the right earbud charging, the dashboard shows "70%" and
        // a 70 progress bar on the left and "--" on the right.
        h.leftBattery = 70;
        h.rightCharging = true;
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);

        HeadsetFragment f = dashboard();
        assertEquals("70%", f.mViewBinding.tvLeftBattery.getText().toString());
        assertEquals(70, f.mViewBinding.pbBatteryLeft.getProgress());
        assertEquals("--", f.mViewBinding.tvRightBattery.getText().toString());
        assertEquals("My S900", f.mViewBinding.tvName.getText().toString());
        assertEquals(View.VISIBLE, f.mViewBinding.rlAnc.getVisibility());
        // ivClose starts selected. Tapping ivTransparent must set voiceMode 2 on the headset and
        // move the selection to that icon.
        assertTrue(f.mViewBinding.ivClose.isSelected());

        f.mViewBinding.ivTransparent.performClick();
        idle();
        assertEquals(2, h.voiceMode);
        assertTrue(f.mViewBinding.ivTransparent.isSelected());
    }

    @Test
    public void bluetrumHeadsetShowsBatteriesWithoutNoiseRow() {
        BluetrumHeadset h = BluetrumHeadset.get("A1:B2:C3:D4:E5:F7");
        h.leftPower = 55;
        // A right power of 0 shows as "--", and for this family the noise-cancelling row is GONE.
        h.rightPower = 0;
        connect("A1:B2:C3:D4:E5:F7", "S920", 4);

        HeadsetFragment f = dashboard();
        assertEquals("55%", f.mViewBinding.tvLeftBattery.getText().toString());
        assertEquals("--", f.mViewBinding.tvRightBattery.getText().toString());
        assertEquals(View.GONE, f.mViewBinding.rlAnc.getVisibility());
    }

    @Test
    public void bluetrumUnknownEqModeOpensEqWithNoRowSelected() {
        // eqMode 9 is the unknown mode in the test name. The EQ screen must open with
        // getCurrentPosition() returning -1 and the sbEq seek bar disabled.
        BluetrumHeadset.get("A1:B2:C3:D4:E5:F7").eqMode = 9;
        connect("A1:B2:C3:D4:E5:F7", "S920", 4);
        HeadsetFragment f = dashboard();
        while (nextStarted() != null) ;
        f.mViewBinding.llEqMode.performClick();
        EQSettingActivity eq = Robolectric.buildActivity(EQSettingActivity.class, awaitStarted(EQSettingActivity.class)).setup().get();
        assertEquals(-1, ((EqModeAdapter) field(eq, "eqModeAdapter")).getCurrentPosition());
        assertFalse(eq.mViewBinding.sbEq.isEnabled());
    }
}
