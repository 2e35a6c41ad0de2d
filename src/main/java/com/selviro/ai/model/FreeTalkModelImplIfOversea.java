/*
 * Runs continuous two-language speech recognition and translation on top of the iFlytek SparkChain
 * ASR engine. PCM audio arrives from either a bound AudioRecordService or writePcmData, depending
 * on externalPcmMode. It is cut into 1280-byte frames, Speex-wideband encoded and written to the
 * ASR session. Each ASR result is assigned to one side of the language pair. Chinese–English pairs
 * are refined with ML Kit language identification. The text is reported as Role A or B and then
 * translated through MTModel. Start, stop and ASR creation run on one single-thread executor, so a
 * stop queued after a start always runs after the session it stops. A scheduled task reports the
 * elapsed recording time every second.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.AudioAttributes;
import com.iflytek.sparkchain.core.asr.Segment;
import com.iflytek.sparkchain.core.asr.Transcription;
import com.sparkchain.audio.AudioEncoder;
import com.sparkchain.audio.AudioFormat;
import com.selviro.ai.R;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自由对话海外版实现类，使用讯飞语音识别，中英语言对时使用ML Kit做语言检测。
 */
public class FreeTalkModelImplIfOversea implements FreeTalkModel {

    //==========================常量、变量定义==============================

    public static final String TAG = "FreeTalkModelImplIfOversea";

    /**
     * Application context, so that starting and binding the service does not hold on to an
     * Activity.
     */
    private final Context appContext;

    /**
     * Translates each recognised sentence and is released in onClean.
     */
    private final MTModel mtModel;
    /**
     * Created afresh on the executor thread for every session, including automatic restarts.
     */
    private ASR asr;
    private IDataCallback<RTASRData> asrTextListener;
    private IDataCallback<Double> dbChangeListener;

    /**
     * Single worker thread that orders session creation, stop and cleanup.
     */
    private final ExecutorService executorService;
    /**
     * Set by startRTASR before the session exists and cleared on stop, error, failed start or
     * session end. It guards re-entry and gates all audio writes.
     */
    private volatile boolean isASRRunning;
    /**
     * Number of transcriptions already consumed from the result list, so each callback only reads
     * new entries. It is reset to 0 on every start.
     */
    private int lastWordIndex;
    private IDataCallback<Boolean> recordListener;
    //当前正在用的ai收音服务
    private AudioRecordService audioRecordService;
    //是否已绑定到 audioRecordService
    private boolean isAudioServiceBound = false;
    /**
     * When true, audio from both sources is dropped while the session stays open.
     */
    private volatile boolean isPause;

    private IDataCallback<ErrorMsg> errorListener;

    /**
     * Parameters of the last start, kept so the session can be restarted with the same languages
     * when the engine ends it.
     */
    private String tempLanguage;
    private String tempTranLanguage;
    private String tempTag;
    private boolean tempIsTran;

    /**
     * Replaced on every session start; the previous instance is shut down first.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * startTime is moved forward on each tick, so recordDuration accumulates the deltas between
     * ticks rather than the total since start.
     */
    private long startTime;
    private long recordDuration;
    private IDataCallback<Long> recordDurationListener;

    //外部设置的 PCM 输入标志位（true 表示外部写 PCM，不再使用内部 AudioRecordService）
    private volatile boolean externalPcmMode = false;

    //==========================构造方法==============================

    public FreeTalkModelImplIfOversea() {
        // The encoder field is initialised before this body runs, because field initialisers
        // precede constructor code.
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplIfOversea();
        executorService = Executors.newSingleThreadExecutor();
    }

    //==========================接口方法实现==============================

    @Override
    public void onClean() {
        // stopRTASR only queues its work. shutdown lets queued tasks finish, so the stop task
        // still runs after the executor stops accepting new work.
        stopRTASR();
        stopRecordingDurationTask();
        executorService.shutdown();
        mtModel.onClean();
        encoder.finish();

        // In external mode the service was never bound or started, so it is left alone.
        if (!externalPcmMode && isAudioServiceBound) {
            ContextUtil.safeUnbindService(appContext, audioServiceConnection);
            isAudioServiceBound = false;
        }

        if (!externalPcmMode) {
            Intent stopIntent = new Intent(appContext, AudioRecordService.class);
            appContext.stopService(stopIntent);
        }
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    //开启或修改实时语音识别任务
    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage) {
        // A second start while a session is active is ignored rather than reconfiguring it; the
        // caller must stop first.
        if (isASRRunning) {
            return;
        }
        tempLanguage = language;
        tempTranLanguage = tranLanguage;
        tempTag = tag;

        // The flag is set synchronously so a concurrent caller is rejected before the executor has
        // created the ASR.
        isASRRunning = true;
        isPause = false;
        lastWordIndex = 0;
        executorService.execute(() -> {
            //语言类型制定
            asr = new ASR("mq_cbm", "iat", "mandarin");
            //回调函数设置
            asr.registerCallbacks(new AsrCallbacks() {
                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onResult(ASR.ASRResult result, Object usrTag) {
                    int status = result.getStatus();
                    LogUtil.debug(TAG, "onASRResult begin = " + result.getBegin());
                    LogUtil.debug(TAG, "onASRResult end = " + result.getEnd());
                    LogUtil.debug(TAG, "onASRResult status = " + status);
                    LogUtil.debug(TAG, "onASRResult bestMatchText = " + result.getBestMatchText());
                    LogUtil.debug(TAG, "onASRResult tag = " + usrTag);

                    // The same id is reused for the recognition event and its later translation
                    // update, linking the two.
                    String id = TAG + System.currentTimeMillis();

                    //获取识别文本
                    StringBuilder text = new StringBuilder();
                    //区分中英文的关键代码
                    Map<String, Integer> lgCountMap = new HashMap<>();
                    List<Transcription> list = result.getTranscriptions();
                    String resultTextLang = null;
                    int maxCount = 0;
                    // Counting starts at 1 for the first segment of a language, so a language wins
                    // from its first segment. For example, segments zh, en, en give zh=1, en=1,
                    // en=2, so resultTextLang is en.
                    for (int i = lastWordIndex; i < list.size(); i++) {
                        ++lastWordIndex;
                        Transcription transcription = list.get(i);
                        List<Segment> segmentList = transcription.getSegments();
                        for (int j = 0; j < segmentList.size(); j++) {
                            Segment segment = segmentList.get(j);
                            String textPart = segment.getText();
                            String lg = segment.getLg();
                            text.append(textPart);
                            //识别中英文的关键片段
                            Integer count = lgCountMap.get(lg);
                            if (count == null) {
                                count = 1;
                            } else {
                                count++;
                            }
                            lgCountMap.put(lg, count);
                            if (count > maxCount) {
                                maxCount = count;
                                resultTextLang = lg;
                            }
                        }
                    }
                    // Status 2 marks the end of the engine's session, handled once its last
                    // transcriptions have been read. The flag is cleared first so the recursive
                    // startRTASR passes its guard; a session already stopped by stopRTASR has the
                    // flag cleared and is not restarted. The listener's language and tranLanguage
                    // are the ones captured by that call, which match the temp values.
                    // 会话结束时重新开启识别
                    if (status == 2 && isASRRunning) {
                        isASRRunning = false;
                        startRTASR(tempTag, tempLanguage, tempTranLanguage);
                    }
                    // 非中英组合：阻止继续输出
                    if (resultTextLang == null && !LanguageIdentifierUtil.isChineseEnglishPair(language, tranLanguage)
                    ) {
                        return;
                    }

                    LogUtil.debug(TAG, "onASRResult language = " + language);
                    LogUtil.debug(TAG, "onASRResult tranLanguage = " + tranLanguage);
                    LogUtil.debug(TAG, "onASRResult resultTextLang = " + resultTextLang);
                    LogUtil.debug(TAG, "onASRResult textSb = " + text);
                    LogUtil.debug(TAG, "onASRResult lgCountMap = " + GsonUtil.toJson(lgCountMap));
                    // Both languages must be in the free-talk list because their ASR language
                    // codes are needed for matching.
                    LanguageListItem langItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getFreeTalkLanguageList());
                    LanguageListItem tranLangItem = IflyLanguageConstant.getLanguageListItem(tranLanguage, IflyLanguageConstant.getFreeTalkLanguageList());
                    if (langItem == null || tranLangItem == null) {
                        return;
                    }
                    String textStr = text.toString();
                    if (textStr.isEmpty()) {
                        return;
                    }
                    // Copied into an effectively final local so the asynchronous listeners can
                    // capture it.
                    String finalResultTextLang = resultTextLang;
                    // 当语言对为中英组合时，对所有识别结果做语言检测（完全异步）
                    if (LanguageIdentifierUtil.isChineseEnglishPair(language, tranLanguage)) {
                        // Results arrive on ML Kit's callback thread. When the identified language
                        // is preferred, the engine's guess is only a tiebreaker.
                        Task<String> task = LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(textStr);
                        task.addOnSuccessListener(identifiedLang -> {
                                    // 结合ML检测结果与主识别语言确定归属语言
                                    String preferredLang = LanguageIdentifierUtil.preferIdentifiedLanguage(identifiedLang, finalResultTextLang);
                                    processRecognitionResult(id, textStr, preferredLang, language, tranLanguage, langItem, tranLangItem);
                                })
                                .addOnFailureListener(e -> {
                                    // On failure the engine's own guess is used; if that is null,
                                    // processRecognitionResult drops the text.
                                    LogUtil.warn(TAG, "ML Kit language identification failed: " + e.getMessage());
                                    // 出错时回退到原有逻辑
                                    processRecognitionResult(id, textStr, finalResultTextLang, language, tranLanguage, langItem, tranLangItem);
                                });
                    } else {
                        // 非中英组合：直接使用原有逻辑
                        processRecognitionResult(id, textStr, finalResultTextLang, language, tranLanguage, langItem, tranLangItem);
                    }
                }

                @Override
                public void onError(ASR.ASRError error, Object usrTag) {
                    LogUtil.debug(TAG, "ASR.ASRError error " + error.getCode());
                    // Cleared before stopRTASR so no audio is written to the failed session while
                    // the stop task is queued.
                    isASRRunning = false;
                    stopRTASR();
                    notifyError(new ErrorMsg(TAG, error.getCode(), "asr error:" + error.getCode()));
                }

                @Override
                public void onRecordVolume(double soundValue, int type) {
                }

            });

            // These attributes match the encoder (Speex wideband, 16 kHz), so the written frames
            // are readable by the engine.
            AudioAttributes audioAttributes = new AudioAttributes();
            audioAttributes.setChannels(1);
            audioAttributes.setEncoding("speex-wb");
            audioAttributes.setSampleRate(16000);
            audioAttributes.setBitdepth(16);

            //设置asr参数
            asr.vgap(1000);
            asr.vadEos(60000);
            int ret = asr.start(audioAttributes, TAG);
            LogUtil.debug(TAG, "asr.arun ret:" + ret);
            // A return of 0 counts as success; only then are the timer and audio capture started,
            // so no audio is sent to an engine that failed to start.
            if (ret == 0) {
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();
                startAudioService();
            } else {
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "run error:" + ret));
            }

        });
    }

    /**
     * Runs on the executor thread right after a successful asr.start.
     */
    private void startAudioService() {
        // Writes come from outside, so only the listener is told recording has begun.
        if (externalPcmMode) {
            notifyRecord(true);
            return;
        }
        // 开始录音服务
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
        appContext.startService(serviceIntent);
        // bindService connects asynchronously, so on a first start this check fails and recording
        // is started from onServiceConnected instead. The call here covers a service that is
        // already bound.
        appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    @Override
    public void stopRTASR() {
        // Queued on the executor so it cannot overtake a pending start that is still creating the
        // ASR.
        isASRRunning = false;
        executorService.execute(() -> {
            //停止计时任务
            stopRecordingDurationTask();
            // The duration restarts from zero for the next session, and listeners see the reset.
            recordDuration = 0L;
            notifyRecordDuration();
            //先停收音
            if (isAudioServiceBound && audioRecordService != null) {
                // Capture is stopped before the ASR so no frame is written to a stopping session.
                audioRecordService.stopRecording();
                ContextUtil.safeUnbindService(appContext, audioServiceConnection);
                isAudioServiceBound = false;
            }
            //再停asr
            if (asr != null) {
                asr.stop(true);
            }

            if (externalPcmMode) {
                // In internal mode the service reports its own state through
                // onServiceStateChanged.
                notifyRecord(false);
            }
        });
    }

    //设置asr监听
    @Override
    public void setRTASRListener(IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(IDataCallback<Double> listener) {
        this.dbChangeListener = listener;
    }

    @Override
    public void setExternalPcmMode(boolean useExternalPcm) {
        // The input source cannot change mid-session, because startAudioService has already chosen
        // it.
        if (isASRRunning) {
            return;
        }
        this.externalPcmMode = useExternalPcm;
    }

    @Override
    public void writePcmData(byte[] audioData) {
        // Audio is dropped unless external mode is on, the data is non-empty, a session exists and
        // it is not paused.
        if (!externalPcmMode || audioData == null || audioData.length <= 0 || !isASRRunning || asr == null || isPause) {
            return;
        }
        dealPCMData(audioData, audioData.length);
    }

    @Override
    public boolean isRecording() {
        // In external mode, recording is equated with an active ASR session.
        if (externalPcmMode) {
            return isASRRunning;
        }
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public void setRecordListener(IDataCallback<Boolean> listener) {
        recordListener = listener;
    }

    //==========================私有方法==============================

    private void notifyRTASRData(RTASRData data) {
        if (data == null) {
            return;
        }
        LogUtil.debug(TAG, "notifyRTASRData " + data);
        if (asrTextListener != null) {
            asrTextListener.onResult(data);
        }
    }

    private void startRecordingDurationTask() {
        // An older timer is shut down so two tasks never add to recordDuration at once.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The first tick runs immediately, then every 1000 ms after the previous tick finishes.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long nowTime = System.currentTimeMillis();
            recordDuration += (nowTime - startTime);
            startTime = nowTime;
            notifyRecordDuration();
        }, 0, 1000, TimeUnit.MILLISECONDS);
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

    private void notifyRecord(boolean record) {
        if (recordListener != null) {
            recordListener.onResult(record);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    //处理识别、判定语言及触发翻译
    private void processRecognitionResult(String id, String textStr, String resultTextLang,
                                          String language, String tranLanguage,
                                          LanguageListItem langItem, LanguageListItem tranLangItem) {
        // A null language, whether from the engine or ML Kit, means the text is discarded without
        // notification.
        if (resultTextLang == null) {
            return;
        }
        // 使用基于语言代码的归属匹配（适配ML Kit返回键）
        if (LanguageIdentifierUtil.matchesLanguage(resultTextLang, langItem.getAiAsrLang())) {
            if (language.equals("zh-Hant")) {
                textStr = ChineseConverter.convert(textStr, ConversionType.S2T, ContextUtil.getAppContext());
            } else if (language.equals("zh-TW")) {
                textStr = ChineseConverter.convert(textStr, ConversionType.S2TW, ContextUtil.getAppContext());
            }
            // First event carries the text with an empty translation; the same object is updated
            // and sent again when the translation arrives.
            RTASRData rtasrData = new RTASRData(Role.A.name(),
                    id, 2,
                    language, textStr, 0,
                    tranLanguage, "");
            //通知出去识别结果
            notifyRTASRData(rtasrData);
            // 翻译
            mtModel.translate(id, language, tranLanguage, textStr, data -> {
                // A null translation leaves only the first event delivered.
                if (data == null) {
                    return;
                }
                rtasrData.setDataState(0);
                rtasrData.setTranState(2);
                rtasrData.setTransData(data.getOutText());
                notifyRTASRData(rtasrData);
            });
        } else if (LanguageIdentifierUtil.matchesLanguage(resultTextLang, tranLangItem.getAiAsrLang())) {
            if (tranLanguage.equals("zh-Hant")) {
                textStr = ChineseConverter.convert(textStr, ConversionType.S2T, ContextUtil.getAppContext());
            } else if (tranLanguage.equals("zh-TW")) {
                textStr = ChineseConverter.convert(textStr, ConversionType.S2TW, ContextUtil.getAppContext());
            }
            RTASRData rtasrData = new RTASRData(Role.B.name(),
                    id, 2,
                    tranLanguage, textStr, 0,
                    language, "");
            //通知出去识别结果
            notifyRTASRData(rtasrData);
            // 翻译
            mtModel.translate(id, tranLanguage, language, textStr, data -> {
                if (data == null) {
                    return;
                }
                rtasrData.setDataState(0);
                rtasrData.setTranState(2);
                rtasrData.setTransData(data.getOutText());
                notifyRTASRData(rtasrData);
            });
        }
    }

    //处理ai收音回传的pcm数据
    private void dealPCMData(byte[] audioSrcData, int length) {
        // Splits input into frames of at most 1280 bytes, which is 40 ms of 16 kHz 16-bit mono
        // audio. For example, 3000 bytes become 1280, 1280 and 440.
        int offset = 0;
        while (offset < length) {
            int currentFrameSize = Math.min(1280, length - offset);
            byte[] audioData = new byte[currentFrameSize];
            System.arraycopy(audioSrcData, offset, audioData, 0, currentFrameSize);
            offset += currentFrameSize;
            // The encoder can return null when it has no output for a frame, and such frames are
            // skipped.
            byte[] dst = encoder.encode(audioData, false);
            if (dst != null) {
                // A copy is written so later encoder output cannot change data the ASR still
                // holds.
                asr.write(dst.clone());
            }
        }
    }

    //服务连接
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the binder comes from AudioRecordService in the same process.
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            //设置通知
            audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_ai_free_talk),
                    appContext.getString(R.string.ysai_recording_recognition), null);
            //设置监听器
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {

                @Override
                public void onAudioData(byte[] audioData, int length) {
                    // Runs on the service's callback thread, so the volatile flags are read again
                    // per buffer.
                    if (!isASRRunning || asr == null) {
                        return;
                    }
                    if (isPause) {
                        return;
                    }
                    dealPCMData(audioData, length);
                }

                @Override
                public void onDecibelReport(double decibelValue) {
                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(decibelValue);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {
                    notifyRecord(isRecording);
                }
            });
            // Covers the case where startAudioService ran before the connection existed.
            if (isASRRunning) {
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process is lost, not on unbind; later checks then see no
            // service.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    //音频编码器
    public AudioEncoder encoder = new AudioEncoder(AudioFormat.SPEEX_WB, 16000, 7);

}
