/*
 * Runs one start, speak and stop cycle of the multimodal chat screen, behind SpeechTestSupport's
 * licence gate and against a local XfyunAiotServer. The server's URL reaches the app through the
 * selviro.xfyunaiot.url system property. The test waits on the status text for the ready string,
 * then for the reply to spoken text. It then stops the session and checks that later speech
 * changes nothing. tearDown stops both servers and clears the property, and skips aiot if the test
 * failed before creating it.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.XfyunAiotServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The realtime multimodal chat screen behind the licence gate, over the Xfyun AIoT session, against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultimodalAIChatActivityTest {
    private KeyServer keyServer;
    private XfyunAiotServer aiot;

    @After
    public void tearDown() throws Exception {
        SpeechTestSupport.leave(keyServer);
        if (aiot != null) aiot.stop();
        System.clearProperty("selviro.xfyunaiot.url");
    }

    @Test
    public void speechInReplyShownStopEndsSession() throws Exception {
        keyServer = SpeechTestSupport.behindLicenceGate();
        aiot = new XfyunAiotServer(0);
        // begin() gives the server's URL, set as a property before the screen opens so the session
        // it starts connects there.
        System.setProperty("selviro.xfyunaiot.url", aiot.begin());
        MultimodalAIChatActivity a = SpeechTestSupport.open(MultimodalAIChatActivity.class);
        TextView status = a.findViewById(R.id.tv_status);
        TextView button = a.findViewById(R.id.btn_start);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the button's debounce
        button.performClick();
        SpeechTestSupport.waitFor(() -> a.getString(R.string.ysai_multimodal_ready).equals(status.getText().toString()));

        // The reply comes after the screen's time tool has answered.
        SpeechTestSupport.speak("what time is it");
        // Only the opening of the reply is fixed; the bracketed part varies with the time tool's
        // answer, so just the timezone word is checked inside it.
        SpeechTestSupport.waitFor(() -> status.getText().toString().startsWith("You asked: what time is it ("));
        assertTrue(status.getText().toString().contains("timezone"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
        // The label is back to the start text straight after the click, with no looper idling
        // needed.
        assertEquals(a.getString(R.string.ysai_start_speaking), button.getText().toString());
        // Stopped: nothing more is heard or answered.
        SpeechTestSupport.speak("hello");
        // Half a second of real time plus idling gives late speech or a reply the chance to
        // arrive, so the paused status shows none did.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.ysai_multimodal_paused), status.getText().toString());
    }
}
