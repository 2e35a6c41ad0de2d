/*
 * Runs one chat at a time over a fresh signed websocket. chat builds the URL and request, the
 * listener sends the request once the socket opens, and handleFrame processes each text frame,
 * accumulating the reply. The last frame or any failure ends the chat. Every chat gets its own
 * session token, and each callback checks it through isCurrent. finish clears the token under the
 * object lock, so it succeeds at most once per session. Callbacks of a socket that was stopped or
 * replaced therefore report nothing. Listeners are called on OkHttp's socket threads.
 */
package com.selviro.ai.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.IflyApiHost;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.LLMData;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Description: iFlyTek 星火大模型 WebAPI 实现类
 *
 * One signed socket per chat to "wss://" + IflyApiHost.getHostSpark() + "/v3.5/chat" with the
 * oversea app id/key/secret. It sends {header:{app_id}, parameter:{chat:{domain:"generalv3.5"}},
 * payload:{message:{text:[{role, content}...]}}} and reads {header:{code, message, status},
 * payload:{choices:{text:[{content}]}, usage:{text:{total_tokens}}}} frames; header status 2 is
 * the last one. Results: LLMData(0,"") when the socket opens, LLMData(1, text so far) for each
 * piece, LLMData(2, full text, total tokens) at the end; errors as ErrorMsg(TAG, 1, msg).
 */
public class LLMModelImplIfApi implements LLMModel {
    private static final String TAG = "LLMModelImplIfApi";
    private static final String DOMAIN = "generalv3.5";

    private LLMModel.IDataCallback<LLMData> llmTextListener;
    private LLMModel.IDataCallback<ErrorMsg> errorListener;

    private final OkHttpClient client = new OkHttpClient();
    private volatile boolean isChatting = false;
    /** The chat in progress (set before its socket opens); frames of any other chat are ignored. */
    private volatile Object currentSession;
    private volatile WebSocket currentSocket;

    @Override
    public void setLLMTextListener(LLMModel.IDataCallback<LLMData> listener) {
        this.llmTextListener = listener;
    }

    @Override
    public void setErrorListener(LLMModel.IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public void chat(String content) {
        List<ChatGptMessages> chatGptMessages = new ArrayList<>();
        chatGptMessages.add(new ChatGptMessages("system", "You are a assistant."));
        chatGptMessages.add(new ChatGptMessages("user", content));
        chat(chatGptMessages);
    }

    @Override
    public synchronized void chat(List<ChatGptMessages> messages) {
        // As in LLMModelImplGptAzure, a second chat while one runs is only logged.
        if (isChatting) {
            LogUtil.error(TAG, "session not finished");
            return;
        }
        String url;
        // A signing failure is reported while isChatting is still false, so the caller can retry
        // at once.
        try {
            url = IflyApiAuth.getAuthUrl("wss://" + IflyApiHost.getHostSpark() + "/v3.5/chat",
                    Key.getIflyApiKey(true), Key.getIflyApiSecret(true));
        } catch (Exception e) {
            notifyError("auth url failed: " + e.getMessage());
            return;
        }
        // This is set before the socket is created, so a second call is rejected even before
        // onOpen.
        isChatting = true;
        String request = buildRequest(messages);
        // Holds the reply so far for this chat only. The listener closure owns it, and no other
        // chat can append to it.
        StringBuilder fullText = new StringBuilder();
        // A fresh Object compared by identity serves as the token that tells this chat's callbacks
        // apart from those of earlier sockets.
        Object session = new Object();
        currentSession = session;
        currentSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (!isCurrent(session)) return;
                // The "opened" result is delivered before the request is sent, so listeners see
                // state 0 before any partial.
                notifyResult(new LLMData(0, ""));
                webSocket.send(request);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (!isCurrent(session)) return;
                try {
                    handleFrame(session, webSocket, text, fullText);
                } catch (RuntimeException e) {
                    finish(session);
                    webSocket.cancel();
                    notifyError("bad frame: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtil.error(TAG, "chat onFailure: " + t.getMessage());
                // finish returns false when the chat already ended normally, was stopped or was
                // replaced, so such late failures are only logged.
                if (finish(session)) {
                    notifyError(t.getMessage());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close frame so the closing handshake completes and onClosed
                // runs.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // After a status-2 frame finish has already run, so a normal close reports
                // nothing. A close before the final frame is reported as an error.
                if (finish(session)) {
                    notifyError("closed before the answer ended: " + code + " " + reason);
                }
            }
        });
    }

    private void handleFrame(Object session, WebSocket webSocket, String text, StringBuilder fullText) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        JsonObject header = json.getAsJsonObject("header");
        int code = header.get("code").getAsInt();
        // A non-zero code ends the chat and reports "code message". For example, code 1 with
        // message "m" gives "1 m"; without a message it gives "1 ".
        if (code != 0) {
            finish(session);
            webSocket.close(1000, "error");
            notifyError(code + " " + (header.has("message") ? header.get("message").getAsString() : ""));
            return;
        }
        JsonObject payload = json.getAsJsonObject("payload");
        int totalTokens = 0;
        if (payload != null) {
            JsonObject choices = payload.getAsJsonObject("choices");
            if (choices != null && choices.has("text")) {
                // Joins every content entry of this frame. Each partial carries the whole text so
                // far, not just the new piece: frames "Hel" and "lo" give partials "Hel" and then
                // "Hello". A frame without content sends no partial.
                StringBuilder piece = new StringBuilder();
                for (JsonElement item : choices.getAsJsonArray("text")) {
                    JsonElement content = item.getAsJsonObject().get("content");
                    if (content != null) piece.append(content.getAsString());
                }
                if (piece.length() > 0) {
                    fullText.append(piece);
                    notifyResult(new LLMData(1, fullText.toString()));
                }
            }
            // totalTokens is local to each frame, so only the usage carried by the status-2 frame
            // itself reaches the final LLMData; otherwise it is 0.
            JsonObject usage = payload.getAsJsonObject("usage");
            if (usage != null && usage.has("text")) {
                totalTokens = usage.getAsJsonObject("text").get("total_tokens").getAsInt();
            }
        }
        // finish runs before close, so the onClosed that follows finds the session gone and stays
        // silent. A final frame after an empty reply becomes an error instead of an LLMData(2).
        if (header.has("status") && header.get("status").getAsInt() == 2) {
            finish(session);
            webSocket.close(1000, "finished");
            if (fullText.length() == 0) {
                notifyError("stream content is empty");
            } else {
                notifyResult(new LLMData(2, fullText.toString(), totalTokens));
            }
        }
    }

    /**
     * Messages are copied in list order, each with its role and content. The app id uses the same
     * true flag as the key and secret that signed the URL.
     */
    private String buildRequest(List<ChatGptMessages> messages) {
        JsonObject header = new JsonObject();
        header.addProperty("app_id", Key.getIflyAppId(true));
        JsonObject chat = new JsonObject();
        chat.addProperty("domain", DOMAIN);
        JsonObject parameter = new JsonObject();
        parameter.add("chat", chat);
        JsonArray text = new JsonArray();
        for (ChatGptMessages m : messages) {
            JsonObject item = new JsonObject();
            item.addProperty("role", m.getRole());
            item.addProperty("content", m.getContent());
            text.add(item);
        }
        JsonObject message = new JsonObject();
        message.add("text", text);
        JsonObject payload = new JsonObject();
        payload.add("message", message);
        JsonObject req = new JsonObject();
        req.add("header", header);
        req.add("parameter", parameter);
        req.add("payload", payload);
        return req.toString();
    }

    @Override
    public synchronized void stopChat() {
        WebSocket socket = currentSocket;
        currentSocket = null;
        currentSession = null;
        isChatting = false;
        if (socket != null) {
            socket.cancel();
        }
    }

    @Override
    public boolean isChatting() {
        return isChatting;
    }

    private boolean isCurrent(Object session) {
        // Both conditions must hold: stopChat or finish clears the session, and a token left over
        // from an older chat no longer matches by identity.
        return currentSession == session && isChatting;
    }

    /** Ends this chat; false when it had already ended or been replaced. */
    private synchronized boolean finish(Object session) {
        // Synchronised with chat and stopChat, so two racing callbacks cannot both see the session
        // as current and both report an end.
        if (!isCurrent(session)) {
            return false;
        }
        currentSession = null;
        currentSocket = null;
        isChatting = false;
        return true;
    }

    private void notifyResult(LLMData data) {
        // Copies the listener to a local first, so a concurrent setLLMTextListener(null) cannot
        // turn the call into a NullPointerException after the check.
        LLMModel.IDataCallback<LLMData> listener = llmTextListener;
        if (listener != null) {
            listener.onResult(data);
        }
    }

    private void notifyError(String msg) {
        LLMModel.IDataCallback<ErrorMsg> listener = errorListener;
        if (listener != null) {
            listener.onResult(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, msg));
        }
    }
}
