/*
 * Starts the two iFLYTEK SDKs, SparkChain and AIKit, for the current license and region, and tears
 * them down when either changes. initSDK waits for ServiceLocationManager to resolve, then queues
 * the callback and, if no pass is running, runs one on a single background thread. That pass skips
 * SDK work when AuthManager reports isAiPlatformSupportMsOnly or nothing changed, and otherwise
 * re-initializes. finishSDKInit then posts onSuccess for every queued callback to the main thread.
 * AIKit authorization completes later through coreListener, which calls IVWManager.initIVW on
 * success.
 */
package com.selviro.ai.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.aikit.core.AiHelper;
import com.iflytek.aikit.core.BaseLibrary;
import com.iflytek.aikit.core.CoreListener;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.common.ApiType;
import com.selviro.ai.constant.Key;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 负责iFLYTEK开放平台SDK的初始化、重复初始化控制与账号切换处理。
 */
public class SDKInitManager {
    private static final String TAG = "SDKInitManager";
    /**
     * Static and volatile so any thread can read it; it is set only by an init pass on the
     * executor.
     */
    private static volatile boolean isSDKInit = false;
    /**
     * A single thread, so init passes and the SDK calls they make never overlap.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only inside synchronized methods of this instance.
     */
    private final List<ISDKInitCallback> pendingInitCallbacks = new ArrayList<>();
    /**
     * Together with lastUid, records the region and license the SDKs were last started with; each
     * pass compares them to decide whether to re-init.
     */
    private boolean isOverseaLastInit;
    private Context appContext;
    private String lastUid;
    private boolean isSparkChainInit;
    private boolean isAIKitInit;
    /**
     * True while a pass is queued or running; callers that arrive then only add their callback.
     */
    private volatile boolean isInInit;

    private SDKInitManager() {
    }

    public static SDKInitManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The callback path runs only after the location refresh reports back, whatever location it
     * gives.
     */
    public void initSDK(ISDKInitCallback iSDKInitCallback) {
        ServiceLocationManager.getInstance().refresh(location -> initSDKAfterLocationResolved(iSDKInitCallback));
    }

    /**
     * A null callback is rejected before it reaches the queue, because finishSDKInit posts every
     * queued entry.
     */
    private synchronized void initSDKAfterLocationResolved(ISDKInitCallback iSDKInitCallback) {
        if (iSDKInitCallback == null) {
            LogUtil.error(TAG, "callback is null");
            return;
        }

        if (appContext == null) {
            // Captured once and reused by the init helpers; if it is still null they log and skip
            // their SDK.
            appContext = ContextUtil.getAppContext();
        }

        pendingInitCallbacks.add(iSDKInitCallback);
        if (isInInit) {
            LogUtil.debug(TAG, "SDK正在初始化中");
            return;
        }

        isInInit = true;
        // The task runs outside this monitor and only reaches the queue again through
        // finishSDKInit.
        executorService.execute(() -> {
            String uid = AuthManager.getInstance().getLicense();
            if (StringUtil.isNullOrEmpty(uid)) {
                LogUtil.warn(TAG, "SDK初始化 skipped: license is empty");
                // With no license the pass ends without starting anything, and no queued callback
                // is called, because a failure posts nothing.
                finishSDKInit(false);
                return;
            }
            boolean isCurrentOversea = SettingsManager.getInstance().isOversea();
            // In this mode the SDKs are not touched and every waiter gets success at once.
            if (AuthManager.getInstance().isAiPlatformSupportMsOnly()) {
                LogUtil.debug(TAG, "isSupportMsOnly direct success");
                finishSDKInit(true);
                return;
            }
            // Re-inits when never initialized, when the region switched, or when the license
            // changed; for example, a switch to oversea with the same uid tears down and re-inits.
            // With nothing changed the pass just reports success, and teardown runs only when an
            // earlier init exists.
            if (!isSDKInit || isOverseaLastInit != isCurrentOversea || !uid.equals(lastUid)) {
                if (isSDKInit && (isOverseaLastInit != isCurrentOversea || !uid.equals(lastUid))) {
                    LanguageHelper.removeLanguageCache();
                    unInitIflySDK(uid);
                }
                initIflySDK(uid);
                // Set even if an SDK returned an error, so the next pass re-inits only on a
                // license or region change.
                isSDKInit = true;
                isOverseaLastInit = isCurrentOversea;
                lastUid = uid;
            }
            finishSDKInit(true);
        });
    }

    /**
     * Both outcomes clear the queue and the busy flag. ISDKInitCallback has only onSuccess, so on
     * failure the drained callbacks are dropped without being called.
     */
    private synchronized void finishSDKInit(boolean success) {
        List<ISDKInitCallback> callbacks = new ArrayList<>(pendingInitCallbacks);
        pendingInitCallbacks.clear();
        isInInit = false;
        if (!success) {
            return;
        }
        for (ISDKInitCallback callback : callbacks) {
            mainHandler.post(callback::onSuccess);
        }
    }

    public boolean isInInit() {
        return isInInit;
    }

    public void initIflySDK(String uid) {
        LogUtil.debug(TAG, "initIflySDK uid = " + uid);
        LogUtil.debug(TAG, "initIflySDK isOversea = " + SettingsManager.getInstance().isOversea());
        // The lowercased uid becomes both SDKs' user and device id.
        uid = uid.toLowerCase();
        initSparkChainSDK(uid);
        initAiKitSDK(uid);
    }

    /**
     * Stops IVWManager first, then both SDKs, and clears both init flags.
     */
    public void unInitIflySDK(String uid) {
        IVWManager.getInstance().unInit();
        SparkChain.getInst().unInit();
        AiHelper.getInst().unInit();
        isSparkChainInit = false;
        isAIKitInit = false;
    }

    private void initSparkChainSDK(String uid) {
        if (appContext == null) {
            LogUtil.error(TAG, "appContext Not init");
            return;
        }
        LogUtil.debug(TAG, "initSparkChainSDK");
        SparkChainConfig sparkChainConfig = SparkChainConfig.builder();
        // The region is read again here to choose TYPE_SG for oversea and TYPE_CH otherwise.
        sparkChainConfig.appID(Key.getIflyAppId())
                .apiKey(Key.getIflyApiKey())
                .apiSecret(Key.getIflyApiSecret())
                .uid(uid)
                //设置不同区域的apiType, TYPE_CH or TYPE_SG
                .apiType(SettingsManager.getInstance().isOversea() ? ApiType.TYPE_SG : ApiType.TYPE_CH)
                .logPath(LogUtil.getCurrentLogFilePrefix() + "sparkchain.log")
                //日志输出等级
                .logLevel(0);
        int result = SparkChain.getInst().init(appContext, sparkChainConfig);
        LogUtil.debug(TAG, "initSparkChainSDK result " + result);
        // 0 means success; any other value leaves isSparkChainInit false, yet the pass still
        // reports success.
        if (0 == result) {
            lastUid = uid;
            isSparkChainInit = true;
        } else {
            isSparkChainInit = false;
        }
    }

    private void initAiKitSDK(String uid) {
        if (appContext == null) {
            LogUtil.error(TAG, "initAiKitSDK Not init");
            return;
        }
        LogUtil.debug(TAG, "initAiKitSDK");
        // The same folder that copyAiKitRes2Phone fills from the "iflytek" assets; it is handed to
        // AIKit as its work dir, so the copy runs before initEntry.
        String filesDir = appContext.getFilesDir() + File.separator + "iflytek" + File.separator;
        copyAiKitRes2Phone(appContext, "iflytek");
        boolean isOversea = SettingsManager.getInstance().isOversea();
        BaseLibrary.Params params = BaseLibrary.Params.builder()
                .appId(Key.getIflyAppIdOld(isOversea))
                .apiKey(Key.getIflyApiKeyOld(isOversea))
                .apiSecret(Key.getIflyApiSecretOld(isOversea))
                .workDir(filesDir)
                .customDeviceId(uid)
                //鉴权间隔，单位（秒）
                .authInterval(24 * 60 * 60)
                .build();
        // The host is chosen per region before initEntry.
        if (isOversea) {
            AiHelper.getInst().setConfig("host", "aee-api-gp.xf-yun.com");
        } else {
            AiHelper.getInst().setConfig("host", "aee.xf-yun.com");
        }
        // Registered before initEntry so coreListener is in place for events from that call.
        AiHelper.getInst().registerListener(coreListener);
        AiHelper.getInst().initEntry(appContext, params);
        // Set as soon as initEntry returns; coreListener later sets it to false if authorization
        // fails.
        isAIKitInit = true;
    }

    /**
     * Called by AIKit with an event type and code; only an AUTH code of 0 counts as authorized and
     * starts IVWManager.
     */
    private final CoreListener coreListener = (type, code) -> {
        Log.i(TAG, "core listener code:" + code);
        switch (type) {
            case AUTH:
                if (code == 0) {
                    LogUtil.debug(TAG, "SDK授权成功");
                    IVWManager.getInstance().initIVW();
                    isAIKitInit = true;
                } else {
                    LogUtil.error(TAG, "SDK授权失败，授权码为:" + code);
                    isAIKitInit = false;
                }
                break;
            case HTTP:
                LogUtil.debug(TAG, "SDK状态：HTTP认证结果" + code);
                break;
            default:
                LogUtil.debug(TAG, "SDK状态：其他错误" + code);
        }
    };

    /**
     * Copies an asset tree into the files dir recursively: a path whose list is non-empty is
     * treated as a folder and created, and any other path is opened as a file. Existing non-empty
     * files are kept, so changed assets with the same name are not recopied. An IOException is
     * logged and ends that level of the walk.
     */
    private void copyAiKitRes2Phone(Context context, String assetsPath) {
        try {
            String[] list = context.getAssets().list(assetsPath);
            if (list == null) {
                return;
            }
            if (list.length > 0) { //文件夹处理
                File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + assetsPath);
                file.mkdirs();
                for (String s : list) {
                    String nextAssetPath = assetsPath + File.separator + s;
                    copyAiKitRes2Phone(context, nextAssetPath);
                    assetsPath = nextAssetPath.substring(0, nextAssetPath.lastIndexOf(File.separator));
                }
            } else {//文件处理
                try (InputStream inputStream = context.getAssets().open(assetsPath)) {
                    File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + assetsPath);
                    Log.i("copyAssets2Phone", "file:" + file);
                    // A zero-length file is rewritten, the same as a missing one.
                    if (!file.exists() || file.length() == 0) {
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            int len = -1;
                            byte[] buffer = new byte[1024];
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                        }
                        LogUtil.debug(TAG, "文件复制完毕 " + file.getName());
                    } else {
                        LogUtil.debug(TAG, "文件已存在，无需复制 " + file.getName());
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.debug(TAG, "copyAssetsRes2Phone error " + e.getMessage());
        }
    }

    public boolean isSDKInit() {
        return isSDKInit;
    }

    public interface ISDKInitCallback {
        void onSuccess();
    }

    private static final class Singleton {
        private static final SDKInitManager INSTANCE = new SDKInitManager();
    }
}
