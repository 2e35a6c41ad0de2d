/*
 * Real-time recognition over the iFlytek IST web API (WebSocket, "wss://" + IflyApiHost.getHostIst()
 * + "/v2/ist"), signed and framed as in AIChatCallModelImplIfApi: the first frame carries the app
 * id and business settings, then 1280-byte audio frames at least 40 ms apart, and a last frame
 * (status 2) before the socket is closed. Results come back as ws[].cw[].w words with dynamic
 * correction (wpgs): "apd" appends a part, "rpl" replaces the parts in rg; sub_end ends the
 * sentence. Final sentences are translated through MTModelImplIfOversea.
 */
package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.IflyApiHost;
import com.selviro.ai.constant.Key;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 实时语音转写讯飞 WebAPI 实现类（海外）。
 */
public class RTASRModelImplIfApi extends RTASRModelImplBase {

    /**
     * Values of data.status in each frame: 0 marks the one frame that also carries common and
     * business, 1 an ordinary audio frame, and 2 the closing frame; writeEngine passes 1 and
     * stopEngine passes 2 into sendAudioData, which picks the real status per frame.
     */
    public static final int STATUS_FIRST_FRAME = 0;
    public static final int STATUS_CONTINUE_FRAME = 1;
    public static final int STATUS_LAST_FRAME = 2;
    private static final int FRAME_SIZE = 1280;
    /**
     * Minimum gap in milliseconds between one frame and the one after the first; sendFrame sleeps
     * to keep it.
     */
    private static final int FRAME_INTERVAL = 40;

    /**
     * One client for every session of this model; each startEngine only opens a new socket on it.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Socket of the current session. The listener compares against it so that a failure on a
     * socket from an earlier session is not reported. stopEngine sets it to null, which also turns
     * sendAudioData into a no-op.
     */
    private WebSocket webSocket;
    /**
     * Written on OkHttp's listener thread and read by sendAudioData on the caller's thread, hence
     * volatile.
     */
    private volatile boolean isWebSocketOpen = false;
    /**
     * Decides whether the next frame sendFrame builds is status 0 with the business settings. It
     * is reset in startEngine and set inside sendFrame, both under this object's lock.
     */
    private boolean isFirstFrameSent = false;
    /**
     * Zero at session start, so the first paced frame never waits.
     */
    private long lastFrameSendTime = 0;
    /** The tail shorter than one frame, or everything received while the socket is opening. */
    private byte[] leftoverData;
    /** The language names of this session's first frame. */
    private String languageName;
    /** Parts of the current sentence by sn, replaced as the service corrects them. */
    private final Map<Integer, String> sentenceParts = new TreeMap<>();

    @Override
    protected MTModel createMTModel() {
        return new MTModelImplIfOversea();
    }

    /**
     * Resolves both language names before anything is opened, and returns -1 with no socket if
     * either has no entry in the RTASR list. Otherwise it resets the per-session state and starts
     * the signed connection asynchronously. It returns 0 without waiting for onOpen, so audio
     * written in the meantime is buffered by sendAudioData.
     */
    @Override
    protected int startEngine() throws Exception {
        languageName = toLanguageName(currentLanguage);
        if (languageName == null) {
            return -1;
        }
        if (otherLanguage != null) {
            String other = toLanguageName(otherLanguage);
            if (other == null) {
                return -1;
            }
            // Free talk sends both names comma-joined, e.g. "zh_cn" and "en_us" give
            // "zh-CN,en-US".
            languageName = languageName + "," + other;
        }
        // Same lock as the synchronized sendAudioData, so a writer from a previous session cannot
        // interleave with the reset.
        synchronized (this) {
            isFirstFrameSent = false;
            isWebSocketOpen = false;
            leftoverData = null;
            lastFrameSendTime = 0;
            sentenceParts.clear();
        }
        String originalUrl = "wss://" + IflyApiHost.getHostIst() + "/v2/ist";
        String finalUrl = getAuthUrl(originalUrl, Key.getIflyApiKey(true), Key.getIflyApiSecret(true));
        Request request = new Request.Builder().url(finalUrl).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // Only the flag changes here; audio buffered while opening is flushed by the next
                // writeEngine or stopEngine call, not by this callback.
                isWebSocketOpen = true;
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                handleJsonMsg(text);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                isWebSocketOpen = false;
                // Errors reach the base only while recognition runs and the failing socket is
                // still the current one. After stopEngine has nulled webSocket, a late failure of
                // that socket is dropped.
                if (isASRRunning && ws == webSocket) {
                    onEngineError(ErrorCode.CODE_CONNECT_FAIL, String.valueOf(t.getMessage()));
                }
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                isWebSocketOpen = false;
            }
        });
        return 0;
    }

    /** The IST language name of an app code: the engine language with its region ("zh_cn" → "zh-CN"). */
    private static String toLanguageName(String lang) {
        LanguageListItem item = IflyLanguageConstant.getLanguageListItem(lang, IflyLanguageConstant.getRtasrLanguageList());
        if (item == null) {
            return null;
        }
        // A code with exactly one underscore becomes language-REGION ("en_us" → "en-US"). Anything
        // else keeps only the text before the first underscore.
        String[] parts = item.getLanguage().split("_");
        return parts.length == 2 ? parts[0] + "-" + parts[1].toUpperCase(Locale.ROOT) : parts[0];
    }

    @Override
    protected void writeEngine(byte[] data, int length) {
        sendAudioData(data, length, STATUS_CONTINUE_FRAME);
    }

    @Override
    protected void stopEngine() {
        WebSocket ws = webSocket;
        if (ws == null) {
            return;
        }
        // The buffered tail goes out with the last frame before the socket is closed.
        sendAudioData(new byte[0], 0, STATUS_LAST_FRAME);
        // 1000 is the normal-closure code. OkHttp queues the close frame behind the messages
        // already handed to send, so the last frame still goes out first.
        ws.close(1000, "finished");
        // From here on writeEngine calls return at once and this socket's callbacks no longer
        // match webSocket.
        webSocket = null;
        isWebSocketOpen = false;
    }

    /**
     * Runs on the socket's thread for every text message. A non-zero code goes to onEngineError,
     * and a message without data.result is ignored. Otherwise the sentence parts are updated and
     * the whole sentence so far is reported. A malformed message or a missing code field throws
     * and is only logged.
     */
    private void handleJsonMsg(String text) {
        LogUtil.debug(TAG, "handleJsonMsg: " + text);
        try {
            JsonObject jsonObject = GsonUtil.fromJson(text, JsonObject.class);
            int code = jsonObject.get("code").getAsInt();
            if (code != 0) {
                onEngineError(code, jsonObject.has("message") ? jsonObject.get("message").getAsString() : "");
                return;
            }
            if (!jsonObject.has("data") || !jsonObject.getAsJsonObject("data").has("result")) {
                return;
            }
            JsonObject result = jsonObject.getAsJsonObject("data").getAsJsonObject("result");
            String sentence;
            boolean subEnd = result.has("sub_end") && result.get("sub_end").getAsBoolean();
            synchronized (sentenceParts) {
                // For "rpl" the parts numbered rg[0] through rg[1] inclusive are removed before
                // this part is stored. For example, with parts {1:"he", 2:"hel"}, a message with
                // sn 3, rg [1,2] and the word "hello" leaves {3:"hello"} and the sentence "hello".
                if (result.has("pgs") && "rpl".equals(result.get("pgs").getAsString()) && result.has("rg")) {
                    JsonArray rg = result.getAsJsonArray("rg");
                    for (int i = rg.get(0).getAsInt(); i <= rg.get(1).getAsInt(); i++) {
                        sentenceParts.remove(i);
                    }
                }
                // Without sn the part takes the next number after the current count. Because the
                // map is a TreeMap, values() joins the parts in ascending sn order.
                int sn = result.has("sn") ? result.get("sn").getAsInt() : sentenceParts.size() + 1;
                sentenceParts.put(sn, parseTextResult(result));
                sentence = TextUtils.join("", sentenceParts.values());
                // The map is cleared only after the final sentence has been joined, so the final
                // text is still reported while the next sentence starts empty.
                if (subEnd) {
                    sentenceParts.clear();
                }
            }
            // State 2 marks a sentence ended by sub_end and 1 one still being corrected.
            // Translation and language are left null here.
            onEngineText(sentence, subEnd ? 2 : 1, null, null);
        } catch (Exception e) {
            LogUtil.error(TAG, "handleJsonMsg error: " + e.getMessage());
        }
    }

    /**
     * Concatenates the w of every cw of every ws entry in order; missing arrays or fields are
     * skipped, giving an empty string when there are no words.
     */
    private String parseTextResult(JsonObject result) {
        StringBuilder sb = new StringBuilder();
        if (result.has("ws")) {
            for (JsonElement wsElement : result.getAsJsonArray("ws")) {
                JsonObject wsObject = wsElement.getAsJsonObject();
                if (wsObject.has("cw")) {
                    for (JsonElement cwElement : wsObject.getAsJsonArray("cw")) {
                        JsonObject cwObject = cwElement.getAsJsonObject();
                        if (cwObject.has("w")) {
                            sb.append(cwObject.get("w").getAsString());
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sends whole frames and keeps the tail; while the socket is still opening everything is kept
     * until the last frame, whose frames the socket queues until it opens.
     * The last frame takes all that is left.
     */
    private synchronized void sendAudioData(byte[] audioData, int length, int status) {
        WebSocket ws = webSocket;
        if (ws == null) {
            return;
        }
        byte[] dataToSend;
        // Prepends the kept tail. For example, 500 buffered bytes plus 2000 new ones give 2500:
        // one 1280-byte frame goes out and 1220 bytes are kept.
        if (leftoverData != null && leftoverData.length > 0) {
            dataToSend = new byte[leftoverData.length + length];
            System.arraycopy(leftoverData, 0, dataToSend, 0, leftoverData.length);
            System.arraycopy(audioData, 0, dataToSend, leftoverData.length, length);
        } else {
            dataToSend = new byte[length];
            System.arraycopy(audioData, 0, dataToSend, 0, length);
        }
        leftoverData = null;
        // While the socket is opening, everything is kept and nothing is sent. Only the last frame
        // forces the buffer out.
        if (!isWebSocketOpen && status != STATUS_LAST_FRAME) {
            leftoverData = dataToSend;
            return;
        }
        int offset = 0;
        // Sends whole frames. On the last call of a session that has sent nothing yet, it also
        // forces one first frame of whatever is there (possibly empty), because the business
        // settings ride only on that frame. For example, 300 bytes at stop with nothing sent gives
        // a 300-byte status-0 frame, then an empty status-2 frame.
        while (dataToSend.length - offset >= FRAME_SIZE || (status == STATUS_LAST_FRAME && !isFirstFrameSent)) {
            int size = Math.min(FRAME_SIZE, dataToSend.length - offset);
            sendFrame(ws, dataToSend, offset, size, isFirstFrameSent ? STATUS_CONTINUE_FRAME : STATUS_FIRST_FRAME);
            offset += size;
        }
        if (status == STATUS_LAST_FRAME) {
            // The last frame carries the remaining 0–1279 bytes, so no audio stays buffered after
            // stop.
            sendFrame(ws, dataToSend, offset, dataToSend.length - offset, STATUS_LAST_FRAME);
        } else if (offset < dataToSend.length) {
            leftoverData = new byte[dataToSend.length - offset];
            System.arraycopy(dataToSend, offset, leftoverData, 0, leftoverData.length);
        }
    }

    /** One frame; the first carries the app id and business settings, later ones are paced. */
    private void sendFrame(WebSocket ws, byte[] audio, int offset, int length, int status) {
        JsonObject frame = new JsonObject();
        if (status == STATUS_FIRST_FRAME) {
            JsonObject common = new JsonObject();
            common.addProperty("app_id", Key.getIflyAppId(true));
            frame.add("common", common);
            JsonObject business = new JsonObject();
            business.addProperty("aue", "raw");
            business.addProperty("language", "msft");
            business.addProperty("domain", "ist_mul_msft");
            business.addProperty("accent", "mandarin");
            // Set by startEngine before the socket was opened.
            business.addProperty("language_name", languageName);
            business.addProperty("dwa", "wpgs");
            business.addProperty("eos", 3000 * 1000);
            business.addProperty("rate", "16000");
            frame.add("business", business);
            isFirstFrameSent = true;
        } else {
            long timeSinceLastSend = System.currentTimeMillis() - lastFrameSendTime;
            if (timeSinceLastSend < FRAME_INTERVAL) {
                try {
                    Thread.sleep(FRAME_INTERVAL - timeSinceLastSend);
                } catch (InterruptedException e) {
                }
            }
        }
        // Taken after any sleep, so the next gap is measured from this send.
        lastFrameSendTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("audio", Base64.encodeToString(audio, offset, length, Base64.NO_WRAP));
        frame.add("data", data);
        ws.send(GsonUtil.toJson(frame));
    }

    /** Signs the socket URL as AIChatCallModelImplIfApi does (HMAC-SHA256 of host, date and request line). */
    private String getAuthUrl(String hostUrl, String apiKey, String apiSecret) throws Exception {
        URL url = new URL(hostUrl.replace("wss://", "https://"));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());
        // The signed text is three lines, host, date and request line, matching the headers value
        // "host date request-line" declared below.
        String signed = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sha = Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", sha);
        String authBase64 = Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        HttpUrl urlObj = HttpUrl.parse(hostUrl.replace("wss://", "https://")).newBuilder()
                .addQueryParameter("authorization", authBase64)
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build();
        return urlObj.toString().replace("https://", "wss://");
    }
}
