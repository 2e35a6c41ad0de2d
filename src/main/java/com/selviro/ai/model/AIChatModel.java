package com.selviro.ai.model;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;

import java.util.List;

/**
 * A text chat with the AI: the transcript, its cache ("ai_chat_cache") and the streamed replies.
 */
public interface AIChatModel extends IBaseModel {

    void onClean();

    /** Loads the saved transcript and reports it to the chat-message listener. */
    void fetchCacheList();

    void saveCacheList();

    void clearCacheList();

    boolean isChatting();

    /** Sends content under tag; false when a chat is already running. */
    boolean chat(String tag, String content);

    void addChatMsg(String tag, int role, String content);

    AIChatListItem getChatListItem(String tag);

    void setChatListItemPlayState(String tag, boolean isPlaying);

    void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener);

    /** Told the tag of a reply when it is complete. */
    void setChatEndListener(IDataCallback<String> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    /** Whether replies arrive streamed (partials) or whole. */
    boolean isStream();
}
