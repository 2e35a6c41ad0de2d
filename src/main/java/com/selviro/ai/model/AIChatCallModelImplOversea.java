/*
 * Runs a hands-free voice conversation. A bound recording service streams microphone audio into a
 * real-time speech recognizer, and each finished utterance is sent to an LLM together with recent
 * history. The reply is spoken through TTS and appended to a transcript list. startAICall starts
 * and binds the service, then after 500 ms starts recognition and, if the service is bound by
 * then, recording. The flags isAiCall and isRTASRRunning are shared between caller calls,
 * recognizer callbacks and the audio callback, which is why they are volatile. stopAICall,
 * onClean, or the service reporting that recording stopped, tear the pipeline down.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.request.ChatCompletionsAzureRequestBody;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AIChatCallModelImplOversea implements AIChatCallModel {

    private final static String TAG = "AIChatCallModelImpl";

    /**
     * Speex wideband encoder, used only on the SG server path in dealPCMData; it is created once
     * in the constructor and finished in onClean.
     */
    public AudioEncoder encoder;
    private RTASR mRTASR;
    /**
     * True from startAICall until stopAICall, a recognizer error or the end status. It blocks a
     * second start and decides whether recognized text is forwarded to the LLM.
     */
    private volatile boolean isAiCall = false;
    /**
     * Set only after RTASR.start returns 0; onAudioData writes audio only while it is true, and
     * startASR returns early when it is already set.
     */
    private volatile boolean isRTASRRunning = false;
    /**
     * Transcript of this call in arrival order; role 0 is the user's recognized speech and role 1
     * the LLM reply, matching the user/assistant mapping in getChatCompletionsAzureRequestBody.
     */
    private final List<AIChatListItem> aiChatList = new ArrayList<>();
    private boolean isEnablePlay = true; // 是否启用播放
    /**
     * Used both for the recognizer language lookup and for TTS playback, so recognition and speech
     * output use the same language.
     */
    private String spokenManLanguage = "en"; // 当前说话人语言

    // 音频录制服务相关
    private AiCallRecordService aiCallRecordService;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; checked together with
     * aiCallRecordService before the service is touched.
     */
    private boolean isAudioServiceBound = false;
    // Set once bindService has been called, until onClean unbinds.
    private boolean isAudioServiceBindRequested = false;

    // listeners
    private AIChatCallModel.IDataCallback<List<AIChatListItem>> chatListListener;
    private AIChatCallModel.IDataCallback<StateInfo> stateListener;
    private AIChatCallModel.IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<Boolean> muteListener;

    private final Context appContext;

    private final LLMModel llmModel;


    public AIChatCallModelImplOversea() {
        appContext = ContextUtil.getAppContext();
        encoder = new AudioEncoder(AudioFormat.SPEEX_WB, 16000, 7);
        llmModel = new LLMModelImplGptAzure();
        initLLM();
    }

    private void initLLM() {
        // Only state 2 from the LLM is acted on, so the reply is spoken and added to the
        // transcript once as a whole rather than piece by piece.
        llmModel.setLLMTextListener(llmData -> {
            if (llmData.getState() == 2) {
                String text = llmData.getText();
                LogUtil.debug(TAG, "LLM reply: " + text);
                if (!StringUtil.isNullOrEmpty(text) && isEnablePlay) {
                    TTSManager.getInstance().playTTS(TAG, text, spokenManLanguage);
                    addChatMsg(1, text);
                }
            }
        });
        // LLM errors are only logged here; they are not forwarded to errorListener.
        llmModel.setErrorListener(errorMsg -> {
            LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage());
        });
    }

    @Override
    public void onClean() {
        // stopASR runs before encoder.finish and clears isRTASRRunning, so onAudioData stops
        // encoding before the encoder is finished.
        stopLLM();
        // 解绑并停止录音服务
        if (isAudioServiceBindRequested || isAudioServiceBound) {
            ContextUtil.safeUnbindService(appContext, audioServiceConnection);
            isAudioServiceBindRequested = false;
            isAudioServiceBound = false;
        }
        // The service was started with startService as well as bound, so it must be stopped
        // explicitly; unbinding alone would leave it running.
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        appContext.stopService(serviceIntent);
        TTSManager.getInstance().stopTTS();
        stopASR();
        encoder.finish();
    }

    private void stopLLM() {
        llmModel.stopChat();
        LogUtil.debug(TAG, "Cancelled current LLM call");
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startAICall() {
        LogUtil.debug(TAG, "startAICall");
        // A second start while a call is active is ignored; isAiCall is reset only by stopAICall,
        // onError or status 3.
        if (isAiCall) {
            LogUtil.error(TAG, "startAICall isAiCall:" + isAiCall);
            return;
        }
        isAiCall = true;
        // 主动暂停正在播放的音乐
        AudioUtil.stopMusic(appContext);
        // 启动音频录制服务
        startAudioService();
    }

    private void startAudioService() {
        Intent serviceIntent = new Intent(appContext, AiCallRecordService.class);
        // 启动服务
        appContext.startService(serviceIntent);
        // 绑定服务
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        isAudioServiceBindRequested = true;
        // Recognition starts 500 ms later on the main thread, giving bindService time to deliver
        // onServiceConnected. If the connection has not arrived by then, startASR skips
        // startRecording and onServiceConnected starts it instead.
        HandlerUtil.getInstance().runDelayTaskOnMainThread(this::startASR, 500);
    }

    private void startASR() {
        // Keeps the delayed task from creating a second recognizer while one is already running.
        if (isRTASRRunning) return;
        int serverType = SettingsManager.getInstance().getServerType();
        // The Ireland server type selects the EU region; every other type, including SG, uses the
        // SG region.
        if (serverType == Constant.SERVER_TYPE_IRELAND) {
            mRTASR = new RTASR(null, RegionType.EU_TYPE);
        } else {
            mRTASR = new RTASR(null, RegionType.SG_TYPE);
        }
        RTASRCallbacks mRtasrCallbacks = new RTASRCallbacks() {
            /* 用于接收RTASR结果的回调函数
             */
            @Override
            public void onResult(RTASR.RtAsrResult rtAsrResult, Object usrTag) {
                LogUtil.debug(TAG, "-----------------------------------");
                LogUtil.debug(TAG, "data:" + rtAsrResult.getData());
                LogUtil.debug(TAG, "RawResult:" + rtAsrResult.getRawResult());
                LogUtil.debug(TAG, "data status:" + rtAsrResult.getStatus());
                LogUtil.debug(TAG, "src:" + rtAsrResult.getTransResult().getSrc());
                LogUtil.debug(TAG, "dst:" + rtAsrResult.getTransResult().getDst());
                LogUtil.debug(TAG, "transstatus:" + rtAsrResult.getTransResult().getStatus());
                LogUtil.debug(TAG, "sid:" + rtAsrResult.getSid());
                LogUtil.debug(TAG, "tag:" + usrTag);
                LogUtil.debug(TAG, "-----------------------------------");
                int status = rtAsrResult.getStatus();
                String data = rtAsrResult.getData();
                // Status 2 with non-empty text counts as a finished utterance. It is dropped when
                // the call has ended or the service reports mute.
                if (status == 2 && isAiCall && !StringUtil.isNullOrEmpty(data)) {
                    if (!isMuted()) {
                        // Any reply still being spoken or generated is cut off before the new
                        // question is sent.
                        TTSManager.getInstance().stopTTS();
                        stopLLM();
                        data = StringUtil.removeLeadingPunctuationAndSpaces(data); // 如果开头有标点符号就去掉
                        // startLLM runs before addChatMsg, so the history built from aiChatList
                        // does not yet contain this utterance. It therefore appears only once, as
                        // the final user message.
                        startLLM(data);
                        addChatMsg(0, data);
                    }
                }
                // Status 3 ends the session; both flags are cleared so a later startAICall can
                // create a new recognizer.
                if (status == 3) {
                    isAiCall = false;
                    isRTASRRunning = false;
                    LogUtil.info(TAG, "isEnd");
                }
            }

            /* 检测到音频前端点时的回调函数
             */

            @Override
            public void onBeginOfSpeech() {
            }

            /* 检测到音频后端点时的回调函数
             */

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(RTASR.RtAsrError rtAsrError, Object usrTag) {
                LogUtil.debug(TAG, "errorcode:" + rtAsrError.getCode());
                LogUtil.debug(TAG, "errortag:" + usrTag);
                // Errors clear the call state without stopping the recording service or notifying
                // any listener.
                isAiCall = false;
                isRTASRRunning = false;
            }
        };
        mRTASR.registerCallbacks(mRtasrCallbacks);
        // The raw language code is set first and then replaced by the lookup's language. If the
        // lookup finds no entry, the method returns before start, leaving isRTASRRunning false.
        mRTASR.lang(spokenManLanguage);
        LogUtil.info(TAG, "spokenManLanguage = " + spokenManLanguage);
        LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(spokenManLanguage, IflyLanguageConstant.getRtasrLanguageList());
        if (languageListItem == null) {
            return;
        }
        mRTASR.lang(languageListItem.getLanguage());
        mRTASR.OstAccent(languageListItem.getAccent());
        mRTASR.OstDomain(languageListItem.getDomain());
        mRTASR.OstDwa("wpgs");
        mRTASR.vadMdn(2);
        // Speex encoding is declared only for SG, matching onAudioData, which encodes through
        // dealPCMData only for that server type and writes raw PCM otherwise.
        if (serverType == Constant.SERVER_TYPE_SG) {
            mRTASR.OstEncoding("speex");
        }
        int ret = mRTASR.start(TAG);
        LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
        // A non-zero start result leaves the running flag false, so onAudioData sends nothing.
        if (ret == 0) {
            isRTASRRunning = true;
            notifyStateInfo(new StateInfo(State.RUNNING));
            // 启动音频录制
                if (isAudioServiceBound && aiCallRecordService != null) {
                    aiCallRecordService.startRecording();
                }
        } else {
            isRTASRRunning = false;
        }
    }

    /**
     * 音频录制服务连接
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;
            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] pcmData, int length) {
                    // 向云端发送音频数据
                    if (isRTASRRunning && mRTASR != null && !llmModel.isChatting()) {
                        if (SettingsManager.getInstance().getServerType() == Constant.SERVER_TYPE_SG) {
                            // Each buffer is split into packets and Speex-encoded before being
                            // written to the recognizer.
                            dealPCMData(pcmData, pcmData.length); // 转格式发送
                        } else {
                            mRTASR.write(pcmData);
                        }
                    }
                }

                @Override
                public void onDecibelReport(double decibel) {
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMuted) {
                    // 服务状态变化
                    LogUtil.debug(TAG, "onServiceStateChanged: isRecording=" + isRecording + ", isMuted=" + isMuted);
                    notifyMuteState(isMuted);
                    // Recording stopping on the service side ends the call. STOPPED is reported
                    // before stopAICall tears down recognition and the LLM.
                    if (!isRecording) {
                        notifyStateInfo(new StateInfo(State.STOPPED));
                        stopAICall();
                    }
                }
            });
            // When the recognizer came up before the binding connected, recording starts here.
            if (isRTASRRunning) aiCallRecordService.startRecording();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected");
            // aiCallRecordService is not cleared here, but isMuted and stopAICall also check
            // isAudioServiceBound, so they stop using it.
            isAudioServiceBound = false;
            notifyStateInfo(new StateInfo(State.STOPPED));
        }
    };

    private boolean isMuted() {
        // Without a bound service the call counts as unmuted, so recognized speech is forwarded.
        if (isAudioServiceBound && aiCallRecordService != null) {
            return aiCallRecordService.isMuted();
        }
        return false;
    }

    private void stopASR() {
        // 停止云端语音识别
        if (mRTASR != null) {
            mRTASR.stop();
        }
        // Cleared even when no recognizer exists, so the audio callback stops writing at once.
        isRTASRRunning = false;
    }


    private void startLLM(String text) {
        startChat(text);
    }

    private void startChat(String data) {
        ChatCompletionsAzureRequestBody body = getChatCompletionsAzureRequestBody(data);
        llmModel.chat(body.getMessages());
    }

    @Override
    public void stopAICall() {
        LogUtil.debug(TAG, "stopAICall");
        // Recognition and the pending reply are stopped before recording. isAiCall is cleared
        // last, after which late status 2 results fail the isAiCall check and are ignored.
        stopASR();
        stopLLM();
        // 停止音频录制
        if (isAudioServiceBound && aiCallRecordService != null) {
            aiCallRecordService.stopRecording();
        }
        isAiCall = false;
    }

    @Override
    public void mute() {
        // Calls aiCallRecordService directly, so it must only be used after the service has
        // connected.
        aiCallRecordService.muteRecording();
    }

    @Override
    public void unMute() {
        aiCallRecordService.unMuteRecording();
    }

    @Override
    public void setMuteStateListener(IDataCallback<Boolean> listener) {
        muteListener = listener;
    }

    @Override
    public void setStateListener(IDataCallback<StateInfo> stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setChatMsgListener(IDataCallback<List<AIChatListItem>> chatListListener) {
        this.chatListListener = chatListListener;
    }

    @Override
    public void saveAICallList() {
        // Same preference key that AIChatModelImplGptAzure reads in fetchCacheList, so a call's
        // transcript appears in the text chat history.
        String saveAiChatList = SpUtil.getInstance().getString("ai_chat_cache", "");
        Type type = new TypeToken<List<AIChatListItem>>() {
        }.getType();
        List<AIChatListItem> data = new ArrayList<>();
        // The stored list is read, the whole in-memory transcript is appended and the result
        // written back. Calling this twice in one call appends the same items again.
        if (!TextUtils.isEmpty(saveAiChatList)) {
            data = GsonUtil.fromJson(saveAiChatList, type);
        }
        data.addAll(aiChatList);
        String dataJson = GsonUtil.toJson(data, type);
        SpUtil.getInstance().putString("ai_chat_cache", dataJson);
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

    private void notifyChatList(List<AIChatListItem> aiChatList) {
        if (aiChatList == null) return;
        if (chatListListener == null) return;
        chatListListener.onResult(aiChatList);
    }

    private void addChatMsg(int role, String msg) {
        // Each message gets a random UUID as its sid, so items stay distinct as keys when
        // AIChatModelImplGptAzure loads them into its map.
        AIChatListItem item = new AIChatListItem(UUID.randomUUID().toString(), role, msg);
        aiChatList.add(item);
        // The listener receives the live aiChatList, not a copy, so later adds show through the
        // same reference.
        notifyChatList(aiChatList);
    }

    private void notifyMuteState(boolean state) {
        if (muteListener != null) {
            muteListener.onResult(state);
        }
    }

    /**
     * 获取Chat GPT Azure请求体
     *
     * @param data 聊天内容
     * @return Chat GPT Azure请求体
     */
    private ChatCompletionsAzureRequestBody getChatCompletionsAzureRequestBody(String data) {
        List<ChatGptMessages> messages = new ArrayList<>();
        ChatGptMessages sysMsg = new ChatGptMessages("system", "You are a assistant.");
        ChatGptMessages chatGptMessages = new ChatGptMessages("user", data);

        messages.add(sysMsg);
        int size = aiChatList.size();
        // Example: with five transcript items the loop adds items 2 to 4, giving system prompt,
        // three history turns, then the new user text. With one item, only that item is added.
        for (int i = Math.max(0, size - 3); i < size; i++) {
            AIChatListItem item = aiChatList.get(i);
            if (item.getRole() == 0) {
                messages.add(new ChatGptMessages("user", item.getMsg()));
            } else {
                messages.add(new ChatGptMessages("assistant", item.getMsg()));
            }
        }
        messages.add(chatGptMessages);
        ChatCompletionsAzureRequestBody chatCompletionsAzureRequestBody = new ChatCompletionsAzureRequestBody();
        chatCompletionsAzureRequestBody.setMessages(messages);
        return chatCompletionsAzureRequestBody;
    }

    /**
     * Example: a 3000-byte buffer becomes packets of 1280, 1280 and 440 bytes, each encoded
     * separately with the final flag false.
     */
    private void dealPCMData(byte[] pcmData, int len) {
        final int packetSize = 1280;  // 目标数据包大小
        int start = 0;

        while (start < len) {
            // 计算当前包的实际大小
            int remaining = len - start;
            int currentPacketSize = Math.min(packetSize, remaining);

            // 创建临时数组
            byte[] tempData = new byte[currentPacketSize];
            System.arraycopy(pcmData, start, tempData, 0, currentPacketSize);

            byte[] audioData = encoder.encode(tempData, false);

            // A null from the encoder skips that packet; clone gives the recognizer its own copy
            // of the encoded bytes.
            if (audioData != null) {
                mRTASR.write(audioData.clone());
            }

            start += currentPacketSize;
        }
    }
}
