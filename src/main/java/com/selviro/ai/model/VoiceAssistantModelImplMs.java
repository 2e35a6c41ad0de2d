/*
 * Runs a voice call: it binds a recording service, pushes that service's PCM audio into a
 * continuous speech recognizer, and builds the user's turn in a shared chat list from interim and
 * final results. After 1.5 s with no new final result, the turn is either passed to a matched
 * voice command or sent with recent history to the LLM. The LLM's streamed reply is written into
 * the same list and then spoken through TTS. Recognizer setup and teardown run on one background
 * thread; recognition results are posted to the main thread. startAICall must come first:
 * recognition starts only after the service connects.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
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
import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recognizer creation and teardown share one single-thread executor, so a stop queued after a
 * start always runs after it. Chat list edits from recognition results happen on the main thread
 * via HandlerUtil.
 */
public class VoiceAssistantModelImplMs implements VoiceAssistantModel {

    private static final String TAG = "VoiceAssistantModelImplMs";

    /**
     * True from startAICall until stopAICall. Recognizer callbacks and the silence timeout check
     * it, and those callbacks can run on SDK threads, hence volatile.
     */
    private volatile boolean isAiCall = false;

    /**
     * Set only after continuous recognition has actually started. Cleared on cancel, session stop
     * or start failure. It gates audio writes and keeps startMsASR from building a second
     * recognizer.
     */
    private volatile boolean isASRRunning = false;

    @Nullable
    private VoiceAssistantModel.IDataCallback<ErrorMsg> errorListener;

    @Nullable
    private VoiceAssistantModel.IDataCallback<StateInfo> stateListener;

    @Nullable
    private VoiceAssistantModel.IDataCallback<Boolean> muteListener;

    /**
     * The conversation in display order, where role 0 is the user and 1 is the assistant, as
     * startChat maps them. Streaming updates replace an item rather than edit it, and listeners
     * always receive this same list instance.
     */
    private final List<AIChatListItem> aiChatList = new ArrayList<>();

    @Nullable
    private ExecutorService executorService;

    /**
     * Created by startMsASR and written by the service's onAudioData. It is closed and nulled by
     * the stopAICall teardown task.
     */
    @Nullable
    private PushAudioInputStream pushStream;

    private final Object pushStreamLock = new Object();

    @Nullable
    private SpeechConfig speechConfig;

    @Nullable
    private AudioConfig audioConfig;

    @Nullable
    private AutoDetectSourceLanguageConfig autoConfig;

    @Nullable
    private SpeechRecognizer recognizer;

    @Nullable
    private LLMModel llmModel;

    private AiCallRecordService aiCallRecordService;

    /**
     * Set in onServiceConnected. onClean uses it to decide whether to unbind.
     */
    private boolean isAudioServiceBound = false;

    @Nullable
    private VoiceAssistantModel.IDataCallback<List<AIChatListItem>> chatListListener;

    /**
     * Time of the last chat list notification; notifyChatListThrottled compares against it.
     */
    private long lastChatNotifyTime = 0L;

    /**
     * True while a delayed flush is posted, so at most one flush is pending at a time.
     */
    private boolean chatFlushScheduled = false;

    /**
     * The final results of the current user turn, joined in order. Null until the turn's first
     * final result, and cleared with currentUserStreamingSid.
     */
    @Nullable
    private String pendingASRText;

    /**
     * Sid of the user item being built for the current turn. Null means the next recognized text
     * starts a new user item.
     */
    @Nullable
    private String currentUserStreamingSid;

    /**
     * Set by stopAutoTTSAudio and reset when an LLM stream starts or a new chat is sent. It is
     * checked both before language identification and again inside its success callback.
     */
    private volatile boolean isAutoTTSStopped = false;

    private volatile boolean suppressAutoTTS = false;

    /**
     * True from the final LLM text until TTS ends or language identification fails. While it is
     * set, recognition text other than voice commands is dropped.
     */
    private volatile boolean llmTTSStarted = false;

    /**
     * Identifies this model both as a TTSManager listener key and as the key for its playback
     * requests.
     */
    private static final String TTS_KEY = "VoiceAssistantModelImplMs";

    /**
     * Minimum gap in milliseconds between streamed chat list notifications.
     */
    private static final long MIN_CHAT_NOTIFY_INTERVAL = 80;

    /**
     * Milliseconds without a new final result before the user turn is sent.
     */
    private static final long SILENCE_TIMEOUT_MS = 1500;

    /**
     * Armed by startSilenceTimer and cleared when the task runs. A run that finds it false does
     * nothing.
     */
    private boolean silenceTimerPending;

    /**
     * Sid of the assistant item the current LLM stream writes to. Null outside a stream, so
     * partials arriving then are ignored.
     */
    @Nullable
    private String currentLLMStreamingSid;

    @Nullable
    private VoiceCommandCallback voiceCommandCallback;

    /**
     * Creates the executor and the LLM client and wires the LLM listeners. No audio or recognition
     * starts until startAICall.
     */
    public VoiceAssistantModelImplMs() {
        appContext = ContextUtil.getAppContext();

        executorService = Executors.newSingleThreadExecutor();

        llmModel = new LLMModelImplGptAzure();

        initLLM();
    }

    /**
     * Maps LLM stream states to chat list edits: 0 opens a stream, 1 shows a partial reply and 2
     * finalizes it and starts TTS.
     */
    private void initLLM() {
        llmModel.setLLMTextListener(dataResult -> {
            int state = dataResult.getState();
            String text = dataResult.getText();
            switch (state) {
                case 0:
                    isAutoTTSStopped = false;
                    // A fresh sid is created, but no item is added yet. The first non-empty
                    // partial adds it.
                    currentLLMStreamingSid = UUID.randomUUID().toString();
                    break;

                case 1:
                    if (currentLLMStreamingSid != null && !TextUtils.isEmpty(text)) {
                        boolean found = false;
                        // Searches from the end, since the streaming item is normally the newest.
                        // The matching item's whole message is replaced by text, and its playing
                        // flag is kept.
                        for (int i = aiChatList.size() - 1; i >= 0; i--) {
                            if (currentLLMStreamingSid.equals(aiChatList.get(i).getSid())) {
                                AIChatListItem old = aiChatList.get(i);
                                AIChatListItem updated = new AIChatListItem(old.getSid(), old.getRole(), text);
                                updated.setPlaying(old.isPlaying());
                                aiChatList.set(i, updated);
                                notifyChatListThrottled();
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // The first partial adds the assistant item and notifies at once;
                            // later partials go through the 80 ms throttle.
                            aiChatList.add(new AIChatListItem(currentLLMStreamingSid, 1, text));
                            notifyChatListImmediate();
                        }
                    }
                    break;

                case 2:
                    if (currentLLMStreamingSid != null && !TextUtils.isEmpty(text)) {
                        // setStreamingMsg only updates an existing item, so a final text with no
                        // earlier partial adds nothing. Clearing the sid makes any late partials
                        // be ignored.
                        setStreamingMsg(currentLLMStreamingSid, text);
                        currentLLMStreamingSid = null;
                        if (!suppressAutoTTS && !isAutoTTSStopped) {
                            // Set before the asynchronous language check, so recognition is
                            // already gated while identification runs.
                            llmTTSStarted = true;
                            LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(text)
                                    .addOnSuccessListener(code -> {
                                        // Checked again because stopAutoTTSAudio may run while the
                                        // language is being identified. The listener is registered
                                        // before playTTS so onPlayStart is not missed.
                                        if (!isAutoTTSStopped) {
                                            TTSManager.getInstance().addTTSCallbackListener(TTS_KEY, ttsCallbackListener);
                                            TTSManager.getInstance().playTTS(TTS_KEY, text, code);
                                        }
                                    })
                                    .addOnFailureListener(e -> {
                                        // Cleared on failure; otherwise recognition would stay
                                        // gated with no TTS end to reopen it.
                                        llmTTSStarted = false;
                                        LogUtil.error(TAG, "lang fail: " + e.getMessage());
                                    });
                        }
                    }
                    break;
            }
        });

        llmModel.setErrorListener(errorMsg -> LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage()));
    }

    /**
     * onPlayStart marks the newest assistant item as playing whatever the key. onPlayEnd reacts
     * only to TTS_KEY: it clears the mark, unregisters itself and reopens recognition.
     */
    private final TTSManager.TTSCallbackListener ttsCallbackListener = new TTSManager.TTSCallbackListener() {
        @Override
        public void onPlayStart(String key) {
            notifyTTSPlayState(true);
        }

        @Override
        public void onPlayEnd(String key) {
            if (TTS_KEY.equals(key)) {
                notifyTTSPlayState(false);
                TTSManager.getInstance().removeTTSCallbackListener(TTS_KEY);
                llmTTSStarted = false;
            }
        }
    };

    /**
     * Connects the recording service: its audio feeds the recognizer, and its state changes drive
     * mute reporting and call shutdown.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;

            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] pcmData, int length) {
                    // Audio arriving before the recognizer is running, or after the stream is
                    // closed, is dropped.
                    synchronized (pushStreamLock) {
                        if (isASRRunning && pushStream != null) {
                            pushStream.write(pcmData);
                        }
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMuted) {
                    notifyMuteState(isMuted);
                    // If the service stops recording while a call is active, the whole call is
                    // stopped.
                    if (!isRecording && isAiCall) {
                        notifyStateInfo(new StateInfo(State.STOPPED));
                        stopAICall();
                    }
                }

                @Override
                public void onDecibelReport(double db) {

                }
            });

            // Recognition starts 500 ms after the service connects; startMsASR itself only queues
            // work on the executor.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> startMsASR(), 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
        }
    };

    /**
     * Builds the recognizer over a push stream, subscribes its events, starts continuous
     * recognition, then tells the service to record. Returns at once if recognition is already
     * running.
     */
    private void startMsASR() {
        if (isASRRunning) {
            return;
        }

        // Runs on the executor because the start call below blocks until the session is up.
        executorService.execute(() -> {
            try {
                String key = Key.getAzureApiKey();
                // With no key, error code 5 is reported and isASRRunning stays false, so a later
                // call can retry.
                if (TextUtils.isEmpty(key)) {
                    notifyErrorMsg(new ErrorMsg(TAG, ErrorCode.CODE_KEY_EMPTY, "key empty"));
                    return;
                }

                speechConfig = SpeechConfig.fromSubscription(key, Key.getAzureRegion());

                pushStream = AudioInputStream.createPushStream();
                audioConfig = AudioConfig.fromStreamInput(pushStream);

                // The recognizer auto-detects among the candidate languages from LanguageHelper.
                autoConfig =
                        AutoDetectSourceLanguageConfig.fromLanguages(LanguageHelper.getCandidateLanguagesList());

                recognizer = new SpeechRecognizer(speechConfig, autoConfig, audioConfig);

                recognizer.recognizing.addEventListener((s, e) -> {
                            // Interim results are filtered here too, so nothing is posted to the
                            // main thread while muted or outside a call.
                            if (!isAiCall || isMuted()) {
                                return;
                            }

                            String text = e.getResult().getText();
                            if (!TextUtils.isEmpty(text)) {
                                HandlerUtil.getInstance().runTaskOnMainThread(() -> {
                                    handleIntermediateASRText(text);
                                });
                            }
                        }
                );

                recognizer.recognized.addEventListener((s, e) -> {
                    // Only results with reason RecognizedSpeech are used; other reasons, such as
                    // no match, are skipped.
                    if (e.getResult().getReason() != ResultReason.RecognizedSpeech) {
                        return;
                    }

                    String text = e.getResult().getText();
                    if (!TextUtils.isEmpty(text)) {
                        HandlerUtil.getInstance().runTaskOnMainThread(() -> {
                            handleFinalASRText(text);
                        });
                    }
                });

                recognizer.canceled.addEventListener((s, e) -> {
                    LogUtil.error(TAG, "ASR canceled: " + e.getReason());
                    // Only Error cancellations reach the error listener, but any cancellation
                    // marks recognition as stopped.
                    if (e.getReason() == CancellationReason.Error) {
                        notifyErrorMsg(new ErrorMsg(TAG, e.getErrorCode().getValue(), e.getErrorDetails()));
                    }
                    isASRRunning = false;
                });

                recognizer.sessionStopped.addEventListener((s, e) -> {
                    isASRRunning = false;
                });

                // isASRRunning is set only after the start completes, so audio writes begin
                // against a ready recognizer. Recording is requested last.
                recognizer.startContinuousRecognitionAsync().get();
                isASRRunning = true;
                notifyStateInfo(new StateInfo(State.RUNNING));

                if (isAudioServiceBound && aiCallRecordService != null) {
                    aiCallRecordService.startRecording();
                }
            } catch (Exception e) {
                // Any failure while building or starting is reported with code 1 and leaves
                // recognition marked as not running.
                isASRRunning = false;
                notifyErrorMsg(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "ASR start fail: " + e.getMessage()));
            }
        });
    }

    /**
     * Posted by startSilenceTimer; when it runs while armed, it ends the user's turn.
     */
    private final Runnable silenceTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!silenceTimerPending) {
                return;
            }

            silenceTimerPending = false;

            onSilenceTimeout();
        }
    };

    /**
     * Shows live transcription by creating or overwriting the current user item. Nothing is shown
     * outside a call, while muted, or while TTS is pending or playing.
     */
    private void handleIntermediateASRText(String text) {
        if (!isAiCall || isMuted() || TextUtils.isEmpty(text)) {
            return;
        }

        if (llmTTSStarted) {
            return;
        }
        if (TTSManager.getInstance().isTts()) {
            return;
        }

        if (currentUserStreamingSid == null) {
            // The first interim of a turn adds a user item and notifies directly. Later interims
            // show in that same item, after the turn's final results, through setStreamingMsg.
            currentUserStreamingSid = UUID.randomUUID().toString();
            aiChatList.add(new AIChatListItem(currentUserStreamingSid, 0, text));
            if (chatListListener != null) {
                chatListListener.onResult(aiChatList);
            }
        } else {
            setStreamingMsg(currentUserStreamingSid, pendingASRText != null ? pendingASRText + text : text);
        }
    }

    /**
     * Handles a final recognition result. A matched voice command runs immediately, even during
     * TTS. Any other text becomes the user item and restarts the silence timer.
     */
    private void handleFinalASRText(String text) {
        if (!isAiCall || isMuted()) {
            return;
        }

        String finalText = text != null ? text.trim() : "";
        if (TextUtils.isEmpty(finalText)) {
            return;
        }

        VoiceAssistantTask task = VoiceAssistantTaskManager.getInstance().getTask(finalText);
        if (task != null) {
            task.setContent(finalText);
            LogUtil.info(TAG, "\u8bed\u97f3\u6307\u4ee4: " + finalText);

            // A command interrupts assistant playback, unregisters the TTS listener and clears the
            // playing mark before the callback runs. No chat item is added.
            TTSManager.getInstance().stopTTS();
            TTSManager.getInstance().removeTTSCallbackListener(TTS_KEY);
            llmTTSStarted = false;
            notifyTTSPlayState(false);

            if (voiceCommandCallback != null) {
                voiceCommandCallback.onVoiceCommand(task);
            }
            return;
        }

        // Non-command text is ignored while assistant speech is pending or playing.
        if (llmTTSStarted) {
            return;
        }
        if (TTSManager.getInstance().isTts()) {
            return;
        }

        TTSManager.getInstance().stopTTS();
        // Any LLM stream still running is stopped, and the TTS flags are reset for the next reply.
        stopLLM();
        isAutoTTSStopped = false;
        llmTTSStarted = false;

        if (currentUserStreamingSid != null) {
            // Each final result is appended to the turn's earlier ones. For example, finals
            // "Hello." then "Bye." within the window leave the item showing "Hello.Bye.".
            pendingASRText = pendingASRText != null ? pendingASRText + finalText : finalText;
            setStreamingMsg(currentUserStreamingSid, pendingASRText);
        } else {
            pendingASRText = finalText;
            currentUserStreamingSid = UUID.randomUUID().toString();
            aiChatList.add(new AIChatListItem(currentUserStreamingSid, 0, finalText));
            if (chatListListener != null) {
                chatListListener.onResult(aiChatList);
            }
        }

        // The user turn is sent once no further final result arrives within the timeout
        startSilenceTimer();
    }

    /**
     * Removing the earlier post before reposting makes each final restart the full window. For
     * example, finals at 0 ms and 1000 ms fire the timer at 2500 ms.
     */
    private void startSilenceTimer() {
        silenceTimerPending = true;
        HandlerUtil.getInstance().removeTaskOnMainThread(silenceTimerTask);
        HandlerUtil.getInstance().runDelayTaskOnMainThread(silenceTimerTask, SILENCE_TIMEOUT_MS);
    }

    /**
     * Ends the user's turn. It sets the user item to the turn's final results, reads its text back
     * from the list, clears the turn sid, then either dispatches a voice command or starts an LLM
     * chat.
     */
    private void onSilenceTimeout() {
        if (!isAiCall || isMuted() || currentUserStreamingSid == null) {
            return;
        }

        // An interim of a sentence still being spoken is dropped from the item and the query.
        if (pendingASRText != null) {
            setStreamingMsg(currentUserStreamingSid, pendingASRText);
        }
        String userText = "";
        for (int i = aiChatList.size() - 1; i >= 0; i--) {
            if (currentUserStreamingSid.equals(aiChatList.get(i).getSid())) {
                userText = aiChatList.get(i).getMsg();
                break;
            }
        }
        // The sid is cleared before the empty check, so the next speech always starts a new user
        // item.
        currentUserStreamingSid = null;
        pendingASRText = null;

        if (TextUtils.isEmpty(userText)) {
            return;
        }

        VoiceAssistantTask task = VoiceAssistantTaskManager.getInstance().getTask(userText);
        // The command path is taken only when a callback is set; otherwise even matched text goes
        // to the LLM.
        if (task != null && voiceCommandCallback != null) {
            task.setContent(userText);
            voiceCommandCallback.onVoiceCommand(task);
        } else {
            startChat(userText);
        }
    }

    /**
     * Sends a fixed system prompt, the last three chat items before the query's own item as
     * context, and then the query. For example, with 5 items where the last holds the query,
     * start = 1 and items 1 to 3 are sent. The reply arrives through the listener set in initLLM.
     */
    private void startChat(String query) {
        List<ChatGptMessages> messages = new ArrayList<>();
        messages.add(new ChatGptMessages("system", "You are a assistant."));

        // Up to the last three chat items are sent as context
        int size = aiChatList.size();
        if (size > 0 && aiChatList.get(size - 1).getRole() == 0 && query.equals(aiChatList.get(size - 1).getMsg())) {
            size--;
        }
        int start = Math.max(0, size - 3);
        for (int i = start; i < size; i++) {
            AIChatListItem item = aiChatList.get(i);
            messages.add(new ChatGptMessages(item.getRole() == 0 ? "user" : "assistant", item.getMsg()));
        }
        messages.add(new ChatGptMessages("user", query));

        if (llmModel != null) {
            llmModel.chat(messages);
        }
    }

    private void stopLLM() {
        if (llmModel != null) {
            llmModel.stopChat();
        }
    }

    private void closeAsrConfigs() {
        try {
            if (audioConfig != null) {
                audioConfig.close();
            }
            if (autoConfig != null) {
                autoConfig.close();
            }
            if (speechConfig != null) {
                speechConfig.close();
            }
        } catch (Exception ignored) {
        }
        audioConfig = null;
        autoConfig = null;
        speechConfig = null;
    }

    /**
     * Reads false when the recording service is not connected.
     */
    private boolean isMuted() {
        return aiCallRecordService != null && aiCallRecordService.isMuted();
    }

    private final Context appContext;

    /**
     * Order matters: the teardown that stopAICall queues is accepted before shutdown, and shutdown
     * still lets it run. The service is then unbound and stopped.
     */
    @Override
    public void onClean() {
        TTSManager.getInstance().removeTTSCallbackListener(TTS_KEY);
        stopAICall();

        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }

        if (isAudioServiceBound) {
            ContextUtil.safeUnbindService(appContext, audioServiceConnection);
            isAudioServiceBound = false;
        }

        appContext.stopService(new Intent(appContext, AiCallRecordService.class));
    }

    @Override
    public void setErrorListener(@Nullable VoiceAssistantModel.IDataCallback<ErrorMsg> listener) {
        errorListener = listener;
    }

    @Override
    public void startAICall() {
        // A second call while a call is active does nothing.
        if (isAiCall) {
            return;
        }

        isAiCall = true;

        AudioUtil.stopMusic(appContext);

        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        // The service is started as well as bound. Recognition begins from onServiceConnected, or
        // here when the service is still bound from an earlier call.
        appContext.startService(serviceIntent);
        appContext.bindService(new Intent(appContext, AiCallRecordService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
        if (isAudioServiceBound && aiCallRecordService != null) {
            startMsASR();
        }
    }

    /**
     * Marks the call as ended at once, queues recognizer and stream teardown on the executor, and
     * stops the LLM, TTS and recording. Close errors are ignored, and the chat list is kept.
     */
    @Override
    public void stopAICall() {
        isAiCall = false;
        isASRRunning = false;

        if (executorService != null && !executorService.isShutdown()) {
            // Queued rather than run inline, so it runs after any recognizer start still pending
            // on the executor.
            executorService.execute(() -> {
                if (recognizer != null) {
                    try {
                        recognizer.stopContinuousRecognitionAsync().get();
                    } catch (Exception e) {
                        LogUtil.error(TAG, "ASR stop fail: " + e.getMessage());
                    }
                    try {
                        recognizer.close();
                    } catch (Exception ignored) {
                    }
                    recognizer = null;
                }
                if (pushStream != null) {
                    synchronized (pushStreamLock) {
                        try {
                            pushStream.close();
                        } catch (Exception ignored) {
                        }
                        pushStream = null;
                    }
                }
                closeAsrConfigs();
            });
        }

        stopLLM();
        TTSManager.getInstance().stopTTS();

        if (isAudioServiceBound && aiCallRecordService != null) {
            aiCallRecordService.stopRecording();
        }

        notifyStateInfo(new StateInfo(State.STOPPED));
    }

    @Override
    public void mute() {
        // Does nothing until the recording service has connected.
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

    @Override
    public void setMuteStateListener(@Nullable VoiceAssistantModel.IDataCallback<Boolean> listener) {
        muteListener = listener;
    }

    @Override
    public void setStateListener(@Nullable VoiceAssistantModel.IDataCallback<StateInfo> listener) {
        stateListener = listener;
    }

    @Override
    public void setChatMsgListener(@Nullable VoiceAssistantModel.IDataCallback<List<AIChatListItem>> listener) {
        chatListListener = listener;
    }

    /**
     * Appends the current chat items to the JSON list cached under "ai_chat_cache". Each call
     * appends them again, so calling twice stores the same items twice.
     */
    @Override
    public void saveAICallList() {
        String cacheContent = SpUtil.getInstance().getString("ai_chat_cache", "");
        List<AIChatListItem> list = TextUtils.isEmpty(cacheContent) ? new ArrayList<>() : GsonUtil.fromJson(cacheContent, new TypeToken<List<AIChatListItem>>() {
        }.getType());
        list.addAll(aiChatList);
        SpUtil.getInstance().putString("ai_chat_cache", GsonUtil.toJson(list, new TypeToken<List<AIChatListItem>>() {
        }.getType()));
    }

    @Override
    public String addSystemMessage(String message) {
        String sid = UUID.randomUUID().toString();
        // Added with role 1, so it counts as an assistant item for chat context and play marking.
        aiChatList.add(new AIChatListItem(sid, 1, message));
        if (chatListListener != null) {
            chatListListener.onResult(aiChatList);
        }
        return sid;
    }

    @Override
    public void setDelayTTSUntilNLPDone(boolean delay) {
    }

    @Override
    public void stopAutoTTS() {
        stopAutoTTSAudio();
    }

    /**
     * Setting the flag first stops a pending language-identification callback from starting
     * playback. Both sids are cleared, so the next speech and the next LLM stream each start new
     * items.
     */
    @Override
    public void stopAutoTTSAudio() {
        isAutoTTSStopped = true;
        notifyTTSPlayState(false);
        TTSManager.getInstance().removeTTSCallbackListener(TTS_KEY);
        TTSManager.getInstance().stopTTS();
        currentUserStreamingSid = null;
        pendingASRText = null;
        currentLLMStreamingSid = null;
        llmTTSStarted = false;
    }

    @Override
    public void setSuppressAutoTTS(boolean suppress) {
        // While true, final LLM replies are shown but never spoken.
        suppressAutoTTS = suppress;
    }

    @Nullable
    private VoiceAssistantModel.IDataCallback<String> ttsPlayStateListener;

    @Override
    public void setTTSPlayStateListener(@Nullable VoiceAssistantModel.IDataCallback<String> listener) {
        ttsPlayStateListener = listener;
    }

    @Override
    public void setVoiceCommandCallback(@Nullable VoiceCommandCallback callback) {
        voiceCommandCallback = callback;
    }

    private void notifyErrorMsg(ErrorMsg msg) {
        if (errorListener != null) {
            errorListener.onResult(msg);
        }
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (stateListener != null) {
            stateListener.onResult(stateInfo);
        }
    }

    private void notifyMuteState(boolean isMuted) {
        if (muteListener != null) {
            muteListener.onResult(isMuted);
        }
    }

    /**
     * On start, marks the newest assistant item that is not yet playing. On end, clears the newest
     * one that is playing. The changed sid is posted to the listener on the main thread. For
     * example, with assistant items A and B, a start marks B and a later end clears B.
     */
    private void notifyTTSPlayState(boolean isPlayStart) {
        if (isPlayStart) {
            for (int i = aiChatList.size() - 1; i >= 0; i--) {
                if (aiChatList.get(i).getRole() == 1 && !aiChatList.get(i).isPlaying()) {
                    aiChatList.get(i).setPlaying(true);
                    final String sid = aiChatList.get(i).getSid();
                    HandlerUtil.getInstance().runTaskOnMainThread(() -> {
                        if (ttsPlayStateListener != null) {
                            ttsPlayStateListener.onResult(sid);
                        }
                    });
                    break;
                }
            }
        } else {
            for (int i = aiChatList.size() - 1; i >= 0; i--) {
                if (aiChatList.get(i).getRole() == 1 && aiChatList.get(i).isPlaying()) {
                    aiChatList.get(i).setPlaying(false);
                    final String sid = aiChatList.get(i).getSid();
                    HandlerUtil.getInstance().runTaskOnMainThread(() -> {
                        if (ttsPlayStateListener != null) {
                            ttsPlayStateListener.onResult(sid);
                        }
                    });
                    break;
                }
            }
        }
    }

    private void addChatMsg(int role, String message) {
        aiChatList.add(new AIChatListItem(UUID.randomUUID().toString(), role, message));
        if (chatListListener != null) {
            chatListListener.onResult(aiChatList);
        }
    }

    /**
     * Example: if the last notification was at 1000 ms and an update comes at 1030 ms, elapsed is
     * 30, so a flush is posted after 50 ms. Updates before that flush post nothing more, and the
     * flush sends the list as it is then.
     */
    private void notifyChatListThrottled() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastChatNotifyTime;

        if (elapsed >= MIN_CHAT_NOTIFY_INTERVAL) {
            lastChatNotifyTime = now;
            chatFlushScheduled = false;
            if (chatListListener != null) {
                chatListListener.onResult(aiChatList);
            }
        } else if (!chatFlushScheduled) {
            chatFlushScheduled = true;
            long delay = MIN_CHAT_NOTIFY_INTERVAL - elapsed;
            HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                chatFlushScheduled = false;
                lastChatNotifyTime = System.currentTimeMillis();
                if (chatListListener != null) {
                    chatListListener.onResult(aiChatList);
                }
            }, delay);
        }
    }

    /**
     * Resetting the flag lets the next throttled update post a new flush. A flush already posted
     * is not cancelled.
     */
    private void notifyChatListImmediate() {
        lastChatNotifyTime = System.currentTimeMillis();
        chatFlushScheduled = false;
        if (chatListListener != null) {
            chatListListener.onResult(aiChatList);
        }
    }

    /**
     * Replaces the matching item with a copy that keeps its playing flag, then notifies at once.
     * An unknown sid changes nothing and sends no notification.
     */
    private void setStreamingMsg(String sid, String message) {
        for (int i = aiChatList.size() - 1; i >= 0; i--) {
            if (sid.equals(aiChatList.get(i).getSid())) {
                AIChatListItem old = aiChatList.get(i);
                AIChatListItem updated = new AIChatListItem(old.getSid(), old.getRole(), message);
                updated.setPlaying(old.isPlaying());
                aiChatList.set(i, updated);
                notifyChatListImmediate();
                return;
            }
        }
    }
}
