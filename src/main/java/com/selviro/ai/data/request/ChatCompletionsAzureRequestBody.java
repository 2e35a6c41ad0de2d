package com.selviro.ai.data.request;

import com.selviro.ai.data.ChatGptMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of an Azure OpenAI chat-completions request: {"messages": [{role, content}...]}.
 */
public class ChatCompletionsAzureRequestBody {
    private List<ChatGptMessages> messages = new ArrayList<>();

    public List<ChatGptMessages> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatGptMessages> messages) {
        this.messages = messages;
    }
}
