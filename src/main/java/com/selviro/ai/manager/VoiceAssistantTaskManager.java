/*
 * Matches a recognised sentence against a fixed table of command phrases filled in the
 * constructor. It returns the first matching task, together with the phrase that matched, or null
 * when nothing matches.
 */
package com.selviro.ai.manager;

import android.text.TextUtils;

import com.selviro.ai.data.VoiceAssistantTask;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 语音助手指令表：识别出的整句若包含某条指令的说法，就作为任务交给界面执行，否则交给大模型
 */
public class VoiceAssistantTaskManager {

    public static final String TASK_OPEN_AI_CHAT = "open_ai_chat";
    public static final String TASK_OPEN_IMAGE_UNDERSTANDING = "open_image_understanding";
    public static final String TASK_CLOSE = "close_voice_assistant";

    private static final class SingleTon {
        private static final VoiceAssistantTaskManager instance = new VoiceAssistantTaskManager();
    }

    public static VoiceAssistantTaskManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Task name to the phrases that trigger it, written already normalised (lower case, no spaces
     * or punctuation). The first task whose phrase the sentence contains wins.
     */
    private final Map<String, String[]> commands = new LinkedHashMap<>();

    private VoiceAssistantTaskManager() {
        commands.put(TASK_OPEN_AI_CHAT, new String[]{"打开ai对话", "openaichat"});
        commands.put(TASK_OPEN_IMAGE_UNDERSTANDING, new String[]{"打开图片识别", "openimageunderstanding"});
        commands.put(TASK_CLOSE, new String[]{"退出语音助手", "关闭语音助手", "closevoiceassistant"});
    }

    public VoiceAssistantTask getTask(String text) {
        if (TextUtils.isEmpty(text)) return null;
        // Lower-cases the text, then strips punctuation and whitespace. For example, "Open AI
        // Chat!" becomes "openaichat" and matches TASK_OPEN_AI_CHAT. Because the match uses
        // contains, "please open AI chat now" also matches.
        String normalised = text.toLowerCase(Locale.ROOT).replaceAll("[\\p{P}\\p{Z}\\s]", "");
        // The LinkedHashMap keeps insertion order, so the AI-chat phrases are tested before image
        // understanding, which is tested before close. Null or empty text returns null before this
        // loop.
        for (Map.Entry<String, String[]> entry : commands.entrySet()) {
            for (String phrase : entry.getValue()) {
                if (normalised.contains(phrase)) {
                    return new VoiceAssistantTask(entry.getKey(), phrase);
                }
            }
        }
        return null;
    }
}
