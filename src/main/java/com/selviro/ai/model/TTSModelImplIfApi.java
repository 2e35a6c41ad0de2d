/*
 * Speaks each queued request over its own WebSocket, plugging into TTSModelImplIfBase through
 * createUtterance, startUtterance and stopUtterance. startUtterance signs the URL and builds the
 * single request frame before connecting, then sends that frame once the socket opens. Each
 * reply's base64 PCM is decoded and passed to notifyPlay while the session is still current. A
 * last frame, an error code, a bad message, a socket failure and a close all end the utterance
 * through nextRequest. All of them pass the same isNextCalled flag, and more than one can happen
 * for one utterance.
 */
package com.selviro.ai.model;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.ai.constant.IflyApiHost;
import com.selviro.ai.constant.Key;
import com.selviro.ai.util.LogUtil;

import java.nio.charset.StandardCharsets;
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
public class TTSModelImplIfApi extends TTSModelImplIfBase<TTSModelImplIfApi.Session> {
    /**
     * One client shared by all utterances; only the sockets are per utterance.
     */
    private final OkHttpClient client = new OkHttpClient();

    /** One utterance: its speaker, speed and socket (set when it opens). */
    static final class Session {
        final String spokenMan;
        final int speed;
        /**
         * Written on the thread that starts the utterance and read by stopUtterance, hence
         * volatile.
         */
        volatile WebSocket socket;

        Session(String spokenMan, int speed) {
            this.spokenMan = spokenMan;
            this.speed = speed;
        }
    }

    public TTSModelImplIfApi() {
        super("TTSModelImplIfApi");
    }

    @Override
    protected Session createUtterance(String spokenMan, int speed) {
        return new Session(spokenMan, speed);
    }

    @Override
    protected boolean startUtterance(Session session, String tag, String text, AtomicBoolean isNextCalled) {
        String url;
        // If signing fails, false is returned before any socket is opened.
        try {
            url = IflyApiAuth.getAuthUrl("wss://" + IflyApiHost.getHostTts() + "/v2/tts",
                    Key.getIflyApiKey(true), Key.getIflyApiSecret(true));
        } catch (Exception e) {
            LogUtil.error(TAG, "auth url failed: " + e.getMessage());
            return false;
        }
        // Built up front so the open callback only has to send a string.
        String frame = buildFrame(text, session.spokenMan, session.speed);
        session.socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(frame);
            }

            @Override
            public void onMessage(WebSocket webSocket, String message) {
                // Replies to an utterance that is no longer current are ignored, so stale audio
                // never reaches listeners.
                if (!isCurrent(session)) return;
                try {
                    JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                    // A reply without a code counts as -1 and takes the error path.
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
                    // Status 2 marks the last reply, so the socket is closed normally and the
                    // queue moves on.
                    if (data.has("status") && data.get("status").getAsInt() == 2) {
                        webSocket.close(1000, "finished");
                        nextRequest(tag, session, isNextCalled);
                    }
                } catch (RuntimeException e) {
                    LogUtil.error(TAG, "bad tts message: " + e.getMessage());
                    // Gson throws RuntimeExceptions on malformed JSON or wrong types. The socket
                    // is dropped at once, without a closing handshake.
                    webSocket.cancel();
                    nextRequest(tag, session, isNextCalled);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtil.error(TAG, "tts socket failed: " + t.getMessage());
                // Unlike onMessage, a failure is passed on without checking isCurrent.
                nextRequest(tag, session, isNextCalled);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close frame so the closing handshake completes and onClosed
                // runs.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A close before the last frame ends the utterance too.
                nextRequest(tag, session, isNextCalled);
            }
        });
        return true;
    }

    @Override
    protected void stopUtterance(Session session) {
        WebSocket socket = session.socket;
        if (socket != null) {
            // cancel drops the connection at once; a socket not yet stored on the Session is left
            // alone.
            socket.cancel();
        }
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
        // Status 2 sends the whole text in this single frame; no further text frames follow.
        data.addProperty("status", 2);
        // The service takes the text as UTF-8 bytes in base64, matching tte "UTF8".
        data.addProperty("text", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JsonObject frame = new JsonObject();
        frame.add("common", common);
        frame.add("business", business);
        frame.add("data", data);
        return frame.toString();
    }
}
