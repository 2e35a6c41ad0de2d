/*
 * Holds a server-issued salt plus a map of encrypted secrets, and decrypts one secret on demand.
 * On first use the singleton restores the last snapshot from the secure on-device cache. refresh
 * then fetches a signed key list over the network, swaps in a new immutable KeySnapshot
 * atomically, persists it and asks ServiceLocationManager to refresh. Concurrent refresh requests
 * share one network call: their callbacks queue under refreshLock and finishRefresh answers them
 * all. Readers never lock and use whatever snapshot is current, so cached keys stay usable while a
 * refresh runs and after one fails.
 */
package com.selviro.ai.manager;

import android.content.Context;

import com.selviro.ai.api.KeyApi;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.SecretKeyData;
import com.selviro.ai.util.AppSaltCryptoUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SecretUtil;
import com.selviro.ai.util.SecureKeyCache;
import com.selviro.ai.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 负责解析与维护SDK调用所需的密钥数据，并对外提供防御式读取。
 */
public class KeyManager {

    // ===== SecretId constants =====
    public static final String YS_LICENSE_API_SECRET = "ys_license_api_secret";
    /**
     * Pass one of these secretIds to getDecryptedKey; an id absent from the current snapshot gives
     * null.
     */
    public static final String DEVICE_INFO_KEY = "device_info_key";
    public static final String IFLY_API_KEY = "ifly_api_key";
    public static final String IFLY_API_SECRET = "ifly_api_secret";
    public static final String IFLY_APP_ID = "ifly_app_id";
    public static final String AZURE_API_KEY = "azure_api_key";
    public static final String AZURE_API_KEY_2 = "azure_api_key2";
    public static final String AZURE_API_KEY_WEST_EU = "azure_api_key_west_eu";
    public static final String AZURE_API_KEY_EAST_US = "azure_api_key_east_us";
    public static final String AZURE_API_KEY_EAST_ASIA = "azure_api_key_east_asia";
    public static final String AZURE_API_KEY_SOUTHEAST_ASIA = "azure_api_key_southeast_asia";
    public static final String AZURE_API_KEY_BRAZIL_SOUTH = "azure_api_key_brazil_south";
    public static final String AZURE_API_KEY_UK_SOUTH = "azure_api_key_uk_south";
    public static final String AZURE_API_KEY_UAE_NORTH = "azure_api_key_uae_north";
    public static final String IFLY_API_KEY_OVERSEA = "ifly_api_key_oversea";
    public static final String IFLY_API_SECRET_OVERSEA = "ifly_api_secret_oversea";
    public static final String IFLY_APP_ID_OVERSEA = "ifly_app_id_oversea";
    public static final String IFLY_API_KEY_OVERSEA_NEW = "ifly_api_key_oversea_new";
    public static final String IFLY_API_SECRET_OVERSEA_NEW = "ifly_api_secret_oversea_new";
    public static final String IFLY_APP_ID_OVERSEA_NEW = "ifly_app_id_oversea_new";
    public static final String IFLY_SOL_API_KEY = "ifly_sol_api_key";
    public static final String IFLY_SOL_TENANT_ID = "ifly_sol_tenant_id";
    public static final String USAGE_PAY_API_KEY = "usage_pay_api_key";
    public static final String USAGE_PAY_API_KEY_IFLY = "usage_pay_api_key_ifly";
    public static final String IFLY_RAASR_KEY = "ifly_raasr_key";
    public static final String IFLY_RAASR_KEY_OVERSEA = "ifly_raasr_key_oversea";
    public static final String IFLY_RTASR_KEY = "ifly_rtasr_key";
    public static final String IFLY_RTASR_KEY_OVERSEA = "ifly_rtasr_key_oversea";
    public static final String IFLY_AZURE_API_KEY_LIST = "ifly_azure_api_key_list";
    public static final String IFLY_AST_ACCESS_KEY_OVERSEA = "ifly_ast_access_key_oversea";
    public static final String IFLY_AST_ACCESS_SECRET_OVERSEA = "ifly_ast_access_secret_oversea";
    public static final String IFLY_AST_APP_ID_OVERSEA = "ifly_ast_app_id_oversea";

    private static final String TAG = "KeyManager";

    /**
     * Replaced as a whole on each successful load and never mutated, so a reader always sees a
     * salt and key map from the same load. It starts empty, which makes isInit false.
     */
    private final AtomicReference<KeySnapshot> snapshot = new AtomicReference<>(KeySnapshot.empty());
    /**
     * True from the moment one caller starts a network request until finishRefresh runs; it is
     * only claimed and cleared while refreshLock is held.
     */
    private final AtomicBoolean refreshInFlight = new AtomicBoolean(false);
    /**
     * Callbacks waiting for the running refresh; each one is called once and then removed.
     */
    private final CopyOnWriteArrayList<IKeyCallback> pendingCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Makes refresh's enqueue-then-claim step and finishRefresh's drain-then-clear step atomic
     * with each other. A callback added while a refresh is finishing is either drained by it or
     * starts a new request, and is never left in the queue.
     */
    private final Object refreshLock = new Object();

    /**
     * Runs once, on the first getInstance call, so cached keys are usable before any network reply
     * arrives.
     */
    private KeyManager() {
        loadFromCache();
    }

    public static KeyManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The empty snapshot stays in place when there is no app context, no cache, or a cache that
     * parses to no salt or to no usable key.
     */
    private void loadFromCache() {
        Context app = ContextUtil.getAppContext();
        if (app == null) return;
        try {
            byte[] envelope = SecureKeyCache.read(app);
            if (envelope == null) return;
            // Decoded as UTF-8 to match persist, which writes the JSON in that charset.
            String json = new String(envelope, StandardCharsets.UTF_8);
            KeyCachePayload payload = GsonUtil.fromJson(json, KeyCachePayload.class);
            KeySnapshot s = KeySnapshot.from(payload);
            if (s.isInitialized()) {
                snapshot.set(s);
            }
        } catch (Exception e) {
            // A corrupted or unreadable cache is treated as a cache miss.
            LogUtil.warn(TAG, "secure key cache unavailable: " + e.getMessage());
        }
    }

    /**
     * Refreshes even if keys were already loaded from cache, so the server copy replaces the
     * cached one; no callback is queued.
     */
    public void init() {
        refresh(null);
    }

    public boolean isInit() {
        return snapshot.get().isInitialized();
    }

    /**
     * When keys are already loaded the callback runs at once on the caller's thread. Otherwise the
     * call joins or starts a refresh and is answered later from the Retrofit callback.
     */
    public void checkInit(IKeyCallback iKeyCallback) {
        if (isInit()) {
            if (iKeyCallback != null) iKeyCallback.onSuccess();
            return;
        }
        refresh(iKeyCallback);
    }

    /**
     * Only the caller that flips refreshInFlight from false to true sends the request; later
     * callers just add their callback and return.
     */
    private void refresh(final IKeyCallback callback) {
        synchronized (refreshLock) {
            if (callback != null) pendingCallbacks.add(callback);
            if (!refreshInFlight.compareAndSet(false, true)) {
                return;
            }
        }

        String appId = Key.getKeyAppId();
        String keyAppSecret = Key.getKeyAppSecret();
        // Unix time in seconds; it is both signed and sent.
        long unixTimeStamp = System.currentTimeMillis() / 1000;

        // These three entries mirror the appId, os type 1 and timestamp passed to getSecretKey, so
        // the signature covers exactly the values sent.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("app_id", appId);
        requestParams.put("key_os_type", String.valueOf(1));
        requestParams.put("timestamp", String.valueOf(unixTimeStamp));

        String secret = SecretUtil.genReverseSignature(requestParams, keyAppSecret);

        KeyApi.create().getSecretKey(appId, 1, unixTimeStamp, secret, null).enqueue(new Callback<CommonResponse<SecretKeyData>>() {
            @Override
            public void onResponse(Call<CommonResponse<SecretKeyData>> call, Response<CommonResponse<SecretKeyData>> response) {
                // ok stays false unless every check below passes and the built snapshot is
                // initialized. It fails on an HTTP error, a nonzero errorCode, null data or
                // config, an empty salt, a null list, or a list in which no item has both an id
                // and a key.
                boolean ok = false;
                if (response.isSuccessful() && response.body() != null) {
                    CommonResponse<SecretKeyData> secretKeyDataCommonResponse = response.body();
                    SecretKeyData result = secretKeyDataCommonResponse.getData();
                    if (secretKeyDataCommonResponse.getErrorCode() == 0 && result != null
                            && result.getAppConfig() != null
                            && !StringUtil.isNullOrEmpty(result.getAppConfig().getSalt())
                            && result.getSecretKeyList() != null) {
                        KeyCachePayload payload = new KeyCachePayload();
                        payload.salt = result.getAppConfig().getSalt();
                        payload.secretKeyList = result.getSecretKeyList();

                        KeySnapshot s = KeySnapshot.from(payload);
                        // A reply whose items are all blank is rejected here, so it never
                        // overwrites good cached keys.
                        if (s.isInitialized()) {
                            snapshot.set(s);
                            // Because the snapshot is set before the write, the new keys are in
                            // use in memory even if persisting fails.
                            persist(s);
                            LogUtil.info(TAG, "fetchSecretKey success");
                            // 密钥刷新成功后再刷新服务定位。
                            ServiceLocationManager.getInstance().refresh();
                            ok = true;
                        }
                    }
                }
                if (!ok) {
                    // The body can be null on an HTTP error, and the message then falls back to
                    // "unknown error".
                    LogUtil.error(TAG, "fetchSecretKey failed: " + (response.body() != null ? response.body().getMessage() : "unknown error"));
                }
                // Reached on every path through onResponse, so the in-flight flag is always
                // cleared and every waiter is answered.
                finishRefresh(ok);
            }

            @Override
            public void onFailure(Call<CommonResponse<SecretKeyData>> call, Throwable t) {
                LogUtil.error(TAG, "fetchSecretKey onFailure: " + t.getMessage());
                // A transport failure answers all waiters with onFail and leaves the current
                // snapshot untouched.
                finishRefresh(false);
            }
        });
    }

    /**
     * Copies and clears the queue and clears the flag under the lock, then calls the callbacks
     * outside it. No caller code runs while refreshLock is held, and a callback that calls
     * checkInit can start a fresh refresh.
     */
    private void finishRefresh(boolean ok) {
        List<IKeyCallback> cbs;
        synchronized (refreshLock) {
            cbs = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            refreshInFlight.set(false);
        }
        for (IKeyCallback c : cbs) {
            if (c == null) continue;
            if (ok) c.onSuccess();
            else c.onFail();
        }
    }

    /**
     * Writes the snapshot back in the same KeyCachePayload JSON shape that loadFromCache reads;
     * failures are only logged.
     */
    private void persist(KeySnapshot s) {
        Context app = ContextUtil.getAppContext();
        if (app == null) return;
        try {
            String json = GsonUtil.toJson(s.toPayload());
            SecureKeyCache.write(app, json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.warn(TAG, "persist secure key cache failed: " + e.getMessage());
        }
    }

    /**
     * Returns null for a null or empty id, an id not in the snapshot, or a value that fails to
     * decrypt. The snapshot is read once, so the salt and ciphertext come from the same load.
     */
    public String getDecryptedKey(String secretId) {
        if (StringUtil.isNullOrEmpty(secretId)) return null;
        KeySnapshot s = snapshot.get();
        String encrypted = s.encryptedKeys.get(secretId);
        if (StringUtil.isNullOrEmpty(encrypted)) return null;
        return decrypt(encrypted, s);
    }

    /**
     * Any exception from AppSaltCryptoUtil is logged and turned into null, so callers only need to
     * check for null.
     */
    private String decrypt(String cipherTextB64Url, KeySnapshot s) {
        if (s == null || StringUtil.isNullOrEmpty(s.salt)) {
            LogUtil.error(TAG, "decrypt failed: salt is empty");
            return null;
        }
        try {
            return AppSaltCryptoUtil.decryptWithAppSalt(cipherTextB64Url, s.salt);
        } catch (Exception e) {
            LogUtil.error(TAG, "decrypt error: " + e.getMessage());
            return null;
        }
    }

    public interface IKeyCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Holder idiom: class initialization creates the instance, and so runs the cache read, lazily
     * on first getInstance, and publishes it to all threads.
     */
    private static final class Singleton {
        private static final KeyManager INSTANCE = new KeyManager();
    }

    /**
     * Immutable pair of a salt and a secretId-to-ciphertext map; the constructor copies the map
     * and wraps the copy as unmodifiable.
     */
    private static final class KeySnapshot {
        private final String salt;
        private final Map<String, String> encryptedKeys;

        private KeySnapshot(String salt, Map<String, String> encryptedKeys) {
            this.salt = salt;
            this.encryptedKeys = Collections.unmodifiableMap(new HashMap<>(encryptedKeys));
        }

        private static KeySnapshot empty() {
            return new KeySnapshot("", Collections.emptyMap());
        }

        /**
         * Skips null items and items with an empty id or key. A duplicate id keeps the later
         * item's key: for example, items [a:x, b:"", a:y] give the map {a:y}.
         */
        private static KeySnapshot from(KeyCachePayload payload) {
            if (payload == null || StringUtil.isNullOrEmpty(payload.salt) || payload.secretKeyList == null) {
                return empty();
            }
            Map<String, String> keyMap = new HashMap<>();
            for (SecretKeyData.SecretKeyItem item : payload.secretKeyList) {
                if (item == null || StringUtil.isNullOrEmpty(item.getSecretId()) || StringUtil.isNullOrEmpty(item.getSecretKey())) {
                    continue;
                }
                keyMap.put(item.getSecretId(), item.getSecretKey());
            }
            return new KeySnapshot(payload.salt, keyMap);
        }

        /**
         * Needs both a salt and at least one key, so empty() and any payload whose items were all
         * skipped report false.
         */
        private boolean isInitialized() {
            return !StringUtil.isNullOrEmpty(salt) && !encryptedKeys.isEmpty();
        }

        /**
         * Rebuilds the list from the map, so skipped and duplicate items from the reply are not
         * written, and the order follows HashMap iteration.
         */
        private KeyCachePayload toPayload() {
            KeyCachePayload payload = new KeyCachePayload();
            payload.salt = salt;
            payload.secretKeyList = new ArrayList<>();
            for (Map.Entry<String, String> entry : encryptedKeys.entrySet()) {
                SecretKeyData.SecretKeyItem item = new SecretKeyData.SecretKeyItem();
                item.setSecretId(entry.getKey());
                item.setSecretKey(entry.getValue());
                payload.secretKeyList.add(item);
            }
            return payload;
        }
    }

    /**
     * Gson shape shared by the cache file and the fresh reply: the salt plus the raw item list.
     */
    private static final class KeyCachePayload {
        private String salt;
        private List<SecretKeyData.SecretKeyItem> secretKeyList;
    }
}
