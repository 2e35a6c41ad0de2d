/*
 * Tests per-ear tap settings for a JieLi headset (pid 2) and a Bluetrum headset (pid 4). JieLi
 * settings are checked as action, key-number and function entries in RCSPController's headset, and
 * Bluetrum settings through the headset's keys map. tvRight switches ears, and each row opens
 * PopHeadphontControl, whose PickView index is applied when tv_determine is clicked.
 */
package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bluetrum.devicemanager.models.BluetrumHeadset;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.R;
import com.selviro.yisheng.weight.PickView;
import com.selviro.yisheng.weight.PopHeadphontControl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tap-gesture settings per ear, for both device families. */
@RunWith(RobolectricTestRunner.class)
public class HeadphoneControlActivityTest {

    @Before
    public void setUp() {
        freshRadio();
    }

    private HeadphoneControlActivity open() {
        HeadphoneControlActivity a = Robolectric.buildActivity(HeadphoneControlActivity.class).setup().get();
        // Idles 200 ms so that settings read from the headset reach the labels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return a;
    }

    /**
     * Returns the function of the JieLi key entry that matches both action and key number, or -1
     * when no entry matches.
     */
    private static int function(int action, int keyNum) {
        for (ADVInfoResponse.KeySettings k : RCSPController.getInstance().getHeadset().keySettings) {
            if (k.getAction() == action && k.getKeyNum() == keyNum) return k.getFunction();
        }
        return -1;
    }

    @Test
    public void jieliConfirmKeepsPreselectedFunction() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        HeadphoneControlActivity a = open();
        assertEquals("Play/Pause", a.mViewBinding.tvClick.getText().toString());

        a.mViewBinding.llClick.performClick();
        PopHeadphontControl pop = field(a, "popHeadphontControl");
        PickView pick = pop.getContentView().findViewById(R.id.pv_pick_view);
        // The picker opens on index 3, the current Play/Pause. Confirming unchanged therefore
        // keeps function 5 for action 1 on key 1.
        assertEquals(3, (int) field(pick, "mCurrentSelected"));
        clickInPopup(pop, R.id.tv_determine);
        idle();
        assertEquals(5, function(1, 1));
        assertEquals("Play/Pause", a.mViewBinding.tvClick.getText().toString());
    }

    @Test
    public void eachKeyPickerStartsAtItsOwnFunction() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        HeadphoneControlActivity a = open();
        a.mViewBinding.llClick.performClick();
        PopHeadphontControl pop = field(a, "popHeadphontControl");
        ((PickView) pop.getContentView().findViewById(R.id.pv_pick_view)).setSelected(1); // "Previous"
        // Index 1 becomes function 3 on key 1. The other ear's picker must start at its own
        // Play/Pause, so confirming it untouched leaves key 2 at function 5.
        clickInPopup(pop, R.id.tv_determine);

        a.mViewBinding.tvRight.performClick();
        a.mViewBinding.llClick.performClick(); // right single tap: Play/Pause
        clickInPopup(field(a, "popHeadphontControl"), R.id.tv_determine);
        idle();
        assertEquals(3, function(1, 1));
        assertEquals(5, function(1, 2));
    }

    @Test
    public void bluetrumRightDoubleTapSetToAssistant() {
        connect("A1:B2:C3:D4:E5:F7", "S920", 4);
        HeadphoneControlActivity a = open();
        a.mViewBinding.tvRight.performClick();
        assertEquals("Next track", a.mViewBinding.tvDoubleClick.getText().toString());

        a.mViewBinding.llDoubleClick.performClick();
        PopHeadphontControl pop = field(a, "popHeadphontControl");
        PickView pick = pop.getContentView().findViewById(R.id.pv_pick_view);
        // Index 2 is stored as value 2 under key 4 of the Bluetrum keys map, and the row then
        // shows the assistant label.
        pick.setSelected(2); // the user scrolls to "assistant"
        clickInPopup(pop, R.id.tv_determine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, (int) BluetrumHeadset.get("A1:B2:C3:D4:E5:F7").keys.get(4));
        assertEquals(a.getString(R.string.key_function_assistant), a.mViewBinding.tvDoubleClick.getText().toString());
    }
}
