/*
 * Runs a real-time transcription session, shows its segments through LiveData and keeps them saved
 * as a database draft while recording. The constructor picks one RTASRModel implementation from
 * settings. Results reach the listener registered in getRecordPartListLiveData and go through
 * dealRTASRData into two pid-keyed maps. Throttled saves then go into incrementalSave, which
 * inserts one draft row and afterwards overwrites it by id. startRecord sets up the draft title
 * and PCM path on the first start. saveData converts the PCM file to AAC on a worker thread,
 * overwrites the draft with the final title and path, then resets the draft id and maps.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.FeatureId;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplIfOversea;
import com.selviro.ai.model.RTASRModelImplMs;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordViewModel extends ViewModel {
    /** 分句事件LiveData数据条目 */
    private final Map<String, RecordPartListItem> recordPartMap = new LinkedHashMap<>();
    /** 原始数据（服务器返回的数据） */
    private final Map<String, RTASRData> rtasrDataMap = new LinkedHashMap<>();
    private final RTASRModel model;
    public static final String TAG = "RecordViewModel";
    private MutableLiveData<List<RecordPartListItem>> recordPartListLiveData;
    private MutableLiveData<ErrorMsg> errorMsgLiveData;
    private MutableLiveData<Double> dbValueLiveData;
    private MutableLiveData<Long> recordDurationLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    /**
     * Language of the most recent start, written into every saved row.
     */
    private String lastLanguage;

    // ========== 草稿保存相关字段 ==========
    /** 草稿记录 ID（-1 表示尚未创建草稿） */
    private long draftRecordId = -1;
    /** 草稿标题（startRecord 时按时间自动生成） */
    private String draftRecordTitle = "";
    /** 草稿开始时间 */
    private long draftStartTime = 0;
    /** 上次保存时间（用于节流，至少间隔 2 秒） */
    private long lastSaveTime = 0;
    /** 是否正在保存草稿（防抖，避免并发写入） */
    private boolean isSavingDraft = false;
    /** 是否有待保存的请求（isSavingDraft 期间攒一次） */
    private boolean pendingSave = false;
    /** 草稿 PCM 文件路径 */
    private String draftPcmPath = "";
    /** 节流间隔（毫秒） */
    private static final long SAVE_INTERVAL = 2000;
    public static final long SAVE_ERROR = -1L;

    public RecordViewModel() {
        // The Ms setting takes priority; otherwise oversea with the Ifly API uses IfApi, oversea
        // alone uses IfOversea, and everything else uses If. Changing settings later does not
        // switch the model of an existing ViewModel.
        if (SettingsManager.getInstance().isUseMsTranslation()) {
            model = new RTASRModelImplMs();
        } else {
            boolean isOversea = SettingsManager.getInstance().isOversea();
            boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
            if (isOversea) {
                if (isUseIflyApi) {
                    model = new RTASRModelImplIfApi();
                } else {
                    model = new RTASRModelImplIfOversea();
                }
            } else {
                model = new RTASRModelImplIf();
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the model, then closes the usage timer with code 8, the same code startRecord
        // and stopRecord use.
        model.onClean();
        // 统计录音转写使用时长
        UsageStatisticsManager.getInstance().recordStopDuration(8);
    }

    public MutableLiveData<List<RecordPartListItem>> getRecordPartListLiveData() {
        if (recordPartListLiveData == null) {
            recordPartListLiveData = new MutableLiveData<>();
            // The listener is installed only once, when the list LiveData is first requested, so
            // no results are handled before that.
            model.setRTASRListener(new RTASRModel.IDataCallback<RTASRData>() {
                @Override
                public void onResult(RTASRData d) {
                    // Local state and the draft are updated first; then the raw result goes to the
                    // distribution helper, including results that dealRTASRData ignores.
                    dealRTASRData(d);
                    // 推送转写数据到外部进程
                    TransResultDistHelper.notifyResult(
                            FeatureId.RECORD_SUMMARY,
                            TransResultDistHelper.getTransData(d));
                }
            });
        }
        return recordPartListLiveData;
    }

    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        if (errorMsgLiveData == null) {
            errorMsgLiveData = new MutableLiveData<>();
            model.setErrorListener(s -> errorMsgLiveData.postValue(s));
        }
        return errorMsgLiveData;
    }

    public MutableLiveData<Double> getDbValueLiveData() {
        if (dbValueLiveData == null) {
            dbValueLiveData = new MutableLiveData<>();
            model.setDbChangeListener(d -> {
                getDbValueLiveData().postValue(d);
            });
        }
        return dbValueLiveData;
    }

    public MutableLiveData<Long> getRecordDurationLiveData() {
        if (recordDurationLiveData == null) {
            recordDurationLiveData = new MutableLiveData<>();
            model.setRecordDurationListener(d -> {
                getRecordDurationLiveData().postValue(d);
            });
        }
        return recordDurationLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            // Starts at false; saveData sets it true and the database callback in saveRecord sets
            // it back to false.
            loadingLiveData = new MutableLiveData<>(false);
        }
        return loadingLiveData;
    }

    public void checkDeviceUsageSafe(int featureType, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureType, callback);
    }

    public void startRecord(String language) {
        doStartRecord(language);
    }

    private void doStartRecord(String language) {
        lastLanguage = language;
        // The draft is set up only while no draft row exists. A restart within the same draft
        // keeps its title, start time and PCM path, and once saveRecord resets the id, the next
        // start creates a new draft with a new file.
        if (draftRecordId == -1) {
            // 首次录音：初始化草稿
            draftStartTime = System.currentTimeMillis();
            draftRecordTitle = DateUtil.convertAbsoluteTime(draftStartTime);
            // The file name carries the start time in milliseconds, so each draft gets its own
            // cache file.
            draftPcmPath = ContextUtil.getAppContext().getCacheDir()
                    + File.separator + "temp_record_audio_" + draftStartTime + ".pcm";
            // 将草稿 PCM 路径传给模型
            model.setPcmFilePath(draftPcmPath);
        }
        // Saving before the model starts creates the draft row right away, even with no segments
        // yet.
        incrementalSave();
        model.startRTASR("RecordViewModel", language);
        // 通知录音转写开始
        TransResultDistHelper.notifyStart(FeatureId.RECORD_SUMMARY);
        // 统计录音转写使用时长
        UsageStatisticsManager.getInstance().recordStartDuration(8);
    }

    public void stopRecord() {
        // Stopping neither saves nor clears; segments and the draft remain until saveData or
        // discardDraft.
        model.stopRTASR();
        // 通知录音转写结束
        TransResultDistHelper.notifyStop(FeatureId.RECORD_SUMMARY);
        // 统计录音转写使用时长
        UsageStatisticsManager.getInstance().recordStopDuration(8);
    }

    /**
     * Pause and resume only reach the model; the maps and draft state are untouched.
     */
    public void pauseRecord() {
        model.pauseRecord();
    }

    public void resumeRecord() {
        model.resumeRecord();
    }

    public boolean isRTASRRunning() {
        return model.isRTASRRunning();
    }

    public boolean isPause() {
        return model.isPause();
    }

    /**
     * Accepts dataState 1, and dataState 2 only when the tag is non-empty; anything else,
     * including dataState 2 with an empty tag, is dropped.
     */
    private synchronized void dealRTASRData(RTASRData d) {
        if (d.getDataState() != 1
                && !(d.getDataState() == 2 && !StringUtil.isNullOrEmpty(d.getTag()))) {
            return;
        }

        // Leading punctuation and spaces are stripped; a result that becomes empty is dropped
        // before the maps are touched.
        String text = StringUtil.removeLeadingPunctuationAndSpaces(d.getData());
        if (StringUtil.isNullOrEmpty(text)) {
            return;
        }

        // Each result for a pid replaces its item but keeps the pid's first position in the
        // LinkedHashMap; the item is rebuilt with marked false and the model's current duration as
        // its time.
        recordPartMap.put(d.getPid(), new RecordPartListItem(d.getPid(), text, model.getRecordDuration(), d.getRole(), false));
        // The raw result is kept as well, because the saved text comes from it rather than from
        // the stripped text.
        rtasrDataMap.put(d.getPid(), d);
        getRecordPartListLiveData().postValue(new ArrayList<>(recordPartMap.values()));

        // ASR 流式回调 → 检测节流间隔 → 保存草稿（dataState 为 2 时强制保存）
        long now = System.currentTimeMillis();
        // Example: lastSaveTime starts at 0, so the first accepted result always saves. With the
        // last save at 9000 ms, a result at 10500 ms is skipped unless dataState is 2, and one at
        // 11001 ms saves.
        if (now - lastSaveTime > SAVE_INTERVAL || d.getDataState() == 2) {
            incrementalSave();
            lastSaveTime = now;
        }
    }

    /**
     * 统一草稿保存入口：防抖、新建或更新草稿。
     * <ul>
     *   <li>首次调用：创建草稿记录（需要 startRecord 已初始化 draftRecordTitle）</li>
     *   <li>后续调用：覆盖更新草稿记录</li>
     *   <li>{@link #isSavingDraft} 防抖：上一次保存未完成时攒下一次，避免并发</li>
     *   <li>线程安全：isSavingDraft 检查和设置放在 synchronized 方法中，防止竞态</li>
     * </ul>
     */
    private synchronized void incrementalSave() {
        // 防抖：上一次保存还没完成，攒下来等当前保存完成后再执行
        if (isSavingDraft) {
            // Requests made while a save is running collapse into one flag, so any number of them
            // causes at most one follow-up save.
            pendingSave = true;
            return;
        }
        isSavingDraft = true;
        pendingSave = false;

        // 在当前线程快照数据，避免 ConcurrentModificationException
        final ArrayList<RecordPartListItem> dataList = new ArrayList<>(recordPartMap.values());
        final List<RTASRData> rtasrList = new ArrayList<>(rtasrDataMap.values());

        RecordInfoEntity entity = new RecordInfoEntity();
        // 有草稿 ID 就覆盖，没有就新建
        if (draftRecordId != -1) {
            // Without a draft id the database creates a new row; the id from that callback is used
            // for every later overwrite.
            entity.setId(draftRecordId);
        }
        entity.setTitle(draftRecordTitle);
        // draftStartTime is 0 only before the first start, and in that case the current time is
        // used.
        entity.setAddTime(draftStartTime > 0 ? draftStartTime : System.currentTimeMillis());
        entity.setDuration(model.getRecordDuration());
        entity.setFilePath(draftPcmPath);

        String json = GsonUtil.toJson(dataList, new TypeToken<List<RecordPartListItem>>() {
        }.getType());
        entity.setListData(json);

        StringBuilder textSb = new StringBuilder();
        for (RTASRData d : rtasrList) {
            // Texts are joined with no separator; "Hello" and "there" become "Hellothere".
            textSb.append(d.getData());
        }
        entity.setTextData(textSb.toString());
        entity.setLang(lastLanguage);

        DatabaseManager.getInstance().addRecordInfo(entity, id -> {
            LogUtil.debug(TAG, "incrementalSave success, id=" + id);
            // The callback stores the id and clears the busy flag before checking pendingSave, so
            // the follow-up save passes the guard and overwrites the same row.
            synchronized (RecordViewModel.this) {
                draftRecordId = id;
                isSavingDraft = false;
                RecordViewModel.this.notifyAll();
                if (pendingSave) {
                    // 保存期间有新的请求，再保存一次
                    incrementalSave();
                }
            }
        });
    }

    /**
     * 删除草稿记录。
     */
    public void discardDraft() {
        // Does nothing when no draft row exists; the id is reset to -1 in the callback whatever
        // success reports.
        if (draftRecordId != -1) {
            DatabaseManager.getInstance().removeRecordInfo(draftRecordId, success -> {
                draftRecordId = -1;
            });
        }
    }

    public void saveData(String title, IDataCallback<Long> callback) {
        String finalTitle = title;
        if (StringUtil.isNullOrEmpty(finalTitle)) {
            // An empty title falls back to the draft title set at the first start.
            finalTitle = draftRecordTitle;
        }
        getLoadingLiveData().postValue(true);

        saveRecord(finalTitle, draftPcmPath, callback);
    }

    private void saveRecord(String title, String pcmPath, IDataCallback<Long> callback) {
        // The AAC file is named with the current time in DateUtil's format under the files
        // directory; missing parent directories are created first.
        final String aacPath = ContextUtil.getAppContext().getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";

        File dstFile = new File(aacPath);
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }

        // 在子线程做 AAC 转换和 DB 存入，避免阻塞主线程
        new Thread(() -> {
            // AAC 转换
            String audioPath = pcmPath;
            // Only a successful conversion deletes the PCM file and switches the stored path to
            // the AAC file; on failure the row keeps the PCM path.
            if (PcmToAacUtil.convertAudioFiles(pcmPath, aacPath, 16000, 1)) {
                // 删除 PCM 源文件，释放空间
                File pcmFile = new File(pcmPath);
                if (pcmFile.exists()) {
                    pcmFile.delete();
                }
                audioPath = aacPath;
            }
            synchronized (RecordViewModel.this) {
                // 等待进行中的草稿保存完成
                while (isSavingDraft) {
                    try {
                        RecordViewModel.this.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                isSavingDraft = true;
                pendingSave = false;
                // 快照当前数据
                final ArrayList<RecordPartListItem> dataList = new ArrayList<>(recordPartMap.values());
                final List<RTASRData> rtasrList = new ArrayList<>(rtasrDataMap.values());

                RecordInfoEntity recordInfoEntity = new RecordInfoEntity();
                // 有草稿 ID 就覆盖，没有就新建
                if (draftRecordId != -1) {
                    // Overwrites the draft row when there is one, so the final save replaces the draft
                    // instead of adding a second row.
                    recordInfoEntity.setId(draftRecordId);
                }
                recordInfoEntity.setTitle(title);
                recordInfoEntity.setAddTime(draftStartTime > 0 ? draftStartTime : System.currentTimeMillis());
                recordInfoEntity.setDuration(model.getRecordDuration());
                recordInfoEntity.setFilePath(audioPath);

                String json = GsonUtil.toJson(dataList, new TypeToken<List<RecordPartListItem>>() {
                }.getType());
                recordInfoEntity.setListData(json);

                StringBuilder textSb = new StringBuilder();
                for (RTASRData d : rtasrList) {
                    textSb.append(d.getData());
                }
                recordInfoEntity.setTextData(textSb.toString());
                recordInfoEntity.setLang(lastLanguage);
                // The callback resets the draft id, so the next startRecord sets up a new title, start
                // time and PCM file.
                DatabaseManager.getInstance().addRecordInfo(recordInfoEntity, id -> {
                    // 入库后草稿 ID 归位
                    synchronized (RecordViewModel.this) {
                        draftRecordId = -1;
                        isSavingDraft = false;
                        RecordViewModel.this.notifyAll();
                    }
                    getLoadingLiveData().postValue(false);
                    if (callback != null) {
                        callback.onResult(id);
                    }
                });
                // 清空当前内容
                recordPartMap.clear();
                rtasrDataMap.clear();
                getRecordPartListLiveData().postValue(new ArrayList<>());
            }
        }).start();
    }

    public boolean isRecordTooShort() {
        // True only when no segment has been accepted.
        return recordPartMap.values().isEmpty();
    }

    public void setVoiceSeparationEnable(boolean isEnable) {
        model.setVoiceSeparationEnable(isEnable);
    }

    /**
     * 切换分句的标记状态（重要标记），并立即保存草稿。
     */
    public synchronized void toggleRecordPartMark(RecordPartListItem item) {
        // A null item or an id no longer in the map is ignored.
        if (item == null) {
            return;
        }
        // Looks up the stored item by id, so the flag changes on the instance held in the map
        // rather than on the caller's object.
        RecordPartListItem target = recordPartMap.get(item.getId());
        if (target == null) {
            return;
        }
        // A later result for the same pid rebuilds the item with marked false.
        target.setMarked(!target.isMarked());
        getRecordPartListLiveData().postValue(new ArrayList<>(recordPartMap.values()));
        // 立即保存草稿，标记落库
        incrementalSave();
    }

    /**
     * Result callback for saveData, given the row id returned by the database.
     */
    public interface IDataCallback<T> {
        void onResult(T data);
    }
}
