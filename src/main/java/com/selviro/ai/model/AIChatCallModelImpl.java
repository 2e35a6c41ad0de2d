/*
 * Runs a spoken AI call: it starts and binds a recording service, streams its microphone audio
 * into a real-time speech recognizer, and sends each finished sentence to a text LLM. The LLM's
 * streamed reply is spoken through TTSManager in short chunks and also kept whole for the chat
 * list. Both sides of the talk are appended to aiChatList and pushed to listeners. Call
 * startAICall first; stopAICall or a stop from the service ends the call, and onClean releases the
 * service, LLM, TTS and recognizer.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkchain.core.LLM;
import com.iflytek.sparkchain.core.LLMCallbacks;
import com.iflytek.sparkchain.core.LLMConfig;
import com.iflytek.sparkchain.core.LLMError;
import com.iflytek.sparkchain.core.LLMEvent;
import com.iflytek.sparkchain.core.LLMFactory;
import com.iflytek.sparkchain.core.LLMResult;
import com.iflytek.sparkchain.core.Memory;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;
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

public class AIChatCallModelImpl implements AIChatCallModel {
    private static final String TAG = "AIChatCallModelImpl";
    private IDataCallback<ErrorMsg> errorListener;
    private Context appContext;
    private IDataCallback<StateInfo> stateListener;
    private RTASR mRTASR;
    private AiCallRecordService aiCallRecordService;
    /**
     * Volatile because recognizer callbacks and main-thread calls both read and write it; it
     * blocks a second startAICall and gates whether final ASR results reach the LLM.
     */
    private volatile boolean isAiCall = false;
    /**
     * True only after mRTASR.start returned 0; cleared on stop, on error and on the end-of-session
     * status 3.
     */
    private volatile boolean isRTASRRunning = false; //RTASR Running

    /**
     * Holds the whole session's messages in order, role 0 for recognized user speech and role 1
     * for a full LLM reply.
     */
    private final List<AIChatListItem> aiChatList = new ArrayList<>();
    private IDataCallback<List<AIChatListItem>> chatListListener;
    private boolean isEnablePlay = true;
    /**
     * While true, microphone frames are not written to the recognizer, so no new question is heard
     * until the reply finishes or fails.
     */
    private boolean isLLMWorking;

    private IDataCallback<Boolean> muteListener;
    /**
     * Used both as the recognizer language and as the TTS language.
     */
    private String spokenManLanguage = "cn";


    //LLM
    private static final String PUNCTUATION_MARKS = "，。！？.!?";
    /**
     * Buffered TTS text must be longer than this many characters before a non-final chunk is
     * spoken.
     */
    private static final int LLM_WORD_LINE = 8; // LLM字数阀值
    private LLM llm;
    /**
     * Flushed each time a chunk is handed to TTS, whereas llmTextSb keeps the full reply for the
     * chat list.
     */
    private final StringBuilder llmTTSTextSb = new StringBuilder();
    private final StringBuilder llmTextSb = new StringBuilder();
    private final LLMCallbacks llmCallbacks = new LLMCallbacks() {
        @Override
        public void onLLMResult(LLMResult llmResult, Object usrContext) {
            String content = llmResult.getContent();
            int status = llmResult.getStatus();

            LogUtil.debug(TAG, "onLLMResult: " + status + " " + content);

            if (!StringUtil.isNullOrEmpty(content)) {
                llmTTSTextSb.append(content);
                llmTextSb.append(content);

                // Each streamed piece goes to both buffers; speech is triggered per sentence-like
                // chunk rather than per token.
                if (shouldPlayTTS(content, status) && isEnablePlay) {
                    TTSManager.getInstance().playTTS(TAG, llmTTSTextSb.toString(), spokenManLanguage);
                    llmTTSTextSb.setLength(0);
                }
            }

            // Status 2 marks the last piece, so the accumulated reply is stored as an assistant
            // message and audio may feed the recognizer again.
            if (status == 2) {
                if (llmTTSTextSb.length() > 0 && isEnablePlay) {
                    TTSManager.getInstance().playTTS(TAG, llmTTSTextSb.toString(), spokenManLanguage);
                    llmTTSTextSb.setLength(0);
                }
                addChatMsg(1, llmTextSb.toString());
                isLLMWorking = false;
            }
        }

        @Override
        public void onLLMEvent(LLMEvent llmEvent, Object usrContext) {
            LogUtil.debug(TAG, "onLLMEvent\n");
            Log.w(TAG, "onLLMEvent: " + llmEvent.getEventID() + " " + llmEvent.getEventMsg());
        }

        @Override
        public void onLLMError(LLMError llmError, Object usrContext) {
            LogUtil.debug(TAG, "onLLMError\n");
            LogUtil.debug(TAG, "onLLMError sid:" + llmError.getSid());
            LogUtil.error(TAG, "errCode:" + llmError.getErrCode() + "errDesc:" + llmError.getErrMsg());

            // Clearing the flag here lets microphone audio reach the recognizer again after a
            // failed answer.
            isLLMWorking = false;
        }

        // Example: with 10 buffered chars and a piece ending in "，" it returns true; with 5
        // buffered chars ending in "。" it returns false and text keeps accumulating. The last char
        // checked is that of the current piece, which the caller has already checked is non-empty.
        private boolean shouldPlayTTS(String content, int status) {
            if (status == 2) {
                return true;
            } else {
                return llmTTSTextSb.length() > LLM_WORD_LINE && PUNCTUATION_MARKS.indexOf(content.charAt(content.length() - 1)) != -1;
            }
        }

    };

    /**
     * The LLM is built once here and reused for every question of every call.
     */
    public AIChatCallModelImpl() {
        appContext = ContextUtil.getAppContext();
        setLLMConfig();
    }

    @Override
    public void onClean() {
        stopLLM();

        // The binding is dropped before stopService, since a still-bound service would not be
        // destroyed by stopService alone.
        ContextUtil.safeUnbindService(appContext, audioServiceConnection);
        isAudioServiceBound = false;
        Intent intent = new Intent(appContext, AiCallRecordService.class);
        appContext.stopService(intent);

        TTSManager.getInstance().stopTTS();
        stopASR();
    }

    private void stopLLM(){
        if (null != llm)llm.stop();
        isLLMWorking = false;
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void startAICall() {
        LogUtil.debug(TAG, "startAICall");
        // Guards against a second start while a call is active; the flag is cleared by stopAICall,
        // recognizer end or recognizer error.
        if (isAiCall){
            LogUtil.error(TAG, "startAICall isAiCall:" + isAiCall);
            return;
        }

        isAiCall = true;

        AudioUtil.stopMusic(appContext);
        startAudioService();
    }

    /**
     * startService keeps the service running apart from the binding. The recognizer starts 500 ms
     * later on the main thread; if the binding has not connected by then, startASR skips
     * startRecording and onServiceConnected starts it instead.
     */
    private void startAudioService() {
        Intent intent = new Intent(appContext, AiCallRecordService.class);

        appContext.startService(intent);
        appContext.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);

        HandlerUtil.getInstance().runDelayTaskOnMainThread(this::startASR, 500);
    }


    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service returns its LocalBinder, which holds only within
            // the same process.
            AiCallRecordService.LocalBinder binder = (AiCallRecordService.LocalBinder) service;
            aiCallRecordService = binder.getService();
            isAudioServiceBound = true;

            aiCallRecordService.setOnAudioServiceListener(new AiCallRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int size) {
                    // Frames are dropped while the recognizer is not running or an LLM answer is
                    // in progress.
                    if (isRTASRRunning && null != mRTASR && !isLLMWorking) {
                        mRTASR.write(data);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording, boolean isMuted) {
                    LogUtil.debug(TAG, "onServiceStateChanged: isRecording=" + isRecording + ", isMuted=" + isMuted);
                    notifyMuteState(isMuted);
                    // A service-side stop of recording ends the call here too, reporting STOPPED
                    // before stopping ASR and LLM.
                    if (!isRecording){
                        notifyStateInfo(new StateInfo(State.STOPPED));
                        stopAICall();
                    }
                }

                @Override
                public void onDecibelReport(double db) {

                }
            });

            // When the recognizer came up before the binding connected, recording starts here.
            if (isRTASRRunning) aiCallRecordService.startRecording();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected");
            isAudioServiceBound = false;

            notifyStateInfo(new StateInfo(State.STOPPED));
        }
    };
    private boolean isAudioServiceBound = false;

    /**
     * A new RTASR instance is created and configured on every start; repeated calls are ignored
     * while one is running.
     */
    private void startASR() {
        if (isRTASRRunning) return;

        mRTASR = new RTASR(Key.getIflyRtasrKey());
        mRTASR.registerCallbacks(new RTASRCallbacks() {
            @Override
            public void onResult(RTASR.RtAsrResult result, Object usrTag) {

                LogUtil.debug(TAG, "-----------------------------------");
                LogUtil.debug(TAG, "data:" + result.getData());
                LogUtil.debug(TAG, "RawResult:" + result.getRawResult());
                LogUtil.debug(TAG, "data status:" + result.getStatus());

                LogUtil.debug(TAG, "src:" + result.getTransResult().getSrc());
                LogUtil.debug(TAG, "dst:" + result.getTransResult().getDst());
                LogUtil.debug(TAG, "transstatus:" + result.getTransResult().getStatus());

                LogUtil.debug(TAG, "sid:" + result.getSid());
                LogUtil.debug(TAG, "tag:" + usrTag);

                LogUtil.debug(TAG, "-----------------------------------");
                int status = result.getStatus();              // 听写结果状态
                String data = result.getData();               // 听写结果

                // Only a final result (status 2) during a live call and while not muted becomes a
                // question; any speech still playing and any pending answer are stopped first, so
                // the new question interrupts the old reply.
                if (status == 2 && isAiCall) {

                    if (!StringUtil.isNullOrEmpty(data) && !isMuted()) {
                        TTSManager.getInstance().stopTTS();
                        stopLLM();

                        data = StringUtil.removeLeadingPunctuationAndSpaces(data);
                        startLLM(data);

                        // The user message is added after startLLM, whether or not the LLM
                        // accepted it.
                        addChatMsg(0, data);
                    }
                }

                // Status 3 ends the recognizer session, so the call is marked inactive without
                // calling stopAICall.
                if (status == 3) {

                    isAiCall = false;
                    isRTASRRunning = false;
                    LogUtil.info(TAG, "isEnd");
                }
            }

            @Override
            public void onError(RTASR.RtAsrError error, Object usrTag) {
                LogUtil.debug(TAG, "errorcode:" + error.getCode());
                LogUtil.debug(TAG, "errortag:" + usrTag);

                isAiCall = false;
                isRTASRRunning = false;
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }
        });
        mRTASR.lang(spokenManLanguage);//小语种请使用 lang() ，缺省不填默认中文
        mRTASR.vadMdn(2);//启用长静音拼接
        LogUtil.info(TAG, "spokenManLanguage = " + spokenManLanguage);
        // TAG is passed as the user tag that comes back in the callbacks; a return of 0 means
        // started.
        int ret = mRTASR.start(TAG);

        LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
        if (ret == 0) {
            isRTASRRunning = true;
            notifyStateInfo(new StateInfo(State.RUNNING));

            // Recording starts only after the recognizer is up, so the first frames have somewhere
            // to go.
            if (isAudioServiceBound) {
                if (null != aiCallRecordService) aiCallRecordService.startRecording();
            }
        } else {
            isRTASRRunning = false;
        }

    }


    /**
     * Reports false when the service is not bound, so results are then always forwarded.
     */
    private boolean isMuted() {
        if (isAudioServiceBound){
            if (null != aiCallRecordService) return aiCallRecordService.isMuted();
        }
        return false;
    }

    private void stopASR() {
        if (null != mRTASR) mRTASR.stop();
        isRTASRRunning = false;
    }

    /**
     * The prompt is the assistant prompt prefix followed by the recognized text; both reply
     * buffers are reset only when arun succeeds.
     */
    private void startLLM(String data) {
        if (null == llm) {
            LogUtil.error(TAG, "startLLM failed,please setLLMConfig before!");
            return;
        }
        if (isLLMWorking) {
            LogUtil.error(TAG, "session not finished");
            return;
        }

        int ret = this.llm.arun(Constant.getVoiceAssistantPromptTip() + data, TAG);
        if (ret != 0) {
            LogUtil.error(TAG, "startLLM failed: " + ret);
            isLLMWorking = false;
        } else {
            llmTextSb.setLength(0);
            llmTTSTextSb.setLength(0);
            isLLMWorking = true;
        }
    }

    @Override
    public void stopAICall() {
        LogUtil.debug(TAG, "stopAICall");
        stopASR();
        stopLLM();

        if (isAudioServiceBound) {
            if (null != aiCallRecordService) aiCallRecordService.stopRecording();
        }

        isAiCall = false;
    }

    @Override
    public void mute() {
        // Relies on the service having connected, because aiCallRecordService is set only in
        // onServiceConnected; unMute has the same need.
        aiCallRecordService.muteRecording();
    }

    @Override
    public void unMute() {
        aiCallRecordService.unMuteRecording();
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
        Type type = new TypeToken<List<AIChatListItem>>() {
        }.getType();
        String json = SpUtil.getInstance().getString("ai_chat_cache", "");
        List<AIChatListItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            list = GsonUtil.fromJson(json, type);
        }
        list.addAll(aiChatList);
        SpUtil.getInstance().putString("ai_chat_cache", GsonUtil.toJson(list, type));
    }


    private void setLLMConfig() {
        LogUtil.debug(TAG, "setLLMConfig");
        LLMConfig llmConfig = LLMConfig.builder().domain("generalv3.5").url("ws(s)://spark-api.xf-yun.com/v3.5/chat");
        // The LLM keeps conversation memory with a window of 5, so follow-up questions see recent
        // turns.
        llm = LLMFactory.textGeneration(llmConfig, Memory.windowMemory(5));
        llm.registerLLMCallbacks(llmCallbacks);
    }

    private void notifyErrorMsg(ErrorMsg msg) {
        if (null != errorListener) errorListener.onResult(msg);
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (null != stateListener) stateListener.onResult(stateInfo);
    }

    /**
     * The live aiChatList itself is passed, not a copy, so listeners see later additions.
     */
    private void notifyChatList(List<AIChatListItem> list) {
        if (null == list) return;

        if (null == chatListListener) return;

        chatListListener.onResult(list);
    }


    private void addChatMsg(int role, String msg) {
        // A random UUID gives each message its own id.
        AIChatListItem item = new AIChatListItem(UUID.randomUUID().toString(), role, msg);
        aiChatList.add(item);
        notifyChatList(aiChatList);
    }

    private void notifyMuteState(boolean muted) {
        if (null != muteListener) muteListener.onResult(muted);
    }
}
