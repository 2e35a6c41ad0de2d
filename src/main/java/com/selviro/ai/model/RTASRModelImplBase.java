/*
 * Common part of the real-time recognition models: the session (start, stop, pause, resume on a
 * single-thread executor), the audio source (bound AudioRecordService, or audio written by the
 * caller with or without DeviceRecordLiveService), the PCM recording and its AAC conversion, the
 * one-second duration counter and the RTASRData results. A subclass supplies the engine: it is
 * started, fed and stopped on the executor and reports text through onEngineText/onEngineError.
 * Laid out like RTASRModelImplMsAST.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.service.DeviceRecordLiveService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class RTASRModelImplBase implements RTASRModel {

    private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";

    protected final String TAG = getClass().getSimpleName();

    private String tempPcmFilePath =
            ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
    protected final Context appContext;
    /**
     * Engine start, writes of external audio, stop and AAC conversion run here one at a time, in
     * submission order.
     */
    protected final ExecutorService executorService;
    /**
     * Translates final sentences when the engine itself does not; null when the subclass has no
     * translation.
     */
    private final MTModel mtModel;

    private AudioRecordService audioRecordService;
    private boolean isAudioServiceBound = false;
    private OutputStream tempPcmOutputStream;
    private ScheduledExecutorService scheduledExecutorService;

    private IDataCallback<RTASRData> asrTextListener;
    private IDataCallback<ErrorMsg> errorListener;
    private IDataCallback<Double> dbChangeListener;
    private IDataCallback<Long> recordDurationListener;
    /** Recording state for FreeTalkModelImplBase, which has a record listener. */
    private IDataCallback<Boolean> recordStateListener;

    protected String currentTag;
    protected String currentLanguage;
    protected String currentTranLanguage;
    protected boolean currentIsTran;
    /**
     * The second language of a free-talk session (recognised alongside currentLanguage), or null
     * for a one-language session.
     */
    protected String otherLanguage;

    private long recordDuration;
    private long startTime;
    private volatile boolean isPause;
    protected volatile boolean isASRRunning;
    /** A sentence keeps its id from the first partial result to the final one. */
    private String currentSentenceId;
    private String sessionId;

    private boolean isUseExternalAudioData;
    private boolean isSkipDeviceRecordLiveService;

    protected RTASRModelImplBase() {
        appContext = ContextUtil.getAppContext();
        executorService = Executors.newSingleThreadExecutor();
        mtModel = createMTModel();
    }

    //==========================engine of the subclass==============================

    /** The translator of final sentences, or null. Called from the constructor. */
    protected MTModel createMTModel() {
        return null;
    }

    /** Starts the engine for currentLanguage (and otherLanguage); 0 on success, else an error code. */
    protected abstract int startEngine() throws Exception;

    /** Feeds PCM (16 kHz, 16 bit, mono) to the running engine. */
    protected abstract void writeEngine(byte[] data, int length);

    /** Ends the engine's session and releases it; also called after a failed start. */
    protected abstract void stopEngine();

    /**
     * A result of the engine: state 1 for the sentence so far, 2 for the final sentence.
     * translation is the engine's own translation, or null (then MTModel translates the final one).
     * language is the language the engine heard, or null for currentLanguage.
     */
    protected void onEngineText(String text, int state, String translation, String language) {
        if (isPause || TextUtils.isEmpty(text)) {
            return;
        }
        if (currentSentenceId == null) {
            currentSentenceId = UUID.randomUUID().toString();
        }
        String pid = currentSentenceId;
        if (state == 2) {
            currentSentenceId = null;
        }
        String srcLang = language == null ? currentLanguage : language;
        int ts = TextUtils.isEmpty(translation) ? 0 : state;
        RTASRData rtasrData = new RTASRData(currentTag, sessionId, state, srcLang, text, ts,
                currentTranLanguage, translation == null ? "" : translation);
        rtasrData.setPid(pid);
        notifyRTASRData(rtasrData);

        if (state == 2 && ts == 0 && currentIsTran && mtModel != null && !TextUtils.isEmpty(currentTranLanguage)) {
            mtModel.translate(pid, srcLang, TextUtils.equals(srcLang, otherLanguage) ? currentLanguage : currentTranLanguage, text, data -> {
                if (data == null) {
                    return;
                }
                rtasrData.setTranState(2);
                rtasrData.setTransData(data.getOutText());
                notifyRTASRData(rtasrData);
            });
        }
    }

    /** The engine failed: the session ends and the error listener hears it. */
    protected void onEngineError(int code, String message) {
        LogUtil.error(TAG, "engine error " + code + " " + message);
        isASRRunning = false;
        notifyError(new ErrorMsg(TAG, code, message));
        stopRTASR();
    }

    //==========================RTASRModel==============================

    @Override
    public void onClean() {
        stopRTASR();
        stopRecordingDurationTask();
        if (!executorService.isShutdown()) {
            executorService.shutdown();
        }
        if (mtModel != null) {
            mtModel.onClean();
        }
        asrTextListener = null;
        AudioUtil.resumeMusic(ContextUtil.getAppContext());
        if (isUseExternalAudioData && !isSkipDeviceRecordLiveService) {
            appContext.stopService(new Intent(appContext, DeviceRecordLiveService.class));
        } else if (!isUseExternalAudioData) {
            if (isAudioServiceBound) {
                ContextUtil.safeUnbindService(appContext, audioServiceConnection);
                isAudioServiceBound = false;
            }
            appContext.stopService(new Intent(appContext, AudioRecordService.class));
        }
    }

    /** Nothing is spoken by these engines. */
    @Override
    public void enableTTS(boolean isEnable) {
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public boolean isAST() {
        return false;
    }

    @Override
    public void startRTASR(String tag, String language) {
        startRTASR(tag, language, "", false);
    }

    @Override
    public synchronized void startRTASR(String tag, String srcLanguage, String translationLanguage, boolean isTran) {
        if (isASRRunning) {
            LogUtil.debug(TAG, "ASR is already running");
            return;
        }
        if (executorService.isShutdown()) {
            return;
        }
        if (!isUseExternalAudioData) {
            AudioUtil.stopMusic(ContextUtil.getAppContext());
        }
        currentTag = tag;
        currentLanguage = srcLanguage;
        currentTranLanguage = translationLanguage;
        currentIsTran = isTran;
        sessionId = UUID.randomUUID().toString();
        currentSentenceId = null;
        isASRRunning = true;
        isPause = false;

        executorService.execute(() -> {
            int ret;
            try {
                ret = startEngine();
            } catch (Exception | LinkageError e) {
                // LinkageError: the engine's native library is missing on this device.
                LogUtil.error(TAG, "startEngine error " + e);
                ret = -1;
            }
            if (ret != 0 || !isASRRunning) {
                isASRRunning = false;
                stopEngine();
                if (ret != 0) {
                    notifyError(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "run error:" + ret));
                }
                return;
            }
            startTime = System.currentTimeMillis();
            startRecordingDurationTask();
            startAudioService();
        });
    }

    private void startAudioService() {
        if (isUseExternalAudioData) {
            if (!isSkipDeviceRecordLiveService) {
                appContext.startService(new Intent(appContext, DeviceRecordLiveService.class));
            }
            initPcmOutputStream();
            notifyRecordState(true);
            return;
        }
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    @Override
    public void stopRTASR() {
        if (executorService.isShutdown()) {
            return;
        }
        // Cleared now, not on the executor, so a start right after this stop is queued behind it.
        isASRRunning = false;
        executorService.execute(() -> {
            stopRecordingDurationTask();
            recordDuration = 0;
            notifyRecordDuration();
            if (isUseExternalAudioData) {
                if (!isSkipDeviceRecordLiveService) {
                    appContext.stopService(new Intent(appContext, DeviceRecordLiveService.class));
                }
                closePcmOutputStream();
                notifyRecordState(false);
            } else if (isAudioServiceBound && audioRecordService != null) {
                // The service reports the stop through onServiceStateChanged, which closes the file.
                audioRecordService.stopRecording();
            } else {
                closePcmOutputStream();
            }
            currentSentenceId = null;
            stopEngine();
        });
    }

    @Override
    public void pauseRecord() {
        isPause = true;
        stopRecordingDurationTask();
    }

    @Override
    public void resumeRecord() {
        isPause = false;
        startTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
        currentSentenceId = null;
        if (isASRRunning) {
            startRecordingDurationTask();
        } else {
            startRTASR(currentTag, currentLanguage, currentTranLanguage, currentIsTran);
        }
    }

    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        this.dbChangeListener = listener;
    }

    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public boolean isRTASRRunning() {
        return isASRRunning;
    }

    @Override
    public boolean isRecording() {
        if (isUseExternalAudioData) {
            return isASRRunning;
        }
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void setRecordDurationListener(IDataCallback<Long> listener) {
        this.recordDurationListener = listener;
    }

    @Override
    public void setPcmFilePath(String pcmFilePath) {
        this.tempPcmFilePath = pcmFilePath;
    }

    @Override
    public void getAudioFile(IDataCallback<String> callback) {
        executorService.execute(() -> {
            closePcmOutputStream();
            String pcmFilePath = tempPcmFilePath;
            String aacFilePath = appContext.getFilesDir() + Constant.RECORD_AUDIO_PATH
                    + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
            File aacFile = new File(aacFilePath);
            if (!aacFile.getParentFile().exists()) {
                aacFile.getParentFile().mkdirs();
            }
            if (PcmToAacUtil.convertAudioFiles(pcmFilePath, aacFilePath, 16000, 1)) {
                new File(pcmFilePath).delete();
                callback.onResult(aacFilePath);
            } else {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setUseExternalAudioData(boolean isUseExternalAudioData) {
        this.isUseExternalAudioData = isUseExternalAudioData;
    }

    @Override
    public void setSkipDeviceRecordLiveService(boolean isSkip) {
        this.isSkipDeviceRecordLiveService = isSkip;
    }

    /**
     * Queued on the executor, so audio written right after startRTASR reaches the engine once it
     * has started, in order.
     */
    @Override
    public void writeAudioData(byte[] audioData) {
        if (!isASRRunning || isPause || audioData == null || audioData.length == 0 || executorService.isShutdown()) {
            return;
        }
        byte[] data = audioData.clone();
        executorService.execute(() -> {
            if (!isASRRunning || isPause) {
                return;
            }
            writeEngine(data, data.length);
            writePcmData(data, 0, data.length);
        });
    }

    /** These engines do not tell speakers apart. */
    @Override
    public void setVoiceSeparationEnable(boolean isEnable) {
    }

    /** Nothing is spoken by these engines. */
    @Override
    public void isAutoPlayTTS(boolean isAutoPlay) {
    }

    /** For FreeTalkModelImplBase: the second language of a free-talk session (null for one language). */
    void setOtherLanguage(String otherLanguage) {
        this.otherLanguage = otherLanguage;
    }

    void setRecordStateListener(IDataCallback<Boolean> listener) {
        this.recordStateListener = listener;
    }

    //==========================private==============================

    private void notifyRTASRData(RTASRData rtasrData) {
        LogUtil.debug(TAG, "notifyRTASRData " + rtasrData);
        if (asrTextListener != null) {
            asrTextListener.onResult(rtasrData);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    private void notifyRecordState(boolean recording) {
        if (recordStateListener != null) {
            recordStateListener.onResult(recording);
        }
    }

    private void startRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long endTime = System.currentTimeMillis();
            if (!isPause && isASRRunning) {
                recordDuration += (endTime - startTime);
                notifyRecordDuration();
            }
            startTime = endTime;
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdownNow();
        }
    }

    private void initPcmOutputStream() {
        try {
            // Appended, so a session restarted on the same file (a resumed recording draft) keeps
            // the audio before it; getAudioFile deletes the file once converted.
            tempPcmOutputStream = new FileOutputStream(tempPcmFilePath, true);
        } catch (IOException e) {
            LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
        }
    }

    private void closePcmOutputStream() {
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.close();
        } catch (IOException e) {
            LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
        }
        tempPcmOutputStream = null;
    }

    private void writePcmData(byte[] buffer, int offset, int length) {
        if (tempPcmOutputStream == null) return;
        try {
            tempPcmOutputStream.write(buffer, offset, length);
        } catch (IOException e) {
            LogUtil.error(TAG, "writePcmData error " + e.getMessage());
        }
    }

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_simultaneous_interpretation),
                    appContext.getString(R.string.ysai_recording_recognition), null);
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] data, int validSize) {
                    if (!isASRRunning || isPause) return;
                    writeEngine(data, validSize);
                    writePcmData(data, 0, validSize);
                }

                @Override
                public void onDecibelReport(double decibel) {
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(decibel);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    if (isRecording) {
                        initPcmOutputStream();
                    } else {
                        closePcmOutputStream();
                    }
                    notifyRecordState(isRecording);
                }
            });
            if (isASRRunning) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };
}
