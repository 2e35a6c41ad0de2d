/*
 * Runs two-way live speech recognition and translation for a free-talk conversation on the iFlytek
 * SparkChain ASR engine. startRTASR creates and starts an ASR session on a single-thread executor.
 * The session is then fed PCM either from the bound AudioRecordService or, in external PCM mode,
 * through writePcmData. Each ASR result is reduced to its newly added transcriptions and its
 * dominant language, with ML Kit helping for Chinese–English pairs; processRecognitionResult then
 * tags it as speaker A or B, emits it, and emits it again once MTModel returns the translation. A
 * scheduled task reports elapsed recording time every second, and stopRTASR and onClean tear down
 * the service, the session and the executors.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.AudioAttributes;
import com.iflytek.sparkchain.core.asr.Segment;
import com.iflytek.sparkchain.core.asr.Transcription;
import com.selviro.ai.R;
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
 * 自由对话模型科大讯飞平台实现类
 */
public class FreeTalkModelImplIf implements FreeTalkModel {
    /**
     * 日志标签
     */
    public static final String TAG = "FreeTalkModelImplIf";
    /**
     * 科大讯飞语音识别实例
     */
    private ASR asr;
    /**
     * 识别文本监听器
     */
    private FreeTalkModel.IDataCallback<RTASRData> asrTextListener;
    /**
     * 最后识别的词索引
     */
    private int lastWordIndex;
    /**
     * 临时识别语言
     */
    private String tempLanguage;
    /**
     * 临时翻译语言
     */
    private String tempTranLanguage;
    /**
     * 临时标签
     */
    private String tempTag;
    /**
     * 是否正在语音识别
     */
    private volatile boolean isASRRunning;
    /**
     * 是否暂停语音识别
     */
    private volatile boolean isPause;
    /**
     * 上下文
     */
    private final Context appContext;
    /**
     * 分贝变化监听器
     */
    private FreeTalkModel.IDataCallback<Double> dbChangeListener;
    /**
     * 录制持续时间监听器
     */
    private FreeTalkModel.IDataCallback<Long> recordDurationListener;
    /**
     * 录制开始时间
     */
    private long startTime;
    /**
     * 录制持续时间
     */
    private long recordDuration;
    /**
     * 调度执行器服务
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 临时是否文本翻译模式
     */
    private boolean tempIsTran;
    /**
     * 麦克风录制监听器
     */
    private FreeTalkModel.IDataCallback<Boolean> recordListener;
    /**
     * 错误监听器
     */
    private FreeTalkModel.IDataCallback<ErrorMsg> errorListener;
    /**
     * 翻译模型
     */
    private final MTModel mtModel;
    /**
     * 线程池
     */
    private final ExecutorService executorService;
    
    /**
     * 音频录制服务
     */
    private AudioRecordService audioRecordService;
    /**
     * 音频录制服务是否已绑定
     */
    private boolean isAudioServiceBound=false;
    /**
     * 是否使用外部PCM数据模式
     */
    private volatile boolean externalPcmMode;

    /**
     * Takes the application context and creates the translation model. The single-thread executor
     * runs session start and stop tasks one after another, so a stop queued after a start always
     * sees the ASR instance that start created.
     */
    public FreeTalkModelImplIf() {
        appContext = ContextUtil.getAppContext();
        mtModel = new MTModelImplIf();
        executorService = Executors.newSingleThreadExecutor();
    }
    @Override
    public void onClean() {
        // stopRTASR only queues its work. The shutdown below still lets that queued task run, but
        // any later startRTASR or stopRTASR call will be rejected by the executor.
        stopRTASR();
        stopRecordingDurationTask();
        executorService.shutdown();
        mtModel.onClean();
        // Unbinding and stopping the service apply only when this class started the service
        // itself; in external PCM mode no service was started. stopService is needed because
        // startAudioService also started the service, and a started service keeps running after
        // its last unbind.
        if (!externalPcmMode && isAudioServiceBound) {
            ContextUtil.safeUnbindService(appContext, audioServiceConnection);
            isAudioServiceBound = false;
        }
        if (!externalPcmMode) {
            Intent serviceIntent = new Intent(appContext, AudioRecordService.class);

            appContext.stopService(serviceIntent);
        }
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    /**
     * Synchronized together with the isASRRunning check, so concurrent calls, including the
     * restart issued from onResult, start at most one session; the arguments are kept in the temp
     * fields so that restart can reuse them. The ASR object is built and started on the executor
     * thread, and a nonzero start code clears the running flag and is reported through the error
     * listener.
     */
    @Override
    public synchronized void startRTASR(String tag, final String language, final String tranLanguage) {
        if (isASRRunning) {
            return;
        }
        tempLanguage = language;
        tempTranLanguage = tranLanguage;
        tempTag = tag;
        isASRRunning = true;
        isPause = false;
        // Transcriptions accumulate across the callbacks of one session, so the read position
        // restarts at zero for every new session.
        lastWordIndex = 0;
        executorService.execute(() -> {
            String domain = "mul_cn";
            String accent = "mandarin";
            asr = new ASR(domain, "slm", accent);
            asr.registerCallbacks(new AsrCallbacks() {
                @Override
                public void onResult(ASR.ASRResult result, Object usrTag) {
                    int status = result.getStatus();
                    LogUtil.debug(TAG, "onASRResult begin = " + result.getBegin());
                    LogUtil.debug(TAG, "onASRResult end = " + result.getEnd());
                    LogUtil.debug(TAG, "onASRResult status = " + status);
                    LogUtil.debug(TAG, "onASRResult bestMatchText = " + result.getBestMatchText());
                    LogUtil.debug(TAG, "onASRResult tag = " + usrTag);
                    // The same id is used for the first emission and for the translated update, so
                    // a listener can match the two.
                    String id = TAG + System.currentTimeMillis();
                    StringBuilder textSb = new StringBuilder();
                    //语种占比
                    Map<String, Integer> lgCountMap = new HashMap<>();
                    //语种
                    String resultTextLang = null;
                    //语种数量
                    int lgCount = 0;
                    //解析结果
                    List<Transcription> results = result.getTranscriptions();
                    //sparkchain 返回
                    for (int i = lastWordIndex; i < results.size(); i++) {
                        // The loop starts at lastWordIndex, so only transcriptions added since the
                        // previous callback are read, and the index advances once per
                        // transcription read. For example, with 3 read earlier and 5 available
                        // now, indexes 3 and 4 are processed and lastWordIndex ends at 5.
                        lastWordIndex++;
                        List<Segment> segments = results.get(i).getSegments();
                        for (int j = 0; j < segments.size(); j++) {
                            Segment segment = segments.get(j);
                            String text = segment.getText();
                            String lg = segment.getLg();
                            textSb.append(text);
                            // Languages are counted per segment, and the language with the highest
                            // count becomes resultTextLang. Because the comparison is strict, a
                            // later language wins only by exceeding the current leader, so a tie
                            // keeps the language that reached that count first.
                            Integer count = lgCountMap.get(lg);
                            if (count == null) {
                                count = 1;
                            } else {
                                count += 1;
                            }
                            lgCountMap.put(lg, count);
                            if (count > lgCount) {
                                lgCount = count;
                                resultTextLang = lg;
                            }
                        }
                    }
                    // Status 2 ends the session once its last transcriptions have been read.
                    // Clearing the flag first lets the guard in startRTASR pass, so recognition
                    // continues with the same tag and languages without the caller starting it
                    // again; a session already stopped by stopRTASR has the flag cleared and is
                    // not restarted.
                    if (status == 2 && isASRRunning) {
                        isASRRunning = false;
                        startRTASR(tempTag, tempLanguage, tempTranLanguage);
                    }
                    // 只有当 Ifly 检测出有效语言时才处理
                    // 如果 resultTextLang 为 null 且不是中英文配对语言，跳过处理
                    if (resultTextLang == null && !LanguageIdentifierUtil.isChineseEnglishPair(language, tranLanguage)) {
                        // Reached when no segment produced a winning language and the pair is not
                        // Chinese–English, where ML Kit could still supply one, so the text is
                        // dropped.
                        return;
                    }

                    LogUtil.debug(TAG, "onASRResult language = " + language);
                    LogUtil.debug(TAG, "onASRResult tranLanguage = " + tranLanguage);
                    LogUtil.debug(TAG, "onASRResult resultTextLang = " + resultTextLang);
                    LogUtil.debug(TAG, "onASRResult textSb = " + textSb);
                    LogUtil.debug(TAG, "onASRResult lgCountMap = " + GsonUtil.toJson(lgCountMap));
                    LanguageListItem inLgItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getFreeTalkLanguageList());
                    LanguageListItem outLgItem = IflyLanguageConstant.getLanguageListItem(tranLanguage, IflyLanguageConstant.getFreeTalkLanguageList());
                    // 如果找不到对应的语言项，跳过处理
                    if (inLgItem == null || outLgItem == null) {
                        // If either language is missing from the free-talk list, there is no ASR
                        // code to compare against, so the result is dropped.
                        return;
                    }
                    String text = textSb.toString();
                    if (!text.isEmpty()) {
                        // 中英文配对使用 Google ML Kit 辅助识别，其他语言使用ifly
                        if (LanguageIdentifierUtil.isChineseEnglishPair(language, tranLanguage)) {
                            // The ML Kit task completes asynchronously, so the values it needs are
                            // captured in effectively final locals. On success its answer is
                            // weighed against the iFlytek guess; on failure the iFlytek guess is
                            // used alone.
                            final String iflyLang = resultTextLang;
                            LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(text)
                                    .addOnSuccessListener(detectedLang -> {
                                        // 使用 ML Kit 辅助识别结果
                                        String finalLang = LanguageIdentifierUtil.preferIdentifiedLanguage(detectedLang, iflyLang);
                                        processRecognitionResult(id, text, finalLang, language, tranLanguage, inLgItem, outLgItem);
                                    })
                                    .addOnFailureListener(e -> {
                                        LogUtil.warn(TAG, "ML Kit language identification failed: " + e.getMessage());
                                        processRecognitionResult(id, text, iflyLang, language, tranLanguage, inLgItem, outLgItem);
                                    });
                        } else {
                            processRecognitionResult(id, text, resultTextLang, language, tranLanguage, inLgItem, outLgItem);
                        }
                    }
                }

                @Override
                public void onBeginOfSpeech() {

                }

                @Override
                public void onEndOfSpeech() {

                }

                @Override
                public void onError(ASR.ASRError error, Object usrTag) {
                    // Clearing the flag and queuing stopRTASR tears down recording and the
                    // session. Unlike status 2, an error does not start a new session.
                    LogUtil.debug(TAG, "ASR.ASRError error " + error.getCode());
                    isASRRunning = false;
                    stopRTASR();
                    notifyError(new ErrorMsg(TAG, error.getCode(), "asr error:" + error.getCode()));
                }

                @Override
                public void onRecordVolume(double db, int rawData) {

                }
            });
            AudioAttributes audioAttributes = new AudioAttributes();

            asr.vgap(1000);
            asr.vadEos(60 * 1000);

            int ret = asr.start(audioAttributes, TAG);

            LogUtil.debug(TAG, "asr.arun ret:" + ret);

            // Timing and audio capture begin only after the engine has accepted the session, so no
            // PCM is routed to it before asr.start succeeds.
            if (ret == 0) {
                startTime = System.currentTimeMillis();
                startRecordingDurationTask();

                startAudioService();
            } else {
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, ret, "run error:" + ret));
            }
        });
    }

    /**
     * External mode only reports recording as started, since PCM arrives through writePcmData.
     * Otherwise the service is started and bound. Binding completes asynchronously, so on a fresh
     * bind the check below is false and recording starts in onServiceConnected instead; an already
     * bound service starts recording directly.
     */
    private void startAudioService() {
        if (externalPcmMode) {
            // 外部PCM模式下无需启动内部采集服务
            notifyRecord(true);
            return;
        }
        Intent serviceIntent = new Intent(appContext, AudioRecordService.class);

        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent,
                audioServiceConnection,
                Context.BIND_AUTO_CREATE);

        if (isAudioServiceBound && audioRecordService != null) {
            audioRecordService.startRecording();
        }
    }

    /**
     * Runs on the executor, so it follows any pending start task. The duration is reset to 0 and
     * reported so listeners can clear their display. In external mode the record listener receives
     * false, mirroring the true sent by startAudioService.
     */
    @Override
    public void stopRTASR() {
        isASRRunning = false;
        executorService.execute(() -> {
            stopRecordingDurationTask();
            recordDuration = 0;
            notifyRecordDuration();
            // 停止音频录制服务
            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();

                ContextUtil.safeUnbindService(appContext, audioServiceConnection);
                isAudioServiceBound = false;
            }

            if (asr != null) {
                asr.stop(true);
            }
            if (externalPcmMode) {
                notifyRecord(false);
            }
        });
    }


    /**
     * 设置识别文本监听器
     */
    @Override
    public void setRTASRListener(final IDataCallback<RTASRData> listener) {
        this.asrTextListener = listener;
    }

    /**
     * 设置分贝变化监听器
     *
     * @param listener 分贝变化监听器
     */
    @Override
    public void setDbChangeListener(FreeTalkModel.IDataCallback<Double> listener) {
        this.dbChangeListener = listener;
    }

    /**
     * Ignored while a session runs, because the audio source chosen by startAudioService is fixed
     * for that session.
     */
    @Override
    public void setExternalPcmMode(boolean enable) {
        if (!isASRRunning) {
            externalPcmMode = enable;
        }
    }

    /**
     * Data is forwarded only in external mode, for non-empty buffers, and while a session is
     * running and not paused; in every other case it is silently dropped.
     */
    @Override
    public void writePcmData(byte[] data) {
        if (!externalPcmMode || data == null || data.length <= 0) {
            return;
        }
        if (!isASRRunning || asr == null || isPause) {
            return;
        }
        asr.write(data);
    }

    /**
     * In external mode there is no recorder, so the session flag is reported. Otherwise the bound
     * service reports its own state, and false is returned while no service is bound.
     */
    @Override
    public boolean isRecording() {
        if (externalPcmMode) {
            return isASRRunning;
        }
        if (isAudioServiceBound && audioRecordService != null) {
            return audioRecordService.isRecording();
        }
        return false;
    }


    /**
     * 设置麦克风录制监听器
     */
    @Override
    public void setRecordListener(FreeTalkModel.IDataCallback<Boolean> listener) {
        this.recordListener = listener;
    }

    /**
     * 通知识别结果
     *
     * @param data 识别数据
     */
    private void notifyRTASRData(RTASRData data) {
        if (data == null) {
            return;
        }
        LogUtil.debug(TAG, "notifyRTASRData " + data);
        if (asrTextListener != null) {
            asrTextListener.onResult(data);
        }
    }

    /**
     * 启动录制持续时间任务
     */
    private void startRecordingDurationTask() {
        // Any previous scheduler is shut down first, so only one ticker exists. Each tick adds the
        // time since startTime and moves startTime forward. For example, with startTime at 10000 a
        // tick at 11002 adds 1002 ms and sets startTime to 11002; the first tick runs immediately
        // and adds close to 0.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - startTime;
            recordDuration += duration;
            startTime = currentTime;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 通知录制持续时间
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * 停止录制持续时间任务
     */
    private void stopRecordingDurationTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 通知记录
     *
     * @param record 是否正在录制
     */
    private void notifyRecord(boolean record) {
        if (recordListener != null) {
            recordListener.onResult(record);
        }
    }

    /**
     * 通知错误
     *
     * @param errorMsg 错误信息
     */
    private void notifyError(ErrorMsg errorMsg) {
        if (errorListener == null || errorMsg == null) {
            return;
        }
        errorListener.onResult(errorMsg);
    }

    /**
     * 处理识别结果并翻译
     * @param id 临时唯一标识符
     * @param text 识别的文本
     * @param resultTextLang 识别到的文本语言
     * @param language 输入语言
     * @param tranLanguage 翻译语言
     * @param inLgItem 输入语言列表项
     * @param outLgItem 输出语言列表项
     */
    private void processRecognitionResult(String id, String text, String resultTextLang,
                                          String language, String tranLanguage,
                                          LanguageListItem inLgItem, LanguageListItem outLgItem) {
        // A null language cannot be matched to either side, so nothing is emitted.
        if (resultTextLang == null) {
            return;
        }
        // Speech in the input language is attributed to Role A and translated to tranLanguage.
        // Speech in the output language is attributed to Role B and translated back. Text matching
        // neither side is dropped. Recognized Chinese is converted with S2T or S2TW when that
        // side's language code is zh-Hant or zh-TW.
        if (LanguageIdentifierUtil.matchesLanguage(resultTextLang, inLgItem.getAiAsrLang())) {
            String srcText = text;
            if (language.equals("zh-Hant")) {
                srcText = ChineseConverter.convert(text, ConversionType.S2T, ContextUtil.getAppContext());
            } else if (language.equals("zh-TW")) {
                srcText = ChineseConverter.convert(text, ConversionType.S2TW, ContextUtil.getAppContext());
            }
            // The first emission carries the recognized text with an empty translation. The same
            // object is updated with the translated text and switched states and then emitted
            // again, so listeners receive it twice under one id.
            RTASRData rtasrData = new RTASRData(Role.A.name(), id, 2, language, srcText, 0, tranLanguage, "");
            notifyRTASRData(rtasrData);
            // translate answers through a callback. A null answer leaves the first emission as the
            // only one.
            mtModel.translate(id, language, tranLanguage, srcText, data -> {
                if (data != null) {
                    rtasrData.setDataState(0);
                    rtasrData.setTranState(2);
                    rtasrData.setTransData(data.getOutText());
                    notifyRTASRData(rtasrData);
                }
            });
        } else if (LanguageIdentifierUtil.matchesLanguage(resultTextLang, outLgItem.getAiAsrLang())) {
            String srcText = text;
            if (tranLanguage.equals("zh-Hant")) {
                srcText = ChineseConverter.convert(text, ConversionType.S2T, ContextUtil.getAppContext());
            } else if (tranLanguage.equals("zh-TW")) {
                srcText = ChineseConverter.convert(text, ConversionType.S2TW, ContextUtil.getAppContext());
            }

            // Mirrors the Role A branch with source and target swapped, so the speaker's own
            // language is stored as the source.
            RTASRData rtasrData = new RTASRData(Role.B.name(), id, 2, tranLanguage, srcText, 0, language, "");
            notifyRTASRData(rtasrData);
            mtModel.translate(id, tranLanguage, language, srcText, data -> {
                if (data != null) {
                    rtasrData.setDataState(0);
                    rtasrData.setTranState(2);
                    rtasrData.setTransData(data.getOutText());
                    notifyRTASRData(rtasrData);
                }
            });
        }
    }

    /**
     * 音频录制服务连接
     */
    private final ServiceConnection audioServiceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to AudioRecordService.LocalBinder to reach the service instance
            // directly. The bound flag is set only here, which is why startAudioService cannot
            // start recording on a fresh bind.
            AudioRecordService.LocalBinder binder=(AudioRecordService.LocalBinder) service;

            audioRecordService=binder.getService();
            isAudioServiceBound=true;

            // 配置Notification
            audioRecordService.setNotificationConfig(
                    appContext.getString(R.string.ysai_ai_free_talk),
                    appContext.getString(R.string.ysai_recording_recognition),
                    null // 使用默认图标
            );

            // 设置监听器
            audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                @Override
                public void onAudioData(byte[] pcmData, int length) {
                    // 将获取的音频二进制 PCM 编码数据写入到识别服务器
                    if (isASRRunning&&asr!=null&&!isPause) {
                        // PCM reaches the engine only while a session runs and is not paused, so
                        // audio delivered after a stop is discarded.
                        asr.write(pcmData);
                    }
                }

                @Override
                public void onServiceStateChanged(boolean isRecording) {

                    // In service mode the record listener is driven by the service's own state
                    // changes, not by startRTASR or stopRTASR.
                    notifyRecord(isRecording);
                }

                @Override
                public void onDecibelReport(double rmsDb) {

                    if (dbChangeListener != null) {
                        dbChangeListener.onResult(rmsDb);
                    }
                }
            });

            // 如果需要立即开始录制
            if (isASRRunning) {
                // Binding completes after startAudioService has returned, so recording for a
                // session that is already running begins here.
                audioRecordService.startRecording();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes isRecording return false and keeps stopRTASR from calling
            // into a service that is no longer connected.
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };



}
