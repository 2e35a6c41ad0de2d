/*
 * Tests the voice translation screen. Each test opens the activity through SpeechTestSupport,
 * presses the hold-to-talk view ll_talk with raw touch events, and reads results from the
 * activity's VoiceTransViewModel list and its RecyclerView. The language pair saved in SpUtil
 * under vt_lang_in and vt_lang_out decides what a press may do, so tests that need a pair write it
 * before opening.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.viewmodel.VoiceTransViewModel;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceTranslationActivityTest {
    private KeyServer server;

    @Before
    public void setUp() throws Exception {
        server = SpeechTestSupport.behindLicenceGate();
    }

    @After
    public void tearDown() {
        SpeechTestSupport.leave(server);
    }

    private static VoiceTranslationActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        return SpeechTestSupport.open(VoiceTranslationActivity.class);
    }

    /**
     * Sends one event with equal down and event times at (10, 10) and returns whether the view
     * consumed it; the refusal tests expect false.
     */
    private static boolean touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        return v.dispatchTouchEvent(e);
    }

    /**
     * ViewModelProvider on the same activity returns the activity's own VoiceTransViewModel, so
     * this reads the list the screen shows.
     */
    private static List<ChatListItem> list(VoiceTranslationActivity a) {
        return new ViewModelProvider(a).get(VoiceTransViewModel.class).getChatListLiveData().getValue();
    }

    @Test
    public void holdToTalkThenReleaseListsTextAndTranslation() throws Exception {
        VoiceTranslationActivity a = open();
        VoiceTransViewModel vm = new ViewModelProvider(a).get(VoiceTransViewModel.class);
        View talk = a.findViewById(R.id.ll_talk);
        assertTrue(touch(talk, MotionEvent.ACTION_DOWN));
        SpeechTestSupport.waitFor(vm::isRecording);
        SpeechTestSupport.speak("你好世界");
        // The release waits until the first row carries a translation, so the row checked below is
        // complete when recording stops.
        SpeechTestSupport.waitFor(() -> !list(a).isEmpty() && !list(a).get(0).getTrans().isEmpty());
        touch(talk, MotionEvent.ACTION_UP);
        SpeechTestSupport.waitFor(() -> !vm.isRecording());

        ChatListItem item = list(a).get(0);
        assertEquals("你好世界", item.getSrc());
        // The expected translation is the source text prefixed with en and a colon, the output
        // language the swap test finds on a freshly opened screen.
        assertEquals("en: 你好世界", item.getTrans());
        RecyclerView rv = a.findViewById(R.id.rv_conv);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void swapExchangesAndSavesTheLanguages() {
        VoiceTranslationActivity a = open();
        TextView in = a.findViewById(R.id.tv_language_in);
        TextView out = a.findViewById(R.id.tv_language_out);
        String inText = in.getText().toString();
        String outText = out.getText().toString();
        a.findViewById(R.id.iv_change).performClick();
        assertEquals(outText, in.getText().toString());
        assertEquals(inText, out.getText().toString());
        // After one swap the saved pair is in en, out cn, so the screen opened with cn on the
        // input side and en on the output side.
        assertEquals("en", SpUtil.getInstance().getString("vt_lang_in", ""));
        assertEquals("cn", SpUtil.getInstance().getString("vt_lang_out", ""));
    }

    @Test
    public void sameLanguageOnBothSidesIsRefused() {
        // Written before open so the activity reads this pair when it is created.
        SpUtil.getInstance().putString("vt_lang_in", "en");
        SpUtil.getInstance().putString("vt_lang_out", "en");
        VoiceTranslationActivity a = open();
        assertFalse(touch(a.findViewById(R.id.ll_talk), MotionEvent.ACTION_DOWN));
        // Idling the main looper lets the toast posted by the refused press be recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.ysai_language_same_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tibetanOnlyWithChineseIsRefused() {
        SpUtil.getInstance().putString("vt_lang_in", "cn_tibetan");
        SpUtil.getInstance().putString("vt_lang_out", "en");
        VoiceTranslationActivity a = open();
        assertFalse(touch(a.findViewById(R.id.ll_talk), MotionEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.ysai_language_only_chinese_tip), ShadowToast.getTextOfLatestToast());
    }
}
