package com.selviro.ai.helper;

import android.text.TextUtils;

import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.TransData;
import com.selviro.ai.manager.EventManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Distributes the transcription/translation results of the AI features (1 free talk, 8 recording,
 * 9 call translation, ...) to the host app through EventManager: a start event, each result, a stop event.
 * A feature's results go out only between its start and its stop, and a result identical to the
 * last one sent for the same sentence is not sent again.
 */
public class TransResultDistHelper {
    private static final Set<Integer> activeFeatures = new HashSet<>();
    private static final Map<String, String> lastSent = new HashMap<>();

    public static TransData getTransData(RTASRData data) {
        return new TransData(data.getPid(), data.getData(), data.getSrcLang(), data.getTransData(),
                data.getTransLang(), data.getDataState() == 2, data.getTranState() == 2, data.getRole());
    }

    public static void notifyStart(int featureId) {
        synchronized (TransResultDistHelper.class) {
            activeFeatures.add(featureId);
            clearLastSent(featureId);
        }
        push(EventManager.TYPE_TRANS_START, featureId, null);
    }

    public static void notifyStop(int featureId) {
        synchronized (TransResultDistHelper.class) {
            if (!activeFeatures.remove(featureId)) {
                return;
            }
            clearLastSent(featureId);
        }
        push(EventManager.TYPE_TRANS_STOP, featureId, null);
    }

    /** @return whether the result was sent. */
    public static boolean notifyResult(int featureId, TransData data) {
        if (data == null) {
            return false;
        }
        synchronized (TransResultDistHelper.class) {
            if (!activeFeatures.contains(featureId)) {
                return false;
            }
            String key = featureId + "/" + data.getId();
            String content = data.getSrcText() + '\u0000' + data.getTransText() + '\u0000'
                    + data.isSrcFinal() + data.isTransFinal() + data.getRole();
            if (TextUtils.equals(lastSent.get(key), content)) {
                return false;
            }
            lastSent.put(key, content);
        }
        push(EventManager.TYPE_TRANS_RESULT, featureId, data);
        return true;
    }

    public static synchronized boolean isActive(int featureId) {
        return activeFeatures.contains(featureId);
    }

    private static void clearLastSent(int featureId) {
        lastSent.keySet().removeIf(k -> k.startsWith(featureId + "/"));
    }

    private static void push(int type, int featureId, TransData data) {
        EventManager.getInstance().pushEvent(new EventManager.Event<TransData>() {
            @Override
            public TransData getMsg() {
                return data;
            }

            @Override
            public int getEventCode() {
                return featureId;
            }

            @Override
            public int getType() {
                return type;
            }
        });
    }
}
