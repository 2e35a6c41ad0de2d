/*
 * Runs two-way call translation over a single device that delivers stereo call audio. Each
 * incoming frame is gain-adjusted and appended to a temporary PCM file, and its two channels are
 * split between two recognizers, one per side of the call. Recognition results are cleaned and
 * pushed to the listener and to EventManager. Final translations are spoken through a TTS model
 * for each side, and that speech is sent back to the device. Device state drives the lifecycle:
 * RUNNING opens the file, executors, duration timer and recognizers, while STOPPED or
 * stopCallTrans tears them down, and getAudioFile later converts the collected PCM to an AAC file.
 */
package com.selviro.ai.model;

import android.content.Context;
import android.text.TextUtils;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.StringConstant;
import com.selviro.ai.manager.EventManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.util.AudioDataUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds one recognizer and one TTS model for each side. The Our models take channel 1 of each
 * stereo frame, and their speech reaches the device as source 1. The Other models take channel 0,
 * and their speech reaches the device as source 2.
 */
public class CallTransModelImplAbSingle implements CallTransModel {
    private static final String TAG = "CallTransModelImplAbSingle";
    private IDataCallback<StateInfo> deviceStateInfoListener;
    private IDeviceCmdCallback deviceCmdCallback;
    private IDataCallback<RTASRData> asrDataListener;
    private IDataCallback<Long> recordDurationListener;
    private IDataCallback<Boolean> enablePlayTransListener;
    private IDataCallback<Boolean> enableRecordListener;
    private ICallTransDevice callTransDevice;
    private RTASRModel callRTASRModelOur;
    private RTASRModel callRTASRModelOther;
    private TTSModel ttsModelOur;
    private TTSModel ttsModelOther;
    private String ourLanguage;
    private String otherLanguage;
    /**
     * Volatile because device callbacks and stop calls write it, while executor, timer and audio
     * callback threads read it.
     */
    private volatile boolean isRecording;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 开始计时
     */
    private long startTime;
    /**
     * 录制时长
     */
    private long recordDuration;
    /**
     * Holds the last non-zero duration saved at teardown; getLastRecordDuration returns it after
     * recordDuration has been reset to zero.
     */
    private long lastRecordDuration;
    /**
     * When false, only the other side's translations stop being spoken; their recognition results
     * are still reported.
     */
    private boolean isPlayTrans = true;
    /**
     * When false, the our-side result callback drops everything, so those results are neither
     * reported nor spoken, and MS AST audio for source 1 is not sent either.
     */
    private boolean isRecordOur = true;
    private IDataCallback<short[]> pcmDataListener;
    private IDataCallback<Long> delayListener;
    /**
     * 仅录不播放
     */
    private volatile boolean isOnlyRecord = false;

    /**
     * 设置是否启用通话录音的实时转译（仅在录不播模式下有效）
     */
    private final boolean enableRealTimeTranscription = SettingsManager.getInstance().isEnableCallRecordRealTimeTranscription();

    private final TTSModel.TTSCallbackListener ttsListenerOur = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] dataArr) {
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + dataArr.length);
            if (callTransDevice != null) {
                // Synthesized audio for this side goes back to the device as source 1; the
                // other-side listener uses 2.
                callTransDevice.sendCallData(dataArr, 1);
            }
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart tag = " + tag);
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd tag = " + tag);
        }
    };

    private final TTSModel.TTSCallbackListener ttsListenerOther = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] dataArr) {
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + dataArr.length);
            if (callTransDevice != null) {
                callTransDevice.sendCallData(dataArr, 2);
            }
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart tag = " + tag);
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd tag = " + tag);
        }
    };

    /**
     * Reports every our-side result first. A result with data state 2 and empty recognized text
     * stops there. Only translation state 2 can lead to TTS, and only when the MS AST models are
     * not already producing speech and only-record mode is off.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOur = data -> {
        if (!isRecordOur) {
            return;
        }
        notifyRTASRData(data);
        if (data.getDataState() == 2 && TextUtils.isEmpty(data.getData())) {
            return;
        }
        if (data.getTranState() == 2 && !isMsAstMode()) {
            if (isOnlyRecord) {
                return;
            }
            String transData = data.getTransData();
            if (TextUtils.isEmpty(transData)) {
                return;
            }
            TTSRequest request = new TTSRequest(
                    data.getTag(),
                    transData,
                    LanguageHelper.getLanguageSpokesman(data.getTransLang()),
                    SettingsManager.getInstance().getTtsSpeed()
            );
            ttsModelOur.startTTS(request);
        }
    };

    /**
     * Follows the same flow as the our-side callback but ignores isRecordOur; isPlayTrans is
     * checked instead, just before speaking, after the request has been built.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOther = data -> {
        LogUtil.debug(TAG, "Other RTASRData " + data.toString());
        notifyRTASRData(data);
        if (data.getDataState() == 2 && TextUtils.isEmpty(data.getData())) {
            return;
        }
        if (data.getTranState() == 2 && !isMsAstMode()) {
            if (isOnlyRecord) {
                return;
            }
            String transData = data.getTransData();
            if (TextUtils.isEmpty(transData)) {
                return;
            }
            TTSRequest request = new TTSRequest(
                    data.getTag(),
                    transData,
                    LanguageHelper.getLanguageSpokesman(data.getTransLang()),
                    SettingsManager.getInstance().getTtsSpeed()
            );
            if (!isPlayTrans) {
                // 如果翻译播报已关闭，则不进行播放
                return;
            }
            ttsModelOther.startTTS(request);
        }
    };

    private final ICallTransDevice.IDataCallback<byte[]> callDataListener = this::dealNotifyAudioData;

    /**
     * isRecording is set before the PCM file and executors are opened. Frames that arrive before
     * initExecutor therefore hit the null executor check in dealNotifyAudioData and are discarded
     * instead of failing.
     */
    private final ICallTransDevice.IDataCallback<StateInfo> stateListener = info -> {
        LogUtil.debug(TAG, "stateInfo " + info.toString());
        switch (info.getState()) {
            case RUNNING:
                isRecording = true;
                initPcmOutputStream();
                initExecutor();
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                // Recognizers start only when transcription applies. The our side recognizes
                // ourLanguage into otherLanguage and the other side does the reverse; the last
                // argument passes whether playback is on.
                if (shouldEnableRealTimeTranscription()) {
                    callRTASRModelOur.startRTASR(Role.A.name(), ourLanguage, otherLanguage, !isOnlyRecord);
                    callRTASRModelOther.startRTASR(Role.B.name(), otherLanguage, ourLanguage, !isOnlyRecord);
                }
                if (!isOnlyRecord) {
                    playVoiceTip();
                }
                break;
            case START_FAILED:
                isRecording = false;
                break;
            case STOPPED:
                isRecording = false;
                closePcmOutputStream();
                // The non-zero check keeps the earlier duration when teardown runs twice, for
                // example stopCallTrans followed by a STOPPED callback, because the second pass
                // finds recordDuration already at zero.
                synchronized (this) {
                    if (recordDuration != 0) {
                        lastRecordDuration = recordDuration;
                    }
                    recordDuration = 0;
                }
                stopRecordingDurationTask();
                // Reports the value just reset, so listeners see 0 after a stop.
                notifyRecordDuration();
                ttsModelOur.stopTTS();
                ttsModelOther.stopTTS();
                shutdownExecutor();
                callRTASRModelOur.stopRTASR();
                callRTASRModelOther.stopRTASR();
                break;
        }
        // Every state, including ones the switch does not handle, is forwarded after the local
        // handling.
        notifyStateInfo(info);
    };

    /**
     * Speaks the tip in otherLanguage through the our-side TTS, so it reaches the device as source
     * 1. It also posts a synthetic result carrying the tip text in both languages, so listeners
     * receive it like a recognized line.
     */
    private void playVoiceTip() {
        TTSRequest request = new TTSRequest(
                Role.A.name(),
                StringConstant.getCallTransVoiceTipStr(otherLanguage),
                LanguageHelper.getLanguageSpokesman(otherLanguage),
                SettingsManager.getInstance().getTtsSpeed()
        );
        ttsModelOur.startTTS(request);
        // 发送转译数据
        RTASRData rtasrData = new RTASRData(
                Role.A.name(), "",
                2,
                ourLanguage,
                StringConstant.getCallTransVoiceTipStr(ourLanguage),
                2,
                otherLanguage,
                StringConstant.getCallTransVoiceTipStr(otherLanguage)
        );
        rtasrData.setPid(UUID.randomUUID().toString());
        notifyRTASRData(rtasrData);
    }

    public CallTransModelImplAbSingle() {
        init();
    }

    /**
     * Wires the device callbacks and builds the four models. If no device implementation is
     * available it returns at once, and every model field stays null.
     */
    private void init() {
        callTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (callTransDevice == null) {
            return;
        }
        callTransDevice.setStateListener(stateListener);
        callTransDevice.setCallDataListener(callDataListener);
        callRTASRModelOur = getRTASRModel();
        callRTASRModelOther = getRTASRModel();
        // Both recognizers are fed through writeAudioData from dealNotifyAudioData.
        callRTASRModelOur.setUseExternalAudioData(true);
        callRTASRModelOther.setUseExternalAudioData(true);
        // Must run after both recognizers exist, because it checks their types.
        configureMsAstTtsCallbacks();
        callRTASRModelOur.setRTASRListener(rtasrDataCallbackOur);
        callRTASRModelOther.setRTASRListener(rtasrDataCallbackOther);
        ttsModelOur = getTTSModel();
        ttsModelOur.addListener(ttsListenerOur);
        ttsModelOther = getTTSModel();
        ttsModelOther.addListener(ttsListenerOther);
    }

    /**
     * Picks the TTS implementation from settings: useMsTranslation takes precedence; otherwise the
     * oversea flag chooses between the API and SDK variants; the domestic SDK is the fallback.
     */
    private TTSModel getTTSModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi(); // 是否使用 iFlyTek API (海外版专用)

        if (useMsTranslation) {
            return new TTSModelImplMs();
        } else if (isOversea) {
            if (useIflyApi) {
                return new TTSModelImplIfApi();
            } else {
                return new TTSModelImplIfOversea(); // 默认海外版 iFlyTek TTS SDK
            }
        } else {
            return new TTSModelImpl(); // 国内版 iFlyTek TTS SDK
        }
    }

    /**
     * Uses the same precedence as getTTSModel, so with useMsTranslation set each call returns an
     * RTASRModelImplMsAST.
     */
    private RTASRModel getRTASRModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi(); // 是否使用 iFlyTek API (海外版专用)

        if (useMsTranslation) {
            return new RTASRModelImplMsAST();
        } else if (isOversea) {
            if (useIflyApi) {
                return new RTASRModelImplIfApi();
            } else {
                return new RTASRModelImplIfOversea(); // 默认海外版 iFlyTek RTASR SDK
            }
        } else {
            return new RTASRModelImplIf(); // 国内版 iFlyTek RTASR SDK
        }
    }

    /**
     * True only when both recognizers are the MS AST type. In that mode they supply translated
     * speech through their audio callbacks, so the result callbacks skip building TTS requests.
     */
    private boolean isMsAstMode() {
        return callRTASRModelOur instanceof RTASRModelImplMsAST && callRTASRModelOther instanceof RTASRModelImplMsAST;
    }

    private void configureMsAstTtsCallbacks() {
        if (!(callRTASRModelOur instanceof RTASRModelImplMsAST) || !(callRTASRModelOther instanceof RTASRModelImplMsAST)) {
            return;
        }
        ((RTASRModelImplMsAST) callRTASRModelOur).setTTSAudioCallback((tag, audioBytes, language) -> {
            // Our-side speech is forwarded only while recording, outside only-record mode, and
            // with isRecordOur on.
            if (isRecording && !isOnlyRecord && isRecordOur) {
                sendMsAstTtsAudio(audioBytes, 1);
            }
        });
        ((RTASRModelImplMsAST) callRTASRModelOther).setTTSAudioCallback((tag, audioBytes, language) -> {
            // Other-side speech uses isPlayTrans as its switch instead of isRecordOur.
            if (isRecording && !isOnlyRecord && isPlayTrans) {
                sendMsAstTtsAudio(audioBytes, 2);
            }
        });
    }

    private void sendMsAstTtsAudio(byte[] audioData, int sourceType) {
        // Null or empty chunks are dropped before they reach the device.
        if (callTransDevice == null || audioData == null || audioData.length == 0) {
            return;
        }
        callTransDevice.sendCallData(audioData, sourceType);
    }

    /**
     * New single-thread executors are created on each RUNNING; shutdownExecutor nulls them, so the
     * next RUNNING starts fresh ones.
     */
    private void initExecutor() {
        receiveExecutor = Executors.newSingleThreadExecutor();
        sendExecutor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    private void shutdownExecutor() {
        if (receiveExecutor != null) {
            // shutdownNow discards queued tasks, so frames still waiting to be split are lost at
            // stop.
            receiveExecutor.shutdownNow();
            receiveExecutor = null;
        }
        if (sendExecutor != null) {
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }
    }

    @Override
    public void onClean() {
        isRecording = false;
        closePcmOutputStream();
        stopRecordingDurationTask();
        if (callTransDevice != null) {
            callTransDevice.stopCallTrans();
            callTransDevice.onClean();
            callRTASRModelOur.onClean();
            callRTASRModelOther.onClean();
            ttsModelOur.onClean();
            ttsModelOther.onClean();
        }
        shutdownExecutor();
        executorService.shutdown();
    }

    @Override
    public void setLanguage(String ourLanguage, String otherLanguage) {
        this.ourLanguage = ourLanguage;
        this.otherLanguage = otherLanguage;
    }

    @Override
    public void startCallTrans() {
        LogUtil.debug(TAG, "startCallTrans");
        // The session actually begins when the device reports RUNNING through stateListener.
        callTransDevice.startCallTrans();
    }

    @Override
    public void stopCallTrans() {
        // Repeats the STOPPED teardown in a slightly different order and also tells the device to
        // stop.
        LogUtil.debug(TAG, "stopCallTrans");
        isRecording = false;
        closePcmOutputStream();
        synchronized (this) {
            if (recordDuration != 0) {
                lastRecordDuration = recordDuration;
            }
            recordDuration = 0;
        }
        stopRecordingDurationTask();
        notifyRecordDuration();
        callTransDevice.stopCallTrans();
        shutdownExecutor();
        callRTASRModelOur.stopRTASR();
        callRTASRModelOther.stopRTASR();
        ttsModelOur.stopTTS();
        ttsModelOther.stopTTS();
    }

    @Override
    public void setDeviceStateListener(IDataCallback<StateInfo> listener) {
        this.deviceStateInfoListener = listener;
    }

    @Override
    public void setDeviceCmdListener(IDeviceCmdCallback listener) {
        this.deviceCmdCallback = listener;
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrDataListener = listener;
    }

    @Override
    public boolean isRTASRRunning() {
        // True only when both recognizers exist and both report running.
        return callRTASRModelOur != null && callRTASRModelOur.isRTASRRunning()
                && callRTASRModelOther != null && callRTASRModelOther.isRTASRRunning();
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public long getLastRecordDuration() {
        return lastRecordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> listener) {
        this.recordDurationListener = listener;
    }

    @Override
    public void fetchEnablePlayTrans() {
        if (enablePlayTransListener != null) {
            // Reports the current value without changing it.
            enablePlayTransListener.onResult(isPlayTrans);
        }
    }

    @Override
    public void setEnablePlayTrans(boolean enablePlayTrans) {
        // Affects the next final translation and later MS AST audio; speech already queued is not
        // stopped here.
        this.isPlayTrans = enablePlayTrans;
        if (enablePlayTransListener != null) {
            enablePlayTransListener.onResult(enablePlayTrans);
        }
    }

    @Override
    public void setEnablePlayTransListener(IDataCallback<Boolean> listener) {
        this.enablePlayTransListener = listener;
    }

    @Override
    public void setEnableRecord(boolean enableRecord) {
        this.isRecordOur = enableRecord;
        if (enableRecordListener != null) {
            enableRecordListener.onResult(enableRecord);
        }
    }

    @Override
    public void fetchEnableRecord() {
        if (enableRecordListener != null) {
            // Reports the current value without changing it.
            enableRecordListener.onResult(isRecordOur);
        }
    }

    @Override
    public void setEnableRecordListener(IDataCallback<Boolean> listener) {
        this.enableRecordListener = listener;
    }

    private void notifyStateInfo(StateInfo stateInfo) {
        if (deviceStateInfoListener != null) {
            deviceStateInfoListener.onResult(stateInfo);
        }
        // Also broadcasts the state through EventManager with event code 0 and the
        // call-translation state type, so subscribers get it even when no listener is set.
        EventManager.getInstance().pushEvent(new EventManager.Event<StateInfo>() {
            @Override
            public StateInfo getMsg() {
                return stateInfo;
            }

            @Override
            public int getEventCode() {
                return 0;
            }

            @Override
            public int getType() {
                return EventManager.TYPE_CALL_TRANS_STATE;
            }
        });
    }

    private void notifyRTASRData(RTASRData rtasrData) {
        if (rtasrData == null) {
            return;
        }
        // Leading punctuation and spaces are stripped from both texts in place, so the listener
        // and the event see the same cleaned object.
        rtasrData.setData(StringUtil.removeLeadingPunctuationAndSpaces(rtasrData.getData()));
        rtasrData.setTransData(StringUtil.removeLeadingPunctuationAndSpaces(rtasrData.getTransData()));
        if (asrDataListener != null) {
            asrDataListener.onResult(rtasrData);
        }
        EventManager.getInstance().pushEvent(new EventManager.Event<RTASRData>() {
            @Override
            public RTASRData getMsg() {
                return rtasrData;
            }

            @Override
            public int getEventCode() {
                return 0;
            }

            @Override
            public int getType() {
                return EventManager.TYPE_CALL_TRANS_RESULT;
            }
        });
    }

    private ExecutorService receiveExecutor;
    private ExecutorService sendExecutor;
    private ExecutorService taskExecutor;

    /**
     * Called once per device frame. The gap since the previous frame is reported first, even when
     * not recording; because lastReceiveTime starts at 0, the very first frame reports the current
     * epoch time in milliseconds.
     */
    private void dealNotifyAudioData(final byte[] dataArr) {
        long currentReceiveTime = System.currentTimeMillis();
        notifyDelay(currentReceiveTime - lastReceiveTime);
        lastReceiveTime = currentReceiveTime;
        if (!isRecording) {
            // 如果录音已停止，则不进行后续处理
            return;
        }
        // Copied to a local because shutdownExecutor may null the field at the same time.
        ExecutorService executor = receiveExecutor;
        if (executor == null || executor.isShutdown()) {
            return;
        }
        // 采用输入立体声，分开两个麦克风手动加入对应缓冲
        try {
        executor.execute(() -> {
            // Frames shorter than 10 bytes are skipped entirely.
            if (dataArr.length < 10) {
                return;
            }
            // 调整音量
            byte[] currentChannelArr = AudioDataUtil.adjustStereoChannelVolume(
                    dataArr, 0, SettingsManager.getInstance().getCallRecordOtherChannelGain());
            // Only the copy written to the file gets the channel 0 gain from
            // getCallRecordOtherChannelGain; the PCM listener and the recognizers receive the
            // unadjusted frame.
            writePcmData(currentChannelArr, 0, currentChannelArr.length);
            if (pcmDataListener != null) {
                short[] shorts = AudioDataUtil.bytesToShortsByteBuffer(dataArr);
                pcmDataListener.onResult(shorts);
            }
            if (shouldEnableRealTimeTranscription()) {
                // 实时音频转译
                byte[] otherData = AudioDataUtil.extractMonoChannel(dataArr, 0);
                byte[] ourData = AudioDataUtil.extractMonoChannel(dataArr, 1);
                // Channel 1 feeds the our-side recognizer and channel 0 the other side. Running on
                // the single receive thread keeps frames in arrival order for both.
                callRTASRModelOur.writeAudioData(ourData);
                callRTASRModelOther.writeAudioData(otherData);
            }
        });
        } catch (RejectedExecutionException e) {
            // The executor was shut down after the check; the frame is discarded.
        }
    }

    /**
     * 定时任务,每秒执行一次
     */
    private void startRecordingDurationTask() {
        // The previous timer is shut down before a new one replaces it, so only the new timer
        // keeps scheduling ticks.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The first tick runs at once, and each later tick starts one second after the previous
        // one ends. Each tick adds the time since startTime and moves startTime forward; for
        // example, ticks at 0, 1003 and 2007 ms after start give durations of 0, 1003 and 2007.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            synchronized (this) {
                // Teardown clears isRecording before taking the same lock to reset the duration,
                // so a tick running after that cannot add time back.
                if (!isRecording) return;
                long currentMillis = System.currentTimeMillis();
                recordDuration += (currentMillis - startTime);
                startTime = currentMillis;
            }
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio_call.pcm";

    private OutputStream tempPcmOutputStream;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private void initPcmOutputStream() {
        // Opening a FileOutputStream truncates any file left by a previous session, so each
        // RUNNING starts a new recording.
        File tempPcmFile = new File(ContextUtil.getAppContext().getCacheDir(), TEMP_AUDIO_PCM_NAME);
        try {
            tempPcmOutputStream = new FileOutputStream(tempPcmFile);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.close();
            // The field is cleared only after a successful close.
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    private void writePcmData(byte[] pcmData, int offset, int length) {
        // Writes are queued on executorService rather than done on the receive thread; once
        // onClean has shut that executor down, data is dropped.
        if (executorService.isShutdown()) {
            return;
        }
        executorService.execute(() -> {
            // The stream is read when the write runs, so writes queued after closePcmOutputStream
            // are skipped instead of hitting a closed stream.
            OutputStream outputStream = tempPcmOutputStream;
            if (outputStream == null) {
                return;
            }
            try {
                outputStream.write(pcmData, offset, length);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        // Runs on the same single-thread executor as writePcmData, so every write queued before
        // this call finishes before the stream is closed and converted.
        executorService.execute(() -> {
            // 关闭文件输出流
            closePcmOutputStream();
            Context context = ContextUtil.getAppContext();
            String pcmPath = context.getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
            // The AAC path is built from the files directory, Constant.RECORD_AUDIO_PATH and the
            // converted current time.
            String aacPath = context.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File aacFile = new File(aacPath);
            // The parent directories are created when the target file does not exist yet.
            if (!aacFile.exists()) {
                boolean mkdirs = aacFile.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }
            // On success the PCM file is deleted and the AAC path is returned; on failure the
            // callback gets null and the PCM file is kept.
            boolean success = PcmToAacUtil.convertAudioFiles(pcmPath, aacPath, 16000, 2);
            if (success) {
                File pcmFile = new File(pcmPath);
                if (pcmFile.exists()) {
                    pcmFile.delete();
                }
                callback.onResult(aacPath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDelayListener(IDataCallback<Long> listener) {
        this.delayListener = listener;
    }

    @Override
    public boolean isCalling() {
        return callTransDevice != null && callTransDevice.isCalling();
    }

    @Override
    public void setOnlyRecord(boolean isOnlyRecord) {
        // The flag is set before the device check, so it governs the callbacks even without a
        // device. Mode 3 is requested for only-record and mode 0 otherwise.
        this.isOnlyRecord = isOnlyRecord;
        if (callTransDevice == null) {
            return;
        }
        if (isOnlyRecord) {
            callTransDevice.setCallTransMode(3);
        } else {
            callTransDevice.setCallTransMode(0);
        }
    }

    private boolean shouldEnableRealTimeTranscription() {
        // For example, with only-record off this is always true; with only-record on it follows
        // the setting read when the instance was constructed.
        return !isOnlyRecord || enableRealTimeTranscription;
    }

    @Override
    public void setPcmDataListener(IDataCallback<short[]> listener) {
        this.pcmDataListener = listener;
    }

    private void notifyDelay(long delay) {
        if (delayListener != null) {
            delayListener.onResult(delay);
        }
    }

    /**
     * Timestamp of the previous frame in milliseconds; only dealNotifyAudioData reads or writes
     * it.
     */
    private long lastReceiveTime = 0;

}
