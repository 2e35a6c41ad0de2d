/*
 * Runs an image question-and-answer chat: an image and a question go to the image understanding
 * client, and the answer fills a waiting list item. The view model owns the list, guards it with
 * its own lock and publishes copies through LiveData. The last image sent is kept so later
 * questions can be asked without sending it again. Speech input and its LiveData come from an
 * inner AIChatViewModel, and playback uses TTSManager.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.model.multimodalai.qwenomni.QwenOmniImageUnderstandingClient;
import com.selviro.ai.model.multimodalai.qwenomni.QwenOmniRealtimeOptions;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片理解：图片与问题交给图片理解客户端，回答列入对话；列表存于 "ai_image_understanding_cache"
 */
public class AIImageUnderstandingViewModel extends ViewModel {

    private static final String TAG = "AIImageUnderstandingVM";
    private static final String CACHE_KEY = "ai_image_understanding_cache";
    /** Item status: 0 answered, 1 waiting for the answer, 2 failed. */
    private static final int STATUS_DONE = 0;
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_FAILED = 2;

    /**
     * This is the master list. Every change goes through the synchronized helpers, and observers
     * only ever see copies made by publish.
     */
    private final List<AIChatImageUnderstandingListItem> chatList = new ArrayList<>();
    private final MutableLiveData<List<AIChatImageUnderstandingListItem>> aiChatListLiveData = new MutableLiveData<>();
    private final MutableResult<String> aiChatEndLiveData = new MutableResult<>();
    private final MutableResult<AIChatImageUnderstandingListItem> aiChatListItemPlayStateChangeLiveData = new MutableResult<>();
    /**
     * Held only for its recogniser; its onCleared is called from this onCleared.
     */
    private final AIChatViewModel speech = new AIChatViewModel();

    private final QwenOmniImageUnderstandingClient client = new QwenOmniImageUnderstandingClient(QwenOmniRealtimeOptions.builder()
            .region(QwenOmniRealtimeOptions.Region.BEIJING)
            .apiKeyProvider(() -> "YOUR_API_KEY") // the key MultimodalChatConfig gives this host
            .build());
    /** The image the follow-up questions are about. */
    private byte[] lastImage;
    /**
     * Set when a request is sent and cleared when its callback finishes, so only one question can
     * be in flight at a time.
     */
    private volatile boolean chatting;

    public LiveData<List<AIChatImageUnderstandingListItem>> getAiChatListLiveData() {
        return aiChatListLiveData;
    }

    public LiveData<String> getAiChatEndLiveData() {
        return aiChatEndLiveData;
    }

    public LiveData<AIChatImageUnderstandingListItem> getAiChatListItemPlayStateChangeLiveData() {
        return aiChatListItemPlayStateChangeLiveData;
    }

    public LiveData<AIChatViewModel.AsrData> getAsrDataLiveData() {
        return speech.getAsrDataLiveData();
    }

    public boolean isChatting() {
        return chatting;
    }

    /**
     * 选好图片：图片先列入对话，等用户提问
     */
    public void startChatPre(String imagePath) {
        // Nothing is listed unless the path names an existing file.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) return;
        addItem(new AIChatImageUnderstandingListItem(newSid(0), 0, Constant.AI_CHAT_TYPE_IMAGE, "", imagePath, STATUS_DONE));
        // lastImage is cleared, so a question without an image fails until this new image has been
        // sent with withImage true.
        lastImage = null;
    }

    public boolean startChatByFile(boolean withImage, String question, String imagePath) {
        try {
            // Reads the whole file into memory. Read errors and runtime errors are logged and
            // reported as false.
            return startChat(withImage, question, Files.readAllBytes(new File(imagePath).toPath()), false);
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "read image failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * @param withImage false: a follow-up about the last image sent
     * @param byCmd     true: the image came from outside and is listed first
     */
    public synchronized boolean startChat(boolean withImage, String question, byte[] image, boolean byCmd) {
        // Asking while another question is running, asking an empty question, or asking a
        // follow-up with no stored image all return false and leave the list unchanged.
        if (chatting || TextUtils.isEmpty(question)) return false;
        byte[] jpeg = withImage ? image : lastImage;
        if (jpeg == null || jpeg.length == 0) return false;
        if (byCmd) {
            // An image from outside is saved to a file first, because list items point to their
            // image by path. If saving fails, nothing is added.
            String path = saveImage(jpeg);
            if (path == null) return false;
            addItem(new AIChatImageUnderstandingListItem(newSid(0), 0, Constant.AI_CHAT_TYPE_IMAGE, "", path, STATUS_DONE));
        }
        // The image is kept before sending, so a follow-up can reuse it.
        lastImage = jpeg;
        chatting = true;
        addItem(new AIChatImageUnderstandingListItem(newSid(0), 0, Constant.AI_CHAT_TYPE_TEXT, question, null, STATUS_DONE));
        String aiSid = newSid(1);
        // The answer item starts with the generating text and status 1. The callback uses its sid
        // to find the item and fill it in.
        addItem(new AIChatImageUnderstandingListItem(aiSid, 1, Constant.AI_CHAT_TYPE_TEXT,
                ContextUtil.getAppContext().getString(R.string.ysai_generating_content), null, STATUS_WAITING));
        client.recognize(jpeg, question, new QwenOmniImageUnderstandingClient.ResultCallback() {
            @Override
            public void onSuccess(String summary) {
                finishAnswer(aiSid, summary, STATUS_DONE);
                // Only a successful answer reports its sid as ended.
                aiChatEndLiveData.postValue(aiSid);
            }

            @Override
            public void onFailure(String message) {
                // On failure, the client's message goes into the answer item with status 2.
                finishAnswer(aiSid, message, STATUS_FAILED);
            }
        });
        return true;
    }

    private synchronized void finishAnswer(String sid, String msg, int status) {
        // chatting is cleared even when the item is gone, for example after clearCacheList, so the
        // next question is not blocked.
        chatting = false;
        AIChatImageUnderstandingListItem item = find(sid);
        if (item == null) return;
        item.setMsg(msg);
        item.setStatus(status);
        publish();
    }

    public void startASR() {
        speech.startASR();
    }

    public void stopASR() {
        speech.stopASR();
    }

    public void playTTS(String sid) {
        AIChatImageUnderstandingListItem item = find(sid);
        // Only answered items play; a waiting or failed item is skipped.
        if (item == null || item.getStatus() != STATUS_DONE) return;
        TTSManager.getInstance().addTTSCallbackListener(sid, new TTSManager.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
                setPlaying(tag, true);
            }

            @Override
            public void onPlayEnd(String tag) {
                TTSManager.getInstance().removeTTSCallbackListener(tag);
                setPlaying(tag, false);
            }
        });
        // The voice language comes from the same Han check the text chat uses.
        TTSManager.getInstance().playTTS(sid, item.getMsg(), AIChatViewModel.speechLang(item.getMsg()));
    }

    public void stopTTS() {
        TTSManager.getInstance().stopTTS();
    }

    private void setPlaying(String sid, boolean playing) {
        AIChatImageUnderstandingListItem item = find(sid);
        if (item == null) return;
        item.setPlaying(playing);
        // Posts the live item itself, not a copy.
        aiChatListItemPlayStateChangeLiveData.postValue(item);
    }

    public synchronized void fetchCacheList() {
        String json = SpUtil.getInstance().getString(CACHE_KEY, "");
        // Loads only into an empty list, so a second call, or a call after new items were added,
        // leaves the list as it is.
        if (TextUtils.isEmpty(json) || !chatList.isEmpty()) return;
        Type type = new TypeToken<List<AIChatImageUnderstandingListItem>>() {
        }.getType();
        List<AIChatImageUnderstandingListItem> cached = GsonUtil.fromJson(json, type);
        if (cached != null) {
            for (AIChatImageUnderstandingListItem item : cached) {
                // A saved item that was still waiting can no longer get an answer after a reload,
                // so it is shown as failed.
                if (item.getStatus() == STATUS_WAITING) item.setStatus(STATUS_FAILED);
            }
            chatList.addAll(cached);
            publish();
        }
    }

    public synchronized void savaCacheList() {
        // An empty list is not written; clearCacheList writes the empty string itself.
        if (chatList.isEmpty()) return;
        Type type = new TypeToken<List<AIChatImageUnderstandingListItem>>() {
        }.getType();
        SpUtil.getInstance().putString(CACHE_KEY, GsonUtil.toJson(chatList, type));
    }

    public synchronized void clearCacheList() {
        chatList.clear();
        lastImage = null;
        // Storing an empty string makes fetchCacheList skip loading.
        SpUtil.getInstance().putString(CACHE_KEY, "");
        publish();
    }

    private synchronized void addItem(AIChatImageUnderstandingListItem item) {
        chatList.add(item);
        publish();
    }

    private synchronized AIChatImageUnderstandingListItem find(String sid) {
        for (AIChatImageUnderstandingListItem item : chatList) {
            if (TextUtils.equals(item.getSid(), sid)) return item;
        }
        return null;
    }

    /** Copies, so the adapter's DiffUtil compares against the list it showed before. */
    private synchronized void publish() {
        // Each item is rebuilt with the same fields and play flag, so later changes to the master
        // list cannot alter a list that was already posted.
        List<AIChatImageUnderstandingListItem> copy = new ArrayList<>();
        for (AIChatImageUnderstandingListItem item : chatList) {
            AIChatImageUnderstandingListItem c = new AIChatImageUnderstandingListItem(item.getSid(), item.getRole(),
                    item.getType(), item.getMsg(), item.getFilePath(), item.getStatus());
            c.setPlaying(item.isPlaying());
            copy.add(c);
        }
        aiChatListLiveData.postValue(copy);
    }

    private static String newSid(int role) {
        // Example: role 1 at nanoTime 123456789 gives "1123456789", with the role digit leading
        // the id.
        return role + "" + System.nanoTime();
    }

    private static String saveImage(byte[] jpeg) {
        File dir = new File(ContextUtil.getAppContext().getFilesDir(), "image_understanding");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The directory is created on demand; if that fails, the save returns null.
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.error(TAG, "save image failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // This call is allowed because both classes share a package; it releases the inner chat
        // and speech models.
        speech.onCleared();
    }
}
