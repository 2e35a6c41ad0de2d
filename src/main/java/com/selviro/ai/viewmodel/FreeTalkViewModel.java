/*
 * Hands a screen the free-talk session state and commands by forwarding to static members of
 * FreeTalkBgService, except the device-usage check, which goes to the UserDeviceUsageManager
 * singleton. The class keeps no fields and overrides no onCleared, so dropping this view model
 * leaves the service's session and data as they are. Observers attach to whatever LiveData objects
 * the service returns, so every holder of this view model reads the same values.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.service.FreeTalkBgService;

import java.util.List;

/**
 * 自由对话：会话本身跑在 FreeTalkBgService 里（离开页面也可继续），本类只把页面的调用转给服务的静态接口。
 */
public class FreeTalkViewModel extends ViewModel {

    /**
     * The Mutable types are passed through as the service declares them, so a screen could also
     * post values into the service's own LiveData.
     */
    public MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        return FreeTalkBgService.getChatListLiveData();
    }

    public MutableLiveData<Double> getDbValueLiveData() {
        return FreeTalkBgService.getDbValueLiveData();
    }

    public LiveData<ErrorMsg> getErrorMsgLiveData() {
        return FreeTalkBgService.getErrorMsgLiveData();
    }

    public MutableLiveData<Boolean> getIsRecordingLiveData() {
        return FreeTalkBgService.getIsRecordingLiveData();
    }

    public MutableLiveData<Boolean> getStartRequestedLiveData() {
        return FreeTalkBgService.getStartRequestedLiveData();
    }

    /**
     * Recording here means the service's talking state; the start-requested flag below is read
     * separately.
     */
    public boolean isRecording() {
        return FreeTalkBgService.isTalking();
    }

    public boolean isStartRequested() {
        return FreeTalkBgService.isStartRequested();
    }

    /**
     * The answer comes only through the callback; this method returns nothing.
     */
    public void checkDeviceUsageSafe(int featureType, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureType, callback);
    }

    public void startASR(String tag, String srcLanguage, String tranLanguage) {
        FreeTalkBgService.startFreeTalk(tag, srcLanguage, tranLanguage);
    }

    public void stopASR() {
        FreeTalkBgService.stopFreeTalk();
    }

    public void fetchCacheChatList() {
        FreeTalkBgService.fetchCacheChatList();
    }

    public void savaChatList() {
        FreeTalkBgService.saveChatList();
    }

    public void clearChatList() {
        FreeTalkBgService.clearChatList();
    }

    public void setChatListItemPlayState(String id, boolean isPlaying) {
        FreeTalkBgService.setChatListItemPlayState(id, isPlaying);
    }
}
