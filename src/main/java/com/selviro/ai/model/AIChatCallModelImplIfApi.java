/*
 * Runs a voice conversation: a bound recording service supplies captured audio, which is cut into
 * fixed-size frames and streamed over a WebSocket to a speech recognition endpoint. Each finished
 * recognized sentence is added to the chat list and sent with recent history to an LLM model, and
 * the completed reply is added to the list and spoken through TTSManager. startAICall starts and
 * binds the service, and the connection callback installs the audio listener and opens the signed
 * socket 500 ms later. All socket sends run on one single-thread executor, so frames leave in
 * order and stopAICall's final frame follows any audio already queued.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.IflyApiHost;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Chat items use role 0 for recognized user speech and role 1 for LLM replies, both in aiChatList
 * and in the role mapping of startChat.
 */
public class AIChatCallModelImplIfApi implements AIChatCallModel {
    private static final String TAG = AIChatCallModelImplIfApi.class.getSimpleName();

    /**
     * Each outgoing frame carries one of these values in its data.status field: the first frame
     * opens the stream, and the last frame ends it.
     */
    public static final int STATUS_FIRST_FRAME = 0;
    public static final int STATUS_CONTINUE_FRAME = 1;
    public static final int STATUS_LAST_FRAME = 2;

    /**
     * Audio is forwarded only in whole chunks of FRAME_SIZE bytes, except at stop. sendRawAudio
     * keeps consecutive continue or last frames at least FRAME_INTERVAL milliseconds apart.
     */
    private static final int FRAME_SIZE = 1280;
    private static final int FRAME_INTERVAL = 40;


    /**
     * isAiCall marks the call session from startAICall to stopAICall. While it is false,
     * recognized text is ignored and a recording stop does not trigger stopAICall.
     */
    private volatile boolean isAiCall = false;
    /**
     * Set when a recognition stream is being opened and cleared on socket failure, close, a failed
     * start or stop. onAudioData forwards audio only while it is true.
     */
    private volatile boolean isASRRunning = false;
    /**
     * Holds the whole session's conversation in order. It is read for the history window in
     * startChat and appended to the stored cache by saveAICallList.
     */
    private final List<AIChatListItem> aiChatList = new ArrayList<>();


    private AiCallRecordService aiCallRecordService;

    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    /**
     * Decides whether the next chunk is wrapped as the first frame, with app id and business
     * settings, or as a plain continue frame.
     */
    private volatile boolean isFirstFrameSent = false;
    private volatile boolean isWebSocketOpen = false;
    /**
     * Zero until the first paced send, so that send never sleeps because the elapsed time is huge.
     */
    private long lastFrameSendTime = 0;
    /**
     * Carries bytes between sendAudioData calls: either the tail shorter than one frame, or
     * everything received while the socket is not yet open.
     */
    private byte[] leftoverData;

    private IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<StateInfo> stateListener;
    private IDataCallback<List<AIChatListItem>> chatListListener;
    private IDataCallback<Boolean> muteListener;


    /**
     * Tracks the binding so that recording is started or stopped only when the service is
     * attached.
     */
    private boolean isAudioServiceBound = false;

    /**
     * Receives the recording service once bound, wires its audio, mute and recording-state
     * callbacks into this model, and then schedules recognition start.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;

            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int length) {
                    if (isASRRunning && data != null && length > 0) {
                        // The data is copied because the send runs later on the executor. The
                        // queued task then holds its own bytes even if the caller's array is
                        // changed after this callback returns.
                        byte[] dataCopy = new byte[length];
                        System.arraycopy(data, 0, dataCopy, 0, length);

                        // Audio that arrives after onClean has shut the executor down is dropped
                        // instead of being submitted, because submitting would be rejected.
                        if (executorService != null && !executorService.isShutdown()) {
                            executorService.execute(() -> {
                                sendAudioData(dataCopy, length, STATUS_CONTINUE_FRAME);
                            });
                        }
                    }
                }

                @Override
                public void onDecibelReport(double db) {
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMute) {
                    notifyMuteState(isMute);
                    // If the service stops recording on its own during an active call, the whole
                    // call is torn down the same way as a user stop.
                    if (!isRecording && isAiCall) {
                        notifyStateInfo(new StateInfo(State.STOPPED));
                        stopAICall();
                    }
                }
            });

            // Recognition is started on the main thread after a 500 ms delay, and startIflyASR
            // itself ignores repeat calls while a stream is already running.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                startIflyASR();
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The reference to aiCallRecordService is left in place here, so mute and unMute still
            // call into it after a disconnect.
            isAudioServiceBound = false;
            notifyStateInfo(new StateInfo(State.STOPPED));
        }
    };


    private final Context appContext;
    private final ExecutorService executorService;
    private final LLMModel llmModel;

    /**
     * The single-thread executor serializes every socket operation. Listeners for the LLM model
     * are installed at construction, before any call can start.
     */
    public AIChatCallModelImplIfApi() {
        appContext = ContextUtil.getAppContext();
        executorService = Executors.newSingleThreadExecutor();
        llmModel = new LLMModelImplIfApi();
        initLLM();
    }

    /**
     * Only a completed reply, state 2, is used: it is appended as role 1, its language is
     * detected, and it is spoken in that language. LLM errors are only logged.
     */
    private void initLLM() {
        llmModel.setLLMTextListener(llmTextPushData->{
            // state 2: the reply is complete
            if (llmTextPushData.getState()== 2){
                String msg=llmTextPushData.getText();
                LogUtil.debug(TAG,"LLM reply: "+msg);
                addChatMsg(1,msg);
                LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(msg)
                        .addOnSuccessListener(languageCode -> {
                            TTSManager.getInstance().playTTS(TAG,msg,languageCode);
                        })
                        .addOnFailureListener(e -> {
                            LogUtil.error(TAG,"identifyLanguage failed: "+e.getMessage());
                        });
            }
        });

        llmModel.setErrorListener(e->{
            LogUtil.error(TAG,"LLM error: "+e.getMessage());
        });
    }


    @Override
    public void onClean() {
        // stopAICall queues the final frame and socket close before shutdown. shutdown still runs
        // tasks that are already queued, so the stream is ended properly before the executor
        // stops.
        stopAICall();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }

        // The service is both unbound and stopped because it was both started and bound. Unbinding
        // alone would leave the started service running.
        ContextUtil.safeUnbindService(appContext, audioServiceConnection);
        isAudioServiceBound = false;

        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        appContext.stopService(serviceIntent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public void startAICall() {
        // A second start during a running call returns at once, so the service is not started and
        // bound twice.
        if (isAiCall) return;
        isAiCall = true;

        AudioUtil.stopMusic(appContext);
        // A service that is still bound from an earlier call does not deliver the connection
        // callback again, so recognition is scheduled here the same way.
        if (isAudioServiceBound && aiCallRecordService != null) {
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                startIflyASR();
            }, 500);
        } else {
            startAudioService();
        }
    }

    /**
     * startService keeps the recording service alive on its own. bindService with BIND_AUTO_CREATE
     * delivers its binder to audioServiceConnection, which continues the start sequence.
     */
    private void startAudioService() {
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Opens one recognition stream. The flags and buffers are reset first so that audio from an
     * earlier stream cannot be framed or flagged into this one.
     */
    private void startIflyASR() {
        if (isASRRunning || !isAiCall || executorService.isShutdown()) return;
        isASRRunning = true;
        isFirstFrameSent = false;
        isWebSocketOpen = false;
        leftoverData = null;
        lastFrameSendTime = 0;

        // The URL signing and socket creation run on the executor, off the main thread, and ahead
        // of any audio sends queued after them.
        executorService.execute(() -> {
            try {
                String apiKey = Key.getIflyApiKey(true);
                String apiSecret = Key.getIflyApiSecret(true);
                String originalUrl = "wss://" + IflyApiHost.getHostIst() + "/v2/ist";
                String finalUrl = getAuthUrl(originalUrl, apiKey, apiSecret);

                Request request = new Request.Builder().url(finalUrl).build();

                // newWebSocket returns at once while the connection is still opening. Until onOpen
                // sets isWebSocketOpen, sendAudioData only buffers audio into leftoverData.
                webSocket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, Response response) {
                        isWebSocketOpen = true;
                    }

                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        handleJsonMsg(text);
                    }

                    @Override
                    public void onFailure(WebSocket ws, Throwable t, Response response) {
                        // A transport failure ends this stream only: isAiCall stays set, and the
                        // error reaches the listener with code 6.
                        isASRRunning = false;
                        isWebSocketOpen = false;
                        notifyErrorMsg(new ErrorMsg(TAG,ErrorCode.CODE_CONNECT_FAIL,t.getMessage()));
                    }

                    @Override
                    public void onClosed(WebSocket ws, int code, String reason) {
                        isASRRunning = false;
                        isWebSocketOpen = false;
                    }
                });

                // Recording begins only after the socket has been requested, so captured audio
                // always finds a socket object to buffer against.
                if (isAudioServiceBound && aiCallRecordService != null) {
                    aiCallRecordService.startRecording();
                }
                
                notifyStateInfo(new StateInfo(State.RUNNING));
            } catch (Exception e) {
                isASRRunning = false;
                notifyErrorMsg(new ErrorMsg(TAG,ErrorCode.CODE_FAIL,"Failed to start ASR: " + e.getMessage()));
            }
        });
    }


    /**
     * Reads one server message. A non-zero code is passed to the error listener together with the
     * server's message, and a recognized result is used only when its sub_end flag is true.
     * Malformed JSON or missing fields are caught and logged.
     */
    private void handleJsonMsg(String text) {
        LogUtil.debug(TAG, "handleJsonMsg: "+text);
        try {
            JsonObject jsonObject = GsonUtil.fromJson(text, JsonObject.class);
            int code = jsonObject.get("code").getAsInt();

            if (code != 0) {
                notifyErrorMsg(new ErrorMsg(TAG, code, jsonObject.get("message").getAsString()));
                return;
            }

            if (jsonObject.has("data")) {
                JsonObject data = jsonObject.getAsJsonObject("data");
                if (data.has("result")) {
                    JsonObject result = data.getAsJsonObject("result");
                    String recognizedText = parseTextResult(result);
                    if (!TextUtils.isEmpty(recognizedText)) {
                        if (result.get("sub_end").getAsBoolean()) {
                            // The finished sentence is handled on the main thread, where TTS and
                            // the LLM calls run.
                            HandlerUtil.getInstance().runTaskOnMainThread(() -> {
                                handleRecognizedText(recognizedText);
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "handleJsonMsg error: " + e.getMessage());
        }
    }

    /**
     * Builds the sentence text by concatenating every w value in ws[].cw[] order. For example, ws
     * entries whose cw words are "Hel" and "lo" give "Hello". Missing arrays simply add nothing.
     */
    private String parseTextResult(JsonObject result) {
        StringBuilder sb = new StringBuilder();
        if (result.has("ws")) {
            JsonArray wsArray = result.getAsJsonArray("ws");
            for (JsonElement wsElement : wsArray) {
                JsonObject wsObject = wsElement.getAsJsonObject();
                if (wsObject.has("cw")) {
                    JsonArray cwArray = wsObject.getAsJsonArray("cw");
                    for (JsonElement cwElement : cwArray) {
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
     * Drops text when no call is active or the microphone is muted.
     */
    private void handleRecognizedText(String text) {
        if (!isAiCall)
            return;

        if (isMuted())
            return;

        // New speech interrupts the assistant: the current playback and any reply still being
        // generated are stopped before the new question is sent.
        TTSManager.getInstance().stopTTS();
        llmModel.stopChat();

        // Text that is only punctuation or spaces ends up empty here, so it is neither shown nor
        // sent to the LLM.
        text = StringUtil.removeLeadingPunctuationAndSpaces(text);
        if (!TextUtils.isEmpty(text)) {
            startChat(text);
            addChatMsg(0, text);
        }
    }


    /**
     * The request is one fixed system message, then up to the three latest chat items, then the
     * user text. For example, with 5 items the loop adds items 2, 3 and 4, and with 2 items it
     * adds both.
     */
    private void startChat(String userText) {
        List<ChatGptMessages> messages = new ArrayList<>();
        messages.add(new ChatGptMessages("system","You are a assistant."));

        // 添加最新的聊天记录
        for (int i = Math.max(0, aiChatList.size() - 3); i < aiChatList.size(); i++) {
            AIChatListItem item = aiChatList.get(i);
            messages.add(new ChatGptMessages(item.getRole() == 0 ? "user" : "assistant", item.getMsg()));
        }

        // 添加当前用户消息
        messages.add(new ChatGptMessages("user", userText));
        llmModel.chat(messages);
    }

    /**
     * The first frame alone carries the common app id and the business settings together with
     * status 0. Later frames carry only the data block, and this send does not go through the
     * pacing in sendRawAudio.
     */
    private void sendFirstFrame(WebSocket webSocket, byte[] audioData, int length) {
        if (webSocket == null) {
            return;
        }

        JsonObject frame = new JsonObject();

        JsonObject common = new JsonObject();
        common.addProperty("app_id", Key.getIflyAppId(true));
        frame.add("common", common);

        JsonObject business = new JsonObject();
        business.addProperty("aue", "raw");
        business.addProperty("language", "msft");
        business.addProperty("domain", "ist_mul_msft");
        business.addProperty("accent", "mandarin");
        business.addProperty("language_name", LanguageHelper.getCandidateLanguages());
        business.addProperty("dwa", "wpgs");
        business.addProperty("eos", 3000 * 1000);
        business.addProperty("rate", "16000");
        frame.add("business", business);

        JsonObject data = new JsonObject();
        data.addProperty("status", STATUS_FIRST_FRAME);
        if (audioData != null && length > 0) {
            // An empty audio string is sent when no bytes are given, so the first frame is still
            // valid with no audio.
            data.addProperty("audio", Base64.encodeToString(audioData, 0, length, Base64.NO_WRAP));
        } else {
            data.addProperty("audio", "");
        }
        frame.add("data", data);

        webSocket.send(GsonUtil.toJson(frame));
        isFirstFrameSent = true;
    }



    /**
     * Merges leftoverData with the new bytes, then sends only whole FRAME_SIZE frames and keeps
     * the tail. For example, 500 leftover bytes plus 3000 new bytes make 3500: two 1280-byte
     * frames are sent and 940 bytes are kept for the next call.
     */
    private synchronized void sendAudioData(byte[] audioData, int length, int status) {
        if (webSocket == null || !isASRRunning) {
            return;
        }

        byte[] dataToSend;
        if (leftoverData != null && leftoverData.length > 0) {
            dataToSend = new byte[leftoverData.length + length];
            System.arraycopy(leftoverData, 0, dataToSend, 0, leftoverData.length);
            System.arraycopy(audioData, 0, dataToSend, leftoverData.length, length);
            leftoverData = null;
        } else {
            dataToSend = new byte[length];
            System.arraycopy(audioData, 0, dataToSend, 0, length);
        }

        // While the socket is still opening, everything is kept. This includes the empty
        // last-frame call from stopAICall, which then returns here without ending the stream.
        if (!isWebSocketOpen) {
            leftoverData = dataToSend;
            return;
        }

        int offset = 0;
        // At stop, all remaining bytes go out at once regardless of frame size.
        if (status == STATUS_LAST_FRAME) {
            // If nothing has been sent yet, the stream must still open with a first frame. For
            // example, 700 buffered bytes all go into the first frame, followed by an empty last
            // frame, while 2000 bytes give a 1280-byte first frame and a 720-byte last frame.
            if (!isFirstFrameSent) {
                int firstFrameSize = Math.min(dataToSend.length, FRAME_SIZE);
                sendFirstFrame(webSocket, dataToSend, firstFrameSize);
                offset = firstFrameSize;
                
                if (offset < dataToSend.length) {
                    int remainingLength = dataToSend.length - offset;
                    byte[] remainingData = new byte[remainingLength];
                    System.arraycopy(dataToSend, offset, remainingData, 0, remainingLength);
                    sendRawAudio(remainingData, remainingLength, STATUS_LAST_FRAME);
                } else {
                    sendRawAudio(new byte[0], 0, STATUS_LAST_FRAME);
                }
            } else {
                sendRawAudio(dataToSend, dataToSend.length, STATUS_LAST_FRAME);
            }
            leftoverData = null;
        } else {
            // Within each call, only the very first whole frame of the stream is wrapped by
            // sendFirstFrame, and every later whole frame is a continue frame.
            while (offset + FRAME_SIZE <= dataToSend.length) {
                byte[] frameData = new byte[FRAME_SIZE];
                System.arraycopy(dataToSend, offset, frameData, 0, FRAME_SIZE);
                
                if (!isFirstFrameSent) {
                    sendFirstFrame(webSocket, frameData, FRAME_SIZE);
                } else {
                    sendRawAudio(frameData, FRAME_SIZE, STATUS_CONTINUE_FRAME);
                }
                offset += FRAME_SIZE;
            }
            
            // A tail shorter than FRAME_SIZE is kept, so continue frames are always exactly
            // FRAME_SIZE bytes.
            if (offset < dataToSend.length) {
                int remaining = dataToSend.length - offset;
                leftoverData = new byte[remaining];
                System.arraycopy(dataToSend, offset, leftoverData, 0, remaining);
            }
        }
    }

    /**
     * Paces and sends one data-only frame. It runs on the executor thread, so its sleep delays the
     * queued sends behind it rather than the main thread.
     */
    private void sendRawAudio(byte[] audioData, int length, int status) {
        if (webSocket == null || !isWebSocketOpen) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long timeSinceLastSend = currentTime - lastFrameSendTime;
        // For example, a send 15 ms after the previous one sleeps 25 ms first. An interrupt only
        // shortens the wait, and the frame is sent anyway.
        if (timeSinceLastSend < FRAME_INTERVAL) {
            try {
                Thread.sleep(FRAME_INTERVAL - timeSinceLastSend);
            } catch (InterruptedException e) {
            }
        }
        lastFrameSendTime = System.currentTimeMillis();

        JsonObject frame = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("audio", Base64.encodeToString(audioData, 0, length, Base64.NO_WRAP));
        frame.add("data", data);
        webSocket.send(GsonUtil.toJson(frame));
    }

    /**
     * Ends the call at once on the caller's side: isAiCall is cleared, the LLM reply and TTS are
     * stopped, recording stops, and STOPPED is reported. Closing the stream is queued behind
     * pending audio on the executor.
     */
    @Override
    public void stopAICall() {
        isAiCall = false;

        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(() -> {
                // The empty last-frame send flushes any buffered tail with status 2 before the
                // socket is closed with normal closure code 1000.
                sendAudioData(new byte[0], 0, STATUS_LAST_FRAME);
                isASRRunning = false;
                if (webSocket != null) {
                    webSocket.close(1000, "finished");
                    webSocket = null;
                }
                isWebSocketOpen = false;
            });
        }

        llmModel.stopChat();
        TTSManager.getInstance().stopTTS();
        if (isAudioServiceBound && aiCallRecordService != null) {
            aiCallRecordService.stopRecording();
        }
        
        notifyStateInfo(new StateInfo(State.STOPPED));
    }

    /**
     * Mute and unmute are delegated to the recording service. The resulting state returns through
     * onServiceStateChanged to the mute listener.
     */
    @Override
    public void mute() {
        if (aiCallRecordService != null) {
            aiCallRecordService.muteRecording();
        }
    }

    @Override
    public void unMute() {
        if (aiCallRecordService != null) {
            aiCallRecordService.unMuteRecording();
        }
    }

    /**
     * Reports not muted when no service has been attached.
     */
    private boolean isMuted() {
        return aiCallRecordService != null && aiCallRecordService.isMuted();
    }

    @Override
    public void setMuteStateListener(IDataCallback<Boolean> listener) {
        this.muteListener = listener;
    }

    @Override
    public void setStateListener(IDataCallback<StateInfo> listener) {
        this.stateListener = listener;
    }

    @Override
    public void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener) {
        this.chatListListener = listener;
    }

    /**
     * Appends the whole current session list to the list stored under "ai_chat_cache". Calling it
     * twice in one session stores the same items twice, and an empty stored string starts a new
     * list.
     */
    @Override
    public void saveAICallList() {
        String aiCallCacheStr = SpUtil.getInstance().getString("ai_chat_cache", "");
        List<AIChatListItem> aiCallCacheList;
        if (TextUtils.isEmpty(aiCallCacheStr)) {
            aiCallCacheList = new ArrayList<>();
        } else {
            aiCallCacheList = GsonUtil.fromJson(aiCallCacheStr, new TypeToken<List<AIChatListItem>>() {
            }.getType());
        }
        aiCallCacheList.addAll(aiChatList);
        SpUtil.getInstance().putString("ai_chat_cache", GsonUtil.toJson(aiCallCacheList));
    }


    private void notifyErrorMsg(ErrorMsg errorMsg) {
        if (errorListener != null) {
            errorListener.onResult(errorMsg);
        }
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (stateListener != null) {
            stateListener.onResult(stateInfo);
        }
    }

    private void notifyChatList(List<AIChatListItem> chatList) {
        if (chatListListener != null) {
            chatListListener.onResult(chatList);
        }
    }

    /**
     * Each item gets a random UUID id. The listener receives the live aiChatList itself, not a
     * snapshot.
     */
    private void addChatMsg(int role,String msg){
        AIChatListItem item = new AIChatListItem(UUID.randomUUID().toString(), role, msg);
        aiChatList.add(item);
        notifyChatList(aiChatList);
    }

    private void notifyMuteState(boolean isMute) {
        if (muteListener != null) {
            muteListener.onResult(isMute);
        }
    }

    /**
     * Signs the socket URL for the recognition service. An HMAC-SHA256 of the host, date and
     * request-line text is keyed with the API secret, encoded in Base64, and placed with the API
     * key in an authorization string, which is Base64-encoded again and added as a query
     * parameter.
     */
    private String getAuthUrl(String hostUrl, String apiKey, String apiSecret) throws Exception {
        // The scheme is swapped to https because java.net.URL has no handler for wss and
        // HttpUrl.parse accepts only http and https. The original scheme is restored on return.
        URL url = new URL(hostUrl.replace("wss://", "https://"));
        
        // The date is in RFC 1123 form in GMT with US locale, so day and month names are English.
        // The same string is both signed and sent, so the two must match.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(Calendar.getInstance().getTime());
        
        // These three lines, separated by newlines, must match the headers list "host date
        // request-line" named in the authorization string.
        String signed = "host: " + url.getHost() + "\n" +
                "date: " + date + "\n" +
                "GET " + url.getPath() + " HTTP/1.1";
        
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec spec = new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        mac.init(spec);
        byte[] digest = mac.doFinal(signed.getBytes(StandardCharsets.UTF_8));
        String sha = Base64.encodeToString(digest, Base64.NO_WRAP);
        
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", sha);
        String authBase64 = Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        
        HttpUrl urlObj = HttpUrl.parse(hostUrl.replace("wss://", "https://"));
        urlObj = urlObj.newBuilder()
                .addQueryParameter("authorization", authBase64)
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.getHost())
                .build();
        
        // Only the scheme is changed back, so the signed query parameters stay exactly as HttpUrl
        // encoded them.
        return urlObj.toString().replace("https://", "wss://");
    }
}
