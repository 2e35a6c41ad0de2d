package com.selviro.yisheng.activity;

import static com.selviro.yisheng.DeviceTestSupport.*;
import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.impl.rcsp.RcspHeadset;
import com.selviro.standin.signin.SignInServer;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.http.RetrofitUtil;
import com.selviro.yisheng.weight.PopReset;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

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

    /** From More to the OTA screen, before the firmware info has come. */
    private OTAActivity open(int pid) {
        connect("A1:B2:C3:D4:E5:F6", "S900", pid);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, more.mViewBinding.llOta.getVisibility());
        while (nextStarted() != null) ;
        more.mViewBinding.llOta.performClick();
        return Robolectric.buildActivity(OTAActivity.class, awaitStarted(OTAActivity.class)).setup().get();
    }

    /** From More to the OTA screen, with the firmware info shown and its file downloaded. */
    private OTAActivity openWithFirmware() {
        OTAActivity ota = open(2);
        // Polls the private isDownload field until it is true; a selected tvUpgrade is then
        // asserted as the ready state.
        await(() -> field(ota, "isDownload"));
        assertTrue(ota.mViewBinding.tvUpgrade.isSelected());
        return ota;
    }

    private static void confirmUpgrade(OTAActivity ota) {
        ota.mViewBinding.tvUpgrade.performClick();
        // The upgrade tap only shows the popReset confirmation; tapping its tv_determine button is
        // what starts the upgrade.
        clickInPopup(field(ota, "popReset"), R.id.tv_determine);
    }

    @Test
    public void upgradeSendsDownloadedFirmwareToTheEnd() {
        OTAActivity ota = openWithFirmware();
        assertEquals(ota.getString(R.string.yivoice_prefix) + "V_0.1.0.2", ota.mViewBinding.tvUpgradeTitle.getText().toString());
        assertEquals(ota.getString(R.string.new_version_available), ota.mViewBinding.tvUpgradeVersion.getText().toString());
        confirmUpgrade(ota);
        String done = ota.getString(R.string.upgrade_complete);
        // Waits until the button reads upgrade_complete. Progress must then show 100%, and the
        // simulated headset must have received some bytes.
        await(() -> done.equals(ota.mViewBinding.tvUpgrade.getText().toString()));
        assertEquals("100%", ota.mViewBinding.tvProgress.getText().toString());
        assertTrue(RCSPController.getInstance().getHeadset().receivedBytes > 0);
    }

    @Test
    public void upgradeRefusedUnder30PercentBattery() {
        RcspHeadset h = RCSPController.getInstance().getHeadset();
        // The right earbud is set to 25% before open() connects, below the 30% named in the test.
        h.rightBattery = 25;
        OTAActivity ota = openWithFirmware();
        confirmUpgrade(ota);
        idle();
        assertEquals(ota.getString(R.string.low_battery), ShadowToast.getTextOfLatestToast());
        // The low_battery toast appears and receivedBytes stays 0, so no firmware reached the
        // headset.
        assertEquals(0, h.receivedBytes);
    }

    @Test
    public void upgradeWaitsForFirmwareInfo() {
        OTAActivity ota = open(3); // the server has no firmware for this product
        assertFalse(ota.mViewBinding.tvUpgrade.isClickable());
    }

    @Test
    public void failedFirmwareDownloadShowsUpgradeFailed() throws Exception {
        // A second SignInServer serves a temp folder holding only a copy of data.json, so this
        // test runs against data without the firmware file.
        File data = Files.createTempDirectory("signin-data").toFile();
        Files.copy(new File("stubs/signin/data.json").toPath(), new File(data, "data.json").toPath()); // no firmware file
        SignInServer withoutFiles = new SignInServer(data);
        String host = Address.HOST;
        try {
            // start(0) returns the second server's address, which replaces Address.HOST.
            // RetrofitUtil's static api field is cleared with each host change, here and again in
            // finally, and the user signs in afresh against this server.
            Address.HOST = withoutFiles.start(0);
            ReflectionHelpers.setStaticField(RetrofitUtil.class, "api", null);
            signInNewUser("a12345");
            OTAActivity ota = open(2);
            String failed = ota.getString(R.string.upgrade_failed);
            await(() -> failed.equals(ota.mViewBinding.tvUpgrade.getText().toString()));
            assertFalse(ota.mViewBinding.tvUpgrade.isClickable());
        } finally {
            // Restores the shared host, clears api again and stops the second server, so the other
            // tests keep using the class-wide services.
            Address.HOST = host;
            ReflectionHelpers.setStaticField(RetrofitUtil.class, "api", null);
            withoutFiles.stop();
        }
    }
}
