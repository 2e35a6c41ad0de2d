/*
 * Connects a pid-2 headset, opens MoreActivity, follows the reset row to ResetActivity, and
 * confirms two popReset popups in turn. The restore-defaults step runs first and must leave
 * RCSPController connected, so the later disconnect can only come from clearing the record.
 */
package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.R;
import com.selviro.yisheng.util.SharePreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reset, from the More screen: clearing the pairing records forgets the saved headsets and drops the link. */
@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {

    @Before
    public void setUp() {
        freshRadio();
    }

    @Test
    public void clearRecordForgetsHeadsets() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        while (nextStarted() != null) ;
        more.mViewBinding.llReset.performClick();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, awaitStarted(ResetActivity.class)).setup().get();

        reset.mViewBinding.llRestoreDefaultSettings.performClick();
        clickInPopup(field(reset, "popReset"), R.id.tv_determine);
        idle();
        assertTrue(RCSPController.getInstance().isDeviceConnected()); // restoring defaults keeps the link

        reset.mViewBinding.llClearRecord.performClick();
        clickInPopup(field(reset, "popReset"), R.id.tv_determine);
        idle();
        // The default "x" would come back if the key were gone, so this checks that device_list is
        // kept but holds an empty string.
        assertEquals("", new SharePreferencesUtil().getString(RuntimeEnvironment.getApplication(), "device_list", "x"));
        assertFalse(RCSPController.getInstance().isDeviceConnected());
    }
}
