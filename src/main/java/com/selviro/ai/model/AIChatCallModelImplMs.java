/*
 * Runs a voice AI call in which a bound recording service supplies microphone audio that is pushed
 * into an Azure Speech SDK continuous recognizer. Each final recognized utterance cuts off any
 * playing TTS and pending LLM reply, is appended to the chat list, and is sent with a short
 * history to the Azure GPT-backed LLM model. LLM replies are appended as assistant items and, when
 * playback is enabled, spoken through TTS in the language the identifier reports. startAICall
 * starts and binds the service, and the recognizer is built 500 ms after the binding callback. The
 * build runs on a single worker thread that also runs the teardown queued by stopAICall, so the
 * two happen in submission order. Listeners receive state, mute, error and chat list updates, and
 * onClean ends the call and shuts the worker down.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.request.ChatCompletionsAzureRequestBody;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Azure Speech SDK 语音识别 + LLM 的 AI 通话模型实现
 */
public class AIChatCallModelImplMs implements AIChatCallModel {

    private static final String TAG = "AIChatCallModelImplMs";

    // ---------- 组件与状态 ----------
    private final Context appContext;
    /**
     * A single-thread executor makes recognizer setup in startMsASR and teardown in stopAICall run
     * one after another in the order they were queued, so closing never overlaps creation.
     */
    private final ExecutorService executorService;
    private final LLMModel llmModel;
    /**
     * Set in startAICall and cleared in stopAICall; it is read from the main thread and from
     * service callbacks, and it stops a second start and work on results after the call has ended.
     */
    private volatile boolean isAiCall = false;

    // ---------- Azure Speech SDK 相关组件 ----------
    private SpeechRecognizer recognizer;
    /**
     * These SDK objects are created on the worker thread in startMsASR, and they are closed and
     * nulled on the same thread in stopAICall.
     */
    private SpeechConfig speechConfig;
    private AudioConfig audioConfig;
    /**
     * Also written from the service's onAudioData callback, but only while isASRRunning is true.
     */
    private PushAudioInputStream pushStream;
    private AutoDetectSourceLanguageConfig autoDetectConfig;
    /**
     * Becomes true only after the continuous start completes; a cancellation, a session stop or a
     * failed startup clears it. It gates both restarting and audio writes.
     */
    private volatile boolean isASRRunning = false;

    // ---------- 前台服务相关 ----------
    private AiCallRecordService aiCallRecordService;
    /**
     * Set in onServiceConnected and cleared on disconnect, in stopAICall and in onClean.
     */
    private boolean isAudioServiceBound = false;
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to run in the same process and to return its
            // LocalBinder.
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;
            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int length) {
                    // 音频数据写入 Azure 推流
                    if (isASRRunning && pushStream != null) {
                        // The length argument is ignored, so the whole data array is pushed to the
                        // recognizer.
                        pushStream.write(data);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMuted) {
                    LogUtil.debug(TAG, "onServiceStateChanged: isRecording=" + isRecording + ", isMuted=" + isMuted);
                    // The mute flag is forwarded on every service state report, whether or not it
                    // changed.
                    notifyMuteState(isMuted);
                    // When the service stops recording while a call is active, the call is torn
                    // down. stopAICall clears isAiCall, so a later report of the same kind does
                    // not repeat this.
                    if (!isRecording && isAiCall) {
                        notifyStateInfo(new StateInfo(State.STOPPED));
                        stopAICall();
                    }
                }

                @Override
                public void onDecibelReport(double decibelValue) {
                }
            });
            // 启动引擎
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                if (isAiCall) startMsASR();
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected");
            // Only the binding flag is cleared here. isAiCall keeps its value, so startAICall
            // stays a no-op until stopAICall runs.
            isAudioServiceBound = false;
            notifyStateInfo(new StateInfo(State.STOPPED));
        }
    };

    // ---------- 回调监听 ----------
    private IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<Boolean> muteListener;
    private IDataCallback<StateInfo> stateListener;
    private IDataCallback<List<AIChatListItem>> chatListListener;

    // ---------- 数据管理 ----------
    private final List<AIChatListItem> aiChatList = new ArrayList<>();
    /**
     * Starts as true and is not changed in this class; while it is true every LLM reply is also
     * spoken.
     */
    private boolean isEnablePlay = true;

    /**
     * Builds the LLM model with its constructor flag set to true, and registers its listeners once
     * for the life of this object.
     */
    public AIChatCallModelImplMs() {
        this.appContext = ContextUtil.getAppContext();
        this.executorService = Executors.newSingleThreadExecutor();
        // 初始化 LLM 模型
        this.llmModel = new LLMModelImplGptAzure(true);
        initLLM();
    }

    private void initLLM() {
        // 监听 LLM 回复
        llmModel.setLLMTextListener(data -> {
            // Only updates whose state is 2 are handled; updates in any other state are ignored.
            if (data.getState() == 2) {
                String text = data.getText();
                LogUtil.debug(TAG, "LLM reply: " + text);
                // Role type 1 marks an assistant item. The request builder maps role 0 to "user"
                // and every other role to "assistant".
                addChatMsg(1, text);

                if (isEnablePlay) {
                    // The reply is spoken in the language code the identifier returns. If
                    // identification fails, the reply is still in the chat list but is not spoken.
                    LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(text)
                            .addOnSuccessListener(langCode -> {
                                LogUtil.debug(TAG, "identified lang code: " + langCode);
                                TTSManager.getInstance().playTTS(TAG, text, langCode);
                            })
                            .addOnFailureListener(e -> {
                                LogUtil.error(TAG, "identifyLanguage failed: " + e.getMessage());
                            });
                }
            }
        });

        // 监听 LLM 异常
        llmModel.setErrorListener(data -> {
            // LLM errors are only logged and never reach errorListener.
            LogUtil.error(TAG, "LLM error: " + data.getMessage());
        });
    }

    @Override
    public void onClean() {
        // stopAICall queues the teardown before shutdown. shutdown lets tasks already queued
        // finish, so the recognizer is still closed, but after it the executor rejects new tasks,
        // so startMsASR would throw RejectedExecutionException.
        stopAICall();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        if (isAudioServiceBound) {
            ContextUtil.safeUnbindService(appContext, audioServiceConnection);
            isAudioServiceBound = false;
        }
        // The service was both started and bound, and Android destroys such a service only once it
        // is stopped and every client has unbound, so it is stopped here as well.
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        appContext.stopService(serviceIntent);
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public void startAICall() {
        LogUtil.debug(TAG, "startAICall");
        // A start while a call is already active is ignored.
        if (isAiCall) return;
        isAiCall = true;
        AudioUtil.stopMusic(appContext);
        startAudioService();
    }

    private void startAudioService() {
        Intent intent = new Intent(appContext, AiCallRecordService.class);
        // The service is started as well as bound so it keeps running apart from the binding. The
        // rest of the setup continues in onServiceConnected.
        appContext.startService(intent);
        appContext.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化并启动微软语音识别核心
     */
    private void startMsASR() {
        // isASRRunning turns true later on the worker, only after the recognizer has actually
        // started.
        if (isASRRunning) return;

        executorService.execute(() -> {
            try {
                String subscriptionKey = Key.getAzureApiKey();
                // With no key, CODE_KEY_EMPTY is reported, isASRRunning stays false and RUNNING is
                // never sent.
                if (TextUtils.isEmpty(subscriptionKey)) {
                    notifyErrorMsg(new ErrorMsg(TAG, ErrorCode.CODE_KEY_EMPTY, "Azure subscription key is empty"));
                    return;
                }

                // 1. 初始化核心引擎
                speechConfig = SpeechConfig.fromSubscription(subscriptionKey, Key.getAzureRegion());

                // 2. 创建推流通道
                pushStream = AudioInputStream.createPushStream();
                // Audio that onAudioData writes into pushStream reaches the recognizer through
                // this config.
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // 3. 配置连续语言检测
                List<String> candidates = LanguageHelper.getCandidateLanguagesList();
                LogUtil.debug(TAG, "Using auto-detect with candidate languages: " + candidates);
                // The recognizer chooses among the candidate languages from LanguageHelper instead
                // of using one fixed language.
                autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(candidates);

                recognizer = new SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig);

                // 注册实时中间文本回调
                recognizer.recognizing.addEventListener((s, e) -> {
                });

                // 注册最终识别结果回调
                recognizer.recognized.addEventListener((s, e) -> {
                    // Only final results with reason RecognizedSpeech and non-empty text go on;
                    // every other reason is dropped.
                    if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                        String text = e.getResult().getText();
                        if (!TextUtils.isEmpty(text)) {
                            // SDK events arrive on a thread that is not the main thread, so the
                            // text is handed to the main thread, where the chat list and the LLM
                            // are driven.
                            LogUtil.debug(TAG, "ASR Recognized: " + text);
                            // 切到主线程处理识别文本
                            HandlerUtil.getInstance().runTaskOnMainThread(() -> handleRecognizedText(text));
                        }
                    }
                });

                // 注册异常拦截回调
                recognizer.canceled.addEventListener((s, e) -> {
                    LogUtil.error(TAG, "Recognition canceled: " + e.getReason());
                    // Only Error cancellations reach errorListener. Any other cancellation reason
                    // just clears the running flag.
                    if (e.getReason() == CancellationReason.Error) {
                        notifyErrorMsg(new ErrorMsg(TAG, e.getErrorCode().getValue(), e.getErrorDetails()));
                    }
                    // Clearing the flag stops onAudioData from writing and lets startMsASR start
                    // recognition again.
                    isASRRunning = false;
                });

                recognizer.sessionStopped.addEventListener((s, e) -> {
                    LogUtil.debug(TAG, "ASR Session stopped");
                    isASRRunning = false;
                });

                // 4. 启动连续监听
                recognizer.startContinuousRecognitionAsync().get();
                // get() blocks the worker until the start completes and throws if it fails, which
                // sends control to the catch block with the flag still false.
                isASRRunning = true;

                // RUNNING is delivered on the worker thread, not the main thread.
                notifyStateInfo(new StateInfo(State.RUNNING));

                // 启动前台服务录音
                if (isAudioServiceBound && aiCallRecordService != null) {
                    // Recording starts only after the recognizer is running; audio that arrived
                    // earlier would have been dropped by the isASRRunning check anyway.
                    aiCallRecordService.startRecording();
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "Error starting MS ASR: " + e.getMessage());
                // Objects already created before the failure stay in their fields until stopAICall
                // closes them.
                isASRRunning = false;
                notifyErrorMsg(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "Failed to start ASR: " + e.getMessage()));
            }
        });
    }

    private void handleRecognizedText(String text) {
        // Results are discarded after the call has ended or while the service reports mute.
        if (!isAiCall || isMuted()) {
            return;
        }
        // 打断大模型和播放
        TTSManager.getInstance().stopTTS();
        // A new utterance interrupts the reply in progress and its playback before the new request
        // is sent.
        stopLLM();

        // If only leading punctuation and spaces remain, nothing is recorded and no request is
        // made.
        String cleanInput = StringUtil.removeLeadingPunctuationAndSpaces(text);
        if (!TextUtils.isEmpty(cleanInput)) {
            // The input must be added to the list first, because the request builder treats the
            // last list item as the current input and leaves it out of the history.
            addChatMsg(0, cleanInput);
            startChat(cleanInput);
        }
    }

    private void startChat(String chatInput) {
        ChatCompletionsAzureRequestBody requestBody = getChatCompletionsAzureRequestBody(chatInput);
        // Only the message list of the built body is passed to the model.
        llmModel.chat(requestBody.getMessages());
    }

    private void stopLLM() {
        llmModel.stopChat();
        LogUtil.debug(TAG, "LLM Task Cancelled");
    }

    @Override
    public void stopAICall() {
        LogUtil.debug(TAG, "stopAICall");
        // Cleared first, so the pending delayed start and handleRecognizedText both see that the
        // call has ended.
        isAiCall = false;

        // 1. 关闭识别器和推流
        executorService.execute(() -> {
            // This runs on the worker after any startMsASR task queued earlier, so a recognizer
            // that task created is closed here.
            if (recognizer != null) {
                try {
                    try {
                        // finally closes the recognizer even when stopping fails. Errors from
                        // stopping or closing are logged, and the field is still nulled.
                        recognizer.stopContinuousRecognitionAsync().get();
                    } finally {
                        recognizer.close();
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "Error stopping recognizer");
                }
                recognizer = null;
            }

            if (pushStream != null) {
                try {
                    // Errors from closing the stream are ignored so the other resources are still
                    // released.
                    pushStream.close();
                } catch (Exception e) {
                }
                pushStream = null;
            }

            // The configs are closed after the recognizer that was built from them.
            if (audioConfig != null) {
                audioConfig.close();
                audioConfig = null;
            }
            if (autoDetectConfig != null) {
                autoDetectConfig.close();
                autoDetectConfig = null;
            }
            if (speechConfig != null) {
                speechConfig.close();
                speechConfig = null;
            }
        });

        // 2. 停止大模型
        stopLLM();

        // 3. 停止扬声器播放
        TTSManager.getInstance().stopTTS();

        // 4. 停止录音并解绑前台服务
        if (isAudioServiceBound && aiCallRecordService != null) {
            aiCallRecordService.stopRecording();
        }
        ContextUtil.safeUnbindService(appContext, audioServiceConnection);
        isAudioServiceBound = false;

        // STOPPED is sent at once on the caller's thread, while the queued teardown may still be
        // running on the worker.
        notifyStateInfo(new StateInfo(State.STOPPED));
    }

    @Override
    public void mute() {
        if (aiCallRecordService != null) {
            // No listener is told here; notifyMuteState runs only from onServiceStateChanged.
            aiCallRecordService.muteRecording();
        }
    }

    @Override
    public void unMute() {
        if (aiCallRecordService != null) {
            aiCallRecordService.unMuteRecording();
        }
    }

    private boolean isMuted() {
        // Returns false while no service is connected.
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

    @Override
    public void saveAICallList() {
        // The current session's items are appended to the cached list under "ai_chat_cache".
        // aiChatList is not cleared, so saving twice in one session stores its items twice.
        String jsonList = SpUtil.getInstance().getString("ai_chat_cache", "");
        List<AIChatListItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonList)) {
            list = GsonUtil.fromJson(jsonList, new TypeToken<List<AIChatListItem>>() {
            }.getType());
        }
        list.addAll(aiChatList);
        SpUtil.getInstance().putString("ai_chat_cache", GsonUtil.toJson(list, new TypeToken<List<AIChatListItem>>() {
        }.getType()));
    }

    // =========================
    // 内部工具方法
    // =========================

    private void notifyErrorMsg(ErrorMsg errorMsg) {
        // Listeners run on whichever thread reports the error: the worker for startup failures, or
        // the SDK event thread for cancellations.
        if (errorListener != null) errorListener.onResult(errorMsg);
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (stateListener != null) stateListener.onResult(stateInfo);
    }

    private void notifyChatList(List<AIChatListItem> aiChatList) {
        if (chatListListener != null) chatListListener.onResult(aiChatList);
    }

    private void addChatMsg(int roleType, String msg) {
        // Each item gets a random UUID as its id.
        AIChatListItem item = new AIChatListItem(UUID.randomUUID().toString(), roleType, msg);
        aiChatList.add(item);
        // Listeners receive the live list, not a copy, so they see items added later.
        notifyChatList(aiChatList);
    }

    private void notifyMuteState(boolean isMute) {
        if (muteListener != null) muteListener.onResult(isMute);
    }

    private ChatCompletionsAzureRequestBody getChatCompletionsAzureRequestBody(String chatInput) {
        List<ChatGptMessages> chatGptMessages = new ArrayList<>();
        // Each request starts with the same fixed system prompt, followed by the history and then
        // the input.
        chatGptMessages.add(new ChatGptMessages("system", "You are a assistant."));

        // The caller adds the new input to aiChatList before this runs, so the last item is
        // excluded here and the input is appended once below.
        int historySize = aiChatList.size() - 1;
        // The history window holds at most the three list items before the new input. With 5 items
        // startIndex is 1 and items 1 to 3 are sent; with 2 items it is 0 and item 0 is sent.
        int startIndex = Math.max(0, historySize - 3);

        for (int i = startIndex; i < historySize; i++) {
            AIChatListItem chat = aiChatList.get(i);
            String role = (chat.getRole() == 0) ? "user" : "assistant";
            chatGptMessages.add(new ChatGptMessages(role, chat.getMsg()));
        }
        // 最后附上用户实时输入
        ChatGptMessages userMsg = new ChatGptMessages("user", chatInput);
        chatGptMessages.add(userMsg);
        ChatCompletionsAzureRequestBody requestBody = new ChatCompletionsAzureRequestBody();
        requestBody.setMessages(chatGptMessages);
        return requestBody;
    }

}
