package com.selviro.ai.model;

import android.text.TextUtils;

import com.iflytek.sparkchain.core.tts.OnlineTTS;
import com.iflytek.sparkchain.core.tts.TTS;
import com.iflytek.sparkchain.core.tts.TTSCallbacks;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.util.LogUtil;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: iFlyTek TTS模型实现类（国内版 SparkChain SDK 在线合成）
 *
 * The speaker is the iFlytek vcn of TTSRequest.spokenMan; the speed (30/50/70) is passed as the
 * engine's 0-100 speed. Audio is raw 16 kHz/16-bit/mono PCM, handed to listeners as it arrives.
 */
public class TTSModelImpl implements TTSModel {
    private final String TAG;

    private volatile boolean isTts;    // 播放状态标志
    private final ScheduledExecutorService singleThreadExecutor = Executors.newScheduledThreadPool(1);    // 单线程执行器
    private final Queue<TTSRequest> ttsQueue = new ConcurrentLinkedQueue<>();
    private final Set<TTSCallbackListener> listeners = ConcurrentHashMap.newKeySet();

    /** The engine of the utterance in progress; callbacks of any other engine are ignored. */
    private volatile OnlineTTS currentTts;

    public TTSModelImpl() {
        this("TTSModelImpl");
    }

    protected TTSModelImpl(String tag) {
        TAG = tag;
    }

    /**
     * 释放引擎和资源
     */
    @Override
    public void onClean() {
        stopTTS();
        if (!singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.shutdown();
        }
        ttsQueue.clear();
        listeners.clear();
    }

    @Override
    public void startTTS(TTSRequest ttsRequest) {
        if (ttsRequest == null) return;
        executeOnTtsThread(() -> {
            ttsQueue.add(ttsRequest);
            processNextTTS();
        });
    }

    @Override
    public void startTTSNoQueue(TTSRequest ttsRequest) {
        if (ttsRequest != null) {
            // Skips the queue but not the busy check, as in TTSModelImplMs.
            executeOnTtsThread(() -> playTTS(ttsRequest.getTag(), ttsRequest.getText(),
                    ttsRequest.getSpokenMan(), ttsRequest.getSpeed()));
        }
    }

    @Override
    public boolean isTTSing() {
        return isTts;
    }

    @Override
    public void stopTTS() {
        if (singleThreadExecutor.isShutdown()) return;
        executeOnTtsThread(() -> {
            OnlineTTS ttsToStop = currentTts;
            currentTts = null;
            isTts = false;
            ttsQueue.clear();
            if (ttsToStop == null) return;
            LogUtil.info(TAG, "stopTTS");
            try {
                ttsToStop.stop();
            } catch (Exception e) {
                LogUtil.error(TAG, "Error stopping tts: " + e.getMessage());
            }
            notifyPlayEnd(TAG);
        });
    }

    @Override
    public void addListener(TTSCallbackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TTSCallbackListener listener) {
        listeners.remove(listener);
    }

    /**
     * 播放下一条TTS
     */
    private void processNextTTS() {
        if (isTts || ttsQueue.isEmpty()) {
            return;
        }
        TTSRequest request = ttsQueue.poll();
        if (request != null) {
            playTTS(request.getTag(), request.getText(), request.getSpokenMan(), request.getSpeed());
        }
    }

    /** The SparkChain engine for one utterance; the SDK's ApiType (set at init) picks the region. */
    protected OnlineTTS createTTS(String spokenMan, int speed) {
        OnlineTTS tts = new OnlineTTS(spokenMan);
        tts.aue("raw");
        tts.speed(speed);
        tts.volume(50);
        tts.pitch(50);
        return tts;
    }

    private void playTTS(String tag, String text, String spokenMan, int speakingSpeed) {
        if (isTts || TextUtils.isEmpty(text)) {
            LogUtil.error(TAG, "isTts: " + isTts + ", text empty: " + TextUtils.isEmpty(text));
            return;
        }
        if (TextUtils.isEmpty(spokenMan)) {
            LogUtil.debug(TAG, "spokenMan is null");
            return;
        }
        LogUtil.debug(TAG, "playTTS text = " + text + " spokenMan = " + spokenMan);
        isTts = true;

        OnlineTTS tts = createTTS(spokenMan, speakingSpeed);
        AtomicBoolean isNextCalled = new AtomicBoolean(false);
        tts.registerCallbacks(new TTSCallbacks() {
            @Override
            public void onResult(TTS.TTSResult result, Object usrTag) {
                if (currentTts != tts) return;
                byte[] data = result.getData();
                if (data != null && data.length > 0) {
                    notifyPlay(tag, data);
                }
                if (result.getStatus() == 2) {
                    nextRequest(tag, tts, isNextCalled);
                }
            }

            @Override
            public void onError(TTS.TTSError error, Object usrTag) {
                LogUtil.error(TAG, "tts error: " + error.getCode() + " " + error.getErrMsg());
                if (currentTts != tts) return;
                nextRequest(tag, tts, isNextCalled);
            }
        });
        currentTts = tts;
        notifyPlayStart(tag);
        int ret = tts.aRun(text, tag);
        if (ret != 0) {
            // The engine refused the request (e.g. SDK not initialised): end it and move on.
            LogUtil.error(TAG, "aRun failed: " + ret);
            currentTts = null;
            isTts = false;
            notifyPlayEnd(tag);
            processNextTTS();
        }
    }

    /**
     * Ends the utterance once; like TTSModelImplMs, the next request starts at least 100 ms later.
     */
    private void nextRequest(String tag, OnlineTTS tts, AtomicBoolean isNextCalled) {
        if (!isNextCalled.compareAndSet(false, true)) {
            return;
        }
        executeOnTtsThreadDelayed(() -> {
            if (currentTts != tts) return; // stopped meanwhile; stopTTS sent the end
            currentTts = null;
            notifyPlayEnd(tag);
            LogUtil.debug(TAG, "TTS end normal");
            isTts = false;
            processNextTTS();
        }, 100, TimeUnit.MILLISECONDS);
    }

    private void notifyPlayStart(String tag) {
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlayStart(tag);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlayStart callback: " + e.getMessage());
            }
        }
    }

    private void notifyPlayEnd(String tag) {
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlayEnd(tag);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlayEnd callback: " + e.getMessage());
            }
        }
    }

    private void notifyPlay(String tag, byte[] audioData) {
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlay(tag, audioData);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlay callback: " + e.getMessage());
            }
        }
    }

    private void executeOnTtsThread(Runnable task) {
        try {
            singleThreadExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            LogUtil.debug(TAG, "TTS executor is shutting down");
        }
    }

    private void executeOnTtsThreadDelayed(Runnable task, long delay, TimeUnit unit) {
        try {
            singleThreadExecutor.schedule(task, delay, unit);
        } catch (RejectedExecutionException e) {
            LogUtil.debug(TAG, "TTS executor is shutting down");
        }
    }
}
