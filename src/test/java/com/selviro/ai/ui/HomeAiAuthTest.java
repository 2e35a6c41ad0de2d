/*
 * Exercises the gate between the AI home screen and its first job, AI chat, under the auth types
 * set on FeatureAi. setUp grants permissions, reports Bluetooth audio as connected and registers a
 * fixed device id and model. tearDown blanks that device's saved licence and restores the code
 * auth type. Each test opens HomeAiActivity and taps the first job. It then polls the main looper,
 * sleeping in real time so background threads can finish, until a MsgDialogFragment shows the
 * expected text or the home starts another activity. Dialog buttons are pressed with
 * clickDialogButton, which idles the looper afterwards.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.king.camera.scan.CameraScan;
import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.UsageServer;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.SpUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the AI home, a job goes through AuthHelper's checks to the licence stand-in, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeAiAuthTest {
    /**
     * Robolectric application read in setUp, used for permission grants and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting these up front keeps permission requests out of the paths under test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        // The headset the host opened is connected as Bluetooth audio.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        FeatureAi.getInstance().init(app);
        // This id is the suffix of every SpUtil licence key the tests write and tearDown resets,
        // such as "auth_license_" followed by it; changing it means changing all of them.
        FeatureAi.getInstance().setDeviceId("AA:BB:CC:DD:EE:01").setDeviceModel("8903", "1", "13");
    }

    @After
    public void tearDown() {
        // Undoes the saved licence and expiry written by the expired-licence and pay tests, so the
        // next test starts without them.
        SpUtil.getInstance().putString("auth_license_AA:BB:CC:DD:EE:01", "");
        SpUtil.getInstance().putInt("auth_license_expires_AA:BB:CC:DD:EE:01", 0);
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_CODE);
    }

    private HomeAiActivity openHomeAndTapFirstJob() {
        // setup() runs the activity through create, start and resume so its job list is filled and
        // attached.
        ActivityController<HomeAiActivity> controller = Robolectric.buildActivity(HomeAiActivity.class).setup();
        HomeAiActivity home = controller.get();
        // AI chat, the first job; the licence refuses before its screen would open.
        assertEquals(AIChatActivity.class, home.jobs.get(0).screen);
        RecyclerView rv = home.findViewById(R.id.rv_items);
        // RecyclerView children exist only after measure and layout, so both run before the first
        // child is clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        return home;
    }

    /** Runs the main looper (and the licence client's thread) until a message dialog shows text. */
    private String waitForDialogMsg(HomeAiActivity home, String expectedPrefix) throws InterruptedException {
        // Up to 100 passes of 100 ms looper time and a 50 ms real sleep, about 5 seconds of wall
        // time. After that it returns null, which fails the caller's assertEquals or
        // assertNotNull.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof MsgDialogFragment && f.getView() != null) {
                    String msg = ((TextView) f.getView().findViewById(R.id.tv_msg)).getText().toString();
                    // The prefix picks out the wanted dialog, while the caller still checks the
                    // full text, including its code and server message.
                    if (msg.startsWith(expectedPrefix)) {
                        return msg;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void clickDialogButton(HomeAiActivity home, int buttonId) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgDialogFragment && f.getView() != null) {
                View button = f.getView().findViewById(buttonId);
                button.performClick();
                // Idling after the click lets what the button triggers, a dismissal or the next
                // step, run before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no MsgDialogFragment has a view, so a missing dialog fails the test right
        // there.
        throw new AssertionError("no dialog");
    }

    @Test
    public void deviceLicence_refusedByServer_showsAuthFailWithCodeAndMessage() throws Exception {
        // Device auth asks for no code, so the tap goes straight to the key server. Its refusal,
        // code 109 and message, is appended to the auth-fail text, with the code in full-width
        // brackets.
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        HomeAiActivity home = openHomeAndTapFirstJob();

        String authFail = home.getString(R.string.ysai_auth_fail);
        assertEquals(authFail + "（109）\ndevice not activated", waitForDialogMsg(home, authFail));
    }

    @Test
    public void noNetwork_showsConnectTip() throws Exception {
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the home see no connection, so the connect tip shows and no
        // licence request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeAiActivity home = openHomeAndTapFirstJob();

        String tip = home.getString(R.string.ysai_connect_tip);
        assertEquals(tip, waitForDialogMsg(home, tip));
    }

    @Test
    public void scannedCode_refusedByServer_showsAuthFail() throws Exception {
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_CODE);
        HomeAiActivity home = openHomeAndTapFirstJob();

        // "Feature not enabled": scan.
        String codeTip = home.getString(R.string.ysai_auth_code_tip);
        // With code auth and no saved licence, the first dialog is the code prompt, and confirming
        // it starts the QR scan for a result.
        assertEquals(codeTip, waitForDialogMsg(home, codeTip));
        clickDialogButton(home, R.id.tv_confirm);

        ShadowActivity shadow = shadowOf(home);
        // The scan was started for a result, so it is taken from the for-result queue and answered
        // through receiveResult, with the code under CameraScan.SCAN_RESULT.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertNotNull(scan);
        assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, "SELVIRO0001"));

        // Confirm the device, then the licence stand-in refuses the code.
        String confirmPrefix = home.getString(R.string.ysai_auth_device_confirm_tip, "", "").substring(0, 8);
        // The confirm tip is formatted with empty arguments and cut to its opening characters, so
        // it matches whatever device details fill the real dialog.
        assertNotNull(waitForDialogMsg(home, confirmPrefix));
        clickDialogButton(home, R.id.tv_confirm);

        String authFail = home.getString(R.string.ysai_auth_fail);
        // After the device is confirmed, the scanned code is sent and refused with 101 and its
        // message.
        assertEquals(authFail + "（101）\nlicense invalid", waitForDialogMsg(home, authFail));
    }

    @Test
    public void expiredLicence_showsExtendDialog() throws Exception {
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        // The licence kept from an earlier pass expired yesterday.
        SpUtil.getInstance().putString("auth_license_AA:BB:CC:DD:EE:01", "LICENSE");
        // Expiry is kept as int seconds: current time in seconds minus 86400, one day back, so the
        // saved licence reads as expired.
        SpUtil.getInstance().putInt("auth_license_expires_AA:BB:CC:DD:EE:01", (int) (System.currentTimeMillis() / 1000 - 86400));
        HomeAiActivity home = openHomeAndTapFirstJob();

        // A device licence asks for no code: the scan prompt here is the extend dialog.
        String codeTip = home.getString(R.string.ysai_auth_code_tip);
        // Under device auth, this code-tip text comes from the expired-licence path, which reuses
        // it for the extend dialog.
        assertEquals(codeTip, waitForDialogMsg(home, codeTip));
    }

    @Test
    public void msPayType_unpaidUsageFigures_openUsagePayPage() throws Exception {
        // This test needs a running key server, a checked KeyManager init and a signed-in usage
        // server. The finally block stops them and restores the settings they touched, even when
        // an assertion fails.
        KeyServer keyServer = KeyTestSupport.startKeyServer();
        UsageServer usage = null;
        try {
            assertTrue(KeyTestSupport.checkInit(KeyManager.getInstance()));
            FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE_PAY_MS);
            SpUtil.getInstance().putString("auth_license_AA:BB:CC:DD:EE:01", "LICENSE");
            // Its licence grants Microsoft as well as iFlytek, so the gate turns Microsoft translation on.
            SpUtil.getInstance().putInt("auth_ai_platform_AA:BB:CC:DD:EE:01", AuthHub.AI_PLATFORM_IFLY | AuthHub.AI_PLATFORM_MS);
            usage = KeyTestSupport.startUsageServerAndSignIn();

            // No figures yet: the gate lets the job through and fetches them.
            assertEquals(AIChatActivity.class.getName(), nextStartedScreen(openHomeAndTapFirstJob()));
            KeyTestSupport.waitFor(() -> KeyTestSupport.logged("UserUsageManager", "User usage fetched"));
            // The stand-in's figures leave no quota: the next entry opens the usage pay page.
            assertEquals(WebMsUsagePayActivity.class.getName(), nextStartedScreen(openHomeAndTapFirstJob()));
        } finally {
            KeyTestSupport.stopUsageServer(usage);
            // Setting back the single platform flag and turning off the translation setting undoes
            // what this test's licence switched on.
            SpUtil.getInstance().putInt("auth_ai_platform_AA:BB:CC:DD:EE:01", AuthHub.AI_PLATFORM_IFLY);
            SettingsManager.getInstance().setUseMicrosoftTranslation(false);
            keyServer.stop();
            KeyTestSupport.clearSettings();
        }
    }

    /** Runs the main looper (and the gate's threads) until the home starts a screen; its class name. */
    private static String nextStartedScreen(HomeAiActivity home) throws InterruptedException {
        // Up to 300 passes, each 100 ms of looper time and 50 ms of real sleep. peek leaves the
        // intent queued, so getNextStartedActivity can still take it below.
        for (int i = 0; i < 300 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
