/*
 * Speaks text through the Azure speech SDK and streams the synthesized PCM audio to registered
 * listeners, one utterance at a time. Public calls hand their work to a single-thread scheduled
 * executor, so queue handling, starting, stopping and teardown run in order on that thread.
 * playTTS builds a config, a synthesizer and SSML for a request, records them in the current*
 * fields and registers event handlers. SDK events forward audio chunks, and on completion or
 * cancellation nextRequest closes the resources, reports the end and pulls the next queued
 * request. stopTTS clears the current* fields first, which makes any pending teardown for that
 * utterance skip itself.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.util.EventHandler;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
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
 * Description: Microsoft TTS模型实现类
 *
 * Features:
 * - 支持语速控制
 * - 支持音频流回调
 */
public class TTSModelImplMs implements TTSModel {
    private final String TAG = "TTSModelImplMs";

    /**
     * Set to true only in playTTS on the executor thread and cleared on each end path; volatile so
     * isTTSing callers on other threads read the latest value.
     */
    private volatile boolean isTts;    // 播放状态标志
    /**
     * One thread gives serial execution and also runs the 100 ms delayed teardown from
     * nextRequest; after onClean shuts it down, the execute helpers drop new tasks.
     */
    private final ScheduledExecutorService singleThreadExecutor = Executors.newScheduledThreadPool(1);    // 单线程执行器
    /**
     * Holds requests from startTTS; the head is polled only while isTts is false, and stopTTS and
     * onClean empty it.
     */
    private final Queue<TTSRequest> ttsQueue = new ConcurrentLinkedQueue<>();
    /**
     * A concurrent key set, so adding the same listener twice keeps one entry, callbacks can
     * iterate while other threads add or remove, and a null listener throws NullPointerException.
     */
    private final Set<TTSCallbackListener> listeners = ConcurrentHashMap.newKeySet();
    
    // 事件处理
    private volatile SpeechSynthesizer currentSynthesizer;
    /**
     * stopTTS reads and nulls this and currentSynthesizer before closing them, so closed objects
     * are not reached again through these fields.
     */
    private volatile SpeechConfig currentSpeechConfig;
    /** The request tag of the utterance in progress. */
    private volatile String currentTag;
    /**
     * Reassigned on each playTTS, these four hold the handlers registered on the latest
     * synthesizer; stopTTS needs the same instances to detach them.
     */
    private EventHandler<SpeechSynthesisEventArgs> mSynthesisStartedEventHandler;
    private EventHandler<SpeechSynthesisEventArgs> mSynthesizingEventHandler;
    private EventHandler<SpeechSynthesisEventArgs> mSynthesisCompletedEventHandler;
    private EventHandler<SpeechSynthesisEventArgs> mSynthesisCanceledEventHandler;

    /**
     * 释放引擎和资源
     */
    @Override
    public void onClean() {
        // The stop task is submitted before shutdown, and shutdown still runs tasks already
        // submitted, so the stop itself takes place.
        stopTTS();
        if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.shutdown();
        }
        ttsQueue.clear();
        // Tasks that run on the executor after this point find no listeners, so their callbacks
        // reach nobody.
        listeners.clear();
    }

    /**
     * 开始语言合成
     *
     * @param ttsRequest 语音合成请求
     */
    @Override
    public void startTTS(TTSRequest ttsRequest) {
        // A null request is ignored on the caller's thread; the rest runs on the executor, so
        // requests are queued in the order their tasks were submitted.
        if (ttsRequest == null) return;
        executeOnTtsThread(() -> {
            ttsQueue.add(ttsRequest);
            // Starts the head only when idle; while busy, the request waits until the end of the
            // current utterance polls it.
            processNextTTS();
        });
    }

    /**
     * 开始语言合成（不排队）
     *
     * @param ttsRequest 语音合成请求
     */
    @Override
    public void startTTSNoQueue(TTSRequest ttsRequest) {
        // Skips the queue but not the busy check: while an utterance plays, playTTS drops this
        // request without callbacks and only tries the queue.
        if (ttsRequest != null) {
            executeOnTtsThread(() -> playTTS(ttsRequest.getTag(), ttsRequest.getText(), 
                    ttsRequest.getSpokenMan(), ttsRequest.getSpeed()));
        }
    }

    /**
     * 返回是否正在合成
     *
     * @return 是否正在合成
     */
    @Override
    public boolean isTTSing() {
        // Inside an onPlayEnd sent by nextRequest or by playTTS's exception path this still reads
        // true, because the flag is cleared after notifyPlayEnd; stopTTS clears it before.
        return isTts;
    }

    /**
     * 停止正在进行的语言合成
     */
    @Override
    public void stopTTS() {
        // Once the executor is shut down, stopping does nothing.
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) return;
        executeOnTtsThread(() -> {
            // Reading and nulling the fields here makes a pending nextRequest task for this
            // synthesizer see a mismatch and skip its close and end callback, so the end is
            // reported once.
            SpeechSynthesizer synthesizerToStop = currentSynthesizer;
            currentSynthesizer = null;
            SpeechConfig configToStop = currentSpeechConfig;
            currentSpeechConfig = null;
            String tagToStop = currentTag;
            // The flag and queue are cleared even when nothing is playing, so a stop also discards
            // pending requests.
            isTts = false;
            ttsQueue.clear();

            // With no active synthesizer, no end callback is sent.
            if (synthesizerToStop == null) return;
            LogUtil.info(TAG, "stopTTS");
            try {
                // Detaching first means later events from this synthesizer no longer reach these
                // handlers.
                synthesizerToStop.SynthesisStarted.removeEventListener(mSynthesisStartedEventHandler);
                synthesizerToStop.Synthesizing.removeEventListener(mSynthesizingEventHandler);
                synthesizerToStop.SynthesisCompleted.removeEventListener(mSynthesisCompletedEventHandler);
                synthesizerToStop.SynthesisCanceled.removeEventListener(mSynthesisCanceledEventHandler);
                synthesizerToStop.close();
                if (configToStop != null) configToStop.close();
            } catch (Exception e) {
                LogUtil.error(TAG, "Error stopping synthesizer: " + e.getMessage());
            }
            // Reached even when closing threw, so listeners still get the end for the stopped tag.
            notifyPlayEnd(tagToStop);
        });
    }

    /**
     * 添加监听事件
     *
     * @param listener 合成语音事件处理
     */
    @Override
    public void addListener(TTSCallbackListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除监听事件
     *
     * @param listener 合成语音事件处理
     */
    @Override
    public void removeListener(TTSCallbackListener listener) {
        listeners.remove(listener);
    }

    /**
     * 播放下一条TTS
     */
    private void processNextTTS() {
        // Called after each end, so the queue drains one request per finished utterance.
        if (isTts || ttsQueue.isEmpty()) {
            LogUtil.debug(TAG, "isTts: " + isTts + ", queueEmpty: " + ttsQueue.isEmpty());
            return;
        }
        TTSRequest request = ttsQueue.poll();
        if (request != null) {
            playTTS(request.getTag(), request.getText(), request.getSpokenMan(),request.getSpeed());
        }
    }

    /**
     * 开始合成
     *
     * @param tag 语音合成识别码
     * @param text 要合成的文本
     * @param spokenMan 语音名称
     * @param speakingSpeed 语速
     */
    private void playTTS(String tag, String text, String spokenMan, int speakingSpeed) {
        // An empty text, or a call while busy, drops the request without start or end callbacks
        // and moves on to the next queued request, if not busy.
        if (isTts || TextUtils.isEmpty(text)) {
            LogUtil.error(TAG, "isTts: " + isTts + ", text empty: " + TextUtils.isEmpty(text));
            processNextTTS();
            return;
        }
        // A missing voice name drops the request the same way, with no start or end callback.
        if (TextUtils.isEmpty(spokenMan)) {
            LogUtil.debug(TAG, "spokenMan is null");
            processNextTTS();
            return;
        }
        LogUtil.debug(TAG, "playTTS text = " + text + " spokenMan = " + spokenMan);
        isTts = true;
        
        // Declared outside the try block so that they can be accessed in the catch block for cleanup.
        SpeechConfig speechConfig = null;
        SpeechSynthesizer speechSynthesizer = null;
        
        try {
            // An empty key is reported as a finished utterance: onPlayEnd arrives without
            // onPlayStart, then the next queued request is tried.
            String subscriptionKey = Key.getAzureApiKey();
            if (TextUtils.isEmpty(subscriptionKey)) {
                LogUtil.error(TAG, "Azure subscription key is empty");
                isTts = false;
                notifyPlayEnd(tag);
                processNextTTS();
                return;
            }
            
            // Declare final local references to be used in the lambda expressions.
            // This satisfies the compiler's requirement for "effectively final" variables.
            final SpeechConfig finalSpeechConfig;
            final SpeechSynthesizer finalSpeechSynthesizer;

            // Each utterance gets its own config and synthesizer, closed again when it ends or is
            // stopped.
            speechConfig = SpeechConfig.fromSubscription(subscriptionKey, Key.getAzureRegion());
            speechConfig.setSpeechSynthesisVoiceName(spokenMan);
            // 将音频格式设置为 Raw PCM
            speechConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw16Khz16BitMonoPcm);
            
            speechSynthesizer = new SpeechSynthesizer(speechConfig, null);
            
            // Assign the initialized variables to our final holders.
            finalSpeechConfig = speechConfig;
            finalSpeechSynthesizer = speechSynthesizer;

            // These fields mark this synthesizer as the active one; nextRequest compares against
            // currentSynthesizer to tell whether its utterance is still current.
            currentSynthesizer = finalSpeechSynthesizer;
            currentSpeechConfig = finalSpeechConfig;
            currentTag = tag;
            
            // Use an AtomicBoolean to ensure the next step is only called once.
            AtomicBoolean isNextCalled = new AtomicBoolean(false);

            // Sent before synthesis is requested, so onPlayStart precedes every onPlay chunk for
            // this tag.
            notifyPlayStart(tag);

            // Event Handlers
            mSynthesisStartedEventHandler = (o, e) -> LogUtil.debug(TAG, "Synthesis started");
            
            // The canceled and completed handlers both call nextRequest with the same
            // isNextCalled, so whichever fires first schedules the teardown.
            mSynthesisCanceledEventHandler = (o, e) -> {
                LogUtil.debug(TAG, "Synthesis canceled");
                SpeechSynthesisResult result = e.getResult();
                if (result.getReason() == ResultReason.Canceled) {
                    SpeechSynthesisCancellationDetails cancellation = SpeechSynthesisCancellationDetails.fromResult(result);
                    LogUtil.error(TAG, "Speech synthesis canceled: " + cancellation.getReason() + ", ErrorDetails: " + cancellation.getErrorDetails());
                }
                result.close();
                nextRequest(tag, finalSpeechSynthesizer, finalSpeechConfig, isNextCalled);
            };
            
            // Each chunk is raw 16 kHz, 16-bit mono PCM, 32,000 bytes per second; a 3,200-byte
            // chunk holds 100 ms. Empty chunks are not forwarded.
            mSynthesizingEventHandler = (o, e) -> {
                byte[] data = e.getResult().getAudioData();
                if (data != null && data.length > 0) {
                    notifyPlay(tag, data);
                }
            };
            
            mSynthesisCompletedEventHandler = (o, e) -> {
                LogUtil.debug(TAG, "Synthesis completed");
                SpeechSynthesisResult result = e.getResult();
                // Only logs; a success and a cancellation end the utterance the same way.
                if (result.getReason() == ResultReason.SynthesizingAudioCompleted) {
                    LogUtil.debug(TAG, "Speech synthesis completed successfully");
                } else if (result.getReason() == ResultReason.Canceled) {
                    SpeechSynthesisCancellationDetails cancellation = SpeechSynthesisCancellationDetails.fromResult(result);
                    LogUtil.error(TAG, "Speech synthesis canceled: " + cancellation.getReason() + ", ErrorDetails: " + cancellation.getErrorDetails());
                }
                result.close();
                nextRequest(tag, finalSpeechSynthesizer, finalSpeechConfig, isNextCalled);
            };

            // Register event listeners
            speechSynthesizer.SynthesisStarted.addEventListener(mSynthesisStartedEventHandler);
            speechSynthesizer.Synthesizing.addEventListener(mSynthesizingEventHandler);
            speechSynthesizer.SynthesisCompleted.addEventListener(mSynthesisCompletedEventHandler);
            speechSynthesizer.SynthesisCanceled.addEventListener(mSynthesisCanceledEventHandler);

            // The speed enters the SSML as a prosody rate, and the voice is given both in the
            // config and in the SSML voice element.
            String ssml = buildSsml(text, spokenMan, speakingSpeed);
            // The returned future is not awaited; the end is learned only from the completed or
            // canceled events.
            speechSynthesizer.SpeakSsmlAsync(ssml);

        } catch (Exception e) {
            LogUtil.error(TAG, "Error in playTTS: " + e.getMessage());
            // If any exception occurs, ensure resources are cleaned up.
            if (speechSynthesizer != null) {
                try { speechSynthesizer.close(); } catch (Exception ex) { LogUtil.error(TAG, "Error closing synthesizer on error: " + ex.getMessage()); }
                currentSynthesizer = null;
            }
            if (speechConfig != null) {
                try { speechConfig.close(); } catch (Exception ex) { LogUtil.error(TAG, "Error closing speechConfig on error: " + ex.getMessage()); }
            }
            // If the failure came after notifyPlayStart, listeners see a start followed by this
            // end; otherwise they get an end alone.
            notifyPlayEnd(tag);
            isTts = false;
            processNextTTS();
        }
    }

    private String buildSsml(String text, String spokenMan, int speakingSpeed) {
        // Example: a speed equal to TTS_VOICE_SPEED_FAST gives "+20%", TTS_VOICE_SPEED_SLOW gives
        // "-20%", and any other value keeps "0%".
        String rate = "0%";
        if (speakingSpeed == Constant.TTS_VOICE_SPEED_SLOW) {
            rate = "-20%";
        } else if (speakingSpeed == Constant.TTS_VOICE_SPEED_FAST) {
            rate = "+20%";
        }

        // htmlEncode escapes markup characters, so text such as "a < b" becomes "a &lt; b" and
        // cannot break the SSML structure.
        return "<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\" xml:lang=\"en-US\">" +
                "<voice name=\"" + TextUtils.htmlEncode(spokenMan) + "\">" +
                "<prosody rate=\"" + rate + "\">" +
                TextUtils.htmlEncode(text) +
                "</prosody>" +
                "</voice>" +
                "</speak>";
    }


    private void nextRequest(String tag,
                               SpeechSynthesizer finalSpeechSynthesizer,
                               SpeechConfig finalSpeechConfig,
                               AtomicBoolean isNextCalled) {
        // The first completed or canceled event flips the flag; a second event for the same
        // utterance returns here.
        if (!isNextCalled.compareAndSet(false, true)) {
            return;
        }

        // The teardown runs on the executor 100 ms later rather than on the event's thread; during
        // that delay isTts stays true, so queued requests wait.
        executeOnTtsThreadDelayed(() -> {
            // A stop has already closed this utterance and sent its end callback.
            if (currentSynthesizer != finalSpeechSynthesizer) return;
            try {
                finalSpeechSynthesizer.close();
            } catch (Exception e) {
                LogUtil.error(TAG, "Error closing synthesizer: " + e.getMessage());
            }
            currentSynthesizer = null;
            try {
                finalSpeechConfig.close();
            } catch (Exception e) {
                LogUtil.error(TAG, "Error closing speechConfig: " + e.getMessage());
            }

            // The order is end callback, then flag cleared, then the next request, which needs
            // isTts false to start.
            notifyPlayEnd(tag);
            LogUtil.debug(TAG, "TTS end normal");
            isTts = false;
            processNextTTS();
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 回调开始合成
     * 
     * @param tag 标签
     */
    private void notifyPlayStart(String tag) {
        // Each listener is called in its own try, so one throwing listener stops neither the
        // others nor the caller's flow.
        LogUtil.debug(TAG, "notifyPlayStart tag = " + tag);
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlayStart(tag);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlayStart callback: " + e.getMessage());
            }
        }
    }

    /**
     * 回调合成结束
     * 
     * @param tag 标签
     */
    private void notifyPlayEnd(String tag) {
        // Called on the executor thread by each end path: stop, normal teardown, empty key and
        // exception.
        LogUtil.debug(TAG, "notifyPlayEnd tag = " + tag);
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlayEnd(tag);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlayEnd callback: " + e.getMessage());
            }
        }
    }

    /**
     * Runs for every chunk on the thread that fires the SDK event, not through the executor, and
     * hands each listener the same array.
     */
    private void notifyPlay(String tag, byte[] audioData) {
        for (TTSCallbackListener listener : listeners) {
            try {
                listener.onPlay(tag, audioData);
            } catch (Exception e) {
                LogUtil.error(TAG, "Error in onPlay callback: " + e.getMessage());
            }
        }
    }

    /**
     * After shutdown the task is dropped with only a debug log; the caller gets no error and no
     * end callback.
     */
    private void executeOnTtsThread(Runnable task) {
        try {
            singleThreadExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            LogUtil.debug(TAG, "TTS executor is shutting down");
        }
    }

    /**
     * A rejected schedule is logged the same way, and that teardown never runs.
     */
    private void executeOnTtsThreadDelayed(Runnable task, long delay, TimeUnit unit) {
        try {
            singleThreadExecutor.schedule(task, delay, unit);
        } catch (RejectedExecutionException e) {
            LogUtil.debug(TAG, "TTS executor is shutting down");
        }
    }

}
