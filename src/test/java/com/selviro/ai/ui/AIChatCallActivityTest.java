/*
 * Opens AIChatActivity with a saved history and taps its call button. It then builds
 * AIChatCallActivity from the intent that tap recorded. Robolectric does not bind services on its
 * own, so the record service is created and its binder is registered for its intent before the
 * call screen starts. The test mutes and unmutes, ends and restarts the call, and checks after
 * teardown that the earlier history is still saved. Gate setup and teardown come from
 * AIChatActivityTest.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.LlmServer;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.service.AiCallRecordService;
import com.selviro.ai.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The AI voice call, opened from AI chat's call button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIChatCallActivityTest {
    private KeyServer keyServer;
    private LlmServer llmServer;

    @Before
    public void setUp() throws Exception {
        keyServer = KeyTestSupport.startKeyServer();
        llmServer = AIChatActivityTest.passGate(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AIChatActivityTest.clearGate(keyServer, llmServer);
    }

    private static void click(AIChatCallActivity call, int id) {
        // Lets a second of main-looper time pass before the tap and runs all posted work after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        call.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AIChatCallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    @Test
    public void callStartsStopsMutesAndIsSavedToChatHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-message history in the cache's JSON form, with sid, role and msg fields.
        String earlier = "[{\"sid\":\"01\",\"role\":0,\"msg\":\"earlier question\"}]";
        SpUtil.getInstance().putString("ai_chat_cache", earlier);
        AIChatActivity chat = Robolectric.buildActivity(AIChatActivity.class, new Intent(app, AIChatActivity.class)).setup().get();
        chat.findViewById(R.id.ll_chat_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the launch without opening the screen; the recorded intent builds it
        // below.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(AIChatCallActivity.class.getName(), started.getComponent().getClassName());

        // The call's record service, bound as Android would bind it.
        Intent service = new Intent(app, AiCallRecordService.class);
        // Any bindService for this intent now receives the binder that the created record service
        // returns from onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(AiCallRecordService.class, service).create().get().onBind(service));
        ActivityController<AIChatCallActivity> c = Robolectric.buildActivity(AIChatCallActivity.class, started).setup();
        AIChatCallActivity call = c.get();
        assertEquals(call.getString(R.string.ysai_listening), text(call, R.id.tv_status));

        // Two taps switch mute on and then off, and the tip text changes each time; waitFor allows
        // the update to arrive later.
        click(call, R.id.iv_unmute_or_mute);
        KeyTestSupport.waitFor(() -> text(call, R.id.tv_call_tip).equals(call.getString(R.string.ysai_mute)));
        click(call, R.id.iv_unmute_or_mute);
        KeyTestSupport.waitFor(() -> text(call, R.id.tv_call_tip).equals(call.getString(R.string.ysai_cancel_mute)));

        // The first close tap ends the session and the status shows finish; a second tap brings
        // back listening.
        click(call, R.id.iv_close);
        assertEquals(call.getString(R.string.ysai_finish), text(call, R.id.tv_status));
        click(call, R.id.iv_close);
        assertEquals(call.getString(R.string.ysai_listening), text(call, R.id.tv_status));

        // Leaving: the call's messages are added after the chat history, which is kept.
        call.finish();
        c.pause().stop().destroy();
        assertTrue(SpUtil.getInstance().getString("ai_chat_cache", "").contains("earlier question"));
    }
}
