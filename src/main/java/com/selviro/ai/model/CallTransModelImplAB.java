/*
 * Bridges a call-translation device to two speech-recognition models and two speech-synthesis
 * models, one pair for our side (Role A) and one for the other side (Role B). Encoded stereo
 * packets from the device arrive through callDataListener. They are decoded on receiveExecutor,
 * saved to a temporary PCM file and split by channel into the two RTASR models, whose results are
 * published and, unless only-record or MsAST mode applies, spoken through the matching TTS model.
 * Synthesized audio lands in per-channel buffers, which the encode thread merges into
 * ttsAudioDataBufferOpus and the send thread paces back to the device. The device's RUNNING and
 * STOPPED states build and tear down this machinery, so nothing is set up until RUNNING is
 * reported.
 */
package com.selviro.ai.model;

import android.content.Context;
import android.text.TextUtils;

import com.bluetrum.abaudiotool.AudioTool;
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
import com.selviro.ai.util.ByteStreamBuffer;
import com.selviro.ai.util.ByteUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.webrtc.VadManager;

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

public class CallTransModelImplAB implements CallTransModel {
    private static final String TAG = "CallTransModelImplAB";
    private RTASRModel callRTASRModelOur;
    private RTASRModel callRTASRModelOther;
    private TTSModel ttsModelOur;
    private TTSModel ttsModelOther;
    private ExecutorService receiveExecutor;
    private ExecutorService sendExecutor;
    private ExecutorService taskExecutor;

    /**
     * Zero-filled by Java default; 640 bytes are 320 16-bit samples, one 20 ms mono frame at 16000
     * Hz, and it replaces right-channel frames the VAD marks as non-speech.
     */
    private static final byte[] MUTE_AUDIO_DATA = new byte[640];

    /**
     * Created in the app cache directory on RUNNING, appended to by writePcmData, and converted
     * then deleted by getAudioFile.
     */
    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio_call.pcm";
    private IDataCallback<RTASRData> asrDataListener;
    private IDataCallback<StateInfo> deviceStateInfoListener;
    private IDeviceCmdCallback deviceCmdCallback;
    private IDataCallback<Boolean> enableRecordListener;

    private IDataCallback<Boolean> enablePlayTransListener;
    private ScheduledExecutorService scheduledExecutorService;
    private long recordDuration;
    private long startTime;
    private long encoderId;
    private long decoderId;
    private OutputStream tempPcmOutputStream;
    private IDataCallback<Long> recordDurationListener;

    private Thread encodeThread;
    /**
     * Volatile because it is written on the receive path; holds the unsigned first byte of the
     * latest incoming packet, 0 to 255, which drives sendDuration.
     */
    private volatile int lastPackNum;
    /**
     * Milliseconds the send thread sleeps between packets; it starts at 20 and dealNotifyAudioData
     * recomputes it within roughly 20 to 80.
     */
    private volatile int sendDuration = 20;
    private String ourLanguage;
    private String otherLanguage;
    /**
     * Gates speaking of the other side's translations, and queuing of its MsAST audio, into the
     * left channel.
     */
    private boolean isPlayTrans = true;
    /**
     * When false, our side's recognition results are neither published nor spoken, and MsAST
     * translation audio is not queued to the right channel.
     */
    private boolean isRecordOur = true;
    private IDataCallback<Long> delayListener;

    /**
     * Single thread that orders PCM file writes with getAudioFile, so the file is closed only
     * after the writes queued before it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Field initializers, including the listeners, buffers and realtime flag, run before the
     * constructor body, so init can hand them to the device and models.
     */
    public CallTransModelImplAB() {
        init();
    }


    private void init() {
        // Builds an 80-byte array with three fixed leading bytes and zeros after, then doubles it
        // to 160 bytes so it matches the 160-byte chunks the send thread reads.
        emptyAudioDataOpus = new byte[80];
        emptyAudioDataOpus[0] = (byte) 0xBC;
        emptyAudioDataOpus[1] = (byte) 0xFF;
        emptyAudioDataOpus[2] = (byte) 0xFE;
        emptyAudioDataOpus = ByteUtil.mergeArrays(emptyAudioDataOpus, emptyAudioDataOpus);
        callTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        // Without a device implementation init stops here, leaving the models, encoder, decoder
        // and VAD unset; onClean and isRTASRRunning check for this case.
        if (callTransDevice == null) {
            return;
        }
        callTransDevice.setStateListener(stateListener);
        callTransDevice.setCallDataListener(callDataListener);
        callTransDevice.setDeviceCmdListener(deviceCmdListener);

        // Both sides get the same model type because getRTASRModel reads the same settings; the
        // models are told to use external audio, which dealNotifyAudioData supplies through
        // writeAudioData.
        callRTASRModelOur = getRTASRModel();
        callRTASRModelOther = getRTASRModel();
        callRTASRModelOur.setUseExternalAudioData(true);
        callRTASRModelOther.setUseExternalAudioData(true);
        // Must run after both models exist, since it checks their types.
        configureMsAstTtsCallbacks();
        callRTASRModelOur.setRTASRListener(rtasrDataCallbackOur);
        callRTASRModelOther.setRTASRListener(rtasrDataCallbackOther);

        ttsModelOur = getTTSModel();
        ttsModelOur.addListener(ttsListenerOur);
        ttsModelOther = getTTSModel();
        ttsModelOther.addListener(ttsListenerOther);

        // Encoder and decoder handles are made once here and freed only in onClean; both use 16000
        // Hz and 2 channels, matching the stereo frames handled below.
        encoderId = AudioTool.createEncoder(
                16000,
                2,
                16000,
                2051
        );

        decoderId = AudioTool.createDecoder(
                16000,
                2
        );

        // VAD at 16000 Hz with 20 ms frames; only isSpeech on the right channel is used, and these
        // callbacks just log.
        vadManager = new VadManager(16000, 20, new VadManager.Callback() {
            @Override
            public void onSpeechStart() {
                LogUtil.debug(TAG, "开始说话");
            }

            @Override
            public void onSpeechEnd() {
                LogUtil.debug(TAG, "结束说话");
            }

            @Override
            public void onSpeechFrame(short[] pcmFrame) {
            }
        });
    }

    /**
     * The translation flag wins over oversea; among oversea builds the API flag picks one of two
     * classes, otherwise TTSModelImpl. Example: useMsTranslation false, oversea true, useIflyApi
     * true gives TTSModelImplIfApi.
     */
    private TTSModel getTTSModel() {
        boolean oversea = SettingsManager.getInstance().isOversea();
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();
        
        if (useMsTranslation) {
            // 通话转录使用微软TTS
            return new TTSModelImplMs();
        } else if (oversea) {
            if (useIflyApi) {
                // 使用讯飞通用API
                return new TTSModelImplIfApi();
            } else {
                // 海外版本使用讯飞Oversea TTS
                return new TTSModelImplIfOversea();
            }
        } else {
            // 其他情况使用讯飞TTS
            return new TTSModelImpl();
        }
    }
    
    /**
     * Follows the same order as getTTSModel, so recognition and synthesis come from the same
     * family for given settings; useMsTranslation true yields RTASRModelImplMsAST, which
     * isMsAstMode tests.
     */
    private RTASRModel getRTASRModel() {
        boolean oversea = SettingsManager.getInstance().isOversea();
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();
        
        if (useMsTranslation) {
            return new RTASRModelImplMsAST();
        } else if (oversea) {
            if (useIflyApi) {
                // 使用讯飞通用API
                return new RTASRModelImplIfApi();
            } else {
                // 海外版本使用讯飞转录
                return new RTASRModelImplIfOversea();
            }
        } else {
            // 其他情况使用讯飞转录
            return new RTASRModelImplIf();
        }
    }

    /**
     * True only when both sides use RTASRModelImplMsAST; then translated audio arrives through
     * setTTSAudioCallback and the RTASR callbacks skip startTTS, so nothing is spoken twice.
     */
    private boolean isMsAstMode() {
        return callRTASRModelOur instanceof RTASRModelImplMsAST && callRTASRModelOther instanceof RTASRModelImplMsAST;
    }

    /**
     * Routes translation audio from the MsAST models straight into the channel buffers with the
     * same gates as the TTS path: recording, not only-record, plus isRecordOur for our side and
     * isPlayTrans for the other. Null or empty chunks are ignored.
     */
    private void configureMsAstTtsCallbacks() {
        if (!(callRTASRModelOur instanceof RTASRModelImplMsAST) || !(callRTASRModelOther instanceof RTASRModelImplMsAST)) {
            return;
        }
        // 我方语音的翻译音频放入右声道
        ((RTASRModelImplMsAST) callRTASRModelOur).setTTSAudioCallback((tag, audio, language) -> {
            if (isRecording && !isOnlyRecord && isRecordOur) {
                if (audio != null && audio.length > 0) {
                    ttsAudioDataBufferRight.put(audio, audio.length);
                }
            }
        });
        // 对方语音的翻译音频放入左声道
        ((RTASRModelImplMsAST) callRTASRModelOther).setTTSAudioCallback((tag, audio, language) -> {
            if (isRecording && !isOnlyRecord && isPlayTrans) {
                if (audio != null && audio.length > 0) {
                    ttsAudioDataBufferLeft.put(audio, audio.length);
                }
            }
        });
    }

    private volatile boolean isSendingAudioData = false;

    /**
     * Every sendDuration ms it takes 160 bytes, two 80-byte encoded frames, from the Opus buffer
     * and posts them to the device on sendExecutor; if fewer are buffered it posts the silence
     * packet, so the device receives a steady stream. Posting keeps a slow device call from
     * stretching the interval.
     */
    private void initAudioDataSendThread() {
        isSendingAudioData = true;
        new Thread(() -> {
            while (isSendingAudioData) {
                // A fresh array per round, since the posted task still holds it after the loop
                // moves on.
                byte[] data = new byte[160];
                boolean success = ttsAudioDataBufferOpus.get(data, data.length);
                if (!success) {
                    // 没有数据，发送静音包
                    if (sendExecutor != null && !sendExecutor.isShutdown()) {
                        sendExecutor.execute(() -> {
                            callTransDevice.sendCallData(emptyAudioDataOpus, 0);
                        });
                    }
                } else {
                    if (sendExecutor != null && !sendExecutor.isShutdown()) {
                        sendExecutor.execute(() -> {
                            callTransDevice.sendCallData(data, 0);
                        });
                    }
                }
                // An interrupt is only logged; the loop ends solely when closeAudioDataSendThread
                // clears the flag.
                try {
                    Thread.sleep(sendDuration);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The loop exits after its current sleep; the thread is not kept, so it cannot be interrupted
     * or joined.
     */
    private void closeAudioDataSendThread() {
        isSendingAudioData = false;
    }

    private volatile boolean isEncoding = false;

    /**
     * Reads 640 bytes per channel (320 samples, 20 ms) from the left and right buffers, merges
     * them into one stereo frame and encodes it to 80 bytes in the Opus buffer. If neither buffer
     * holds a full frame it waits 8 ms and retries; if only one does, the other array stays
     * zero-filled, so that channel carries silence.
     */
    private void initEncodeThread() {
        isEncoding = true;
        encodeThread = new Thread(() -> {
            while (isEncoding) {
                byte[] left = new byte[640];
                byte[] right = new byte[640];
                boolean leftSuccess = ttsAudioDataBufferLeft.get(left, left.length);
                boolean rightSuccess = ttsAudioDataBufferRight.get(right, right.length);
                if (!leftSuccess && !rightSuccess) {
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        LogUtil.error(TAG, "encodeThread sleep error");
                    }
                    continue;
                }

                // Left carries the other side's translated speech and right carries ours.
                byte[] stereoByteArray = AudioDataUtil.mergeChannelsToStereo(left, right);
                short[] shortArray = AudioDataUtil.bytesToShortsByteBuffer(stereoByteArray);
                byte[] encodedData = new byte[80];
                // 320 is passed as the frame length, matching the 320 samples per channel read
                // above.
                AudioTool.encode(encoderId, shortArray, 320, encodedData);
                // 将编码后的数据放入缓冲区
                ttsAudioDataBufferOpus.put(encodedData, encodedData.length);
                try {
                    // 8 ms is below the 20 ms a frame lasts, so encoding can run ahead of send
                    // pacing and fill the Opus buffer.
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, "encodeThread sleep error");
                }
            }
        });
        encodeThread.start();
    }

    /**
     * Interrupting wakes the thread from its sleep so it sees the cleared flag sooner.
     */
    private void closeEncodeThread() {
        isEncoding = false;
        if (encodeThread != null) {
            encodeThread.interrupt();
        }
    }

    /**
     * New single-thread executors per session, since shutdownExecutor discards the old ones; one
     * thread each keeps decode, send and task work in arrival order.
     */
    private void initExecutor() {
        receiveExecutor = Executors.newSingleThreadExecutor();
        sendExecutor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow drops queued decode and send jobs, and nulling lets the null checks in
     * dealNotifyAudioData and the send thread skip later work.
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

    private VadManager vadManager;

    /**
     * Full teardown: stops the threads and duration timer, releases the device and all four
     * models, then frees the native encoder, decoder and VAD; only init creates these, and init
     * runs only from the constructor.
     */
    @Override
    public void onClean() {
        isRecording = false;
        ttsAudioDataBufferOpus.clear();
        ttsAudioDataBufferLeft.clear();
        ttsAudioDataBufferRight.clear();
        executorService.execute(this::closePcmOutputStream);
        closeEncodeThread();
        closeAudioDataSendThread();
        stopRecordingDurationTask();
        if (callTransDevice != null) {
            callTransDevice.onClean();
            callRTASRModelOur.onClean();
            callRTASRModelOther.onClean();
            ttsModelOur.onClean();
            ttsModelOther.onClean();
        }
        shutdownExecutor();
        executorService.shutdown();
        AudioTool.destroyEncoder(encoderId);
        AudioTool.destroyDecoder(decoderId);
        if (vadManager != null) {
            vadManager.release();
        }
    }

    /**
     * Stored only; the languages take effect at the next RUNNING state, when both RTASR models
     * start and the voice tip is built.
     */
    @Override
    public void setLanguage(String ourLanguage, String otherLanguage) {
        this.ourLanguage = ourLanguage;
        this.otherLanguage = otherLanguage;
    }

    @Override
    public void startCallTrans() {
        // Only asks the device to start; recording setup waits for RUNNING in stateListener.
        LogUtil.debug(TAG, "startCallTrans");
        callTransDevice.startCallTrans();
    }

    @Override
    public void stopCallTrans() {
        LogUtil.debug(TAG, "stopCallTrans");

        // Mirrors the STOPPED handling locally, so the duration is saved and reported before the
        // device confirms. The duration is kept only if non-zero, so a later STOPPED that finds it
        // reset does not wipe lastRecordDuration.
        isRecording = false;
        executorService.execute(this::closePcmOutputStream);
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

    @Override
    public boolean isRTASRRunning() {
        // True only when both sides' models exist and report running.
        return callRTASRModelOur != null && callRTASRModelOur.isRTASRRunning() && callRTASRModelOther != null && callRTASRModelOther.isRTASRRunning();
    }

    /**
     * Volatile because the device state callback sets it while the receive path and MsAST audio
     * callbacks read it.
     */
    private volatile boolean isRecording;

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Milliseconds of the last finished session; it survives the reset of recordDuration to 0.
     */
    private long lastRecordDuration;

    @Override
    public long getLastRecordDuration() {
        return lastRecordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> listener) {
        recordDurationListener = listener;
    }

    @Override
    public void fetchEnablePlayTrans() {
        if (enablePlayTransListener != null) {
            enablePlayTransListener.onResult(isPlayTrans);
        }
    }

    @Override
    public void setEnablePlayTrans(boolean enablePlayTrans) {
        // Applies to later results; translations already queued in the left buffer still go out.
        isPlayTrans = enablePlayTrans;
        if (enablePlayTransListener != null) {
            enablePlayTransListener.onResult(enablePlayTrans);
        }
    }

    @Override
    public void setEnablePlayTransListener(IDataCallback<Boolean> listener) {
        enablePlayTransListener = listener;
    }

    @Override
    public void setEnableRecord(boolean enableRecord) {
        // Besides audio, this also stops rtasrDataCallbackOur from publishing our side's results.
        isRecordOur = enableRecord;
        if (enableRecordListener != null) {
            enableRecordListener.onResult(enableRecord);
        }
    }

    @Override
    public void fetchEnableRecord() {
        if (enableRecordListener != null) {
            enableRecordListener.onResult(isRecordOur);
        }
    }

    @Override
    public void setEnableRecordListener(IDataCallback<Boolean> listener) {
        enableRecordListener = listener;
    }

    /**
     * Delivers to the direct listener first, then broadcasts on EventManager with type 200 and
     * code 0.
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
     * Strips leading punctuation and spaces from both the recognized and translated text on the
     * same object, so the caller's data changes, then publishes it with event type 201; null data
     * is dropped.
     */
    private void notifyRTASRData(RTASRData data) {
        if (data == null) {
            return;
        }
        String dataText = data.getData();
        dataText = StringUtil.removeLeadingPunctuationAndSpaces(dataText);
        data.setData(dataText);
        String transData = data.getTransData();
        transData = StringUtil.removeLeadingPunctuationAndSpaces(transData);
        data.setTransData(transData);
        if (asrDataListener != null) {
            asrDataListener.onResult(data);
        }
        EventManager.getInstance().pushEvent(new EventManager.Event<RTASRData>() {
            @Override
            public RTASRData getMsg() {
                return data;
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

    private volatile boolean isOnlyRecord = false;

    /**
     * Our side's synthesized speech goes to the right channel of the outgoing stereo stream;
     * convertType is only logged, and Role.valueOf throws if the tag is not a Role name.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOur = new TTSModel.TTSCallbackListener() {
        @Override
        public void onPlay(String tag, byte[] audioData) {
            int convertType = (Role.valueOf(tag) == Role.A) ? 0 : 1;
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + audioData.length + " convertType " + convertType);
            ttsAudioDataBufferRight.put(audioData, audioData.length);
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
     * The other side's synthesized speech goes to the left channel.
     */
    private final TTSModel.TTSCallbackListener ttsListenerOther = new TTSModel.TTSCallbackListener() {

        @Override
        public void onPlay(String tag, byte[] audioData) {
            int convertType = (Role.valueOf(tag) == Role.A) ? 0 : 1;
            LogUtil.debug(TAG, "onPlay tag = " + tag + " dataSize =" + audioData.length + " convertType " + convertType);
            ttsAudioDataBufferLeft.put(audioData, audioData.length);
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
     * Static yet rebuilt by every init; the send thread uses this 160-byte packet when no encoded
     * audio is ready.
     */
    private static byte[] emptyAudioDataOpus;
    /**
     * Capacities are in bytes: 3,600,000 for encoded packets and 28,800,000 for each PCM channel.
     */
    private final ByteStreamBuffer ttsAudioDataBufferOpus = new ByteStreamBuffer(1000 * 60 * 60);
    private final ByteStreamBuffer ttsAudioDataBufferLeft = new ByteStreamBuffer(1000 * 60 * 60 * 8);
    private final ByteStreamBuffer ttsAudioDataBufferRight = new ByteStreamBuffer(1000 * 60 * 60 * 8);

    /**
     * Read once when the instance is built; a later settings change needs a new instance.
     */
    private final boolean enableRealTimeTranscription = SettingsManager.getInstance().isEnableCallRecordRealTimeTranscription();

    /**
     * Every other-side result is published first; results with data state 2 and empty text stop
     * there. A translation with state 2 is spoken by ttsModelOther into the left channel unless
     * MsAST mode supplies the audio, only-record is on, the text is empty, or isPlayTrans is off.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOther = rtasrData -> {
        LogUtil.debug(TAG, "Other RTASRData " + rtasrData.toString());
        notifyRTASRData(rtasrData);
        if (rtasrData.getDataState() == 2 && TextUtils.isEmpty(rtasrData.getData())) {
            return;
        }
        if (rtasrData.getTranState() == 2 && !isMsAstMode()) {
            if (isOnlyRecord) {
                return;
            }
            String transData = rtasrData.getTransData();
            if (TextUtils.isEmpty(transData)) {
                return;
            }

            TTSRequest ttsRequest = new TTSRequest(rtasrData.getTag(), transData, LanguageHelper.getLanguageSpokesman(rtasrData.getTransLang()), SettingsManager.getInstance().getTtsSpeed());
            if (!isPlayTrans) {
                return;
            }
            ttsModelOther.startTTS(ttsRequest);
        }
    };
    /**
     * Same flow as the other side, but isRecordOur gates everything including publishing, and the
     * translation is spoken by ttsModelOur into the right channel with no isPlayTrans check.
     */
    private final RTASRModel.IDataCallback<RTASRData> rtasrDataCallbackOur = new RTASRModel.IDataCallback<RTASRData>() {
        @Override
        public void onResult(RTASRData rtasrData) {
            if (!isRecordOur) {
                return;
            }
            notifyRTASRData(rtasrData);
            if (rtasrData.getDataState() == 2 && TextUtils.isEmpty(rtasrData.getData())) {
                return;
            }
            if (rtasrData.getTranState() == 2 && !isMsAstMode()) {
                if (isOnlyRecord) {
                    return;
                }
                String transData = rtasrData.getTransData();
                if (TextUtils.isEmpty(transData)) {
                    return;
                }
                TTSRequest ttsRequest = new TTSRequest(rtasrData.getTag(), transData, LanguageHelper.getLanguageSpokesman(rtasrData.getTransLang()), SettingsManager.getInstance().getTtsSpeed());
                ttsModelOur.startTTS(ttsRequest);
            }
        }
    };

    /**
     * Each packet begins with a count byte followed by encoded audio. Delay reporting and pacing
     * run on every packet, even when not recording; decoding runs only while recording and while
     * receiveExecutor is live.
     */
    private void dealNotifyAudioData(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        long time = System.currentTimeMillis();
        notifyDelay(time - lastReceiveTime);
        lastReceiveTime = time;
        lastPackNum = data[0] & 0xFF;
        if (lastPackNum > 200) {
            LogUtil.debug(TAG, "dealSpeed lastPackNum " + lastPackNum);
        }
        // Logistic curve mapping the count to a send interval: count 0 gives 60/(1+e^5)+20 ≈ 20.4,
        // cut to 20; count 50 gives 60/2+20 = 50; count 100 gives 60/(1+e^-5)+20 ≈ 79.6, cut to
        // 79. Higher counts slow the send thread.
        sendDuration = (int) (60.0 / (1 + Math.exp(-0.1 * (lastPackNum - 50))) + 20);


        byte[] audioData = ByteUtil.sliceByteArray(data, 1, data.length - 1);

        if (!isRecording) {
            return;
        }

        ExecutorService executor = receiveExecutor;
        if (executor == null || executor.isShutdown()) {
            return;
        }
        // Decoding runs on receiveExecutor's single thread, so packets are handled in order and
        // off the device callback thread.
        try {
        executor.execute(() -> {
            // Payloads under 10 bytes are dropped.
            if (audioData.length < 10) {
                return;
            }
            // Walks the payload in 80-byte encoded frames, decoding each into the 640-short array
            // with frame length 320, mirroring the encoder's 20 ms stereo frames.
            for (int i = 0; i < audioData.length; i += 80) {
                int end = Math.min(i + 80, audioData.length);
                int length = end - i;
                byte[] sliceData = new byte[length];
                System.arraycopy(audioData, i, sliceData, 0, sliceData.length);
                short[] shortArray = new short[640];
                AudioTool.decode(decoderId, sliceData, 80, shortArray, 320, false);

                byte[] bytes = AudioDataUtil.shortsToBytesByteBuffer(shortArray);
                if (pcmDataListener != null) {
                    pcmDataListener.onResult(shortArray);
                }
                // Channel 0, which feeds the other side's recognizer, gets the configured gain;
                // the whole stereo frame is then queued to the PCM file, so the recording holds
                // both sides.
                byte[] leftBytes = AudioDataUtil.adjustStereoChannelVolume(bytes, 0, SettingsManager.getInstance().getCallRecordOtherChannelGain());
                writePcmData(leftBytes, 0, leftBytes.length);


                // Channel 0 goes to the other side's recognizer and channel 1 to ours; a
                // non-speech right frame is swapped for the silent frame, so only detected speech
                // reaches our recognizer.
                byte[] leftPcm = AudioDataUtil.extractMonoChannel(bytes, 0);
                byte[] rightPcm = AudioDataUtil.extractMonoChannel(bytes, 1);
                // Example: with only-record on and the realtime setting off, neither recognizer
                // receives audio.
                if (shouldEnableRealTimeTranscription()) {
                    boolean isSpeech = vadManager.isSpeech(AudioDataUtil.bytesToShortsByteBuffer(rightPcm));
                    if (!isSpeech) {
                        rightPcm = MUTE_AUDIO_DATA;
                    }
                    callRTASRModelOur.writeAudioData(rightPcm);
                    callRTASRModelOther.writeAudioData(leftPcm);
                }

            }
        });
        } catch (RejectedExecutionException e) {
            // The executor was shut down after the check; the frame is discarded.
        }
    }


    /**
     * Arrival time of the previous packet in ms, used for the delay reported through
     * delayListener.
     */
    private long lastReceiveTime = 0L;


    private final ICallTransDevice.IDataCallback<byte[]> callDataListener = new ICallTransDevice.IDataCallback<byte[]>() {
        @Override
        public void onResult(byte[] data) {
            dealNotifyAudioData(data);
        }
    };

    /**
     * START_FAILED only clears the recording flag. RUNNING clears stale buffers and opens the PCM
     * file, then creates the executors before the encode and send threads that use them, and sets
     * startTime before the duration task reads it. STOPPED undoes this and saves the duration. The
     * state is published in every case.
     */
    private final ICallTransDevice.IDataCallback<StateInfo> stateListener = new ICallTransDevice.IDataCallback<StateInfo>() {
        @Override
        public void onResult(StateInfo stateInfo) {
            LogUtil.debug(TAG, "stateInfo " + stateInfo.toString());
            switch (stateInfo.getState()) {
                case START_FAILED:
                    isRecording = false;
                    break;
                case RUNNING:
                    isRecording = true;
                    ttsAudioDataBufferOpus.clear();
                    ttsAudioDataBufferLeft.clear();
                    ttsAudioDataBufferRight.clear();
                    executorService.execute(CallTransModelImplAB.this::initPcmOutputStream);
                    initExecutor();
                    initEncodeThread();
                    initAudioDataSendThread();
                    startTime = System.currentTimeMillis();
                    startRecordingDurationTask();
                    // Our model goes from ourLanguage to otherLanguage and the other model the
                    // reverse; the last argument is false in only-record mode.
                    if (shouldEnableRealTimeTranscription()) {
                        callRTASRModelOur.startRTASR(Role.A.name(), ourLanguage, otherLanguage, !isOnlyRecord);
                        callRTASRModelOther.startRTASR(Role.B.name(), otherLanguage, ourLanguage, !isOnlyRecord);
                    }
                    if (!isOnlyRecord) {
                        playVoiceTip();
                    }
                    break;
                case STOPPED:
                    isRecording = false;
                    ttsAudioDataBufferOpus.clear();
                    ttsAudioDataBufferLeft.clear();
                    ttsAudioDataBufferRight.clear();
                    executorService.execute(CallTransModelImplAB.this::closePcmOutputStream);
                    closeEncodeThread();
                    closeAudioDataSendThread();
                    synchronized (CallTransModelImplAB.this) {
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
            notifyStateInfo(stateInfo);
        }
    };

    /**
     * Speaks the tip in otherLanguage through ttsModelOur, so it goes out on the right channel,
     * and publishes a matching entry with the tip in both languages and a random pid, so listeners
     * receive it like a recognition result.
     */
    private void playVoiceTip() {
        TTSRequest ttsRequest1 = new TTSRequest(Role.A.name(), StringConstant.getCallTransVoiceTipStr(otherLanguage), LanguageHelper.getLanguageSpokesman(otherLanguage), SettingsManager.getInstance().getTtsSpeed());
        ttsModelOur.startTTS(ttsRequest1);

        RTASRData voiceData = new RTASRData(Role.A.name(), "", 2, ourLanguage, StringConstant.getCallTransVoiceTipStr(ourLanguage), 2, otherLanguage, StringConstant.getCallTransVoiceTipStr(otherLanguage));
        voiceData.setPid(UUID.randomUUID().toString());
        notifyRTASRData(voiceData);
    }

    private ICallTransDevice callTransDevice;

    /**
     * Only commands 3 and 4 are forwarded, to onBtnStartCallTrans and onBtnStopCallTrans; other
     * commands, or a missing callback, are ignored.
     */
    private final ICallTransDevice.IDeviceCmd deviceCmdListener = new ICallTransDevice.IDeviceCmd() {
        @Override
        public void onCommand(int cmd) {
            LogUtil.debug(TAG, "deviceCmd " + cmd);
            IDeviceCmdCallback listener = null;
            switch (cmd) {
                case 3:
                    listener = deviceCmdCallback;
                    break;
                case 4:
                    listener = deviceCmdCallback;
                    break;
            }
            if (listener == null) {
                return;
            }
            switch (cmd) {
                case 3:
                    listener.onBtnStartCallTrans();
                    break;
                case 4:
                    listener.onBtnStopCallTrans();
                    break;
            }
        }
    };

    /**
     * Replaces any running timer, then once a second adds the time since startTime and reports the
     * total. Example: startTime 10,000; ticks at 10,000, 11,002 and 12,003 give totals of 0, 1,002
     * and 2,003 ms.
     */
    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            synchronized (this) {
                if (!isRecording) return;
                long now = System.currentTimeMillis();
                recordDuration = recordDuration + now - startTime;
                startTime = now;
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
     * shutdown lets a tick already running finish, so one more notification may follow.
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * FileOutputStream truncates an existing file, so each session starts a fresh recording; on
     * failure the error is logged, and writePcmData skips writes while the stream is null.
     */
    private void initPcmOutputStream() {
        File file = new File(ContextUtil.getAppContext().getCacheDir(), TEMP_AUDIO_PCM_NAME);
        try {
            tempPcmOutputStream = new FileOutputStream(file);
            LogUtil.debug(TAG, "initPcmOutputStream");
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * The field is nulled only after a successful close.
     */
    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) {
            return;
        }
        try {
            tempPcmOutputStream.close();
            tempPcmOutputStream = null;
            LogUtil.debug(TAG, "closePcmOutputStream");
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
    }

    /**
     * Writes are queued on executorService, so they stay in order and never overlap the close in
     * getAudioFile; a write queued after the close finds the stream null and is dropped.
     */
    private void writePcmData(byte[] buffer, int offset, int length) {
        if (executorService.isShutdown()) {
            return;
        }

        executorService.execute(() -> {
            if (tempPcmOutputStream == null) {
                return;
            }
            try {
                tempPcmOutputStream.write(buffer, offset, length);
            } catch (IOException e) {
                LogUtil.error(TAG, "writePcmData error " + e.getMessage());
            }
        });
    }

    /**
     * Runs on executorService after earlier queued writes: closes the PCM file, converts it to AAC
     * at 16000 Hz stereo under the files directory with a name built from the current time, and
     * deletes the temporary PCM only on success. The callback gets the path, or null on failure,
     * on the executor thread.
     */
    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        executorService.execute(() -> {
            closePcmOutputStream();
            Context context = ContextUtil.getAppContext();
            String tempPath = context.getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
            String compressedPath = context.getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File compressedFile = new File(compressedPath);
            if (!compressedFile.exists()) {
                File dir = compressedFile.getParentFile();
                boolean mkdirs = dir.mkdirs();
                LogUtil.debug(TAG, "mkdirs result " + mkdirs);
            }
            boolean result = PcmToAacUtil.convertAudioFiles(tempPath, compressedPath, 16000, 2);
            if (result) {
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                callback.onResult(compressedPath);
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
        // The flag is stored even without a device; the device gets mode 3 for only-record and 0
        // otherwise.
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

    /**
     * True unless only-record is on and the realtime setting is off; only-record with the setting
     * on still transcribes.
     */
    private boolean shouldEnableRealTimeTranscription() {
        return !isOnlyRecord || enableRealTimeTranscription;
    }

    @Override
    public void setPcmDataListener(IDataCallback<short[]> listener) {
        this.pcmDataListener = listener;
    }

    private IDataCallback<short[]> pcmDataListener;

    /**
     * Called for every packet with the ms since the previous one.
     */
    private void notifyDelay(long delay) {
        if (delayListener != null) {
            delayListener.onResult(delay);
        }
    }
}
