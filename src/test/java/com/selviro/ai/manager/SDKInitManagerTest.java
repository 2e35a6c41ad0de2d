/*
 * Runs SDKInitManager.initSDK with a key server and with a licence stored as if the licence gate
 * had passed, then judges the outcome from log lines. In both tests the keys are fetched first
 * with checkInit. In the failing test the app secret is changed after that fetch. initSdk blocks,
 * running the main looper, until the init callback has fired.
 */
package com.selviro.ai.manager;

import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SDKInitManagerTest {
    /**
     * Must match the id set on AuthHub, because the stored licence is looked up under a key built
     * from it.
     */
    private static final String DEVICE = "AA:BB:CC:DD:EE:01";
    private KeyServer server;

    @Before
    public void setUp() throws Exception {
        server = KeyTestSupport.startKeyServer();
        AuthHub.getInstance().setDeviceId(DEVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        KeyTestSupport.clearSettings();
    }

    /** Behind the licence gate: the licence the licence client keeps for the device after a pass. */
    private static void licensed(String license) {
        // Preference key is the fixed prefix joined with the device id.
        SpUtil.getInstance().putString("auth_license_" + DEVICE, license);
    }

    /**
     * waitFor keeps running the main looper, so a callback posted there can set the flag. It gives
     * up after 30 s.
     */
    private static void initSdk() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        SDKInitManager.getInstance().initSDK(() -> done.set(true));
        KeyTestSupport.waitFor(done::get);
    }

    @Test
    public void initSdkSucceedsWithKeys() throws Exception {
        assertTrue(KeyTestSupport.checkInit(KeyManager.getInstance()));
        licensed("LICENSE-WITH-KEYS");

        initSdk();

        assertTrue(KeyTestSupport.logged("SDKInitManager", "initSparkChainSDK result 0"));
        assertTrue(KeyTestSupport.logged("SDKInitManager", "SDK授权成功"));
    }

    @Test
    public void initSdkFailsWithoutKeys() throws Exception {
        // Keys that this app's secret cannot decrypt are no keys: every Key getter gives null.
        assertTrue(KeyTestSupport.checkInit(KeyManager.getInstance()));
        // The secret changes only after checkInit has succeeded, so the fetch itself used the
        // matching secret.
        System.setProperty("selviro.key.app_secret", "another-app-secret");
        licensed("LICENSE-WITHOUT-KEYS");

        initSdk();

        // The zero init result must be absent and the failure line present.
        assertFalse(KeyTestSupport.logged("SDKInitManager", "initSparkChainSDK result 0"));
        assertTrue(KeyTestSupport.logged("SDKInitManager", "SDK授权失败"));
    }
}
