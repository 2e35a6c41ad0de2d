/*
 * Checks KeyManager against a local key server started for each test. A first instance fetches and
 * decrypts the keys and writes an on-disk cache. A second instance, built as a new process would
 * build it, must then find the keys in that cache even with the server stopped. A wrong app secret
 * must make the fetch fail, be counted as refused by the server, and be logged. tearDown stops the
 * server and clears the system properties that point the app at it.
 */
package com.selviro.ai.manager;

import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.util.SecureKeyCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {
    /**
     * A new server for each test. startKeyServer starts it on port 0, so the system picks a free
     * port.
     */
    private KeyServer server;

    @Before
    public void setUp() throws Exception {
        server = KeyTestSupport.startKeyServer();
    }

    @After
    public void tearDown() {
        server.stop();
        KeyTestSupport.clearSettings();
    }

    /** A KeyManager as a new app process makes it on first use (it loads the cache then). */
    private static KeyManager newProcessKeyManager() throws Exception {
        // Reflection calls the private no-argument constructor, so each call yields a separate
        // instance rather than the shared one.
        Constructor<KeyManager> c = KeyManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void keysFetchedDecryptedAndCachedThenReadFromCacheOnNextStart() throws Exception {
        KeyManager first = newProcessKeyManager();
        // Until checkInit has run, this instance reports no keys.
        assertFalse(first.isInit());

        assertTrue(KeyTestSupport.checkInit(first));
        assertEquals("standin-ifly-app-id", first.getDecryptedKey(KeyManager.IFLY_APP_ID));
        byte[] cache = SecureKeyCache.read(RuntimeEnvironment.getApplication());
        assertNotNull(cache);
        // The cache must not hold the plain key text: its bytes, read as UTF-8, must not contain
        // it.
        assertFalse(new String(cache, StandardCharsets.UTF_8).contains("standin-ifly-app-id"));

        // The server is stopped first, so the second instance can only have its keys from the
        // cache. isInit is true without any checkInit call.
        server.stop();
        KeyManager next = newProcessKeyManager();
        assertTrue(next.isInit());
        assertEquals("standin-ifly-api-secret", next.getDecryptedKey(KeyManager.IFLY_API_SECRET));
        // An unknown key name gives null.
        assertNull(next.getDecryptedKey("no_such_key"));
    }

    @Test
    public void wrongSignatureIsRefusedAndReported() throws Exception {
        // Set after startKeyServer, which overwrites the secret it set. The client therefore signs
        // with a secret the server does not accept.
        System.setProperty("selviro.key.app_secret", "not-the-app-secret");
        KeyManager keyManager = newProcessKeyManager();

        assertFalse(KeyTestSupport.checkInit(keyManager));
        assertEquals(1, server.getRefusedCount());
        assertFalse(keyManager.isInit());
        assertTrue(KeyTestSupport.logged("KeyManager", "fetchSecretKey failed: signature mismatch"));
    }
}
