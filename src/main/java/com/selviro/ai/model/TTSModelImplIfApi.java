package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.ai.constant.IflyApiHost;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Description: iFlyTek TTS模型实现类（海外版 WebAPI, 流式合成 v2）
 *
 * One signed socket per utterance to "wss://" + IflyApiHost.getHostTts() + "/v2/tts" with the
 * oversea app id/key/secret. It sends one frame {common:{app_id}, business:{aue:"raw",
 * auf:"audio/L16;rate=16000", vcn, speed, tte:"UTF8"}, data:{status:2, text:base64}} and gets
 * {code, message, data:{audio:base64 PCM, status}} frames back; status 2 is the last one.
 */
public class TTSModelImplIfApi implements TTSModel {
    private final String TAG = "TTSModelImplIfApi";

    private volatile boolean isTts;    // 播放状态标志
    private final ScheduledExecutorService singleThreadExecutor = Executors.newScheduledThreadPool(1);    // 单线程执行器
    private final Queue<TTSRequest> ttsQueue = new ConcurrentLinkedQueue<>();
    private final Set<TTSCallbackListener> listeners = ConcurrentHashMap.newKeySet();
    private final OkHttpClient client = new OkHttpClient();

    /** The utterance in progress (set before its socket opens); messages of any other are ignored. */
    private volatile Object currentSession;
    private volatile WebSocket currentSocket;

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
            WebSocket socketToStop = currentSocket;
            currentSocket = null;
            currentSession = null;
            isTts = false;
            ttsQueue.clear();
            if (socketToStop == null) return;
            LogUtil.info(TAG, "stopTTS");
            socketToStop.cancel();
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

    private void processNextTTS() {
        if (isTts || ttsQueue.isEmpty()) {
            return;
        }
        TTSRequest request = ttsQueue.poll();
        if (request != null) {
            playTTS(request.getTag(), request.getText(), request.getSpokenMan(), request.getSpeed());
        }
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
        notifyPlayStart(tag);

        String url;
        try {
            url = IflyApiAuth.getAuthUrl("wss://" + IflyApiHost.getHostTts() + "/v2/tts",
                    Key.getIflyApiKey(true), Key.getIflyApiSecret(true));
        } catch (Exception e) {
            LogUtil.error(TAG, "auth url failed: " + e.getMessage());
            isTts = false;
            notifyPlayEnd(tag);
            processNextTTS();
            return;
        }
        String frame = buildFrame(text, spokenMan, speakingSpeed);
        AtomicBoolean isNextCalled = new AtomicBoolean(false);
        Object session = new Object();
        currentSession = session;
        currentSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(frame);
            }

            @Override
            public void onMessage(WebSocket webSocket, String message) {
                if (currentSession != session) return;
                try {
                    JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                    int code = json.has("code") ? json.get("code").getAsInt() : -1;
                    if (code != 0) {
                        LogUtil.error(TAG, "tts error: " + code + " " + json.get("message"));
                        webSocket.close(1000, "error");
                        nextRequest(tag, session, isNextCalled);
                        return;
                    }
                    JsonObject data = json.getAsJsonObject("data");
                    if (data == null) return;
                    if (data.has("audio")) {
                        byte[] pcm = Base64.decode(data.get("audio").getAsString(), Base64.DEFAULT);
                        if (pcm.length > 0) {
                            notifyPlay(tag, pcm);
                        }
                    }
                    if (data.has("status") && data.get("status").getAsInt() == 2) {
                        webSocket.close(1000, "finished");
                        nextRequest(tag, session, isNextCalled);
                    }
                } catch (RuntimeException e) {
                    LogUtil.error(TAG, "bad tts message: " + e.getMessage());
                    webSocket.cancel();
                    nextRequest(tag, session, isNextCalled);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtil.error(TAG, "tts socket failed: " + t.getMessage());
                nextRequest(tag, session, isNextCalled);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A close before the last frame ends the utterance too.
                nextRequest(tag, session, isNextCalled);
            }
        });
    }

    private String buildFrame(String text, String spokenMan, int speakingSpeed) {
        JsonObject common = new JsonObject();
        common.addProperty("app_id", Key.getIflyAppId(true));
        JsonObject business = new JsonObject();
        business.addProperty("aue", "raw");
        business.addProperty("auf", "audio/L16;rate=16000");
        business.addProperty("vcn", spokenMan);
        business.addProperty("speed", speakingSpeed);
        business.addProperty("tte", "UTF8");
        JsonObject data = new JsonObject();
        data.addProperty("status", 2);
        data.addProperty("text", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JsonObject frame = new JsonObject();
        frame.add("common", common);
        frame.add("business", business);
        frame.add("data", data);
        return frame.toString();
    }

    /** Ends the utterance once, at least 100 ms before the next one, as in TTSModelImplMs. */
    private void nextRequest(String tag, Object session, AtomicBoolean isNextCalled) {
        if (!isNextCalled.compareAndSet(false, true)) {
            return;
        }
        executeOnTtsThreadDelayed(() -> {
            if (currentSession != session) return; // stopped meanwhile; stopTTS sent the end
            currentSession = null;
            currentSocket = null;
            notifyPlayEnd(tag);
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
