// Stand-in for the iFlytek AIKit SDK (not served): called members only.
// initEntry "authorises" when app id, API key, API secret and work directory are given, and
// reports the result to the registered listeners as an AUTH state (0, or 18301 without
// credentials); engines of an ability start only after that.
package com.iflytek.aikit.core;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AiHelper {
    public static final int ERR_AUTH = 18301;
    public static final int ERR_NOT_AUTHORISED = 18302;

    private static final AiHelper INSTANCE = new AiHelper();
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> config = new HashMap<>();
    private final Set<String> engines = new HashSet<>();
    private volatile boolean authorised;

    public static AiHelper getInst() {
        return INSTANCE;
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public void registerListener(CoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void initEntry(Context context, BaseLibrary.Params params) {
        authorised = context != null && params != null && notEmpty(params.appId) && notEmpty(params.apiKey)
                && notEmpty(params.apiSecret) && notEmpty(params.workDir);
        int code = authorised ? 0 : ERR_AUTH;
        for (CoreListener l : listeners) {
            l.onAuthStateChange(ErrType.AUTH, code);
        }
    }

    public synchronized int engineInit(String abilityId) {
        if (!authorised) {
            return ERR_NOT_AUTHORISED;
        }
        engines.add(abilityId);
        return 0;
    }

    public synchronized int engineUnInit(String abilityId) {
        engines.remove(abilityId);
        return 0;
    }

    public synchronized void unInit() {
        engines.clear();
        authorised = false;
        listeners.clear();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
