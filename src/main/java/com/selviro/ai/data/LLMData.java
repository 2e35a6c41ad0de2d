package com.selviro.ai.data;

/**
 * A streamed LLM result. State 0: the reply opened; 1: partial (the whole text so far); 2: final.
 */
public class LLMData {
    private final int state;
    private final String text;
    private final int totalTokens;

    public LLMData(int state, String text) {
        this(state, text, 0);
    }

    public LLMData(int state, String text, int totalTokens) {
        this.state = state;
        this.text = text;
        this.totalTokens = totalTokens;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public int getTotalTokens() {
        return totalTokens;
    }
}
