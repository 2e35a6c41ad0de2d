/*
 * Runs a two-language live conversation. Audio comes either from AudioRecordService or as PCM
 * pushed in by the caller, and is streamed into an RTASR session. Each accepted recognition result
 * is assigned to speaker A or B by its detected language, converted to Traditional Chinese when
 * that side asks for it, and reported. It is then translated to the other side's language and
 * reported again under the same id. startRTASR and stopRTASR both hand their work to one
 * single-thread executor, so a stop always runs after any start queued before it. The volatile
 * flags, read from audio, recognizer and timer threads, gate every write into the recognizer,
 * while a scheduled task reports elapsed recording time once a second.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.R;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeTalkModelImplIfReal implements FreeTalkModel {

    public static final String TAG = "FreeTalkModelImplIfReal";

    /**
     * Created anew on the executor thread for each session; the audio callback and writePcmData
     * skip writing while it is still null.
     */
    private RTASR asr;

    /**
     * Single thread that runs session start and stop in submission order; once onClean shuts it
     * down, later startRTASR or stopRTASR calls are rejected by the executor.
     */
    private final ExecutorService executorService;
    /**
     * Recreated for each session by startRecordingDurationTask, because a shut-down executor
     * cannot be scheduled again.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private FreeTalkModel.IDataCallback<RTASRData> asrTextListener;
    private FreeTalkModel.IDataCallback<ErrorMsg> errorListener;
    private FreeTalkModel.IDataCallback<Double> dbChangeListener;
    private FreeTalkModel.IDataCallback<Boolean> recordListener;  // 录音状态监听
    private FreeTalkModel.IDataCallback<Long> recordDurationListener;

    /**
     * Timestamp of the last duration tick; each tick adds the gap since it to recordDuration and
     * moves it forward, so recordDuration holds the milliseconds recorded in the current session.
     */
    private long startTime;
    private long recordDuration;

    private final MTModel mtModel;

    /**
     * Set true in startRTASR before the asynchronous start, and cleared on start failure, on
     * recognizer error or on stop; it blocks a second start and gates audio writes.
     */
    private volatile boolean isASRRunning;
    private volatile boolean isPause;
    private volatile boolean externalPcmMode;  // true=外部提供PCM数据, false=内部录音
    
    // AudioRecordService 相关
    private AudioRecordService audioRecordService;
    /**
     * Written from the connection callbacks and from the executor thread in stopRTASR, so several
     * threads read and change it.
     */
    private boolean isAudioServiceBound = false;
    
    // Service连接监听
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
            audioRecordService = binder.getService();
            isAudioServiceBound = true;
            
            // 设置通知配置
            audioRecordService.setNotificationConfig(
                appContext.getString(R.string.ysai_ai_free_talk),
                appContext.getString(R.string.ysai_recording_recognition),
                null
            );
            
            // 设置录音数据监听
            audioRecordService.setOnAudioServiceListener(
                    new AudioRecordService.OnAudioServiceListener() {
                        @Override
                        public void onAudioData(byte[] data, int size) {
                            // 只有在识别进行中且没有暂停时才写入音频数据
                            if (isASRRunning && asr != null && !isPause) {
                                asr.write(data);
                            }
                        }
                        
                        @Override
                        public void onDecibelReport(double decibel) {
                            if (dbChangeListener != null) {
                                dbChangeListener.onResult(decibel);
                            }
                        }
                        
                        @Override
                        public void onServiceStateChanged(boolean isRecording) {
                            // In internal capture mode, the recording state passed to
                            // recordListener comes only from the service through this callback.
                            notifyRecord(isRecording);
                        }
                    }
            );
            
            // 如果已经开始识别，则开始录音
            if (isASRRunning) {
                // Binding completes asynchronously, so the service was usually not yet bound when
                // startAudioService ran; recording starts here instead, because the session is
                // already marked running by then.
                audioRecordService.startRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
            audioRecordService = null;
        }
    };

    /**
     * Instance initializers run in declaration order, so this is assigned after
     * audioServiceConnection is built; that works because the connection reads it only from its
     * callbacks, which run later.
     */
    private final Context appContext = ContextUtil.getAppContext();

    public FreeTalkModelImplIfReal() {
        this.mtModel = new MTModelImplIf();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClean() {
        // 停止所有音频接口
        stopRTASR();
        // 关闭定时器、线程池
        stopRecordingDurationTask();
        // shutdown still runs tasks already queued, so the stop task that stopRTASR just submitted
        // runs before the thread ends.
        executorService.shutdown();
        // 关闭翻译模型
        mtModel.onClean();
        
        // 只有内部录音模式才需要清理Service
        if (!externalPcmMode) {
            // 解绑Service
            if (isAudioServiceBound) {
                // stopRTASR runs asynchronously, so the service may still be marked bound here;
                // this unbinds directly instead of waiting for that task.
                ContextUtil.safeUnbindService(appContext, audioServiceConnection);
                isAudioServiceBound = false;
            }
            // 停止Service
            Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
            // Stopping is needed because startAudioService also started the service, and unbinding
            // alone does not end a started service.
            appContext.stopService(serviceIntent);
        }
    }

    @Override
    public void setErrorListener(FreeTalkModel.IDataCallback<ErrorMsg> listener) {
        errorListener = listener;
    }

    @Override
    public synchronized void startRTASR(String tag, String language, String tranLanguage) {
        // A repeat call while a session is running or still starting is ignored, along with its
        // language arguments.
        if (isASRRunning) {
            return;
        }
        
        LanguageListItem inLgItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getFreeTalkLanguageList());
        LanguageListItem outLgItem = IflyLanguageConstant.getLanguageListItem(tranLanguage, IflyLanguageConstant.getFreeTalkLanguageList());
        // Both codes must be found in the free-talk language list; otherwise nothing starts and
        // the error listener is not called.
        if (inLgItem == null || outLgItem == null) {
            LogUtil.error(TAG, "language not support. language:" + language + " tranLanguage:" + tranLanguage);
            return;
        }
        LogUtil.debug(TAG, "inLgItem: " + inLgItem.getAiAsrLang() + " " + inLgItem.getLang() + " outLgItem: " + outLgItem.getAiAsrLang() + " " + outLgItem.getLang());

        // 立即设置状态，防止快速连续调用
        isASRRunning = true;
        isPause = false;
        
        // RTASR setup and start run off the caller's thread; the lambda captures both language
        // codes and both items, and the result callbacks of this session use them.
        executorService.execute(() -> {
            asr = new RTASR("", RegionType.CN_LLM_TYPE);
            asr.setParams("lang", "autominor");  // 自动多语种识别
            asr.setParams("audio_encode", "pcm_s16le");  // 音频编码
            asr.setParams("samplerate", "16000");  // 音频采样率
            asr.setParams("eng_vad_mdn", "2");

            // Both sides' getLang() values, joined by a comma, are passed as the recognized
            // languages; for items returning a and b this is "a,b".
            asr.setParams("recognized_language", inLgItem.getLang() + "," + outLgItem.getLang());

            asr.registerCallbacks(new RTASRCallbacks() {
                @Override
                public void onResult(RTASR.RtAsrResult rtAsrResult, Object usrTag) {
                    // 获取识别结果
                    String data = rtAsrResult.getData();
                    String rawResult = rtAsrResult.getRawResult();
                    int status = rtAsrResult.getStatus();
                    String sid = rtAsrResult.getSid();
                    // Parsed before the status check, so it is logged for every result, including
                    // those dropped below.
                    String iflyLangCode = extractMainLanguage(rawResult);
                    LogUtil.debug(TAG, "ASR.onResult data:" + data + "\nasrLang:" + iflyLangCode + "\nstatus:" + status + "\nsid:" + sid);
                    
                    // Only results with status 2 go on to role assignment and translation; all
                    // others are logged and discarded.
                    if (status != 2) {
                        return;
                    }
                    
                    // One id per result, shared by the untranslated and the translated
                    // notification so a listener can match them.
                    String pid = UUID.randomUUID().toString();
                    if (data != null && !data.isEmpty()) {
                        // 如果语言是中文或英文
                        if (LanguageIdentifierUtil.isChineseEnglishPair(language, tranLanguage)) {
                            Task<String> task = LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(data);
                            task.addOnSuccessListener(mlKitCode -> {
                                String preferred = LanguageIdentifierUtil.preferIdentifiedLanguage(mlKitCode, iflyLangCode);
                                processRecognitionResult(pid, data, preferred, language, tranLanguage, inLgItem, outLgItem);
                            }).addOnFailureListener(e -> {
                                LogUtil.warn(TAG, "ML Kit language identification failed: " + e.getMessage());
                                processRecognitionResult(pid, data, iflyLangCode, language, tranLanguage, inLgItem, outLgItem);
                            });
                        } else {
                            processRecognitionResult(pid, data, iflyLangCode, language, tranLanguage, inLgItem, outLgItem);
                        }
                    }
                }

                @Override
                public void onError(RTASR.RtAsrError rtAsrError, Object usrTag) {
                    LogUtil.debug(TAG, "ASR.ASRError error " + rtAsrError.getCode());
                    // Cleared before stopRTASR so audio writes stop at once, without waiting for
                    // the queued stop task.
                    isASRRunning = false;
                    stopRTASR();
                    notifyError(new ErrorMsg(TAG, rtAsrError.getCode(), "asr error:" + rtAsrError.getCode()));
                }
            });

            // A return of 0 counts as started; any other value ends the session and is reported to
            // the error listener as code 1, with the value in the message.
            int ret = asr.start(TAG);
            LogUtil.debug(TAG, "asr.arun ret:" + ret);
            if (ret == 0) {
                // 记录录音时间
                this.startTime = System.currentTimeMillis();
                // 开启定时器统计录音时间
                startRecordingDurationTask();
                // 启动AudioRecordService
                startAudioService();
            } else {
                // 启动失败，重置状态
                isASRRunning = false;
                notifyError(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, "run error:" + ret));
            }
        });
    }
    
    /**
     * 启动AudioRecordService
     */
    private void startAudioService() {
        // In external mode no capture runs, so recording is reported as started here, and
        // stopRTASR reports it stopped.
        if (externalPcmMode) {
            // 外部提供PCM模式，直接通知录音状态开始，不需要启动内部录音Service
            notifyRecord(true);
        } else {
            // 内部录音模式，启动AudioRecordService
            Intent serviceIntent = new Intent(appContext, AudioRecordService.class);
            // The service is both started and bound, so it keeps running apart from the binding;
            // onClean later stops it explicitly.
            appContext.startService(serviceIntent);

            // 绑定Service获取binder
            appContext.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            // 如果Service已经绑定，立即开始录音
            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.startRecording();
            }
        }
    }

    @Override
    public void stopRTASR() {
        // Queued on the same executor, so a stop issued right after a start runs only after the
        // start task has finished.
        isASRRunning = false;
        executorService.execute(() -> {
            // 停止计时
            stopRecordingDurationTask();
            // 重置录音时间
            recordDuration = 0;
            // Listeners receive a final duration of 0, so a displayed timer resets.
            notifyRecordDuration();
            // 停止AudioRecordService
            if (isAudioServiceBound && audioRecordService != null) {
                audioRecordService.stopRecording();
                // 解绑Service
                ContextUtil.safeUnbindService(appContext, audioServiceConnection);
                isAudioServiceBound = false;
            }
            if (asr != null) {
                asr.stop();
            }
            
            // 外部PCM模式：停止时通知监听器
            if (externalPcmMode) {
                notifyRecord(false);
            }
        });
    }

    @Override
    public void setRTASRListener(FreeTalkModel.IDataCallback<RTASRData> listener) {
        asrTextListener = listener;
    }

    @Override
    public void setDbChangeListener(FreeTalkModel.IDataCallback<Double> listener) {
        this.dbChangeListener = listener;
    }

    @Override
    public void setExternalPcmMode(boolean enabled) {
        // The mode stays fixed for a running session, because start, stop, isRecording and onClean
        // all branch on it; a change requested while running is ignored without notice.
        if (isASRRunning) {
            return;
        }
        this.externalPcmMode = enabled;
    }

    @Override
    public void writePcmData(byte[] pcmData) {
        if (!externalPcmMode) {
            return;
        }
        // Null or empty buffers are dropped before the session checks.
        if (pcmData == null || pcmData.length <= 0) {
            return;
        }
        // 只有在识别进行中且没有暂停时才写入音频数据
        if (isASRRunning && asr != null && !isPause) {
            asr.write(pcmData);
        }
    }

    @Override
    public boolean isRecording() {
        // With external audio there is no capture state, so the session state stands in for it.
        if (externalPcmMode) {
            return isASRRunning;
        }
        return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
    }

    @Override
    public void setRecordListener(FreeTalkModel.IDataCallback<Boolean> listener) {
        this.recordListener = listener;
    }

    /**
     * 通知识别结果
     *
     * @param rtasrData 识别数据
     */
    private void notifyRTASRData(RTASRData rtasrData) {
        if (rtasrData == null) {
            return;
        }
        LogUtil.debug(TAG, "notifyRTASRData " + rtasrData);
        if (asrTextListener != null) {
            asrTextListener.onResult(rtasrData);
        }
    }

    /**
     * 开启计时
     */
    private void startRecordingDurationTask() {
        // 先关闭任务
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            // Shutting down the previous timer keeps two tickers from adding the same time twice.
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // 每秒计算一次录音时间
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            // 计算当前时间
            long now = System.currentTimeMillis();
            // With startTime 10000, the first tick runs at once at 10000 and adds 0. A later tick
            // at 11002 adds 1002 and leaves startTime at 11002 for the next one.
            recordDuration = recordDuration + (now - startTime);
            startTime = now;
            notifyRecordDuration();
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 通知录音时间给监听者
     */
    private void notifyRecordDuration() {
        if (recordDurationListener != null) {
            recordDurationListener.onResult(recordDuration);
        }
    }

    /**
     * 停止计时
     */
    private void stopRecordingDurationTask() {
        // shutdown stops the periodic tick from being scheduled again; a tick already running may
        // still finish.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 通知录音状态给监听者
     *
     * @param isRecord 是否正在录音
     */
    private void notifyRecord(boolean isRecord) {
        if (recordListener != null) {
            recordListener.onResult(isRecord);
        }
    }

    private void notifyError(ErrorMsg errorMsg) {
        // Both a missing listener and a null message are ignored.
        if (errorListener != null && errorMsg != null) {
            errorListener.onResult(errorMsg);
        }
    }

    /**
     * 根据识别出的语言分配角色，并翻译为对方语言
     */
    private void processRecognitionResult(String pid, String data, String sysLang, String inLgCode, String tranLgCode, LanguageListItem inLgItem, LanguageListItem outLgItem) {
        // A result with no language code is dropped without any notification, for example when the
        // raw JSON had no lg tags and no identifier result replaced it.
        if (sysLang == null) return;
        
        // 如果识别出的语言是A侧
        if (LanguageIdentifierUtil.matchesLanguage(sysLang, inLgItem.getAiAsrLang())) {
            // 简繁体转换
            String srcText = data;
            // Text is converted only for the two Traditional Chinese codes: "zh-Hant" uses S2T and
            // "zh-TW" uses S2TW, while any other code keeps the text unchanged.
            if (inLgCode.equals("zh-Hant")) {
                srcText = ChineseConverter.convert(data, ConversionType.S2T, ContextUtil.getAppContext());
            } else if (inLgCode.equals("zh-TW")) {
                srcText = ChineseConverter.convert(data, ConversionType.S2TW, ContextUtil.getAppContext());
            }
            // The first notification carries the text with an empty translation. The same object
            // is then changed and sent again once the translation arrives, so a listener holding
            // it sees the update.
            RTASRData forward = new RTASRData(Role.A.name(), pid, 2, inLgCode, srcText, 0, tranLgCode, "");
            notifyRTASRData(forward);
            mtModel.translate(pid, inLgCode, tranLgCode, srcText, translate -> {
                // A null translation result makes the first notification the last one for this id.
                if (translate != null) {
                    forward.setDataState(0);
                    forward.setTranState(2);
                    forward.setTransData(translate.getOutText());
                    notifyRTASRData(forward);
                }
            });
        }
        // 如果识别出的语言是B侧
        else if (LanguageIdentifierUtil.matchesLanguage(sysLang, outLgItem.getAiAsrLang())) {
            // 简繁体转换
            String srcText = data;
            if (tranLgCode.equals("zh-Hant")) {
                srcText = ChineseConverter.convert(data, ConversionType.S2T, ContextUtil.getAppContext());
            } else if (tranLgCode.equals("zh-TW")) {
                srcText = ChineseConverter.convert(data, ConversionType.S2TW, ContextUtil.getAppContext());
            }
            // Mirrors the A branch with the roles swapped: the text is in tranLgCode and is
            // translated into inLgCode.
            RTASRData reverse = new RTASRData(Role.B.name(), pid, 2, tranLgCode, srcText, 0, inLgCode, "");
            notifyRTASRData(reverse);
            mtModel.translate(pid, tranLgCode, inLgCode, srcText, translate -> {
                if (translate != null) {
                    reverse.setDataState(0);
                    reverse.setTranState(2);
                    reverse.setTransData(translate.getOutText());
                    notifyRTASRData(reverse);
                }
            });
        }
    }

    /**
     * 从讯飞语音识别原始结果中提取主要语言代码
     *
     * @param rawResult 讯飞语音识别的原始 JSON 结果。
     *                  该字符串包含语音识别的详细信息，包括每个词的语言标签。
     * @return 占比最大的语言代码，
     * 如果解析失败或未识别到语言标签则返回 null
     */
    private String extractMainLanguage(String rawResult) {
        LogUtil.debug(TAG, "extractMainLanguage rawResult: " + rawResult);
        if (rawResult == null || rawResult.isEmpty()) {
            return null;
        }
        try {
            // The walk follows data.cn.st.rt[].ws[].cw[].lg. A missing object at any of the top
            // four levels returns null, while a missing or malformed item inside the arrays is
            // skipped.
            JSONObject jsonObject = new JSONObject(rawResult);

            // 获取data
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) {
                return null;
            }

            // 获取cn
            JSONObject cnObject = dataObject.optJSONObject("cn");
            if (cnObject == null) {
                return null;
            }

            // 获取st
            JSONObject stObject = cnObject.optJSONObject("st");
            if (stObject == null) {
                return null;
            }

            // 获取rt数组
            JSONArray rtArray = stObject.optJSONArray("rt");
            if (rtArray == null) {
                return null;
            }

            // 用于存储语言及其出现次数
            Map<String, Integer> languageCountMap = new HashMap<>();

            // 遍历rt数组
            for (int i = 0; i < rtArray.length(); i++) {
                JSONObject rtObject = rtArray.optJSONObject(i);
                if (rtObject == null) {
                    continue;
                }

                // 获取ws数组
                JSONArray wsArray = rtObject.optJSONArray("ws");
                if (wsArray == null) {
                    continue;
                }

                // 遍历ws数组
                for (int j = 0; j < wsArray.length(); j++) {
                    JSONObject wsObject = wsArray.optJSONObject(j);
                    if (wsObject == null) {
                        continue;
                    }

                    // 获取cw数组
                    JSONArray cwArray = wsObject.optJSONArray("cw");
                    if (cwArray == null) {
                        continue;
                    }

                    // 遍历cw数组
                    for (int k = 0; k < cwArray.length(); k++) {
                        JSONObject cwObject = cwArray.optJSONObject(k);
                        if (cwObject == null) {
                            continue;
                        }

                        // 获取语言标签lg
                        String lg = cwObject.optString("lg", "");
                        // Empty or absent lg tags are not counted, so a result with no tags leaves
                        // the map empty and returns null.
                        if (!lg.isEmpty()) {
                            // 更新统计
                            Integer count = languageCountMap.get(lg);
                            languageCountMap.put(lg, (count == null ? 0 : count) + 1);
                        }
                    }
                }
            }

            // 找出占比最大的语言
            String mainLanguage = null;
            int maxCount = 0;

            for (Map.Entry<String, Integer> entry : languageCountMap.entrySet()) {
                // The strict comparison keeps the first language to reach the top count in HashMap
                // iteration order, which is unspecified, so ties have no fixed winner. For
                // example, tags en, zh, en give en=2 and zh=1 and return "en".
                if (entry.getValue() > maxCount) {
                    maxCount = entry.getValue();
                    mainLanguage = entry.getKey();
                }
            }

            return mainLanguage;

        } catch (Exception e) {
            // Any parse failure, such as invalid JSON, returns null instead of throwing into the
            // result callback.
            LogUtil.error(TAG, "extractMainLanguage error" + e.getMessage());
            return null;
        }
    }
}
