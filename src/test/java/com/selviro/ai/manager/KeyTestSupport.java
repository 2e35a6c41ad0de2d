package com.selviro.ai.manager;

import android.os.Looper;

import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.util.ContextUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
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
