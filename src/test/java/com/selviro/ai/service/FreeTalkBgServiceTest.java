/*
 * Drives free talk through FreeTalkActivity, FreeTalkBgService and AiService under Robolectric,
 * behind the licence gate that SpeechTestSupport sets up. Robolectric only records startService
 * calls, so deliverStartedService takes the next recorded intent and feeds it to one
 * ServiceController. The first delivery creates the service and later ones reuse it. Tests start
 * talk from the toggle, from startFreeTalk or through AiService. They then feed speech with
 * SpeechTestSupport.speak and poll the service's static chat list until translations appear.
 */
package com.selviro.ai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selviro.ai.AiService;
import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.ui.FreeTalkActivity;
import com.selviro.ai.ui.SpeechTestSupport;
import com.selviro.ai.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Free talk through its screen and its background service, from behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeTalkBgServiceTest {
    /**
     * Returned by the gate setup and handed back to SpeechTestSupport.leave in tearDown.
     */
    private KeyServer server;
    private Application app;
    /**
     * Stays null until the first delivered intent. A test that destroys the service sets it back
     * to null, so the next delivery builds a fresh instance.
     */
    private ServiceController<FreeTalkBgService> controller;

    @Before
    public void setUp() throws Exception {
        server = SpeechTestSupport.behindLicenceGate();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys only a service that is still live, so a test that already destroyed it, or
        // never created one, is left alone.
        if (controller != null && FreeTalkBgService.isLive()) controller.destroy();
        SpeechTestSupport.leave(server);
    }

    /** Android's part: the intent the app started reaches the service (created on the first one). */
    private void deliverStartedService() {
        // Each call removes one intent from the application's queue of started services, in the
        // order they were started.
        Intent intent = shadowOf(app).getNextStartedService();
        // The recording service it started on the way is skipped (bound in SpeechTestSupport).
        while (AudioRecordService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // Once recording intents are skipped, the next intent must target this service, or the
        // test fails.
        assertEquals(FreeTalkBgService.class.getName(), intent.getComponent().getClassName());
        if (controller == null) {
            // The first delivery builds and creates the service with its intent. Later deliveries
            // only swap the intent, so the running instance and its state are kept.
            controller = Robolectric.buildService(FreeTalkBgService.class, intent).create();
        } else {
            controller.withIntent(intent);
        }
        // onStartCommand runs with flags 0 and start id 1 for every delivery made here.
        controller.startCommand(0, 1);
    }

    private static List<ChatListItem> list() {
        // Reads the service's static LiveData directly; its value is null until the first item is
        // posted, hence the null checks below.
        return FreeTalkBgService.getChatListLiveData().getValue();
    }

    @Test
    public void oneToggleTranslatesBothWaysAndKeepsTheList() throws Exception {
        FreeTalkActivity a = SpeechTestSupport.open(FreeTalkActivity.class);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.iv_free_talk).performClick();
        deliverStartedService();
        // Talking begins after the service handles its intent, possibly on another thread, so the
        // test polls for it.
        SpeechTestSupport.waitFor(FreeTalkBgService::isTalking);

        SpeechTestSupport.speak("你好朋友");
        // Waits until the first item exists and has a translation, not just its source text.
        SpeechTestSupport.waitFor(() -> list() != null && list().size() == 1 && !list().get(0).getTrans().isEmpty());
        SpeechTestSupport.speak("Good morning");
        SpeechTestSupport.waitFor(() -> list().size() == 2 && !list().get(1).getTrans().isEmpty());

        ChatListItem first = list().get(0);
        ChatListItem second = list().get(1);
        // The first speaker comes out as role A in cn and the second as role B in en, so one
        // running toggle handles both directions.
        assertEquals(Role.A, first.getRole());
        assertEquals("你好朋友", first.getSrc());
        assertEquals("cn", first.getSrcLang());
        assertEquals(Role.B, second.getRole());
        assertEquals("Good morning", second.getSrc());
        assertEquals("en", second.getSrcLang());
        // The list is also persisted under free_talk_cache, and both spoken sources must be in it.
        String cache = SpUtil.getInstance().getString("free_talk_cache", "");
        assertTrue(cache.contains("你好朋友") && cache.contains("Good morning"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.iv_free_talk).performClick();
        // The second tap on the same toggle ends talking; no further service intent is delivered
        // by the test for it.
        SpeechTestSupport.waitFor(() -> !FreeTalkBgService.isTalking());
    }

    @Test
    public void oneWordRussianIsTranslatedToJapanese() throws Exception {
        // Role A, source language ru, target language ja.
        FreeTalkBgService.startFreeTalk("A", "ru", "ja");
        deliverStartedService();
        SpeechTestSupport.waitFor(FreeTalkBgService::isTalking);

        // One word is one segment of its language.
        SpeechTestSupport.speak("Спасибо");
        SpeechTestSupport.waitFor(() -> list() != null && list().size() == 1 && !list().get(0).getTrans().isEmpty());
        assertEquals("Спасибо", list().get(0).getSrc());
        assertEquals("ru", list().get(0).getSrcLang());
        // The expected translation is the target code followed by the source text.
        assertEquals("ja: Спасибо", list().get(0).getTrans());
    }

    @Test
    public void serviceStartsAndStopsByItsIntentsAndAiService() throws Exception {
        // AiService's start produces a started-service intent that is delivered like the others.
        AiService.getInstance().startFreeTalkService();
        deliverStartedService();
        assertTrue(AiService.getInstance().isFreeTalkServiceLive());

        // Nulling the controller makes the next delivery create a new service, so the languages
        // can only arrive in the start intent.
        controller.destroy();
        controller = null;
        assertFalse(FreeTalkBgService.isLive());
        // No service: the languages travel in ACTION_START_FREE_TALK.
        FreeTalkBgService.startFreeTalk("A", "cn", "en");
        deliverStartedService();
        SpeechTestSupport.waitFor(FreeTalkBgService::isTalking);

        // The stop action is sent straight to the running service with start id 2. Talking ends,
        // but the service does not stop itself.
        controller.withIntent(new Intent(app, FreeTalkBgService.class)
                .setAction(FreeTalkBgService.ACTION_STOP_FREE_TALK)).startCommand(0, 2);
        SpeechTestSupport.waitFor(() -> !FreeTalkBgService.isTalking());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // stopFreeTalkService sends ACTION_CLOSE_SERVICE. On that intent the service stops itself,
        // and after destroy AiService no longer reports it live.
        AiService.getInstance().stopFreeTalkService();
        deliverStartedService();
        assertEquals(FreeTalkBgService.ACTION_CLOSE_SERVICE, controller.getIntent().getAction());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(AiService.getInstance().isFreeTalkServiceLive());
    }
}
