/*
 * Runs SimulInterpActivity behind the licence gate that SpeechTestSupport sets up, feeds sentences
 * into the simulated microphone and watches the view model's list and record-time LiveData. setUp
 * starts the key server and brings the SDKs up, and tearDown destroys the opened screens and stops
 * the server. The tests cover a full record, stop, save and list cycle. They also check that
 * recreating the screen while recording does not double the elapsed time, and that a Uyghur input
 * paired with a Japanese output is refused before recording starts.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.viewmodel.SimulInterpViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The plain platform Application is used, so the app's own Application class does not run its
 * start-up here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimulInterpActivityTest {
    /**
     * Kept from setUp so tearDown can stop it.
     */
    private KeyServer server;

    @Before
    public void setUp() throws Exception {
        server = SpeechTestSupport.behindLicenceGate();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, because the recorder, frame queue and SDK state are
        // static and would otherwise reach the next test.
        SpeechTestSupport.leave(server);
    }

    @Test
    public void sessionWithElapsedTimeIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimulInterpActivity a = SpeechTestSupport.open(SimulInterpActivity.class);
        // The view model comes from the activity's own store, so it is the same instance the
        // screen uses.
        SimulInterpViewModel vm = new ViewModelProvider(a).get(SimulInterpViewModel.class);
        TextView time = a.findViewById(R.id.tv_record_time);

        a.findViewById(R.id.iv_record_start).performClick();
        // Waits until recording is on before queueing the sentence.
        SpeechTestSupport.waitFor(vm::isRecording);
        SpeechTestSupport.speak("我们开会");
        SpeechTestSupport.waitFor(() -> {
            List<ChatListItem> l = vm.getSimulInterpListLiveData().getValue();
            return l != null && l.size() == 1 && !l.get(0).getTrans().isEmpty();
        });
        // The timer label must have moved off zero before stopping.
        SpeechTestSupport.waitFor(() -> !"00:00:00".equals(time.getText().toString()));
        // A second on the shadow clock gets past the button's tap debounce, as
        // SpeechTestSupport.turn does.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.lav_record_end).performClick();
        // Waits until the recogniser reports it has stopped, then drains the main looper so the
        // last label and list updates land.
        SpeechTestSupport.waitFor(() -> !vm.isRTASRRunning());
        ShadowLooper.idleMainLooper();
        assertNotEquals("00:00:00", time.getText().toString());
        assertEquals("en: 我们开会", vm.getSimulInterpListLiveData().getValue().get(0).getTrans());

        // Another second past the debounce before the save tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.iv_save).performClick();
        a.findViewById(R.id.iv_list).performClick();
        // The list button starts the history screen; its intent is built into an activity so the
        // saved session can be read.
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(SimulInterpListActivity.class.getName(), history.getComponent().getClassName());
        SimulInterpListActivity list = Robolectric.buildActivity(SimulInterpListActivity.class, history).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // One saved session, whose row shows the recognised source sentence.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("我们开会", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void timeIsNotCountedTwiceWhenTheScreenIsRecreatedWhileRecording() throws Exception {
        // The controller is kept so that the screen can be recreated below.
        ActivityController<SimulInterpActivity> c = SpeechTestSupport.start(SimulInterpActivity.class);
        SimulInterpViewModel vm = new ViewModelProvider(c.get()).get(SimulInterpViewModel.class);
        c.get().findViewById(R.id.iv_record_start).performClick();
        // At least 3000 ms are recorded first, so a doubled value would be well above the bound.
        SpeechTestSupport.waitFor(() -> vm.getRecordTimeLiveData().getValue() >= 3000);
        long before = vm.getRecordTimeLiveData().getValue();

        // E.g. a rotation: onStop caches the time, the new screen reads it back; recording goes on.
        c.recreate();
        ShadowLooper.idleMainLooper();
        long shown = vm.getRecordTimeLiveData().getValue();
        // A value counted twice would be about double the earlier one. For example, with before =
        // 3000 ms, 4000 passes and 6000 fails.
        assertTrue(before + " ms, then " + shown + " ms", shown < 2 * before);
    }

    @Test
    public void uyghurOnlyWithChineseIsRefused() {
        // Stores a Uyghur input and a Japanese output before the screen is created.
        com.selviro.ai.util.SpUtil.getInstance().putString("si_lang_in", "cn_uyghur");
        com.selviro.ai.util.SpUtil.getInstance().putString("si_lang_out", "ja");
        Application app = RuntimeEnvironment.getApplication();
        SimulInterpActivity a = SpeechTestSupport.open(SimulInterpActivity.class);
        a.findViewById(R.id.iv_record_start).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is a toast with the Chinese-only tip, and the recogniser never starts.
        assertEquals(a.getString(R.string.ysai_language_only_chinese_tip),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, new ViewModelProvider(a).get(SimulInterpViewModel.class).isRTASRRunning());
    }
}
