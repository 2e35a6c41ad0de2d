/*
 * Turns feature events into log lines through one private report method. Each public method passes
 * a fixed event name, and the duration methods also pass their seconds. A nested holder class
 * supplies the single instance.
 */
package com.selviro.ai.manager;

import com.selviro.ai.util.LogUtil;

/**
 * 埋点上报：feature entries, uses and durations (seconds). No analytics host is known to the
 * module, so each event goes to the log.
 */
public class DataReportManager {
    private static final String TAG = "DataReportManager";

    private DataReportManager() {
    }

    /**
     * The JVM initialises this holder class on the first getInstance call only, so the instance is
     * created once, lazily, without explicit locking.
     */
    private static final class SingleTon {
        private static final DataReportManager instance = new DataReportManager();
    }

    public static DataReportManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * A negative value means "no value" and is left out of the line. For example,
     * report("free_chat_duration", 12) logs "event=free_chat_duration, value=12", while
     * report("free_chat_enter", -1) logs "event=free_chat_enter". A negative seconds count passed
     * to a duration method is dropped the same way.
     */
    private void report(String event, long value) {
        LogUtil.info(TAG, "event=" + event + (value >= 0 ? ", value=" + value : ""));
    }

    public void reportChatTranslationEnter() {
        report("chat_translation_enter", -1);
    }

    public void reportChatTranslationUse() {
        report("chat_translation_use", -1);
    }

    public void reportChatTranslationDuration(long seconds) {
        report("chat_translation_duration", seconds);
    }

    public void reportVoiceTranslationEnter() {
        report("voice_translation_enter", -1);
    }

    public void reportVoiceTranslationUse() {
        report("voice_translation_use", -1);
    }

    public void reportVoiceTranslationDuration(long seconds) {
        report("voice_translation_duration", seconds);
    }

    public void reportSimultaneousTranslationEnter() {
        report("simultaneous_translation_enter", -1);
    }

    public void reportSimultaneousTranslationUse() {
        report("simultaneous_translation_use", -1);
    }

    public void reportSimultaneousTranslationDuration(long seconds) {
        report("simultaneous_translation_duration", seconds);
    }

    public void reportFreeChatEnter() {
        report("free_chat_enter", -1);
    }

    public void reportFreeChatUse() {
        report("free_chat_use", -1);
    }

    public void reportFreeChatDuration(long seconds) {
        report("free_chat_duration", seconds);
    }

    public void reportAiChatEnter() {
        report("ai_chat_enter", -1);
    }

    public void reportAiChatUse() {
        report("ai_chat_use", -1);
    }

    public void reportImageRecognitionUse() {
        report("image_recognition_use", -1);
    }
}
