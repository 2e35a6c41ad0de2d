/*
 * Turns text into speech with one of several TTS engines chosen from SettingsManager flags, and
 * plays the engine's audio through a shared AudioPlayer. A play request is checked, compared with
 * the last text and language to drop repeats, given a speaker for its language, and then handed to
 * the current engine, either queued or not. The engine reports back through modelListener, which
 * sets isTts, writes audio chunks to the player and passes start and end events on to global
 * listeners and per-tag listeners. stopTTS resets the same state under the lock the play methods
 * hold.
 */
package com.selviro.ai.manager;

import android.text.TextUtils;

import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.model.TTSModel;
import com.selviro.ai.model.TTSModelImpl;
import com.selviro.ai.model.TTSModelImplIfApi;
import com.selviro.ai.model.TTSModelImplIfOversea;
import com.selviro.ai.model.TTSModelImplMs;
import com.selviro.ai.util.AudioPlayer;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TTSManager {

    public static final String TAG = "TTSManager";

    private static final class SingleTon {
        public static final TTSManager instance = new TTSManager();
    }

    private TTSManager() {
    }

    public static TTSManager getInstance() {
        return SingleTon.instance;
    }

    private final AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Replaced by checkTtsModelChange whenever the settings select a different engine class;
     * volatile so every thread sees the current engine.
     */
    private volatile TTSModel ttsModel;
    /**
     * Set only by the engine's start and end callbacks and by stopTTS; the play methods only read
     * it.
     */
    private volatile boolean isTts = false;
    /**
     * Last accepted text and language, kept so a repeat of the same request can be dropped while
     * audio is still playing; stopTTS clears both.
     */
    private String lastText;
    private String lastLang;

    private final Set<TTSCallbackListener> listeners = ConcurrentHashMap.newKeySet();
    private final Map<String, TTSCallbackListener> tagListeners = new ConcurrentHashMap<>();

    /**
     * While anything is playing, the request is discarded rather than queued; otherwise it goes to
     * the engine's non-queued path at the current speed setting.
     */
    public synchronized void playTTSNoQueue(String tag, String tranStr, String tranLang) {
        if (isTts) {
            return;
        }
        int currentTtsSpeed = SettingsManager.getInstance().getTtsSpeed();
        playTTS(tag, tranStr, tranLang, currentTtsSpeed, false);
    }

    public synchronized void playTTS(String tag, String tranStr, String tranLang) {
        int currentTtsSpeed = SettingsManager.getInstance().getTtsSpeed();
        playTTS(tag, tranStr, tranLang, currentTtsSpeed);
    }

    /**
     * The engine class is chosen and compared with the current one first, so an unchanged setting
     * keeps the existing engine; only a change cleans up the old engine and builds a new one.
     */
    private synchronized void checkTtsModelChange() {
        boolean isUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        boolean isOversea = SettingsManager.getInstance().isOversea();

        Class clazz = null;
        if (ttsModel != null) {
            clazz = ttsModel.getClass();
        }

        Class<?> modelClass;
        // Microsoft translation takes priority over every other flag; isUseIflyApi matters only in
        // oversea mode, and TTSModelImpl is the default.
        if (isUseMsTranslation) {
            modelClass = TTSModelImplMs.class;
        } else if (isOversea) {
            if (isUseIflyApi) {
                modelClass = TTSModelImplIfApi.class;
            } else {
                modelClass = TTSModelImplIfOversea.class;
            }
        } else {
            modelClass = TTSModelImpl.class;
        }

        if (clazz != null && clazz.equals(modelClass)) {
            return;
        }

        if (ttsModel != null) {
            ttsModel.onClean();
        }
        if (isUseMsTranslation) {
            ttsModel = new TTSModelImplMs();
        } else if (isOversea) {
            if (isUseIflyApi) {
                ttsModel = new TTSModelImplIfApi();
            } else {
                ttsModel = new TTSModelImplIfOversea();
            }
        } else {
            ttsModel = new TTSModelImpl();
        }
        ttsModel.addListener(modelListener);

        LogUtil.debug(TAG, "useTTSModel = " + ttsModel.getClass().getName());
    }

    private synchronized void playTTS(String tag, String tranStr, String tranLang, int speed, boolean isQueue) {
        if (TextUtils.isEmpty(tranStr)) {
            LogUtil.error(TAG, "text is null");
            return;
        }

        // A repeat is ignored only during playback; once onPlayEnd or stopTTS clears isTts, the
        // same text can be spoken again.
        if (isTts && TextUtils.equals(tranStr, lastText) && TextUtils.equals(tranLang, lastLang)) {
            LogUtil.debug(TAG, "Duplicate task detected, ignoring: " + tranStr);
            return;
        }

        lastText = tranStr;
        lastLang = tranLang;

        String spokenMan = LanguageHelper.getLanguageSpokesman(tranLang);
        // An unknown language falls back to the speaker of LanguageHelper's default Chinese
        // language instead of aborting the request.
        if (TextUtils.isEmpty(spokenMan)) {
            LogUtil.error(TAG, "spokenMan is null for language: " + tranLang);
            String defaultLang = LanguageHelper.getDefaultChineseLang();
            spokenMan = LanguageHelper.getLanguageSpokesman(defaultLang);
        }

        AudioUtil.pauseMusic(ContextUtil.getAppContext());
        LogUtil.debug(TAG, "playTTS tranStr = " + tranStr + " spokenMan = " + spokenMan);

        // The player is started and the engine confirmed before the request is sent, so audio
        // delivered to onPlay has a running player.
        audioPlayer.startPlayer();
        checkTtsModelChange();

        String cleanedStr = StringUtil.cleanForTts(tranStr);
        TTSRequest request = new TTSRequest(tag, cleanedStr, spokenMan, speed);
        if (isQueue) {
            ttsModel.startTTS(request);
        } else {
            ttsModel.startTTSNoQueue(request);
        }
    }

    public synchronized void playTTS(String tag, String tranStr, String tranLang, int speed) {
        playTTS(tag, tranStr, tranLang, speed, true);
    }

    public void stopTTS() {
        stopTTS(null);
    }

    /**
     * Stops the engine if one exists, clears play state and the player, then sends an end event
     * under TAG, which also reaches every tagged listener; complete runs last, on the calling
     * thread.
     */
    public void stopTTS(Runnable complete) {
        synchronized (this) {
            if (ttsModel != null) {
                LogUtil.info(TAG, "stopTTS");
                ttsModel.stopTTS();
            }
            isTts = false;
            lastText = null;
            lastLang = null;
            audioPlayer.stopPlayer();
        }
        notifyPlayEnd(TAG);
        if (complete != null) {
            complete.run();
        }
    }

    public boolean isTts() {
        return isTts;
    }

    public void setVoiceCommunication(boolean voiceCommunication) {
        audioPlayer.setVoiceCommunication(voiceCommunication);
    }

    public void setSessionId(int audioSessionId) {
        audioPlayer.setSessionId(audioSessionId);
    }

    private final TTSModel.TTSCallbackListener modelListener = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlayStart(String tag) {
            isTts = true;
            notifyPlayStart(tag);
        }

        @Override
        public void onPlay(String tag, byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }
            // Splits the buffer into chunks no larger than the player's minimum buffer size: with
            // minBufferSize 4096 and 10000 bytes, size is 4096, sentNum is 3 and the last chunk is
            // 10000 - 8192 = 1808 bytes. A buffer shorter than minBufferSize is written in one
            // piece, and a size of 0 writes nothing.
            int minBufferSize = audioPlayer.getMinBufferSize();
            int len = data.length;
            int size = Math.min(minBufferSize, len);
            int sentNum = size != 0 ? (len % size == 0 ? len / size : len / size + 1) : 0;
            int lastIndex = sentNum - 1;
            int lastLen = len - (size * lastIndex);
            for (int i = 0; i < sentNum; i++) {
                if (i == lastIndex) {
                    audioPlayer.play(data, i * size, lastLen);
                } else {
                    audioPlayer.play(data, i * size, size);
                }
            }
        }

        @Override
        public void onPlayEnd(String tag) {
            // isTts is cleared before listeners run, so a listener that starts a new request from
            // onPlayEnd is not turned away as busy or duplicate.
            isTts = false;
            notifyPlayEnd(tag);
            LogUtil.debug(TAG, "TTS end from model callback");
        }
    };

    public interface TTSCallbackListener {
        void onPlayStart(String tag);

        void onPlayEnd(String tag);
    }

    public void addTTSCallbackListener(TTSCallbackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeTTSCallbackListener(TTSCallbackListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Holds one listener per tag, and registering again under the same tag replaces the earlier
     * one; the tag must not be null because ConcurrentHashMap rejects null keys.
     */
    public void addTTSCallbackListener(String tag, TTSCallbackListener listener) {
        if (listener != null) {
            tagListeners.put(tag, listener);
        }
    }

    public void removeTTSCallbackListener(String tag) {
        if (tag != null) {
            tagListeners.remove(tag);
        }
    }

    private void notifyPlayStart(String tag) {
        LogUtil.debug(TAG, "notifyPlayStart tag = " + tag);
        for (TTSCallbackListener listener : listeners) {
            listener.onPlayStart(tag);
        }
        TTSCallbackListener listener = tagListeners.get(tag);
        if (listener != null) {
            listener.onPlayStart(tag);
        }
    }

    public void notifyPlayEnd(String tag) {
        LogUtil.debug(TAG, "notifyPlayEnd tag = " + tag);
        for (TTSCallbackListener listener : listeners) {
            listener.onPlayEnd(tag);
        }
        TTSCallbackListener listener = tagListeners.get(tag);
        if (listener != null) {
            listener.onPlayEnd(tag);
        }
        // A tag equal to TAG marks the end sent by stopTTS, which ends every request, so each
        // tagged listener also gets an end event under its own key.
        if (TAG.equals(tag)) {
            for (Map.Entry<String, TTSCallbackListener> entry : tagListeners.entrySet()) {
                TTSCallbackListener callbackListener = entry.getValue();
                callbackListener.onPlayEnd(entry.getKey());
            }
        }
    }

}
