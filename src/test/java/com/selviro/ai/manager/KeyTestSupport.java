package com.selviro.ai.manager;

import android.os.Looper;

import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.UsageServer;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.util.ContextUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Settings of a run against the key server stand-in: the key_jni stand-in reads the app id and
 * secret from the same system properties that the server is given.
 */
public final class KeyTestSupport {
    public static final String APP_ID = "test-app";
    public static final String APP_SECRET = "test-app-secret";

    private KeyTestSupport() {
    }

    public static KeyServer startKeyServer() throws Exception {
        ContextUtil.init(RuntimeEnvironment.getApplication());
        System.setProperty("selviro.key.app_id", APP_ID);
        System.setProperty("selviro.key.app_secret", APP_SECRET);
        KeyServer server = new KeyServer(APP_ID, APP_SECRET, KeyServer.loadKeys(KeyServer.DEFAULT_KEYS_FILE));
        System.setProperty("selviro.keyserver.url", server.start(0));
        return server;
    }

    /**
     * Starts the usage stand-in with the keys file's usage API keys, points the app at it, and signs
     * in the host's user, who then gets a usage token from it.
     */
    public static UsageServer startUsageServerAndSignIn() throws Exception {
        Map<String, String> keys = KeyServer.loadKeys(KeyServer.DEFAULT_KEYS_FILE);
        UsageServer usage = new UsageServer(List.of(keys.get("usage_pay_api_key"), keys.get("usage_pay_api_key_ifly")));
        System.setProperty("selviro.usage.url", usage.start(0));
        UserInfo user = new UserInfo();
        user.setUid("7");
        user.setEmail("user@example.com");
        LoginManager.getInstance().setUserInfo(user);
        waitFor(() -> !UserDeviceUsageManager.getInstance().getToken().isEmpty());
        return usage;
    }

    /** Stops the usage stand-in, if one was started, and clears its address. */
    public static void stopUsageServer(UsageServer usage) {
        if (usage != null) usage.stop();
        System.clearProperty("selviro.usage.url");
    }

    public static void clearSettings() {
        System.clearProperty("selviro.key.app_id");
        System.clearProperty("selviro.key.app_secret");
        System.clearProperty("selviro.keyserver.url");
    }

    /** Result of KeyManager.checkInit: true = onSuccess, false = onFail. */
    public static boolean checkInit(KeyManager keyManager) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        keyManager.checkInit(new KeyManager.IKeyCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onFail() {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("no key callback");
        return ok[0];
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static boolean logged(String tag, String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YSAI-" + tag);
        for (ShadowLog.LogItem item : logs) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }
}
