/*
 * Checks that VoiceAssistantTaskManager.getTask maps a spoken sentence to a named task despite
 * extra words, punctuation and letter case, and returns null for text without a command, including
 * the empty string.
 */
package com.selviro.ai.manager;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceAssistantTaskManagerTest {

    @Test
    public void knownCommandBecomesTaskWhateverSpacingAndCase() {
        // A leading word, mixed case and a trailing full stop still match the open-chat task.
        assertEquals(VoiceAssistantTaskManager.TASK_OPEN_AI_CHAT,
                VoiceAssistantTaskManager.getInstance().getTask("Please, open AI chat.").getName());
        assertEquals(VoiceAssistantTaskManager.TASK_CLOSE,
                VoiceAssistantTaskManager.getInstance().getTask("退出语音助手。").getName());
    }

    @Test
    public void otherWordsAreNoTask() {
        // A sentence with no command gives null, and so does the empty string.
        assertNull(VoiceAssistantTaskManager.getInstance().getTask("What is the weather like today?"));
        assertNull(VoiceAssistantTaskManager.getInstance().getTask(""));
    }
}
