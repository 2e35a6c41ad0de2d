/*
 * Drives one recogniser that both speakers share. startASR restarts it with a role name and a
 * language pair, and addNewMsg merges each result into a map keyed by sentence id. Every change
 * posts a fresh copy of the map's values as the chat list. Usage time is recorded around starts
 * and stops, and the list is saved to and loaded from shared preferences as JSON.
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
 * 对话翻译（含面对面）：A、B 轮流说话，每次说话由一个 RTASR 模型识别并翻译，结果按 pid 合并进同一列表，
 * 列表缓存在 SP（conv_trans_cache）。
 */
public class ConvTransViewModel extends ViewModel {
    private static final String TAG = "ConvTransViewModel";

    /**
     * Keyed by pid in first-arrival order, so the list keeps the order in which sentences began.
     */
    private final Map<String, ChatListItem> chatListItemMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Starts with an empty list, so observers get a non-null value before anything is loaded.
     */
    private final MutableLiveData<List<ChatListItem>> chatListLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Double> dbValueLiveData = new MutableLiveData<>();
    private final MutableResult<ErrorMsg> errorMsgLiveData = new MutableResult<>();
    /**
     * Created once in the constructor and reused for every turn.
     */
    private final RTASRModel rtasrModel;

    public ConvTransViewModel() {
        rtasrModel = createRTASRModel();
        // The tag is the role name passed to startRTASR in startASR; it is turned back into a Role
        // here so each result knows its speaker.
        rtasrModel.setRTASRListener(d -> addNewMsg(d.getPid(), d.getData(), d.getSrcLang(), d.getTransData(),
                d.getTransLang(), Role.valueOf(d.getTag()), d.getDataState(), d.getTranState()));
        // Level reports are posted as they arrive; errors are also logged before being posted.
        rtasrModel.setDbChangeListener(dbValueLiveData::postValue);
        rtasrModel.setErrorListener(errorMsg -> {
            LogUtil.error(TAG, "rtasr error=" + errorMsg);
            errorMsgLiveData.postValue(errorMsg);
        });
    }

    /**
     * Same choice as the call-translation models: Microsoft speech translation, the iFlytek web API
     * or oversea SDK abroad, and the domestic iFlytek SDK otherwise.
     */
    private static RTASRModel createRTASRModel() {
        SettingsManager settings = SettingsManager.getInstance();
        if (settings.isUseMsTranslation()) {
            // Microsoft is checked first, and only the oversea branch looks at the API switch.
            return new RTASRModelImplMsAST();
        }
        if (settings.isOversea()) {
            return settings.isUseIflyApi() ? new RTASRModelImplIfApi() : new RTASRModelImplIfOversea();
        }
        return new RTASRModelImplIf();
    }

    /**
     * Protected so a subclass can keep its list under another key and record usage under another
     * feature.
     */
    protected String getCacheKey() {
        return SpConstant.CONV_TRANS_CACHE;
    }

    protected int getFeatureId() {
        return FeatureId.CONVERSATION_TRANSLATION;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // A stop is recorded only while a session is still running, closing the time started in
        // startASR.
        if (rtasrModel.isRTASRRunning()) {
            UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
        }
        rtasrModel.onClean();
    }

    public MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        return chatListLiveData;
    }

    public MutableLiveData<Double> getDbValueLiveData() {
        return dbValueLiveData;
    }

    public MutableResult<ErrorMsg> getErrorMsgLiveData() {
        return errorMsgLiveData;
    }

    public void checkDeviceUsageSafe(int featureType, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureType, callback);
    }

    /**
     * @param roleName Role name the results are tagged with (A or B)
     * @param src      language spoken
     * @param tran     language translated into
     */
    public void startASR(String roleName, String src, String tran) {
        if (rtasrModel.isRTASRRunning()) {
            // Switching speakers stops the running session first and records its stop, so the
            // previous session's time is closed before a new start is recorded.
            rtasrModel.stopRTASR();
            UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
        }
        rtasrModel.startRTASR(roleName, src, tran, true);
        UsageStatisticsManager.getInstance().recordStartDuration(getFeatureId());
    }

    public void stopASR() {
        rtasrModel.stopRTASR();
        UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
    }

    public boolean isRecording() {
        return rtasrModel.isRecording();
    }

    public void fetchCacheChatList() {
        String json = SpUtil.getInstance().getString(getCacheKey(), "");
        // The JSON is parsed outside the lock. An empty string, as left by clearChatList, gives an
        // empty list.
        List<ChatListItem> items = TextUtils.isEmpty(json) ? null
                : GsonUtil.fromJson(json, new TypeToken<List<ChatListItem>>() {
        }.getType());
        // Iterating or bulk-changing a synchronized map needs the map's own lock, so clearing and
        // refilling happen as one step.
        synchronized (chatListItemMap) {
            chatListItemMap.clear();
            if (items != null) {
                for (ChatListItem item : items) {
                    // A replay that was running when the list was saved is not running any more.
                    item.setPlaying(false);
                    chatListItemMap.put(item.getId(), item);
                }
            }
        }
        publishChatList();
    }

    public void savaChatList() {
        List<ChatListItem> list;
        synchronized (chatListItemMap) {
            // Copies under the map's lock, then serialises the copy without holding the lock.
            list = new ArrayList<>(chatListItemMap.values());
        }
        SpUtil.getInstance().putString(getCacheKey(),
                GsonUtil.toJson(list, new TypeToken<List<ChatListItem>>() {
                }.getType()));
    }

    public void clearChatList() {
        chatListItemMap.clear();
        SpUtil.getInstance().putString(getCacheKey(), "");
        publishChatList();
    }

    public void setChatListItemPlayState(String id, boolean isPlaying) {
        // A null or unknown id changes nothing and posts nothing.
        ChatListItem item = id == null ? null : chatListItemMap.get(id);
        if (item == null) {
            return;
        }
        item.setPlaying(isPlaying);
        publishChatList();
    }

    private void publishChatList() {
        synchronized (chatListItemMap) {
            // Posts a copy of the values in insertion order, so later changes to the map do not
            // touch the posted list.
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }
    }

    /**
     * Source updates (dataState 1 partial, 2 final) replace the sentence's text; translation
     * pieces (tranState 2) are appended to it.
     */
    private synchronized void addNewMsg(String pid, String data, String srcLanguage, String transData,
                                        String transLanguage, Role role, int dataState, int tranState) {
        // Results without a sentence id or speaker, or with neither source nor translation text,
        // are ignored and nothing is posted.
        if (TextUtils.isEmpty(pid) || role == null) {
            return;
        }
        if (TextUtils.isEmpty(data) && TextUtils.isEmpty(transData)) {
            return;
        }
        ChatListItem item = chatListItemMap.get(pid);
        // Example: pid p1 with state 1 and text "，你好" creates an item whose source is "你好". State
        // 2 with "你好吗" then replaces the source as given, without stripping.
        if ((dataState == 1 || dataState == 2) && !TextUtils.isEmpty(data)) {
            if (item == null) {
                item = new ChatListItem(pid, StringUtil.removeLeadingPunctuationAndSpaces(data), srcLanguage,
                        "", transLanguage, role, System.currentTimeMillis());
                chatListItemMap.put(pid, item);
            } else {
                item.setSrc(data);
            }
        }
        if (tranState == 2 && !TextUtils.isEmpty(transData)) {
            // A translation for a sentence that has no source yet is dropped.
            if (item == null) {
                return;
            }
            String trans = item.getTrans() == null ? "" : item.getTrans();
            // The first translation piece is stripped of leading punctuation, and later pieces are
            // appended: "Hello" followed by " how are you" gives "Hello how are you".
            item.setTrans(trans.isEmpty() ? StringUtil.removeLeadingPunctuationAndSpaces(transData) : trans + transData);
        }
        // Posts after every accepted update, whether partial or final.
        publishChatList();
    }
}
