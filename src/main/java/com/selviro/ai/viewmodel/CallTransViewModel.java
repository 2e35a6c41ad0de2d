/*
 * Bridges a call-translation model to the UI through lazily created LiveData and keeps the running
 * conversation so it can be saved. The constructor picks one CallTransModel implementation from
 * the configured device type. Each getter creates its LiveData on first use and only then
 * registers the matching model listener, so the UI must call a getter before that stream delivers
 * anything. Recognition results go from the model listener into addNewMsg, which merges them by
 * pid into chatListItemMap and posts a copy of the list; they are also forwarded to
 * TransResultDistHelper. saveData later asks the model for the audio file and writes the
 * conversation, languages and duration to the database.
 */
package com.selviro.ai.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.FeatureId;
import com.selviro.ai.constant.Role;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TransData;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.CallTransModel;
import com.selviro.ai.model.CallTransModelImplAB;
import com.selviro.ai.model.CallTransModelImplAbSingle;
import com.selviro.ai.model.CallTransModelImplJL;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallTransViewModel extends ViewModel {
    private static final String TAG = "CallTransViewModel";
    public static final int DEVICE_CMD_BTN_START = 1;
    public static final int DEVICE_CMD_BTN_STOP = 2;
    /**
     * Keyed by pid in first-arrival order; putting an existing pid again keeps its position, so
     * the posted list stays in the order segments began.
     */
    private final Map<String, ChatListItem> chatListItemMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private final CallTransModel callTransModel;
    private MutableLiveData<List<ChatListItem>> chatListLiveData;
    private MutableLiveData<Long> recordDurationLiveData;
    private MutableLiveData<StateInfo> deviceStateInfoLiveData;
    private MutableResult<Integer> deviceCmdLiveData;
    private MutableLiveData<Boolean> enablePlayTransLiveData;
    private MutableLiveData<Long> delayLiveData;
    private MutableLiveData<Boolean> enableRecordLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    private MutableLiveData<short[]> pcmDataLiveData;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stored by setLanguage only so it can be written into the saved record; the model is given
     * the languages separately.
     */
    private String langOur;
    private String langOther;
    /**
     * Set by setOnlyRecord; saveRecord writes record type 2 when true and 1 when false.
     */
    private boolean onlyRecord;

    public CallTransViewModel() {
        int deviceType = AiOpenInterface.getInstance().getCallTransDeviceImpl().getTransDeviceConfig().getDeviceType();
        // Device type 1 selects the JL model, 2 the AbSingle model, and any other value, including
        // 0, the AB model; the field is final, so the choice holds for the ViewModel's lifetime.
        if (deviceType == 1) {
            callTransModel = new CallTransModelImplJL();
        } else if (deviceType == 2) {
            callTransModel = new CallTransModelImplAbSingle();
        } else {
            callTransModel = new CallTransModelImplAB();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the model first, then closes the usage timer with the same code 9 used by start
        // and stop, so a screen destroyed mid-session still records its duration.
        callTransModel.onClean();
        // 统计通话翻译使用时长
        UsageStatisticsManager.getInstance().recordStopDuration(9);
    }

    public MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        // The result listener is registered only here and only once, which is what lets addNewMsg
        // use chatListLiveData directly without a null check.
        if (chatListLiveData == null) {
            chatListLiveData = new MutableLiveData<>();
            callTransModel.setRTASRListener(d -> {
                // Updates the on-screen list first, then sends the same result to the distribution
                // helper; the tag must match a Role constant name, because Role.valueOf throws
                // otherwise.
                addNewMsg(d.getPid(), d.getData(), d.getSrcLang(), d.getTransData(), d.getTransLang(),
                        Role.valueOf(d.getTag()), d.getDataState(), d.getTranState());
                // 推送通话转写数据到外部进程
                TransData transData = TransResultDistHelper.getTransData(d);
                // Replaces the role on the helper's data with the ordinal of the Role taken from
                // the tag.
                transData.setRole(Role.valueOf(d.getTag()).ordinal());
                TransResultDistHelper.notifyResult(FeatureId.CALL_TRANSLATION, transData);
            });
        }
        return chatListLiveData;
    }

    public MutableLiveData<Long> getRecordDurationLiveData() {
        if (recordDurationLiveData == null) {
            recordDurationLiveData = new MutableLiveData<>();
            // Same lazy pattern as the other getters: the model listener posts each value, and
            // postValue delivers it on the main thread, keeping only the latest if several arrive
            // before it runs.
            callTransModel.setRecordDurationListener(d -> {
                getRecordDurationLiveData().postValue(d);
            });
        }
        return recordDurationLiveData;
    }

    public MutableLiveData<StateInfo> getDeviceStateInfoLiveData() {
        if (deviceStateInfoLiveData == null) {
            deviceStateInfoLiveData = new MutableLiveData<>();
            callTransModel.setDeviceStateListener(s -> {
                deviceStateInfoLiveData.postValue(s);
                // 设备停止时结束使用时长统计
                if (s.getState() == State.STOPPED) {
                    UsageStatisticsManager.getInstance().recordStopDuration(9);
                }
            });
        }
        return deviceStateInfoLiveData;
    }

    public MutableResult<Integer> getDeviceCmdLiveData() {
        if (deviceCmdLiveData == null) {
            deviceCmdLiveData = new MutableResult<>();
            // Device button presses become DEVICE_CMD_BTN_START or DEVICE_CMD_BTN_STOP; the
            // observer decides whether to actually start or stop.
            callTransModel.setDeviceCmdListener(new CallTransModel.IDeviceCmdCallback() {
                @Override
                public void onBtnStartCallTrans() {
                    getDeviceCmdLiveData().postValue(DEVICE_CMD_BTN_START);
                }

                @Override
                public void onBtnStopCallTrans() {
                    getDeviceCmdLiveData().postValue(DEVICE_CMD_BTN_STOP);
                }
            });
        }
        return deviceCmdLiveData;
    }

    public MutableLiveData<Boolean> getEnablePlayTransLiveData() {
        if (enablePlayTransLiveData == null) {
            enablePlayTransLiveData = new MutableLiveData<>();
            callTransModel.setEnablePlayTransListener(d -> {
                getEnablePlayTransLiveData().postValue(d);
            });
        }
        return enablePlayTransLiveData;
    }

    public MutableLiveData<Long> getDelayLiveData() {
        if (delayLiveData == null) {
            delayLiveData = new MutableLiveData<>();
            callTransModel.setDelayListener(d -> {
                getDelayLiveData().postValue(d);
            });
        }
        return delayLiveData;
    }

    public MutableLiveData<Boolean> getEnableRecordLiveData() {
        if (enableRecordLiveData == null) {
            enableRecordLiveData = new MutableLiveData<>();
            callTransModel.setEnableRecordListener(d -> {
                getEnableRecordLiveData().postValue(d);
            });
        }
        return enableRecordLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            // Starts at false and has no model listener; saveData sets it true and the database
            // callback in saveRecord sets it back to false.
            loadingLiveData = new MutableLiveData<>(false);
        }
        return loadingLiveData;
    }

    public MutableLiveData<short[]> getPcmDataLiveData() {
        if (pcmDataLiveData == null) {
            pcmDataLiveData = new MutableLiveData<>();
            callTransModel.setPcmDataListener(d -> {
                // 分包步长
                int step = 160 * 2;
                for (int i = 0; i < d.length; i += step) {
                    // 分包长度
                    int len = Math.min(step, d.length - i);
                    if (len > 0) {
                        short[] packet = new short[len];
                        System.arraycopy(d, i, packet, 0, len);
                        mainHandler.post(() -> pcmDataLiveData.setValue(packet));
                    }
                }
            });
        }
        return pcmDataLiveData;
    }

    public void setLanguage(String langOur, String langOther) {
        this.langOur = langOur;
        this.langOther = langOther;
        callTransModel.setLanguage(langOur, langOther);
    }

    public void checkDeviceUsageSafe(int featureType, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        // Delegates directly; the result arrives through the callback, not as a return value.
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureType, callback);
    }

    public void startCallTrans() {
        doStartCallTrans();
    }

    private void doStartCallTrans() {
        // Clears the previous conversation before the model starts, so results from the new
        // session never mix with the old list; posting an empty list clears the screen too.
        chatListItemMap.clear();
        getChatListLiveData().postValue(new ArrayList<>());
        callTransModel.startCallTrans();
        TransResultDistHelper.notifyStart(FeatureId.CALL_TRANSLATION);
        // 统计通话翻译使用时长
        UsageStatisticsManager.getInstance().recordStartDuration(9);
    }

    public void stopCallTrans() {
        // Mirrors doStartCallTrans: stops the model, notifies the helper and closes the usage
        // timer. The conversation map is kept, so saveData can still write it after stopping.
        callTransModel.stopCallTrans();
        TransResultDistHelper.notifyStop(FeatureId.CALL_TRANSLATION);
        // 统计通话翻译使用时长
        UsageStatisticsManager.getInstance().recordStopDuration(9);
    }

    public boolean isRTASRRunning() {
        return callTransModel.isRTASRRunning();
    }

    public boolean isRecording() {
        return callTransModel.isRecording();
    }

    public boolean isFileTranscriptionMode() {
        // True only when the Ms translation setting is on and real-time transcription of call
        // records is off.
        return SettingsManager.getInstance().isUseMsTranslation()
                && !SettingsManager.getInstance().isEnableCallRecordRealTimeTranscription();
    }

    public void fetchEnablePlayTrans() {
        callTransModel.fetchEnablePlayTrans();
    }

    /**
     * Does not read anything back from the model; it turns recording on each time it is called.
     */
    public void fetchEnableRecord() {
        // 默认开启
        callTransModel.setEnableRecord(true);
    }

    public void setEnablePlayTrans(boolean b) {
        callTransModel.setEnablePlayTrans(b);
    }

    public void setEnableRecord(boolean b) {
        callTransModel.setEnableRecord(b);
    }

    /**
     * Merges one result into the item for its pid. A source update (dataState 1 or 2) replaces the
     * source text, and a translation result (tranState 2) appends to the existing translation;
     * both branches can run for the same call.
     */
    private synchronized void addNewMsg(String pid, String data, String srcLanguage, String transData, String transLanguage, Role role, int dataState, int tranState) {
        // Results without a pid or role cannot be keyed or labelled, so they are dropped.
        if (TextUtils.isEmpty(pid) || role == null) {
            return;
        }
        // Results with neither text nor translation are dropped unless dataState is 3; such a
        // result then changes nothing unless tranState is 2.
        if (TextUtils.isEmpty(data) && TextUtils.isEmpty(transData) && dataState != 3) {
            return;
        }

        LogUtil.debug(TAG, "addNewMsg: " + pid + " " + data + " " + srcLanguage + " " + transData + " " + transLanguage + " " + role + " " + dataState + " " + tranState);

        // 原文和识别：替换
        if (dataState == 1 || dataState == 2) {
            ChatListItem last = chatListItemMap.get(pid);
            ChatListItem newItem;
            if (last != null) {
                // An existing item gets the new text as given, replacing the earlier partial
                // result; leading punctuation and spaces are removed only from the first text of a
                // pid.
                last.setSrc(data);
                newItem = last;
            } else {
                String newData = StringUtil.removeLeadingPunctuationAndSpaces(data);
                // New items start with an empty translation, so later appends have a base string.
                newItem = new ChatListItem(pid, newData, srcLanguage, "", transLanguage, role, System.currentTimeMillis());
            }
            chatListItemMap.put(pid, newItem);
            // A fresh list copy is posted, so observers never hold the map's live values.
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }

        // 翻译结果：追加
        if (tranState == 2) {
            ChatListItem last = chatListItemMap.get(pid);
            // A translation whose pid has no source item yet is discarded, and the call ends
            // there.
            if (last == null) {
                return;
            }
            String lastTran = last.getTrans();
            // Example: an existing translation "Hello" plus transData " world" becomes "Hello
            // world".
            String newTran = lastTran + transData;
            last.setTrans(newTran);
            chatListItemMap.put(pid, last);
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }
    }

    public void saveData(String title, IDataCallback<Long> callback) {
        String finalTitle = title;
        if (StringUtil.isNullOrEmpty(finalTitle)) {
            // A null or empty title falls back to the current time formatted by DateUtil.
            finalTitle = DateUtil.convertAbsoluteTime(System.currentTimeMillis());
        }
        // Loading stays true until the database insert in saveRecord calls back.
        getLoadingLiveData().postValue(true);
        String t = finalTitle;
        // The record is built only after the model supplies the audio path, so duration and list
        // are read at that later moment.
        callTransModel.getAudioFile(p -> {
            saveRecord(t, p, callback);
        });
    }

    private void saveRecord(String title, String audioPath, IDataCallback<Long> callback) {
        CallTransInfoEntity callTransInfoEntity = new CallTransInfoEntity();
        callTransInfoEntity.setTitle(title);
        callTransInfoEntity.setAddTime(System.currentTimeMillis());
        callTransInfoEntity.setDuration(callTransModel.getLastRecordDuration());
        callTransInfoEntity.setFilePath(audioPath);
        callTransInfoEntity.setRecordType(onlyRecord ? 2 : 1);
        callTransInfoEntity.setLangOur(langOur);
        callTransInfoEntity.setLangOther(langOther);
        // 存储完整数据
        Collection<ChatListItem> listData;
        synchronized (chatListItemMap) {
            listData = new ArrayList<>(chatListItemMap.values());
        }
        TypeToken<List<ChatListItem>> typeToken = new TypeToken<List<ChatListItem>>() {
        };
        String json = GsonUtil.toJson(listData, typeToken.getType());
        callTransInfoEntity.setListData(json);
        // 存储原文
        StringBuilder sb = new StringBuilder();
        for (ChatListItem item : listData) {
            // Role.A lines get an "A: " prefix and every other role gets "B: "; items A "Hi" and B
            // "Hello" give "A: Hi" and "B: Hello", each followed by a newline.
            if (item.getRole() == Role.A) {
                sb.append("A: ").append(item.getSrc()).append("\n");
            } else {
                sb.append("B: ").append(item.getSrc()).append("\n");
            }
        }
        callTransInfoEntity.setTextData(sb.toString());
        // The callback turns loading off and passes the new row id on; a null callback is allowed.
        DatabaseManager.getInstance().addCallTransInfo(callTransInfoEntity, id -> {
            getLoadingLiveData().postValue(false);
            if (callback != null) {
                callback.onResult(id);
            }
        });
    }

    public boolean isRecordTooShort() {
        // Checks only that at least one message exists, not how long the recording is.
        return chatListItemMap.isEmpty();
    }

    public void cleanRecordList() {
        // Clears the map without posting, so a displayed list keeps its items until the next post.
        chatListItemMap.clear();
    }

    public boolean isCalling() {
        return callTransModel.isCalling();
    }

    public void setOnlyRecord(boolean onlyRecord) {
        this.onlyRecord = onlyRecord;
        callTransModel.setOnlyRecord(onlyRecord);
    }

    /**
     * Result callback for saveData, given the id returned by the database insert.
     */
    public interface IDataCallback<T> {
        void onResult(T result);
    }

}
