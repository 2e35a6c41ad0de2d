/*
 * Connects the chat screen to a text chat model, a speech recogniser and TTS playback through
 * LiveData. Chat messages and end-of-reply ids come from the model's listeners and are posted, so
 * those listeners may fire on any thread. The recogniser is built from the settings on the first
 * startASR and reused until onCleared. playTTS registers a per-message TTS listener that writes
 * the play state into the model and posts the changed item.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.AIChatModel;
import com.selviro.ai.model.AIChatModelImplGptAzure;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplIfOversea;
import com.selviro.ai.model.RTASRModelImplMs;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

import java.util.List;

/**
 * AI 对话：文字对话交给 AIChatModel（流式回复），语音输入走设置选定的识别模型，回复朗读走 TTSManager
 */
public class AIChatViewModel extends ViewModel {

    private static final String ASR_TAG = "AIChatASR";

    private final AIChatModel aiChatModel = new AIChatModelImplGptAzure();
    private RTASRModel asrModel;

    private final MutableLiveData<List<AIChatListItem>> aiChatListLiveData = new MutableLiveData<>();
    /**
     * These use MutableResult for one-off events, so a screen that subscribes later does not
     * receive an old end id, play change or recognition result again.
     */
    private final MutableResult<String> aiChatEndLiveData = new MutableResult<>();
    private final MutableResult<AIChatListItem> aiChatListItemPlayStateChangeLiveData = new MutableResult<>();
    private final MutableResult<AsrData> asrDataLiveData = new MutableResult<>();

    public AIChatViewModel() {
        aiChatModel.setChatMsgListener(aiChatListLiveData::postValue);
        aiChatModel.setChatEndListener(aiChatEndLiveData::postValue);
    }

    public LiveData<List<AIChatListItem>> getAiChatListLiveData() {
        return aiChatListLiveData;
    }

    public LiveData<String> getAiChatEndLiveData() {
        return aiChatEndLiveData;
    }

    public LiveData<AIChatListItem> getAiChatListItemPlayStateChangeLiveData() {
        return aiChatListItemPlayStateChangeLiveData;
    }

    public LiveData<AsrData> getAsrDataLiveData() {
        return asrDataLiveData;
    }

    public void checkDeviceUsageSafe(int featureId, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureId, callback);
    }

    public boolean chat(String sid, String text) {
        return aiChatModel.chat(sid, text);
    }

    public void addNewMsg(String sid, int role, String msg) {
        aiChatModel.addChatMsg(sid, role, msg);
    }

    public boolean isChatting() {
        return aiChatModel.isChatting();
    }

    public boolean isStream() {
        return aiChatModel.isStream();
    }

    public void fetchCacheList() {
        aiChatModel.fetchCacheList();
    }

    public void savaCacheList() {
        aiChatModel.saveCacheList();
    }

    public void clearCacheList() {
        aiChatModel.clearCacheList();
    }

    // 语音输入：识别语言跟随应用语言
    public void startASR() {
        if (asrModel == null) {
            // The model and its listener are set up only once; later calls just restart
            // recognition.
            asrModel = createAsrModel();
            asrModel.setRTASRListener(data -> asrDataLiveData.postValue(new AsrData(data)));
        }
        // The language is picked from the app language on every start, so a language switch takes
        // effect on the next start.
        String lang = MultiLanguageUtil.isChinese() ? LanguageHelper.getDefaultChineseLang() : LanguageHelper.getDefaultEnglishLang();
        asrModel.startRTASR(ASR_TAG, lang);
    }

    public void stopASR() {
        // stopRTASR is only called on a running recogniser; before the first startASR, asrModel is
        // still null.
        if (asrModel != null && asrModel.isRTASRRunning()) {
            asrModel.stopRTASR();
        }
    }

    // 朗读一条回复，播放状态写回列表
    public void playTTS(String sid) {
        AIChatListItem item = aiChatModel.getChatListItem(sid);
        // An unknown sid plays nothing and registers no listener.
        if (item == null) return;
        TTSManager.getInstance().addTTSCallbackListener(sid, new TTSManager.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
                updatePlayState(tag, true);
            }

            @Override
            public void onPlayEnd(String tag) {
                // The listener is dropped when playback ends.
                TTSManager.getInstance().removeTTSCallbackListener(tag);
                updatePlayState(tag, false);
            }
        });
        TTSManager.getInstance().playTTS(sid, item.getMsg(), speechLang(item.getMsg()));
    }

    public void stopTTS() {
        TTSManager.getInstance().stopTTS();
    }

    private void updatePlayState(String sid, boolean playing) {
        aiChatModel.setChatListItemPlayState(sid, playing);
        // The model's item is posted after the flag is set, so observers see the updated state.
        aiChatListItemPlayStateChangeLiveData.postValue(aiChatModel.getChatListItem(sid));
    }

    /**
     * Text holding any CJK character is read with the default Chinese voice, other text with the
     * English one.
     */
    static String speechLang(String text) {
        if (text != null) {
            // Scans by UTF-16 index; at a high surrogate, codePointAt returns the full code point.
            // Example: "Hello 你好" hits 你 at index 6 and returns the Chinese default, while "Hello"
            // or null falls through to English.
            for (int i = 0; i < text.length(); i++) {
                if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                    return LanguageHelper.getDefaultChineseLang();
                }
            }
        }
        return LanguageHelper.getDefaultEnglishLang();
    }

    /**
     * 与通话翻译相同的选择：微软 → 讯飞 API / 海外 SDK → 国内 SDK
     */
    static RTASRModel createAsrModel() {
        SettingsManager settings = SettingsManager.getInstance();
        // Microsoft is checked first, so it wins over the oversea setting; only the oversea branch
        // looks at the API switch.
        if (settings.isUseMsTranslation()) {
            return new RTASRModelImplMs();
        } else if (settings.isOversea()) {
            return settings.isUseIflyApi() ? new RTASRModelImplIfApi() : new RTASRModelImplIfOversea();
        }
        return new RTASRModelImplIf();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the chat model and, if recognition was ever started, the recogniser.
        aiChatModel.onClean();
        if (asrModel != null) {
            asrModel.onClean();
        }
    }

    /**
     * 识别结果：state 2 为一句的最终结果
     */
    public static class AsrData {
        private final String text;
        private final int state;

        /**
         * Copies the text and state out of the recogniser's data at construction.
         */
        AsrData(RTASRData data) {
            this.text = data.getData();
            this.state = data.getDataState();
        }

        public String getText() {
            return text;
        }

        public int getState() {
            return state;
        }
    }
}
