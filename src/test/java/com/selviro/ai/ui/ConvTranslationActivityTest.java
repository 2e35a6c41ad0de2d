/*
 * Drives both conversation translation screens end to end under Robolectric; setUp puts the speech
 * stack behind the licence gate through SpeechTestSupport, and tearDown hands the returned key
 * server back to it. Each test opens a screen and takes ConvTransViewModel from that activity's
 * ViewModelProvider, so it holds the same instance the screen uses. It then plays spoken turns
 * with SpeechTestSupport.turn. Each turn is given a talk view, the text heard, the recording flag,
 * a supplier of the chat list and a count equal to the list length after that turn. Assertions
 * read the chat list and the RecyclerViews it feeds.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkchain.core.SparkChain;
import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.viewmodel.ConvTransViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Conversation and face-to-face translation from behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvTranslationActivityTest {
    /**
     * Key server from behindLicenceGate, kept so tearDown can pass it to SpeechTestSupport.leave.
     */
    private KeyServer server;

    @Before
    public void setUp() throws Exception {
        server = SpeechTestSupport.behindLicenceGate();
    }

    @After
    public void tearDown() {
        SpeechTestSupport.leave(server);
    }

    @Test
    public void aAndBTakeTurnsInOneListThenClear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConvTranslationActivity a = SpeechTestSupport.open(ConvTranslationActivity.class);
        ConvTransViewModel vm = new ViewModelProvider(a).get(ConvTransViewModel.class);
        // Speaker A goes first, so A's item must be at index 0 and B's at index 1; the trailing 1
        // and 2 are the list lengths after each turn.
        SpeechTestSupport.turn(a.findViewById(R.id.iv_talk_a), "你好", vm::isRecording,
                () -> vm.getChatListLiveData().getValue(), 1);
        SpeechTestSupport.turn(a.findViewById(R.id.iv_talk_b), "Thank you", vm::isRecording,
                () -> vm.getChatListLiveData().getValue(), 2);

        List<ChatListItem> list = vm.getChatListLiveData().getValue();
        assertEquals(Role.A, list.get(0).getRole());
        assertEquals("你好", list.get(0).getSrc());
        // The expected translation is built from the source: the target language code and a colon,
        // then the same text.
        assertEquals("en: 你好", list.get(0).getTrans());
        assertEquals(Role.B, list.get(1).getRole());
        assertEquals("Thank you", list.get(1).getSrc());
        // B speaks English, so B's item records "en" as its source language.
        assertEquals("en", list.get(1).getSrcLang());
        // Idling the main looper lets the adapter take up the LiveData change before its item
        // count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_conv)).getAdapter().getItemCount());

        // More → clear → confirm.
        a.findViewById(R.id.iv_more).performClick();
        // The more menu is a PopupWindow outside the activity's view tree, so it is reached
        // through the application shadow's latest popup.
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_clear).performClick();
        SpeechTestSupport.clickDialogButton(a, R.id.tv_confirm);
        // The clear may finish after the click returns, so the test polls until the list is empty
        // rather than asserting at once.
        SpeechTestSupport.waitFor(() -> vm.getChatListLiveData().getValue().isEmpty());
    }

    @Test
    public void errorDialogAfterACancelledClearKeepsTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConvTranslationActivity a = SpeechTestSupport.open(ConvTranslationActivity.class);
        ConvTransViewModel vm = new ViewModelProvider(a).get(ConvTransViewModel.class);
        SpeechTestSupport.turn(a.findViewById(R.id.iv_talk_a), "你好", vm::isRecording,
                () -> vm.getChatListLiveData().getValue(), 1);
        a.findViewById(R.id.iv_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_clear).performClick();
        // Cancelling the clear confirmation must leave A's one item in place; the final assertion
        // checks that it also survives the error dialog.
        SpeechTestSupport.clickDialogButton(a, R.id.tv_cancel);

        // The recogniser cannot start (SDK taken down), so the next talk shows the error dialog.
        SparkChain.getInst().unInit();
        // A second on the clock spaces this click from the last turn, as the multimodal test does
        // to get past its button debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.iv_talk_a).performClick();
        // The dialog counts as shown only once its fragment has a view, so the wait checks
        // getView() as well as the type.
        SpeechTestSupport.waitFor(() -> a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MsgDialogFragment && f.getView() != null));
        SpeechTestSupport.clickDialogButton(a, R.id.tv_confirm);
        // Confirming the error dialog leaves the chat list alone: it still holds the single item
        // from before.
        assertEquals(1, vm.getChatListLiveData().getValue().size());
    }

    @Test
    public void faceToFaceHalvesShowTheirOwnLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The face-to-face screen gives each speaker one half with its own list, both fed from the
        // same view model.
        ConvFtfTranslationActivity a = SpeechTestSupport.open(ConvFtfTranslationActivity.class);
        ConvTransViewModel vm = new ViewModelProvider(a).get(ConvTransViewModel.class);
        SpeechTestSupport.turn(a.findViewById(R.id.ll_talk_bottom), "早上好", vm::isRecording,
                () -> vm.getChatListLiveData().getValue(), 1);
        SpeechTestSupport.turn(a.findViewById(R.id.ll_talk_top), "Good night", vm::isRecording,
                () -> vm.getChatListLiveData().getValue(), 2);
        ShadowLooper.idleMainLooper();

        RecyclerView bottom = a.findViewById(R.id.rv_conv_bottom);
        RecyclerView top = a.findViewById(R.id.rv_conv_top);
        // The bottom half shows every item in its own language: its own speaker's text as spoken,
        // and the top speaker's turn translated, ending with the source but not equal to it.
        assertEquals("早上好", textAt(bottom, 0));
        assertTrue(textAt(bottom, 1).endsWith("Good night") && !textAt(bottom, 1).equals("Good night"));
        assertEquals("en: 早上好", textAt(top, 0));
        assertEquals("Good night", textAt(top, 1));
    }

    /**
     * Measures and lays the list out at 1080 by 1920 so its children exist. The position counts
     * laid-out children, which matches the adapter position only while all items fit.
     */
    private static String textAt(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.getChildAt(position).findViewById(R.id.tv_text)).getText().toString();
    }
}
