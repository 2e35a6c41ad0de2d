/*
 * Builds a Responses API request body whose input list may mix message objects with earlier output
 * items, which is why it is a List<Object>.
 */
package com.selviro.ai.data.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of an Azure OpenAI Responses API request: {"model", "input": [messages or output items], "stream", "tools"}.
 */
public class ResponsesAzureRequestBody {
    private String model;
    /**
     * Both lists start empty rather than null; tools has no setter, so callers add tools through
     * getTools().
     */
    private List<Object> input = new ArrayList<>();
    /**
     * Stays false until setStream(true) is called.
     */
    private boolean stream;
    private List<Object> tools = new ArrayList<>();

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<Object> getInput() {
        return input;
    }

    public void setInput(List<Object> input) {
        this.input = input;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public List<Object> getTools() {
        return tools;
    }
}
