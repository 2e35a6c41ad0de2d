/*
 * Connects a call-translation device to two speech-recognition models and two text-to-speech
 * models, one pair for each side of the call. Device state events drive the session. RUNNING opens
 * a temporary PCM file, creates the worker executors, starts a once-a-second duration ticker and
 * starts the recognizers; STOPPED undoes all of these. Incoming stereo chunks are written to the
 * file, passed to a PCM listener and split into two mono channels, one per recognizer. Recognizer
 * results are cleaned and published, and final translations are spoken, with the audio sent back
 * to the device.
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
 * 通话录音相关
 */
public class CallTransModelImplJL implements CallTransModel {

    private static final String TAG = "CallTransModelImplJL";

    /**
     * Fixed name under the cache dir, so each RUNNING state truncates and reuses the same file;
     * getAudioFile reads it and deletes it after a successful conversion.
     */
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio_call.pcm";
    /**
     * Volatile because the state listener and stop calls set it while device callbacks and
     * executor threads read it.
     */
    private volatile boolean isRecording;
    //对方同声传译语言
    private String otherLanguage;
    //己方同声传译语言
    private String ourLanguage;
    /**
     * Audio synthesized by ttsModelOur is sent to the device with data type 1, and audio from
     * ttsModelOther with data type 2.
     */
    private TTSModel ttsModelOur;
    private TTSModel ttsModelOther;
    private ICallTransDevice callTransDevice;
    /**
     * Both recognizers take audio pushed from dealNotifyAudioData: the Other one gets stereo
     * channel 1 and the Our one gets channel 0.
     */
    private RTASRModel callRTASRModelOther;
    private RTASRModel callRTASRModelOur;
    /**
     * Shared between state handling and the writer thread; null means no file is open, and the
     * writer then skips the write.
     */
    private OutputStream tempPcmOutputStream;
    /**
     * Recreated for every session by initExecutor and nulled by shutdownExecutor; while it is
     * null, incoming chunks are dropped.
     */
    private ExecutorService receiveExecutor;
    private IDataCallback<Long> delayListener;
    private IDataCallback<StateInfo> deviceStateInfoListener;
    private IDataCallback<RTASRData> asrDataListener;
    private IDeviceCmdCallback deviceCmdCallback;
    /**
     * Single thread, shut down in onClean; it orders the PCM writes and the AAC conversion,
     * so the conversion runs after every write queued before it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * The ticker adds the time elapsed since startTime to recordDuration and then moves startTime
     * forward, so recordDuration is a running total in milliseconds.
     */
    private long startTime;
    private long recordDuration;
    private ScheduledExecutorService scheduledExecutorService;
    private IDataCallback<Long> recordDurationListener;
    //播放设备同传TTS
    private boolean isPlayTrans = true;
    //录音开关
    private boolean isRecordOur = true;
    private IDataCallback<Boolean> enablePlayTransListener;
    private IDataCallback<Boolean> enableRecordListener;
    //上次录音时长
    private long lastRecordDuration;
    /**
     * Starts at 0, so the first reported delay equals the current epoch time in milliseconds.
     */
    private long lastReceiveTime = 0;
    /**
     * When true, no TTS or voice tip is produced, and recognition runs only if the real-time
     * transcription setting allows it.
     */
    private volatile boolean isOnlyRecord = false;
    private ExecutorService sendExecutor;
    private ExecutorService taskExecutor;
    /**
     * Read once when the instance is built, so later changes to the setting do not reach this
     * instance.
     */
    private final boolean enableRealTimeTranscription = SettingsManager.getInstance().isEnableCallRecordRealTimeTranscription();
    private IDataCallback<short[]> pcmDataListener;

    public CallTransModelImplJL() {
        init();
    }

    /**
     * Speaks the tip in the other party's language through ttsModelOur, so it goes out with data
     * type 1. It then publishes one record that holds the tip in both languages, with both states
     * set to 2.
     */
    private void playVoiceTip() {
        TTSRequest ttsRequest = new TTSRequest(
                Role.A.name(),
                StringConstant.getCallTransVoiceTipStr(otherLanguage),
                LanguageHelper.getLanguageSpokesman(otherLanguage),
                SettingsManager.getInstance().getTtsSpeed()
        );
        ttsModelOur.startTTS(ttsRequest);

        RTASRData rtasrData = new RTASRData(
                Role.A.name(),
                "",
                2,
                ourLanguage,
                StringConstant.getCallTransVoiceTipStr(ourLanguage),
                2,
                otherLanguage,
                StringConstant.getCallTransVoiceTipStr(otherLanguage)
        );
        // A random pid makes the tip a separate entry from any recognizer result.
        rtasrData.setPid(UUID.randomUUID().toString());
        notifyRTASRData(rtasrData);
    }

    /**
     * Returns early and leaves every model null when no device implementation is registered; the
     * start and stop methods then expect a device and models to exist.
     */
    private void init() {
        callTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (callTransDevice == null) return;
        callTransDevice.setStateListener(stateListener);
        callTransDevice.setCallDataListener(callDataListener);
        callRTASRModelOur = getRTASRModel();
        callRTASRModelOther = getRTASRModel();
        // 设置RTASR使用外部音频数据
        callRTASRModelOur.setUseExternalAudioData(true);
        callRTASRModelOther.setUseExternalAudioData(true);
        // Must run after both recognizers exist, because it checks their concrete types.
        configureMsAstTtsCallbacks();
        callRTASRModelOur.setRTASRListener(rtasrDataCallbackOur);
        callRTASRModelOther.setRTASRListener(rtasrDataCallbackOther);
        ttsModelOur = getTTSModel();
        ttsModelOur.addListener(ttsListenerOur);
        ttsModelOther = getTTSModel();
        ttsModelOther.addListener(ttsListenerOther);
    }

    /**
     * The Microsoft setting wins first. Otherwise the oversea setting picks TTSModelImplIfApi when
     * the Ifly API is enabled, or TTSModelImplIfOversea when it is not. Otherwise TTSModelImpl is
     * used. Example: ms=false, oversea=true, iflyApi=true gives TTSModelImplIfApi.
     */
    private TTSModel getTTSModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        if (isUseMsTranslation){
            return new TTSModelImplMs();
        }
        if (isOversea){
            if (isUseIflyApi){
                return new TTSModelImplIfApi();
            }
            return new TTSModelImplIfOversea();
        }
        return new TTSModelImpl();
    }

    /**
     * Uses the same precedence as getTTSModel, so the recognizers and the TTS models always come
     * from the same family.
     */
    private RTASRModel getRTASRModel() {
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        if (isUseMsTranslation){
            return new RTASRModelImplMsAST();
        }
        if (isOversea){
            if (isUseIflyApi){
                return new RTASRModelImplIfApi();
            }
            return new RTASRModelImplIfOversea();
        }
        return new RTASRModelImplIf();
    }

    /**
     * True only when both recognizers are MsAST. In that case the recognizers supply synthesized
     * audio themselves, and the callbacks skip the text-to-TTS path.
     */
    private boolean isMsAstMode() {
        return callRTASRModelOur instanceof RTASRModelImplMsAST
                && callRTASRModelOther instanceof RTASRModelImplMsAST;
    }

    /**
     * In MsAST mode, synthesized audio from our recognizer is sent as type 1 only while recording,
     * not in record-only mode and with isRecordOur on. The other side's audio is sent as type 2
     * and is gated on isPlayTrans instead.
     */
    private void configureMsAstTtsCallbacks() {
        if (!(callRTASRModelOur instanceof RTASRModelImplMsAST)
                || !(callRTASRModelOther instanceof RTASRModelImplMsAST)) {
            return;
        }

        ((RTASRModelImplMsAST) callRTASRModelOur).setTTSAudioCallback((tag, audioBytes, language) -> {
            if (!isRecording || isOnlyRecord || !isRecordOur) {
                return;
            }
            sendMsAstTtsAudio(audioBytes, 1);
        });

        ((RTASRModelImplMsAST) callRTASRModelOther).setTTSAudioCallback((tag, audioBytes, language) -> {
            if (!isRecording || isOnlyRecord || !isPlayTrans) {
                return;
            }
            sendMsAstTtsAudio(audioBytes, 2);
        });
    }

    /**
     * Null or empty buffers are dropped before they reach the device.
     */
    private void sendMsAstTtsAudio(byte[] audioData, int dataType) {
        if (callTransDevice == null || audioData == null || audioData.length == 0) {
            return;
        }
        callTransDevice.sendCallData(audioData, dataType);
    }

    /**
     * A fresh set is needed for each session, because shutdownNow leaves an executor unable to
     * accept tasks.
     */
    private void initExecutor() {
        receiveExecutor = Executors.newSingleThreadExecutor();
        sendExecutor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow interrupts the running task and discards queued audio chunks. Nulling the fields
     * makes dealNotifyAudioData skip later chunks.
     */
    private void shutdownExecutor() {
        if (receiveExecutor != null) {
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

    /**
     * Full teardown. The models are cleaned only inside the device check, because init creates
     * them only when a device exists.
     */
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

    /**
     * Must be called before the device reports RUNNING; the languages are read when recognition
     * starts and when the voice tip is built.
     */
    @Override
    public void setLanguage(String ourLanguage, String otherLanguage) {
        this.ourLanguage = ourLanguage;
        this.otherLanguage = otherLanguage;
    }

    /**
     * Only asks the device to start; the local session begins when stateListener receives RUNNING.
     */
    @Override
    public void startCallTrans() {
        LogUtil.debug(TAG, "startCallTrans");
        callTransDevice.startCallTrans();
    }

    /**
     * Tears down locally right away instead of waiting for STOPPED. The STOPPED branch repeats
     * most of these steps.
     */
    @Override
    public void stopCallTrans() {
        LogUtil.debug(TAG, "stopCallTrans");
        isRecording = false;
        closePcmOutputStream();
        // The guard keeps a second teardown, which sees recordDuration already reset to 0, from
        // wiping the saved value. Example: stop at 65000 ms saves 65000, and the later STOPPED
        // pass keeps it.
        synchronized (this) {
            if (recordDuration != 0) {
                lastRecordDuration = recordDuration;
            }
            recordDuration = 0;
        }
        stopRecordingDurationTask();
        // Sends the reset value 0, so the listener shows a cleared counter.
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
        deviceStateInfoListener = listener;
    }

    @Override
    public void setDeviceCmdListener(IDeviceCmdCallback listener) {
        deviceCmdCallback = listener;
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        asrDataListener = listener;
    }

    /**
     * True only when both recognizers exist and both report running.
     */
    @Override
    public boolean isRTASRRunning() {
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
        recordDurationListener = listener;
    }

    /**
     * Re-sends the current value to the listener without changing it.
     */
    @Override
    public void fetchEnablePlayTrans() {
        if (enablePlayTransListener != null){
            enablePlayTransListener.onResult(isPlayTrans);
        }
    }

    @Override
    public void setEnablePlayTrans(boolean enablePlayTrans) {
        isPlayTrans = enablePlayTrans;
        if (enablePlayTransListener != null){
            enablePlayTransListener.onResult(isPlayTrans);
        }
    }

    @Override
    public void setEnablePlayTransListener(IDataCallback<Boolean> listener) {
        enablePlayTransListener = listener;
    }

    /**
     * isRecordOur also decides whether our recognizer's results are handled at all and whether its
     * MsAST audio is forwarded.
     */
    @Override
    public void setEnableRecord(boolean enableRecord) {
        isRecordOur = enableRecord;
        if (enableRecordListener != null){
            enableRecordListener.onResult(enableRecord);
        }
    }

    @Override
    public void fetchEnableRecord() {
        if (enableRecordListener != null){
            enableRecordListener.onResult(isRecordOur);
        }
    }

    @Override
    public void setEnableRecordListener(IDataCallback<Boolean> listener) {
        enableRecordListener = listener;
    }

    /**
     * Forwards synthesized audio for our side to the device as data type 1; start and end are only
     * logged.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOur = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] data) {
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + data.length);
            if (callTransDevice != null) {
                callTransDevice.sendCallData(data, 1);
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
     * Same as ttsListenerOur, but the audio is sent as data type 2.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOther = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] data) {
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + data.length);
            if (callTransDevice != null) {
                callTransDevice.sendCallData(data, 2);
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
     * Drops every result while isRecordOur is off. Otherwise it publishes the result, and when a
     * translation is final, outside MsAST mode and not in record-only mode, it speaks that
     * translation with the speaker for its target language.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOur = rtasrData -> {
        if (!isRecordOur) return;
        //处理RTASRData
        notifyRTASRData(rtasrData);
        // A result with dataState 2 and no text carries nothing to speak, but it has already been
        // published.
        if (rtasrData.getDataState() == 2 && TextUtils.isEmpty(rtasrData.getData())) {
            return;
        }
        // Skipped in MsAST mode because the recognizer already supplies audio, so the translation
        // would otherwise be spoken twice.
        if (rtasrData.getTranState() == 2 && !isMsAstMode()) {
            if (isOnlyRecord) return;
            String transData = rtasrData.getTransData();
            if (TextUtils.isEmpty(transData)) return;
            TTSRequest ttsRequest = new TTSRequest(
                    rtasrData.getTag(),
                    transData,
                    LanguageHelper.getLanguageSpokesman(rtasrData.getTransLang()),
                    SettingsManager.getInstance().getTtsSpeed()
            );
            ttsModelOur.startTTS(ttsRequest);
        }
    };

    /**
     * Unlike the Our callback, this one always publishes results whatever isRecordOur is, and
     * gates only the speaking on isPlayTrans.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOther = rtasrData -> {
        LogUtil.debug(TAG, "Other RTASRData " + rtasrData.toString());
        //处理RTASRData
        notifyRTASRData(rtasrData);
        if (rtasrData.getDataState() == 2 && TextUtils.isEmpty(rtasrData.getData())) {
            return;
        }
        if (rtasrData.getTranState() == 2 && !isMsAstMode()) {
            if (isOnlyRecord) return;
            String transData = rtasrData.getTransData();
            if (TextUtils.isEmpty(transData)) return;
            TTSRequest ttsRequest = new TTSRequest(
                    rtasrData.getTag(),
                    transData,
                    LanguageHelper.getLanguageSpokesman(rtasrData.getTransLang()),
                    SettingsManager.getInstance().getTtsSpeed()
            );
            // Checked after the request is built; when playback is off, the request is simply
            // discarded.
            if (!isPlayTrans) return;
            ttsModelOther.startTTS(ttsRequest);
        }
    };

    private final ICallTransDevice.IDataCallback<byte[]> callDataListener = this::dealNotifyAudioData;

    /**
     * Central lifecycle handler; every state is passed on to listeners after the local handling.
     */
    private final ICallTransDevice.IDataCallback<StateInfo> stateListener = stateInfo -> {
        LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
        switch (stateInfo.getState()) {
            case RUNNING:
                isRecording = true;
                // The flag is set before the executors exist, so chunks that arrive in between
                // pass the flag check but are dropped by the executor null check.
                initPcmOutputStream();
                initExecutor();
                // Set just before the ticker, which first runs at delay 0, so the first tick adds
                // about 0 ms.
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                // Our recognizer (Role A) recognizes ourLanguage and translates into
                // otherLanguage, and the Other one (Role B) does the reverse. The last argument is
                // false only in record-only mode.
                if (shouldEnableRealTimeTranscription()) {
                    callRTASRModelOur.startRTASR(Role.A.name(), ourLanguage, otherLanguage, !isOnlyRecord);
                    callRTASRModelOther.startRTASR(Role.B.name(), otherLanguage, ourLanguage, !isOnlyRecord);
                }
                if (!isOnlyRecord) {
                    playVoiceTip();
                }
                break;
            // Nothing was created yet, so only the flag is cleared.
            case START_FAILED:
                isRecording = false;
                break;
            // Mirrors stopCallTrans, but stops TTS before shutting down the executors.
            case STOPPED:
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
                ttsModelOur.stopTTS();
                ttsModelOther.stopTTS();
                shutdownExecutor();
                callRTASRModelOur.stopRTASR();
                callRTASRModelOther.stopRTASR();
                break;
        }
        // 通知执行状态
        notifyStateInfo(stateInfo);
    };

    /**
     * 收到audioData数据 缓存并写入文件
     *
     * @param audioData 音频数据
     */
    private void dealNotifyAudioData(byte[] audioData) {
        // The delay is measured and reported for every chunk, even when not recording.
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - lastReceiveTime;
        notifyDelay(delay);
        lastReceiveTime = currentTime;
        if (!isRecording) return;

        ExecutorService executor = receiveExecutor;
        if (executor != null && !executor.isShutdown()) {
            try {
            executor.execute(() -> {
                // 检查 audioData 是否有效
                if (audioData.length < 10) {
                    return;
                }
                // 转换为PCM并立即写入文件流
                // 音频1 调节
                byte[] dealData = AudioDataUtil.adjustStereoChannelVolume(audioData, 1, SettingsManager.getInstance().getCallRecordOtherChannelGain());
                // Queued on executorService, so the file writes happen in arrival order on another
                // thread.
                writePcmData(dealData, 0, dealData.length);
                if (pcmDataListener != null) {
                    short[] shorts = AudioDataUtil.bytesToShortsByteBuffer(audioData);
                    pcmDataListener.onResult(shorts);
                }
                if (shouldEnableRealTimeTranscription()) {
                    // Channel 0 feeds our recognizer and channel 1 feeds the other side's
                    // recognizer.
                    byte[] ourData = AudioDataUtil.extractMonoChannel(audioData, 0);
                    byte[] otherData = AudioDataUtil.extractMonoChannel(audioData, 1);
                    callRTASRModelOur.writeAudioData(ourData);
                    callRTASRModelOther.writeAudioData(otherData);
                }
            });
            } catch (RejectedExecutionException e) {
                LogUtil.debug(TAG, "receiveExecutor rejected " + e.getMessage());
            }
        }
    }

    /**
     * Shuts down any previous ticker first, then runs immediately and again one second after each
     * run ends. Example: startTime 1000 and a tick at 2005 adds 1005 ms and sets startTime to
     * 2005.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            synchronized (this) {
                if (!isRecording) return;
                long currentTime = System.currentTimeMillis();
                recordDuration += currentTime - startTime;
                startTime = currentTime;
            }
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * shutdown lets a tick that is already running finish but schedules no more.
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();
    }

    /**
     * Truncates any earlier file. On failure the stream stays null and later writes are skipped.
     */
    private void initPcmOutputStream() {
        // 创建输出文件
        File outputFile = new File(ContextUtil.getAppContext().getCacheDir(), TEMP_AUDIO_PCM_NAME);
        try {
            tempPcmOutputStream = new FileOutputStream(outputFile);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Works on a local copy; if close throws, the field keeps the old stream.
     */
    private void closePcmOutputStream() {
        OutputStream outputStream = tempPcmOutputStream;
        if (outputStream == null) return;
        try {
            outputStream.close();
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * The field is read when the task runs, so writes still queued after closePcmOutputStream are
     * dropped.
     */
    private void writePcmData(byte[] audioData, int offset, int length) {
        if (executorService.isShutdown()) return;
        executorService.execute(() -> {
            OutputStream outputStream = tempPcmOutputStream;
            if (outputStream == null) return;
            try {
                outputStream.write(audioData, offset, length);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }

    /**
     * Runs behind all pending writes on executorService. It closes the stream, converts the PCM
     * file to an AAC file named after the current time, deletes the PCM only on success and
     * reports the path, or null on failure, on the executor thread.
     */
    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        executorService.execute(() -> {
            closePcmOutputStream();
            // 准备输入和输出文件
            Context context = ContextUtil.getAppContext();
            String inputPath = context.getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
            String outputPath = context.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";

            File audioFile = new File(outputPath);
            // Creates the parent directories of the time-stamped output path when the file does
            // not exist yet.
            if (!audioFile.exists()) {
                boolean mkdirs = audioFile.getParentFile().mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }

            // 进行音频转换：PCM -> AAC
            boolean success = PcmToAacUtil.convertAudioFiles(inputPath, outputPath, 16000, 2);
            if (success) {
                File file = new File(inputPath);
                if (file.exists()) {
                    file.delete();
                }
                callback.onResult(outputPath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setDelayListener(IDataCallback<Long> listener) {
        delayListener = listener;
    }

    /**
     * 当前是否在通话中
     *
     * @return true表示在通话中
     */
    @Override
    public boolean isCalling() {
        return callTransDevice != null && callTransDevice.isCalling();
    }

    /**
     * Stores the flag even without a device. With a device, record-only selects mode 3 and normal
     * use selects mode 0.
     */
    @Override
    public void setOnlyRecord(boolean isOnlyRecord) {
        this.isOnlyRecord = isOnlyRecord;
        if (callTransDevice == null) return;
        if (isOnlyRecord) {
            callTransDevice.setCallTransMode(3);
        } else {
            callTransDevice.setCallTransMode(0);
        }
    }

    /**
     * Recognition always runs in normal mode; in record-only mode it runs only when the setting is
     * on. Example: isOnlyRecord=true with the setting off gives false.
     */
    private boolean shouldEnableRealTimeTranscription() {
        return !isOnlyRecord || enableRealTimeTranscription;
    }

    @Override
    public void setPcmDataListener(IDataCallback<short[]> listener) {
        pcmDataListener = listener;
    }

    private void notifyDelay(long delay) {
        if (delayListener != null) {
            delayListener.onResult(delay);
        }
    }

    /**
     * Sends the state to the listener and also pushes it as an event with type 200 and code 0.
     */
    private void notifyStateInfo(StateInfo stateInfo) {
        if (deviceStateInfoListener != null) {
            deviceStateInfoListener.onResult(stateInfo);
        }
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

    /**
     * Changes the record in place, removing leading punctuation and spaces from both text fields.
     * The same object then goes to the listener and as an event of type 201.
     */
    private void notifyRTASRData(RTASRData rtasrData) {
        if (rtasrData == null) return;
        // 过滤标点符号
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


}
