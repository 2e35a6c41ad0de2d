/*
 * Keeps a text chat transcript keyed by message tag and streams LLM replies into it. chat builds a
 * request from a system prompt, the last three transcript entries and the new content. The LLM
 * listener then replaces a temporary entry under currentChatTag with each partial reply. On the
 * final state it stores the complete reply, notifies chatEndListener and records token usage.
 * Every change sends listeners a fresh copy of the map's values in insertion order, and the
 * transcript is loaded, saved and cleared under the preference key that AIChatCallModelImplOversea
 * appends call transcripts to.
 */
package com.selviro.ai.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AIChatModelImplGptAzure implements AIChatModel {

    public static final String TAG = "AIChatModelImplGptAzure";
    /**
     * Insertion order drives both history and display; put on an existing tag keeps its position,
     * while remove then put moves it to the end.
     */
    private final Map<String, AIChatListItem> aiChatListItemMap = new LinkedHashMap<>();
    private IDataCallback<String> chatEndListener;
    private IDataCallback<List<AIChatListItem>> chatListListener;
    private final LLMModel llmModel;
    /**
     * Set by chat and cleared on the final reply or an error; results that arrive while it is null
     * are ignored.
     */
    private String currentChatTag; // 记录当前聊天消息的tag

    public AIChatModelImplGptAzure () {
        llmModel = new LLMModelImplGptAzure(true);
        initLLM();
    }

    private void initLLM() {
        llmModel.setLLMTextListener(data -> {
            String msg = data.getText();
            if (currentChatTag == null || msg == null) return;
            if (data.getState() == 1) {
                // Each state-1 text replaces the previous temporary entry rather than appending to
                // it.
                AIChatListItem item = new AIChatListItem(currentChatTag, 1, msg);
                aiChatListItemMap.put(currentChatTag, item);
                notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
            } else if (data.getState() == 2) { // 结束
                LogUtil.debug(TAG, "LLM reply: " + msg);
                // 删除临时消息
                aiChatListItemMap.remove(currentChatTag);
                // 添加最终完整消息
                addChatMsg(currentChatTag, 1, msg);
                notifyChatEnded(currentChatTag);
                currentChatTag = null;
                // Token usage is recorded only when a positive count is reported.
                if (data.getTotalTokens() > 0) {
                    UsageStatisticsManager.getInstance().recordToken(6, data.getTotalTokens());
                }
            }
        });
        
        llmModel.setErrorListener(errorMsg -> {
            LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage());
            // Clearing the tag makes later results for the failed chat be dropped.
            currentChatTag = null;
        });
    }

    @Override
    public void onClean() {
        llmModel.stopChat();
    }

    @Override
    public void fetchCacheList() {
        String json = SpUtil.getInstance().getString("ai_chat_cache", "");
        // No stored value, or the empty one written by clearCacheList, leaves the map unchanged.
        if (TextUtils.isEmpty(json)) return;
        Type type = new TypeToken<List<AIChatListItem>>() {
        }.getType();
        List<AIChatListItem> data = GsonUtil.fromJson(json, type);
        for (AIChatListItem item : data) {
            // Entries are keyed by sid; a duplicate sid overwrites the earlier entry's content but
            // keeps its position.
            aiChatListItemMap.put(item.getSid(), item);
        }
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public void saveCacheList() {
        List<AIChatListItem> values = new ArrayList<>(aiChatListItemMap.values());
        // An empty map never overwrites what is stored; clearCacheList is the path that erases it.
        if (values.isEmpty()) return;
        Type type = new TypeToken<List<AIChatListItem>>() {
        }.getType();
        String json = GsonUtil.toJson(values, type);
        SpUtil.getInstance().putString("ai_chat_cache", json);
    }

    @Override
    public void clearCacheList() {
        aiChatListItemMap.clear();
        SpUtil.getInstance().putString("ai_chat_cache", "");
        notifyChatList(new ArrayList<>());
    }

    @Override
    public boolean isChatting() {
        return llmModel.isChatting();
    }

    // 开始聊天
    @Override
    public synchronized boolean chat(String tag, String content) {
        // Returns false without touching currentChatTag while a reply is in progress, so one chat
        // runs at a time; synchronized serializes callers around this check.
        if (llmModel.isChatting()) return false;

        currentChatTag = tag;

        List<ChatGptMessages> messages = new ArrayList<>();
        // 系统消息
        String systemRules = "You are a assistant. When asked about the current time, today's date or day of the week, always call get_current_time and use its result. Do not infer the current time from training data or previous messages. The result uses the device's current time zone; state that time zone in your answer.";
        ChatGptMessages sysMsg = new ChatGptMessages("system", systemRules);
        // 用户新消息
        ChatGptMessages  chatGptMessages = new ChatGptMessages("user", content);
        // 最近三条消息
        messages.add(sysMsg);
        // History is the last three map entries; whether content itself is already among them
        // depends on the caller having added it with addChatMsg.
        List<AIChatListItem> aiChatList = new ArrayList<>(aiChatListItemMap.values());
        int size = aiChatList.size();
        for (int i = Math.max(0, size - 3); i < size; i++) {
            AIChatListItem item = aiChatList.get(i);
            if (item.getRole() == 0) {
                messages.add(new ChatGptMessages("user", item.getMsg()));
            } else {
                messages.add(new ChatGptMessages("assistant", item.getMsg()));
            }
        }
        messages.add(chatGptMessages);

        llmModel.chat(messages);
        return true;
    }

    @Override
    public void addChatMsg(String tag, int role, String content) {
        AIChatListItem item = aiChatListItemMap.get(tag);
        if (item != null) {
            // Example: an existing "Hel" plus content "lo" stores "Hello"; the role comes from the
            // new call.
            content = item.getMsg() + content;
        }
        AIChatListItem newItem = new AIChatListItem(tag, role, content);
        aiChatListItemMap.put(tag, newItem);
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public AIChatListItem getChatListItem(String tag) {
        if (TextUtils.isEmpty(tag)) return null;
        return aiChatListItemMap.get(tag);
    }

    @Override
    public void setChatListItemPlayState(String tag, boolean isPlaying) {
        if (TextUtils.isEmpty(tag)) return;
        AIChatListItem item = aiChatListItemMap.get(tag);
        if (item == null) return;
        // A new item is put under the same key instead of the old one being changed, so lists
        // already handed to listeners keep the old play state. Only tag, role and msg are copied
        // across.
        AIChatListItem needUpdate = new AIChatListItem(tag, item.getRole(), item.getMsg());
        needUpdate.setPlaying(isPlaying);
        aiChatListItemMap.put(tag, needUpdate);
        notifyChatList(new ArrayList<>(aiChatListItemMap.values()));
    }

    @Override
    public void setChatMsgListener(IDataCallback<List<AIChatListItem>> chatListListener) {
        this.chatListListener = chatListListener;
    }

    @Override
    public void setChatEndListener(IDataCallback<String> chatEndListener) {
        this.chatEndListener = chatEndListener;
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> errorListener) {
        // 错误信息由 llmModel.setErrorListener() 处理
    }

    @Override
    public boolean isStream() {
        return true;
    }

    private void notifyChatList(List<AIChatListItem> aiChatList) {
        if (aiChatList == null) return;
        if (chatListListener == null) return;
        chatListListener.onResult(aiChatList);
    }
    
    private void notifyChatEnded(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        if (chatEndListener == null) return;
        chatEndListener.onResult(tag);
    }

}
