/*
 * Runs continuous recognition and translation through one recognition model, picked from settings
 * when the view model is built, and publishes each recognized piece as a list item. Results arrive
 * on the model's listeners and go through addNewMsg into an insertion-ordered map keyed by piece
 * id. Copies of that map are posted to the list LiveData. Recorded time is kept as a base
 * (finished runs of the current span) plus the running run's latest tick. The current list and
 * time are cached in SP. saveList moves the list into the history under SIMUL_INTERP_RECORDS and
 * resets both. onCleared stops a running model before cleaning it.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.FeatureId;
import com.selviro.ai.constant.Role;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplIfOversea;
import com.selviro.ai.model.RTASRModelImplMsAST;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同声传译：连续识别并翻译，累计录音时长；当前列表与时长缓存在 SP，“保存”把当前列表存入历史记录并开始新的一段。
 */
public class SimulInterpViewModel extends ViewModel {
    private static final String TAG = "SimulInterpViewModel";
    /**
     * SP key of the saved sessions shown by SimulInterpListActivity (newest first).
     */
    public static final String SIMUL_INTERP_RECORDS = "simul_interp_records";

    /**
     * Insertion order fixes the list order by each id's first arrival, and putting an existing id
     * again keeps its place. Multi-step reads and the clear-and-fill are also wrapped in the map's
     * own lock.
     */
    private final Map<String, ChatListItem> itemMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Starts as an empty list, so an observer gets a non-null value before the first publish.
     */
    private final MutableLiveData<List<ChatListItem>> simulInterpListLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableResult<ErrorMsg> errorMsgLiveData = new MutableResult<>();
    private final MutableLiveData<Long> recordTimeLiveData = new MutableLiveData<>(0L);
    /**
     * Chosen once in the constructor, so a settings change reaches only a view model built after
     * it.
     */
    private final RTASRModel rtasrModel;

    private volatile boolean autoPlay;
    /**
     * Time recorded in earlier runs of the current span; the running run's time is added on top.
     */
    private long baseRecordTime;
    /**
     * Written by the duration listener and read by the methods the screen calls.
     */
    private volatile long runRecordTime;
    private String srcLanguage;
    private String tranLanguage;

    public SimulInterpViewModel() {
        SettingsManager settings = SettingsManager.getInstance();
        // MS translation takes precedence over the overseas check. Within overseas, isUseIflyApi
        // chooses between the two implementations.
        if (settings.isUseMsTranslation()) {
            rtasrModel = new RTASRModelImplMsAST();
        } else if (settings.isOversea()) {
            rtasrModel = settings.isUseIflyApi() ? new RTASRModelImplIfApi() : new RTASRModelImplIfOversea();
        } else {
            rtasrModel = new RTASRModelImplIf();
        }
        rtasrModel.setRTASRListener(d -> addNewMsg(d.getPid(), d.getData(), d.getSrcLang(), d.getTransData(),
                d.getTransLang(), d.getDataState(), d.getTranState()));
        // d is the running run's total so far, not an increment. With a base of 60000 and a tick
        // of 5000, 65000 is shown.
        rtasrModel.setRecordDurationListener(d -> {
            runRecordTime = d;
            recordTimeLiveData.postValue(baseRecordTime + d);
        });
        rtasrModel.setErrorListener(errorMsg -> {
            LogUtil.error(TAG, "rtasr error=" + errorMsg);
            errorMsgLiveData.postValue(errorMsg);
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // stopRecord folds the last tick into the base and writes it to SP before the model is
        // cleaned.
        if (rtasrModel.isRTASRRunning()) {
            stopRecord();
        }
        rtasrModel.onClean();
    }

    public MutableLiveData<List<ChatListItem>> getSimulInterpListLiveData() {
        return simulInterpListLiveData;
    }

    public MutableResult<ErrorMsg> getErrorMsgLiveData() {
        return errorMsgLiveData;
    }

    public MutableLiveData<Long> getRecordTimeLiveData() {
        return recordTimeLiveData;
    }

    public void checkDeviceUsageSafe(int featureType, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureType, callback);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void startRecord(String srcLanguage, String tranLanguage) {
        this.srcLanguage = srcLanguage;
        this.tranLanguage = tranLanguage;
        // Clears the previous run's value so ticks shown before the first new one don't count it
        // twice.
        runRecordTime = 0;
        rtasrModel.startRTASR(Role.A.name(), srcLanguage, tranLanguage, true);
        // Paired with recordStopDuration in stopRecord for the same feature id.
        UsageStatisticsManager.getInstance().recordStartDuration(FeatureId.SIMULTANEOUS_INTERPRETATION);
    }

    public void stopRecord() {
        // The model resets its own duration (to 0, on its thread) on stop, so the run's last tick is taken first.
        long lastRunRecordTime = runRecordTime;
        rtasrModel.stopRTASR();
        UsageStatisticsManager.getInstance().recordStopDuration(FeatureId.SIMULTANEOUS_INTERPRETATION);
        // For example, a base of 60000 and a last run of 15000 give 75000, which is posted and
        // written to SP as the string "75000".
        baseRecordTime += lastRunRecordTime;
        runRecordTime = 0;
        recordTimeLiveData.postValue(baseRecordTime);
        SpUtil.getInstance().putString(SpConstant.SI_RECORD_TIME, String.valueOf(baseRecordTime));
    }

    public boolean isRecording() {
        return rtasrModel.isRecording();
    }

    public boolean isRTASRRunning() {
        return rtasrModel.isRTASRRunning();
    }

    public void fetchCacheList() {
        // A missing or empty cache leaves items null, so the map ends up empty.
        String json = SpUtil.getInstance().getString(SpConstant.SIMUL_INTERP_CACHE, "");
        List<ChatListItem> items = TextUtils.isEmpty(json) ? null
                : GsonUtil.fromJson(json, new TypeToken<List<ChatListItem>>() {
        }.getType());
        synchronized (itemMap) {
            itemMap.clear();
            if (items != null) {
                for (ChatListItem item : items) {
                    // If the cached list repeats an id, the later item replaces the earlier one
                    // but keeps the earlier position.
                    itemMap.put(item.getId(), item);
                }
            }
        }
        // Published even when empty, so observers drop a list they showed before.
        publishList();
    }

    public void fetchCacheRecordTime() {
        // While a run is going, the cached value already holds part of it; the base in memory stays.
        if (!rtasrModel.isRTASRRunning()) {
            try {
                // An unparsable stored value falls back to 0 instead of failing the screen.
                baseRecordTime = Long.parseLong(SpUtil.getInstance().getString(SpConstant.SI_RECORD_TIME, "0"));
            } catch (NumberFormatException e) {
                baseRecordTime = 0;
            }
        }
        recordTimeLiveData.postValue(baseRecordTime + runRecordTime);
    }

    public void savaCacheList() {
        SpUtil.getInstance().putString(SpConstant.SIMUL_INTERP_CACHE, GsonUtil.toJson(snapshot(),
                new TypeToken<List<ChatListItem>>() {
                }.getType()));
        // Includes the running run's time. This is why the cached value can already hold part of a
        // run.
        SpUtil.getInstance().putString(SpConstant.SI_RECORD_TIME, String.valueOf(baseRecordTime + runRecordTime));
    }

    /**
     * Ends the span: the current list (if any) goes to the history, then the list and the time
     * start again from empty.
     */
    public void saveList() {
        // Copied under the map lock, so the record keeps this list even after the map is cleared
        // below.
        List<ChatListItem> list = snapshot();
        if (!list.isEmpty()) {
            List<SimulInterpRecord> records = fetchRecords();
            // Newest first at index 0. The id and addTime come from two separate clock reads. The
            // languages are those of the last startRecord and stay null if recording never
            // started.
            records.add(0, new SimulInterpRecord(String.valueOf(System.currentTimeMillis()), System.currentTimeMillis(),
                    baseRecordTime + runRecordTime, srcLanguage, tranLanguage, list));
            SpUtil.getInstance().putString(SIMUL_INTERP_RECORDS, GsonUtil.toJson(records,
                    new TypeToken<List<SimulInterpRecord>>() {
                    }.getType()));
        }
        // The span resets even when nothing was saved. savaCacheList then overwrites the SP cache
        // with an empty list and a time of "0".
        itemMap.clear();
        baseRecordTime = 0;
        runRecordTime = 0;
        recordTimeLiveData.postValue(0L);
        publishList();
        savaCacheList();
    }

    /**
     * Static, so the history screen can read it without this view model. It returns a new mutable
     * list, empty when nothing is stored, so callers can add to it.
     */
    public static List<SimulInterpRecord> fetchRecords() {
        String json = SpUtil.getInstance().getString(SIMUL_INTERP_RECORDS, "");
        List<SimulInterpRecord> records = TextUtils.isEmpty(json) ? null
                : GsonUtil.fromJson(json, new TypeToken<List<SimulInterpRecord>>() {
        }.getType());
        return records == null ? new ArrayList<>() : new ArrayList<>(records);
    }

    private List<ChatListItem> snapshot() {
        synchronized (itemMap) {
            // Copying the values iterates the synchronized map, which needs the map's lock held.
            // The copy also keeps later changes out of a published list.
            return new ArrayList<>(itemMap.values());
        }
    }

    private void publishList() {
        // postValue lets this run on the model's callback thread as well as the main thread.
        simulInterpListLiveData.postValue(snapshot());
    }

    /**
     * Locks on this view model, so pieces from the listener are applied one at a time.
     */
    private synchronized void addNewMsg(String pid, String data, String srcLang, String transData, String transLang,
                                        int dataState, int tranState) {
        // Drops pieces without an id, and pieces where both the source and the translation are
        // empty.
        if (TextUtils.isEmpty(pid) || (TextUtils.isEmpty(data) && TextUtils.isEmpty(transData))) {
            return;
        }
        ChatListItem item = itemMap.get(pid);
        // Source state 1 or 2 creates or updates the item. The first text has leading punctuation
        // and spaces stripped. Later updates replace the whole source with the text as given.
        if ((dataState == 1 || dataState == 2) && !TextUtils.isEmpty(data)) {
            if (item == null) {
                item = new ChatListItem(pid, StringUtil.removeLeadingPunctuationAndSpaces(data), srcLang, "",
                        transLang, Role.A, System.currentTimeMillis());
                itemMap.put(pid, item);
            } else {
                item.setSrc(data);
            }
        }
        // Only a translation in state 2 is used, and only for an id whose item already exists. A
        // translation arriving before any source for its id is dropped.
        if (tranState == 2 && !TextUtils.isEmpty(transData) && item != null) {
            String trans = item.getTrans() == null ? "" : item.getTrans();
            // Pieces are appended. For example, ", Hello" becomes "Hello", and a following "
            // world" gives "Hello world".
            item.setTrans(trans.isEmpty() ? StringUtil.removeLeadingPunctuationAndSpaces(transData) : trans + transData);
            // Each translated piece is queued for playback while auto-play is on (never in no-echo mode).
            if (autoPlay && !SettingsManager.getInstance().isNoEchoMode()) {
                // Only the new piece is spoken, keyed by the item's id.
                TTSManager.getInstance().playTTS(pid, transData, transLang);
            }
        }
        // Runs for every piece that passed the first check, even one that changed nothing.
        publishList();
    }

    /**
     * One saved simultaneous-interpretation session.
     */
    public static class SimulInterpRecord {
        private final String id;
        private final long addTime;
        /**
         * Total of the base and the running time at the moment of saving.
         */
        private final long duration;
        private final String srcLang;
        private final String transLang;
        /**
         * The snapshot taken in saveList, stored in JSON along with the other fields.
         */
        private final List<ChatListItem> list;

        public SimulInterpRecord(String id, long addTime, long duration, String srcLang, String transLang,
                                 List<ChatListItem> list) {
            this.id = id;
            this.addTime = addTime;
            this.duration = duration;
            this.srcLang = srcLang;
            this.transLang = transLang;
            this.list = list;
        }

        public String getId() {
            return id;
        }

        public long getAddTime() {
            return addTime;
        }

        public long getDuration() {
            return duration;
        }

        public String getSrcLang() {
            return srcLang;
        }

        public String getTransLang() {
            return transLang;
        }

        public List<ChatListItem> getList() {
            return list;
        }
    }
}
