/*
 * Runs text-to-speech requests one at a time on a single scheduled worker thread, and leaves the
 * engine work to subclasses through createUtterance, startUtterance and stopUtterance. startTTS
 * queues a request, and processNextTTS takes the next one whenever isTts is false. playTTS marks
 * the model busy, records the current utterance and tag, announces the start and hands off to the
 * subclass. The subclass reports completion through nextRequest, which frees the model 100 ms
 * later on the same thread and pulls the next request. stopTTS clears the queue and the current
 * utterance, and isCurrent lets subclasses ignore engine events of an utterance that is no longer
 * current.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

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
 * The queue, listeners and one-utterance-at-a-time flow of the iFlytek TTS models, as in
 * TTSModelImplMs; each subclass runs one utterance (of type U) on its own engine.
 */
abstract class TTSModelImplIfBase<U> implements TTSModel {
    protected final String TAG;

    /**
     * Written only on the worker thread, but volatile so that isTTSing can read it from any
     * thread; it stays true from playTTS until nextRequest's delayed task, stopTTS or a refused
     * start clears it.
     */
    private volatile boolean isTts;    // 播放状态标志
    /**
     * A pool of one thread, so every task sent through executeOnTtsThread and
     * executeOnTtsThreadDelayed runs after the one before; that keeps the queue, the flag and the
     * current utterance consistent without locks.
     */
    private final ScheduledExecutorService singleThreadExecutor = Executors.newScheduledThreadPool(1);    // 单线程执行器
    private final Queue<TTSRequest> ttsQueue = new ConcurrentLinkedQueue<>();
    /**
     * A concurrent set lets listeners be added or removed from any thread while the worker
     * iterates over it; a listener added twice is called once.
     */
    private final Set<TTSCallbackListener> listeners = ConcurrentHashMap.newKeySet();

    /** The utterance in progress; events of any other utterance are ignored. */
    private volatile U currentUtterance;

    /** The request tag of the utterance in progress. */
    private volatile String currentTag;

    protected TTSModelImplIfBase(String tag) {
        TAG = tag;
    }

    /** A new utterance of the engine, not started yet. */
    protected abstract U createUtterance(String spokenMan, int speed);

    /** Starts the utterance; false when the engine refused it. */
    protected abstract boolean startUtterance(U utterance, String tag, String text, AtomicBoolean isNextCalled);

    protected abstract void stopUtterance(U utterance);

    /**
     * 释放引擎和资源
     */
    @Override
    public void onClean() {
        // stopTTS submits its task before the shutdown, and shutdown still runs tasks already
        // submitted, so the stop runs on the worker.
        stopTTS();
        if (!singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.shutdown();
        }
        ttsQueue.clear();
        listeners.clear();
    }

    @Override
    public void startTTS(TTSRequest ttsRequest) {
        // A null request is dropped without being queued.
        if (ttsRequest == null) return;
        executeOnTtsThread(() -> {
            // Queued on the worker thread; if something is already playing, processNextTTS returns
            // and the request waits until nextRequest pulls it.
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
        // After onClean the executor refuses new tasks, so there is nothing left to stop.
        if (singleThreadExecutor.isShutdown()) return;
        executeOnTtsThread(() -> {
            // The utterance and tag are copied before clearing so the end event carries the
            // stopped utterance's tag; clearing currentUtterance makes a pending nextRequest task
            // see a mismatch and skip its own end event, so the end is reported once.
            U utteranceToStop = currentUtterance;
            String tagToStop = currentTag;
            currentUtterance = null;
            isTts = false;
            ttsQueue.clear();
            // Nothing was playing: only the queue and the flag are reset, and no end event is
            // sent.
            if (utteranceToStop == null) return;
            LogUtil.info(TAG, "stopTTS");
            stopUtterance(utteranceToStop);
            notifyPlayEnd(tagToStop);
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
        // Only one utterance plays at a time; while isTts is true the request stays queued.
        if (isTts || ttsQueue.isEmpty()) {
            return;
        }
        TTSRequest request = ttsQueue.poll();
        if (request != null) {
            playTTS(request.getTag(), request.getText(), request.getSpokenMan(), request.getSpeed());
        }
    }

    private void playTTS(String tag, String text, String spokenMan, int speakingSpeed) {
        // A busy model or empty text drops this request and tries the next queued one; when busy,
        // processNextTTS returns at once, so a startTTSNoQueue request made during playback is
        // lost rather than queued.
        if (isTts || TextUtils.isEmpty(text)) {
            LogUtil.error(TAG, "isTts: " + isTts + ", text empty: " + TextUtils.isEmpty(text));
            processNextTTS();
            return;
        }
        if (TextUtils.isEmpty(spokenMan)) {
            LogUtil.debug(TAG, "spokenMan is null");
            processNextTTS();
            return;
        }
        LogUtil.debug(TAG, "playTTS text = " + text + " spokenMan = " + spokenMan);
        // Set before the engine is started, so processNextTTS holds further requests back until
        // this one ends.
        isTts = true;

        U utterance = createUtterance(spokenMan, speakingSpeed);
        currentUtterance = utterance;
        currentTag = tag;
        notifyPlayStart(tag);
        // A fresh flag for each utterance is handed to startUtterance; nextRequest uses it so that
        // this utterance's end is handled once.
        if (!startUtterance(utterance, tag, text, new AtomicBoolean(false))) {
            // The engine refused the request (e.g. SDK not initialised): end it and move on.
            currentUtterance = null;
            // The start was already announced, so an end is sent to pair with it before moving on.
            isTts = false;
            notifyPlayEnd(tag);
            processNextTTS();
        }
    }

    /**
     * Compares references, so it is false after stopTTS or after completion has cleared the
     * utterance.
     */
    protected boolean isCurrent(U utterance) {
        return currentUtterance == utterance;
    }

    /**
     * Ends the utterance once; like TTSModelImplMs, the next request starts at least 100 ms later.
     */
    protected void nextRequest(String tag, U utterance, AtomicBoolean isNextCalled) {
        // Only the first call with a given flag goes on; later completion reports for the same
        // utterance are ignored.
        if (!isNextCalled.compareAndSet(false, true)) {
            return;
        }
        executeOnTtsThreadDelayed(() -> {
            if (currentUtterance != utterance) return; // stopped meanwhile; stopTTS sent the end
            currentUtterance = null;
            notifyPlayEnd(tag);
            LogUtil.debug(TAG, "TTS end normal");
            isTts = false;
            processNextTTS();
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * A listener that throws is logged and skipped, so the other listeners are still notified.
     */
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

    /**
     * Runs on the calling thread, not the worker thread.
     */
    protected void notifyPlay(String tag, byte[] audioData) {
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlay(tag, audioData);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlay callback: " + e.getMessage());
            }
        }
    }

    /**
     * After onClean shuts the executor down, submissions are rejected and the task is dropped with
     * only a debug log.
     */
    private void executeOnTtsThread(Runnable task) {
        try {
            singleThreadExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            LogUtil.debug(TAG, "TTS executor is shutting down");
        }
    }

    /**
     * Schedules the 100 ms gap in nextRequest; if it is rejected after shutdown, the delayed end
     * never runs and listeners get no end event for that utterance.
     */
    private void executeOnTtsThreadDelayed(Runnable task, long delay, TimeUnit unit) {
        try {
            singleThreadExecutor.schedule(task, delay, unit);
        } catch (RejectedExecutionException e) {
            LogUtil.debug(TAG, "TTS executor is shutting down");
        }
    }
}
