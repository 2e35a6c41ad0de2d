package com.selviro.ai.model;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;

import java.util.List;

/**
 * A spoken call with the AI: the microphone feeds speech recognition, the sentence goes to the LLM,
 * the reply is listed and spoken.
 */
public interface AIChatCallModel extends IBaseModel {

    void onClean();

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    void startAICall();

    void stopAICall();

    void mute();

    void unMute();

    void setMuteStateListener(IDataCallback<Boolean> listener);

    void setStateListener(IDataCallback<StateInfo> listener);

    void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener);

    /** Appends this call's messages to the chat history ("ai_chat_cache"). */
    void saveAICallList();
}
