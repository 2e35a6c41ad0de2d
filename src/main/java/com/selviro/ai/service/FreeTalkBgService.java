/*
 * Runs an Android service that drives a live two-language speech recognition and translation
 * session and keeps its chat history. Each static entry point calls the running instance directly.
 * When no instance exists, start and stop send an Intent that creates the service, and
 * onStartCommand replays the request; the chat-list helpers instead work on the static LiveData
 * and the "free_talk_cache" preference. The chosen FreeTalkModel reports record-state changes,
 * errors, sound levels and recognition results through listeners. These update the
 * startRequested/talking flags, the id-keyed chat map, the saved cache and the shared LiveData.
 * When an external recording device is used, the service runs in the foreground and feeds the
 * device's PCM bytes to the model while talking.
 */
package com.selviro.ai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.FeatureId;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.model.FreeTalkModel;
import com.selviro.ai.model.FreeTalkModelImplIf;
import com.selviro.ai.model.FreeTalkModelImplIfApi;
import com.selviro.ai.model.FreeTalkModelImplIfOversea;
import com.selviro.ai.model.FreeTalkModelImplMs;
import com.selviro.ai.openinterface.IRecordingDevice;
import com.selviro.ai.util.ContextUtil;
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
 * Tracks one live instance through the static instance field. The LiveData holders are static, so
 * observers keep them across service restarts and can still read values when no instance exists.
 */
public class FreeTalkBgService extends Service {

    private static final String TAG = "FreeTalkBgService";

    private static final String CHANNEL_ID = "FreeTalkBgServiceChannel";
    /**
     * Shared by startForeground and updateNotification, so an update replaces the foreground
     * notification instead of posting a second one.
     */
    private static final int NOTIFICATION_ID = 4;

    public static final String ACTION_START_FREE_TALK = "com.selviro.ai.service.ACTION_START_FREE_TALK";
    public static final String ACTION_STOP_FREE_TALK = "com.selviro.ai.service.ACTION_STOP_FREE_TALK";
    /**
     * Sent only by the notification's finish button. It stops the service whatever state the
     * session is in.
     */
    public static final String ACTION_CLOSE_SERVICE = "com.selviro.ai.service.ACTION_CLOSE_FREE_TALK_SERVICE";

    /**
     * Carry the requested languages into onStartCommand. Missing or empty values fall back to the
     * saved languages in startFreeTalkInternal.
     */
    private static final String EXTRA_SRC_LANGUAGE = "com.selviro.ai.service.EXTRA_FREE_TALK_SRC_LANGUAGE";
    private static final String EXTRA_TRANS_LANGUAGE = "com.selviro.ai.service.EXTRA_FREE_TALK_TRANS_LANGUAGE";

    /**
     * Set in onCreate and cleared in onDestroy. Static callers copy it into a local once, so the
     * null check and the use see the same object.
     */
    private static volatile FreeTalkBgService instance;

    private static final MutableLiveData<Boolean> talkingLiveData = new MutableLiveData<>(Boolean.FALSE);

    /**
     * True from an accepted start request until the model reports recording, or until the request
     * is cancelled or stopped.
     */
    private static final MutableLiveData<Boolean> startRequestedLiveData = new MutableLiveData<>(Boolean.FALSE);

    private static final MutableLiveData<List<ChatListItem>> chatListLiveData = new MutableLiveData<>(new ArrayList<>());

    /**
     * Has no initial value, so observers receive nothing until the model first reports a level.
     */
    private static final MutableLiveData<Double> dbValueLiveData = new MutableLiveData<>();

    private static final MutableResult<ErrorMsg> errorMsgLiveData = new MutableResult<>();

    /**
     * Insertion order is kept, so the published list shows messages in the order their ids first
     * appeared. A put on an existing id keeps its position. Single calls are locked by the
     * wrapper, but iterating values() must hold the map's own lock, as publishChatList and
     * saveChatListInternal do.
     */
    private final Map<String, ChatListItem> chatListItemMap =
            Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Replaced by initModel when the settings select a different implementation, and set to null
     * in onDestroy.
     */
    private FreeTalkModel model;
    private IRecordingDevice recordingDevice;

    /**
     * The three flags are volatile because static methods and device callbacks read them without
     * holding the service lock.
     */
    private volatile boolean startRequested;
    private volatile boolean talking;
    /**
     * Set once in onDestroy. After that, startFreeTalkInternal and onModelRecordStateChanged do
     * nothing.
     */
    private volatile boolean destroyed;

    /**
     * Written only by initRecordDevice. The first initModel call in onCreate therefore sees false,
     * and initRecordDevice then passes the real value to the model.
     */
    private boolean externalPcmMode;

    public static boolean isLive() {
        return instance != null;
    }

    public static boolean isTalking() {
        FreeTalkBgService service = instance;
        // The instance flag and the last LiveData value are both consulted because postValue is
        // asynchronous. Either source reporting true makes this true.
        return (service != null && service.talking) || Boolean.TRUE.equals(talkingLiveData.getValue());
    }

    public static boolean isStartRequested() {
        FreeTalkBgService service = instance;
        return (service != null && service.startRequested) || Boolean.TRUE.equals(startRequestedLiveData.getValue());
    }

    public static MutableLiveData<Boolean> getTalkingLiveData() {
        return talkingLiveData;
    }

    /**
     * Returns the same object as getTalkingLiveData.
     */
    public static MutableLiveData<Boolean> getIsRecordingLiveData() {
        return talkingLiveData;
    }

    public static MutableLiveData<Boolean> getStartRequestedLiveData() {
        return startRequestedLiveData;
    }

    public static MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        return chatListLiveData;
    }

    public static MutableLiveData<Double> getDbValueLiveData() {
        return dbValueLiveData;
    }

    public static LiveData<ErrorMsg> getErrorMsgLiveData() {
        return errorMsgLiveData;
    }

    
    /**
     * With a live instance that has a model, the session starts immediately. Otherwise the service
     * is created and onStartCommand performs the start from the Intent extras.
     */
    public static void startFreeTalk(String tag, String srcLanguage,
                                     String transLanguage) {
        FreeTalkBgService service = instance;
        if (service != null && service.model != null) {
            service.startFreeTalkInternal(srcLanguage, transLanguage);
            return;
        }

        Context context = ContextUtil.getAppContext();
        // Without an application context the request is dropped silently.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FreeTalkBgService.class);
        intent.setAction(ACTION_START_FREE_TALK);
        intent.putExtra(EXTRA_SRC_LANGUAGE, srcLanguage);
        intent.putExtra(EXTRA_TRANS_LANGUAGE, transLanguage);
        startService(context, intent);
    }

    public static void startService() {
        Context context = ContextUtil.getAppContext();
        if (context == null) {
            return;
        }
        startService(context, new Intent(context, FreeTalkBgService.class));
    }

    /**
     * Uses the same test as initRecordDevice uses for externalPcmMode. A service started with
     * startForegroundService is therefore the one that calls startForeground in onCreate. Example:
     * a device is present and the strategy is OPUS, so the foreground start is used; with no
     * device, a plain start is used even under OPUS.
     */
    private static void startService(@NonNull Context context, @NonNull Intent intent) {
        int recordingStrategy = SettingsManager.getInstance().getRecordingStrategy();
        IRecordingDevice recordingDevice = AiOpenInterface.getInstance().getRecordingDevice();
        // Strategy 3: audio comes from an external recording device, so the service must run in the foreground
        if (recordingDevice != null && recordingStrategy == Constant.RECORDING_STRATEGY_OPUS) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    
    /**
     * Without a live instance this creates the service just to deliver ACTION_STOP_FREE_TALK. If
     * nothing was running, onStartCommand then stops the service again.
     */
    public static void stopFreeTalk() {
        FreeTalkBgService service = instance;
        if (service != null && service.model != null) {
            service.stopFreeTalkInternal();
            return;
        }

        Context context = ContextUtil.getAppContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FreeTalkBgService.class);
        intent.setAction(ACTION_STOP_FREE_TALK);
        startService(context, intent);
    }

    public static void fetchCacheChatList() {
        FreeTalkBgService service = instance;
        if (service != null) {
            service.fetchCacheChatListInternal();
            return;
        }
        postCachedChatList();
    }

    /**
     * The fallback writes the last value set on the LiveData. An empty or missing list is not
     * written, so the previous cache stays.
     */
    public static void saveChatList() {
        FreeTalkBgService service = instance;
        if (service != null) {
            service.saveChatListInternal();
            return;
        }

        List<ChatListItem> list = chatListLiveData.getValue();
        if (list == null || list.isEmpty()) {
            return;
        }
        SpUtil.getInstance().putString(
                "free_talk_cache",
                GsonUtil.toJson(list, new TypeToken<List<ChatListItem>>() {
                }.getType())
        );
    }

    public static void clearChatList() {
        FreeTalkBgService service = instance;
        if (service != null) {
            service.clearChatListInternal();
            return;
        }
        // An empty string is what the fetch paths treat as "no cache".
        SpUtil.getInstance().putString("free_talk_cache", "");
        chatListLiveData.postValue(new ArrayList<>());
    }

    /**
     * The fallback changes only the first item with a matching id, in place. It then posts a copy
     * of the list, so observers get a new list reference.
     */
    public static void setChatListItemPlayState(String id, boolean isPlaying) {
        FreeTalkBgService service = instance;
        if (service != null) {
            service.setChatListItemPlayStateInternal(id, isPlaying);
            return;
        }

        List<ChatListItem> list = chatListLiveData.getValue();
        if (list == null || TextUtils.isEmpty(id)) {
            return;
        }
        for (ChatListItem item : list) {
            if (StringUtil.isEqual(item.getId(), id)) {
                item.setPlaying(isPlaying);
                chatListLiveData.postValue(new ArrayList<>(list));
                return;
            }
        }
    }

    /**
     * With a live instance this reads the map directly and returns null for an unknown id.
     * Otherwise it searches the last LiveData list one item at a time.
     */
    public static ChatListItem getChatListItem(String id) {
        FreeTalkBgService service = instance;
        if (service != null) {
            return service.chatListItemMap.get(id);
        }

        List<ChatListItem> list = chatListLiveData.getValue();
        if (list == null) {
            return null;
        }
        for (ChatListItem item : list) {
            if (StringUtil.isEqual(item.getId(), id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of the setup so that fetchCacheChatList below takes the instance
        // path and loads into chatListItemMap.
        instance = this;
        LogUtil.debug(TAG, "onCreate");
        // The channel must exist before startAsForeground can post a notification on it.
        createNotificationChannel();
        fetchCacheChatList();
        // initModel runs before initRecordDevice so the latter can pass externalPcmMode to an
        // existing model.
        initModel();
        if (SettingsManager.getInstance().getRecordingStrategy() == Constant.RECORDING_STRATEGY_OPUS) {
            initRecordDevice();
        }
        if (externalPcmMode) {
            startAsForeground();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent, or one without an action, leaves the session unchanged and returns
        // START_STICKY.
        String action = intent == null ? null : intent.getAction();
        LogUtil.debug(TAG, "onStartCommand action=" + action);
        if (ACTION_START_FREE_TALK.equals(action)) {
            startFreeTalkInternal(
                    intent.getStringExtra(EXTRA_SRC_LANGUAGE),
                    intent.getStringExtra(EXTRA_TRANS_LANGUAGE)
            );
        } else if (ACTION_STOP_FREE_TALK.equals(action)) {
            LogUtil.debug(TAG, "startRequested = " + startRequested + " talking = " + talking);
            // Captured before stopFreeTalkInternal clears the flags. If nothing was running, the
            // service only existed to receive this stop, so it shuts itself down.
            boolean wasStarted = startRequested || talking;
            stopFreeTalkInternal();
            if (!wasStarted) {
                LogUtil.debug(TAG, "stopSelf");
                stopSelf();
                return START_NOT_STICKY;
            }
        } else if (ACTION_CLOSE_SERVICE.equals(action)) {
            LogUtil.debug(TAG, "stopSelf");
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    private void initModel() {
        // Selection order: the Ms setting wins over oversea, and the IflyApi setting only matters
        // when oversea is set. Example: useMs false, oversea true, useIflyApi true gives
        // FreeTalkModelImplIfApi.
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean oversea = SettingsManager.getInstance().isOversea();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();
        if (model != null) {
            // Mirrors the selection below, so a model that already matches the settings is kept
            // with its listeners. A new model is built only when the settings point to a different
            // class.
            boolean keep = (useMsTranslation && model instanceof FreeTalkModelImplMs) ||
                    (oversea && !useMsTranslation && ((useIflyApi && model instanceof FreeTalkModelImplIfApi) ||
                            (!useIflyApi && model instanceof FreeTalkModelImplIfOversea))) ||
                    (!useMsTranslation && !oversea && model instanceof FreeTalkModelImplIf);
            if (keep) {
                return;
            }
            // The old model is cleaned before it is replaced.
            model.onClean();
        }

        if (useMsTranslation) {
            model = new FreeTalkModelImplMs();
        } else if (oversea) {
            model = useIflyApi ? new FreeTalkModelImplIfApi() : new FreeTalkModelImplIfOversea();
        } else {
            model = new FreeTalkModelImplIf();
        }
        model.setExternalPcmMode(externalPcmMode);
        model.setRecordListener(this::onModelRecordStateChanged);
        // An error is posted to observers first, and then the whole session is stopped, including
        // device recording and TTS.
        model.setErrorListener(errorMsg -> {
            LogUtil.error(TAG, "free talk error=" + errorMsg);
            errorMsgLiveData.postValue(errorMsg);
            stopFreeTalkInternal();
        });
        model.setDbChangeListener(dbValueLiveData::postValue);
        // Role.valueOf needs the tag to be exactly the name of a Role constant. It throws for any
        // other value and for null.
        model.setRTASRListener(data -> {
            addNewMsg(
                    data.getSid(),
                    data.getData(),
                    data.getSrcLang(),
                    data.getTransData(),
                    data.getTransLang(),
                    Role.valueOf(data.getTag()),
                    data.getDataState(),
                    data.getTranState()
            );
            // Every result is forwarded here, including ones that addNewMsg ignored.
            TransResultDistHelper.notifyResult(FeatureId.FREE_TALK, TransResultDistHelper.getTransData(data));

            // Auto broadcast only fires at translation state 2, the same state under which
            // addNewMsg appends translation text. It also needs the setting on and a non-empty
            // translation.
            if (data.getTranState() == 2) {
                if (SettingsManager.getInstance().isAutoBroadcast() && !StringUtil.isNullOrEmpty(data.getTransData())) {
                    playAutoBroadcast(data.getSid(), data.getTransData(), data.getTransLang());
                }
            }
        });
    }

    /**
     * Merges one recognition result into the item with the same id. New source text with status 1
     * or 2 replaces the stored source; translation text with status 2 is appended. Leading
     * punctuation and spaces are removed only when the item is created. Example: id "a", src ",
     * hello", status 1 creates src "hello". Later translation chunks "Hi" and " there", each with
     * status 2, give trans "Hi there".
     */
    private synchronized void addNewMsg(String id, String src, String srcLang,
                                        String trans, String transLang, Role role,
                                        int srcStatus, int tranStatus) {
        // A status-3 result with no text passes this check. It only changes the item if the role
        // or a language differs.
        if (TextUtils.isEmpty(id) || role == null
                || (TextUtils.isEmpty(src) && TextUtils.isEmpty(trans) && srcStatus != 3)) {
            return;
        }

        ChatListItem chatListItem = chatListItemMap.get(id);
        String newSrc = chatListItem == null ? "" : chatListItem.getSrc();
        String newTrans = chatListItem == null ? "" : chatListItem.getTrans();

        boolean needUpdate = false;
        if ((srcStatus == 1 || srcStatus == 2)
                && !TextUtils.isEmpty(src)) {
            newSrc = chatListItem == null ? StringUtil.removeLeadingPunctuationAndSpaces(src) : src;
            needUpdate = true;
        }
        if (tranStatus == 2) {
            if (chatListItem == null) {
                newTrans = StringUtil.removeLeadingPunctuationAndSpaces(newTrans + trans);
            } else {
                newTrans = newTrans + trans;
            }
            needUpdate = true;
        }

        boolean attrsChanged = chatListItem != null &&
                (chatListItem.getRole() != role
                        || !TextUtils.equals(chatListItem.getSrcLang(), srcLang)
                        || !TextUtils.equals(chatListItem.getTransLang(), transLang));
        if (!needUpdate && !attrsChanged) {
            return;
        }

        // A new item is built rather than changing the old one in place. It keeps the original
        // creation time and play state, and putting it under the same id keeps its list position.
        ChatListItem newItem = new ChatListItem(
                id,
                newSrc,
                srcLang,
                newTrans,
                transLang,
                role,
                chatListItem == null ? System.currentTimeMillis() : chatListItem.getTime()
        );
        if (chatListItem != null) {
            newItem.setPlaying(chatListItem.isPlaying());
        }
        chatListItemMap.put(id, newItem);
        // Every accepted result rewrites the whole cache and republishes the whole list.
        saveChatListInternal();
        publishChatList();
    }

    private void fetchCacheChatListInternal() {
        String json = SpUtil.getInstance().getString("free_talk_cache", "");
        // An empty or unparsable cache republishes the current map unchanged rather than clearing
        // it.
        if (TextUtils.isEmpty(json)) {
            publishChatList();
            return;
        }

        List<ChatListItem> items = GsonUtil.fromJson(json, new TypeToken<List<ChatListItem>>() {
        }.getType());
        if (items == null) {
            publishChatList();
            return;
        }

        // The parsed list replaces the map. If an id appears twice, the later item's data is kept
        // at the earlier position.
        chatListItemMap.clear();
        for (ChatListItem item : items) {
            chatListItemMap.put(item.getId(), item);
        }
        publishChatList();
    }

    private static void postCachedChatList() {
        String json = SpUtil.getInstance().getString("free_talk_cache", "");
        if (TextUtils.isEmpty(json)) {
            chatListLiveData.postValue(new ArrayList<>());
            return;
        }

        List<ChatListItem> items = GsonUtil.fromJson(json, new TypeToken<List<ChatListItem>>() {
        }.getType());
        chatListLiveData.postValue(items == null ? new ArrayList<>() : new ArrayList<>(items));
    }

    private void publishChatList() {
        synchronized (chatListItemMap) {
            // The copy is made under the map's lock because iterating the values of a synchronized
            // map needs manual locking.
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }
    }

    private void saveChatListInternal() {
        List<ChatListItem> list;
        synchronized (chatListItemMap) {
            list = new ArrayList<>(chatListItemMap.values());
        }
        // An empty map never overwrites the cache. Clearing depends on clearChatListInternal
        // writing the empty string itself.
        if (list.isEmpty()) {
            return;
        }
        SpUtil.getInstance().putString(
                "free_talk_cache",
                GsonUtil.toJson(list, new TypeToken<List<ChatListItem>>() {
                }.getType())
        );
    }

    private void clearChatListInternal() {
        SpUtil.getInstance().putString("free_talk_cache", "");
        chatListItemMap.clear();
        publishChatList();
    }

    /**
     * Unlike addNewMsg, this changes the stored item in place and then publishes a new list that
     * holds the same object.
     */
    private synchronized void setChatListItemPlayStateInternal(String id, boolean isPlaying) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ChatListItem item = chatListItemMap.get(id);
        if (item == null) {
            return;
        }
        item.setPlaying(isPlaying);
        publishChatList();
    }

    /**
     * Uses the message id as the TTS tag and listener key. Nothing is played in no-echo mode.
     */
    private void playAutoBroadcast(String id, String trans,
                                   String transLang) {
        boolean isNoEchoMode = SettingsManager.getInstance().isNoEchoMode();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(trans) || isNoEchoMode) {
            return;
        }

        TTSManager ttsManager = TTSManager.getInstance();
        TTSManager.TTSCallbackListener ttsCallbackListener = new TTSManager.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
                // Goes through the static method, so the play state still reaches the LiveData
                // list after the service has been destroyed.
                setChatListItemPlayState(id, true);
            }

            @Override
            public void onPlayEnd(String tag) {
                setChatListItemPlayState(id, false);
                // The listener for this id is removed once playback ends, so each broadcast
                // registers a fresh one.
                ttsManager.removeTTSCallbackListener(id);
            }
        };
        ttsManager.addTTSCallbackListener(id, ttsCallbackListener);
        ttsManager.playTTS(id, trans, transLang);
    }

    /**
     * Called only from onCreate under the OPUS strategy. externalPcmMode becomes true only if a
     * device is also configured.
     */
    private void initRecordDevice() {
        recordingDevice = AiOpenInterface.getInstance().getRecordingDevice();
        int recordingStrategy = SettingsManager.getInstance().getRecordingStrategy();
        externalPcmMode = recordingDevice != null && recordingStrategy == Constant.RECORDING_STRATEGY_OPUS;
        if (model != null) {
            model.setExternalPcmMode(externalPcmMode);
        }
        if (recordingDevice == null) {
            LogUtil.error(TAG, "IRecordCardDevice is not configured");
            return;
        }
        // The key toString() must match the one passed to removeRecordingListener in onDestroy.
        recordingDevice.addRecordingListener(toString(), recordingCallback);
    }

    private synchronized void startFreeTalkInternal(String srcLanguage,
                                                    String transLanguage) {
        // Ignored after destroy or while a start is already pending or running, because stopping
        // clears startRequested.
        if (destroyed || startRequested) {
            return;
        }
        // Run again so that setting changes made since the last start select a new model before
        // recognition begins.
        initModel();
        if (model == null) {
            return;
        }

        if (StringUtil.isNullOrEmpty(srcLanguage)) {
            srcLanguage = getSavedSrcLanguage();
        }
        if (StringUtil.isNullOrEmpty(transLanguage)) {
            transLanguage = getSavedTransLanguage();
        }

        // Checked after the fallback, so a saved pair can also be rejected here.
        if (StringUtil.isEqual(srcLanguage, transLanguage)) {
            LogUtil.error(TAG, "The source and target languages must be different");
            return;
        }

        // An unsupported language clears LanguageHelper's language cache before the request is
        // rejected.
        if (!isSupportedLanguage(srcLanguage) || !isSupportedLanguage(transLanguage)) {
            LogUtil.error(TAG, "Unsupported free talk language: " + srcLanguage + ", " + transLanguage);
            LanguageHelper.removeLanguageCache();
            return;
        }

        // Only an accepted pair is saved, and it becomes the fallback for later starts.
        SpUtil.getInstance().putString("ft_lang_in", srcLanguage);
        SpUtil.getInstance().putString("ft_lang_out", transLanguage);

        startRequested = true;
        startRequestedLiveData.postValue(true);
        TTSManager.getInstance().stopTTS();
        // The session is not talking yet. talking is set only when the model reports recording
        // through onModelRecordStateChanged.
        model.startRTASR(TAG, srcLanguage, transLanguage);
    }

    private synchronized void stopFreeTalkInternal() {
        // With nothing running, false is still posted and any device recording is stopped. The
        // model and the notification are left alone, so repeated stops take this short path.
        if (!startRequested && !talking) {
            startRequestedLiveData.postValue(false);
            if (recordingDevice != null && recordingDevice.isRecording()) {
                recordingDevice.stopRecord();
            }
            return;
        }

        boolean wasTalking = talking;
        startRequested = false;
        talking = false;
        startRequestedLiveData.postValue(false);
        talkingLiveData.postValue(false);
        if (recordingDevice != null && recordingDevice.isRecording()) {
            recordingDevice.stopRecord();
        }
        if (model != null) {
            model.stopRTASR();
        }
        TTSManager.getInstance().stopTTS();
        // notifyStop and recordStopDuration run only after a real talking phase, which pairs them
        // with the notifyStart and recordStartDuration calls in onModelRecordStateChanged.
        if (wasTalking) {
            TransResultDistHelper.notifyStop(FeatureId.FREE_TALK);
            UsageStatisticsManager.getInstance().recordStopDuration(1);
        }
        updateNotification();
    }

    /**
     * Turns model record-state reports into session state. Recording stopping ends a talking
     * session or cancels a pending start. Recording starting without a pending request stops the
     * model again, a duplicate start is ignored, and otherwise the session enters talking.
     */
    private synchronized void onModelRecordStateChanged(boolean recording) {
        if (destroyed) {
            return;
        }
        if (!recording) {
            if (talking) {
                stopFreeTalkInternal();
            } else {
                startRequested = false;
                startRequestedLiveData.postValue(false);
            }
            return;
        }

        if (!startRequested) {
            model.stopRTASR();
            return;
        }
        if (talking) {
            return;
        }

        talking = true;
        talkingLiveData.postValue(true);
        // Device recording starts only after the model has started, so onData bytes arrive while
        // talking is true.
        if (recordingDevice != null) {
            recordingDevice.startRecord();
        }
        TransResultDistHelper.notifyStart(FeatureId.FREE_TALK);
        UsageStatisticsManager.getInstance().recordStartDuration(1);
        updateNotification();
    }

    private String getSavedSrcLanguage() {
        return SpUtil.getInstance().getString(
                "ft_lang_in",
                LanguageHelper.getDefaultChineseLang()
        );
    }

    private String getSavedTransLanguage() {
        return SpUtil.getInstance().getString(
                "ft_lang_out",
                LanguageHelper.getDefaultEnglishLang()
        );
    }

    /**
     * Scans the LanguageHelper free-talk language list one item at a time.
     */
    private boolean isSupportedLanguage(String lang) {
        for (LanguageListItem item : LanguageHelper.getFreeTalkLanguageList()) {
            if (StringUtil.isEqual(lang, item.getLang())) {
                return true;
            }
        }
        return false;
    }

    private void startAsForeground() {
        try {
            // From Android Q the foreground types are passed explicitly. Any exception from
            // startForeground is logged and swallowed, so onCreate continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, createNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                                | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else {
                startForeground(NOTIFICATION_ID, createNotification());
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "startForeground exception: " + e.getMessage());
        }
    }

    /**
     * Runs on every onCreate. The channel has low importance and no sound, and creating a channel
     * with an id that already exists updates it instead of adding another.
     */
    private void createNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(
                CHANNEL_ID,
                getString(R.string.ysai_ai_free_talk),
                NotificationManager.IMPORTANCE_LOW
        );
        serviceChannel.setSound(null, null);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private Notification createNotification() {
        Intent stopIntent = new Intent(this, FreeTalkBgService.class);
        stopIntent.setAction(ACTION_CLOSE_SERVICE);
        // The finish action sends ACTION_CLOSE_SERVICE back to onStartCommand. The immutable flag
        // satisfies the mutability flag that newer Android versions require on PendingIntents.
        PendingIntent stopPendingIntent = PendingIntent.getService(
                this,
                0,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.ysai_ai_free_talk))
                .setContentText(talking ?
                        getString(R.string.ysai_recording_recognition) :
                        getString(R.string.ysai_device_key_recording_service_tip))
                .setSmallIcon(R.drawable.ai_ic_record)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setShowWhen(false)
                .setAutoCancel(false)
                .addAction(R.drawable.ai_ic_record, getString(R.string.ysai_finish), stopPendingIntent);

        // androidx core 1.5 has no setForegroundServiceBehavior: set it on the platform builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // recoverBuilder rebuilds a platform builder from the compat notification so the
            // immediate foreground behaviour can be set on it.
            return Notification.Builder.recoverBuilder(this, builder.build())
                    .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build();
        }

        return builder.build();
    }

    private void updateNotification() {
        // Only in external mode was a foreground notification posted, so only then is there a
        // notification to refresh.
        if (!externalPcmMode) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, createNotification());
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        // Set first, so record-state callbacks and start requests arriving during teardown are
        // ignored.
        destroyed = true;
        stopFreeTalkInternal();
        if (recordingDevice != null) {
            // Uses the same toString() key that initRecordDevice registered.
            recordingDevice.removeRecordingListener(toString());
        }
        if (model != null) {
            model.onClean();
            model = null;
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
        // The flags are reset and posted again after teardown, so observers end with false even if
        // earlier posts were superseded.
        startRequested = false;
        talking = false;
        startRequestedLiveData.postValue(false);
        talkingLiveData.postValue(false);
        // Cleared near the end, so static calls made during teardown still reach this instance.
        instance = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and is driven only through the static methods and Intents.
        return null;
    }

    /**
     * Connects the external recording device to the session. A device stop ends the session, and
     * data is forwarded to the model.
     */
    private final IRecordingDevice.IRecordingCallback recordingCallback = new IRecordingDevice.IRecordingCallback() {
        @Override
        public void onStarted() {
            // no-op
        }

        @Override
        public void onStopped() {
            stopFreeTalkInternal();
        }

        @Override
        public void onData(byte[] data) {
            // The model is read once into a local because onDestroy may set the field to null.
            // Bytes are dropped unless the session is talking.
            FreeTalkModel currentModel = model;
            if (currentModel == null || !talking || data == null || data.length <= 0) {
                return;
            }
            currentModel.writePcmData(data);
        }
    };
}
