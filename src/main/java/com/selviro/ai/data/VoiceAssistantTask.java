package com.selviro.ai.data;

/**
 * A voice command recognised by VoiceAssistantTaskManager: the command name, its argument and the
 * words the user said (content).
 */
public class VoiceAssistantTask {
    private final String name;
    private final String argument;
    private String content;

    public VoiceAssistantTask(String name, String argument) {
        this.name = name;
        this.argument = argument;
    }

    public String getName() {
        return name;
    }

    public String getArgument() {
        return argument;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
