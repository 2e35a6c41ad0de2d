package com.selviro.ai.model;

import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.LLMData;

import java.util.List;

/**
 * A streaming chat with a large language model. Results arrive as LLMData (0 opened, 1 partial, 2 final).
 */
public interface LLMModel extends IBaseModel {

    void setLLMTextListener(IDataCallback<LLMData> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    /** Sends one user message (with a default system prompt). */
    void chat(String content);

    /** Sends the whole message list. */
    void chat(List<ChatGptMessages> messages);

    void stopChat();

    boolean isChatting();
}
