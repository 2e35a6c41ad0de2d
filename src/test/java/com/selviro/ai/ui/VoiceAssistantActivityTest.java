/*
 * Drives VoiceAssistantActivity behind the licence gate from AIChatActivityTest, with a key server
 * and an LLM server started. No audio produces recogniser events here. heard() calls the model's
 * private handlers by reflection, and recognised() follows a final result with two seconds of
 * main-looper time so the silence timeout closes the turn. One test covers a connection-failure
 * toast, a command that starts AIChatActivity without adding to the list, and a two-sentence
 * question whose joined text comes back in the LLM reply.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.LlmServer;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.model.VoiceAssistantModelImplMs;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.ai.ui.adapter.VoiceAssistantChatAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** The voice assistant behind the licence gate: Microsoft recogniser (cloud unreachable here), commands, LLM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceAssistantActivityTest {
    /**
     * Started in setUp and handed, together with the LLM server, to clearGate in tearDown.
     */
    private KeyServer keyServer;
    private LlmServer llmServer;

    @Before
    public void setUp() throws Exception {
        keyServer = KeyTestSupport.startKeyServer();
        // The LLM server comes back from passGate and is kept for clearGate.
        llmServer = AIChatActivityTest.passGate(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AIChatActivityTest.clearGate(keyServer, llmServer);
    }

    /**
     * Reads the chat items from the adapter's current list, which is what the screen displays.
     */
    private static List<AIChatListItem> listed(VoiceAssistantActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_list);
        return ((VoiceAssistantChatAdapter) rv.getAdapter()).getCurrentList();
    }

    /** A result as the recogniser's "recognizing" or "recognized" event hands it to the model on the main thread. */
    private static void heard(VoiceAssistantActivity a, String handler, String text) throws Exception {
        // Reads the activity's private voiceAssistantModel and calls the named private one-string
        // handler on it; invoke throws unless that model is a VoiceAssistantModelImplMs.
        Field f = VoiceAssistantActivity.class.getDeclaredField("voiceAssistantModel");
        f.setAccessible(true);
        Method m = VoiceAssistantModelImplMs.class.getDeclaredMethod(handler, String.class);
        m.setAccessible(true);
        // Under Robolectric the test thread is the main thread, so the handler runs where the
        // recogniser's events would be delivered.
        m.invoke(f.get(a), text);
    }

    /** A final result, then silence past the timeout. */
    private static void recognised(VoiceAssistantActivity a, String sentence) throws Exception {
        heard(a, "handleFinalASRText", sentence);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the silence timeout
    }

    @Test
    public void recogniserFailureShows_commandOpensChat_questionGetsLlmReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bind to AiCallRecordService is answered with the binder of a service built here, so
        // the screen connects without a running service.
        Intent service = new Intent(app, AiCallRecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(AiCallRecordService.class, service).create().get().onBind(service));
        ActivityController<VoiceAssistantActivity> c = Robolectric.buildActivity(VoiceAssistantActivity.class,
                new Intent(app, VoiceAssistantActivity.class)).setup();
        VoiceAssistantActivity a = c.get();

        // Recognition starts 500 ms after the record service connects; the Microsoft cloud can't be reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each poll drains the main looper before it checks for a toast.
        KeyTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getLatestToast() != null;
        });
        // Only the prefix of the toast is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection failed"));

        recognised(a, "Open AI chat.");
        // The command starts the chat screen and adds nothing to the conversation list.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AIChatActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(listed(a).isEmpty());

        // Two sentences in one turn, the second's interim text between them: both are sent.
        heard(a, "handleFinalASRText", "Hello.");
        heard(a, "handleIntermediateASRText", "What is");
        recognised(a, "What is the weather?");
        // The reply is the second item and begins with both finals joined with no separator. The
        // interim "What is" is not added a second time.
        KeyTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            List<AIChatListItem> list = listed(a);
            return list.size() == 2 && list.get(1).getMsg().startsWith("You asked: Hello.What is the weather?");
        });
        // The first item holds the same joined question as the user's message.
        assertEquals("Hello.What is the weather?", listed(a).get(0).getMsg());
        // The screen was built here rather than through SpeechTestSupport, so it is taken down
        // here.
        c.pause().stop().destroy();
    }
}
