package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.impl.rcsp.RcspHeadset;
import com.selviro.yisheng.R;
import com.selviro.yisheng.weight.PopReset;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Firmware upgrade of a JieLi headset, from the More screen. */
@RunWith(RobolectricTestRunner.class)
public class OTAActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    @Before
    public void setUp() throws Exception {
        freshRadio();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signInNewUser("a12345");
    }

    /** From More to the OTA screen, with the firmware info shown and its file downloaded. */
    private OTAActivity openWithFirmware() {
        connect("A1:B2:C3:D4:E5:F6", "S900", 2);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, more.mViewBinding.llOta.getVisibility());
        while (nextStarted() != null) ;
        more.mViewBinding.llOta.performClick();
        OTAActivity ota = Robolectric.buildActivity(OTAActivity.class, awaitStarted(OTAActivity.class)).setup().get();
        await(() -> field(ota, "isDownload"));
        assertTrue(ota.mViewBinding.tvUpgrade.isSelected());
        return ota;
    }

    private static void confirmUpgrade(OTAActivity ota) {
        ota.mViewBinding.tvUpgrade.performClick();
        clickInPopup(field(ota, "popReset"), R.id.tv_determine);
    }

    @Test
    public void upgradeSendsDownloadedFirmwareToTheEnd() {
        OTAActivity ota = openWithFirmware();
        assertEquals(ota.getString(R.string.yivoice_prefix) + "V_0.1.0.2", ota.mViewBinding.tvUpgradeTitle.getText().toString());
        assertEquals(ota.getString(R.string.new_version_available), ota.mViewBinding.tvUpgradeVersion.getText().toString());
        confirmUpgrade(ota);
        String done = ota.getString(R.string.upgrade_complete);
        await(() -> done.equals(ota.mViewBinding.tvUpgrade.getText().toString()));
        assertEquals("100%", ota.mViewBinding.tvProgress.getText().toString());
        assertTrue(RCSPController.getInstance().getHeadset().receivedBytes > 0);
    }

    @Test
    public void upgradeRefusedUnder30PercentBattery() {
        RcspHeadset h = RCSPController.getInstance().getHeadset();
        h.rightBattery = 25;
        OTAActivity ota = openWithFirmware();
        confirmUpgrade(ota);
        idle();
        assertEquals(ota.getString(R.string.low_battery), ShadowToast.getTextOfLatestToast());
        assertEquals(0, h.receivedBytes);
    }
}
