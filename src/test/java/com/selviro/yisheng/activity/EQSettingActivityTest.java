/*
 * Drives EQSettingActivity with a JieLi headset (pid 2), a Bluetrum headset (pid 8) and no headset
 * at all. It checks the mode and gain bytes that reach the headset model and the custom slots
 * saved by SharePreferencesUtil. open() builds the screen and idles so the headset's state is
 * loaded. slide() sets one band and dispatches ACTION_UP so the bar sees a finished drag.
 */
package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.bluetrum.devicemanager.models.BluetrumHeadset;
import com.jaygoo.widget.RangeSeekBar;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.impl.rcsp.RcspHeadset;
import com.selviro.yisheng.R;
import com.selviro.yisheng.adapter.EqModeAdapter;
import com.selviro.yisheng.bean.CustomModeBean;
import com.selviro.yisheng.util.SharePreferencesUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EQ: presets, custom curves and reset, sent to the headset. */
@RunWith(RobolectricTestRunner.class)
public class EQSettingActivityTest {

    @Before
    public void setUp() {
        freshRadio();
    }

    private EQSettingActivity open() {
        EQSettingActivity eq = Robolectric.buildActivity(EQSettingActivity.class).setup().get();
        idle();
        return eq;
    }

    private static void slide(EQSettingActivity eq, int barId, float value) {
        RangeSeekBar bar = eq.mViewBinding.sbEq.findViewById(barId);
        // Progress is the gain plus 20. A gain of 6 becomes progress 26, which is the value the
        // second visit reads back.
        bar.setProgress(value + 20);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    @Test
    public void jieliPresetCustomCurveAndReset() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        RcspHeadset h = RCSPController.getInstance().getHeadset();
        EQSettingActivity eq = open();

        // Row 2 is a preset, so the headset's mode becomes 2 and its gains equal the headset's own
        // preset 2.
        row(eq.mViewBinding.rvEqPreset, 2).performClick();
        idle();
        assertEquals(2, h.eq.getMode());
        assertArrayEquals(h.eqPresets.get(2).getValue(), h.eq.getValue());

        // Choosing the second custom slot and setting seekbar_3 to 6 gives mode 6 and a curve with
        // 6 only at index 2. Both slot names are saved.
        eq.mViewBinding.llCustomEq2.performClick();
        slide(eq, R.id.seekbar_3, 6);
        assertEquals(6, h.eq.getMode());
        assertArrayEquals(new byte[]{0, 0, 6, 0, 0, 0, 0, 0, 0, 0}, h.eq.getValue());
        List<CustomModeBean> saved = new SharePreferencesUtil().getCustomEq(RuntimeEnvironment.getApplication());
        assertEquals("Custom 1", saved.get(0).getName());
        assertEquals("Custom 2", saved.get(1).getName());

        // the saved slot is chosen again on the next visit
        eq.finish();
        EQSettingActivity again = open();
        assertTrue(again.mViewBinding.sbEq.isEnabled());
        assertEquals(26f, ((RangeSeekBar) again.mViewBinding.sbEq.findViewById(R.id.seekbar_3)).getLeftSeekBar().getProgress(), 0.01f);

        // Reset returns all ten bands to 0.
        again.mViewBinding.tvReset.performClick();
        idle();
        assertArrayEquals(new byte[10], h.eq.getValue());
    }

    @Test
    public void bluetrumPid8PresetGoesToHeadsetWithItsLabelledCurve() {
        connect("A1:B2:C3:D4:E5:F7", "S910", 8);
        BluetrumHeadset h = BluetrumHeadset.get("A1:B2:C3:D4:E5:F7");
        EQSettingActivity eq = open();

        row(eq.mViewBinding.rvEqPreset, 2).performClick();
        idle();
        // For pid 8, row 2 carries the app's jazz label, and the gains sent are
        // EQSettingActivity.JAZZ_GAIN.
        assertEquals(eq.getString(R.string.eq_jazz), ((EqModeAdapter) field(eq, "eqModeAdapter")).getItem(2).getName());
        assertEquals(2, h.eqMode);
        assertArrayEquals(EQSettingActivity.JAZZ_GAIN, h.eqGains);
    }

    @Test
    public void presetTapWithNoHeadsetDoesNotCrash() {
        // With no connect() after freshRadio, tapping a preset must return without throwing. No
        // state is asserted.
        EQSettingActivity eq = open();
        row(eq.mViewBinding.rvEqPreset, 2).performClick();
        idle();
    }
}
