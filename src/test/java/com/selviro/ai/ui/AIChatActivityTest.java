/*
 * Runs AIChatActivity under Robolectric against local key and LLM servers. passGate starts the LLM
 * server, points the app at it through system properties and gives the headset its licence.
 * clearGate undoes each of those steps and is reused by the call and image-understanding tests.
 * The helpers type and send text, read the adapter's current list, poll for a reply by its prefix,
 * and find a dialog whose view exists. The tests cover empty input, a streamed reply with a tool
 * round that survives a restart and is then cleared, the usage check blocking a send, and usage
 * reporting.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.room.Room;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.LlmServer;
import com.selviro.ai.api.server.UsageServer;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.AIChatListAdapter;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** AI chat behind the licence gate, against the key and LLM stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIChatActivityTest {
    /**
     * Shared with SpeechTestSupport, so the licence key "auth_license_" + DEVICE is the one that
     * clearGate blanks.
     */
    static final String DEVICE = SpeechTestSupport.DEVICE;
    private KeyServer keyServer;
    private LlmServer llmServer;

    /** What the licence gate does before its task: keys, SDK start-up; then the task starts the screen. */
    static LlmServer passGate(Application app) throws Exception {
        LlmServer llm = new LlmServer();
        // The URL returned by start is the base for both properties below; the qwenomni one adds
        // the compatible-mode/v1/ path.
        String url = llm.start(0);
        System.setProperty("selviro.llm.url", url);
        System.setProperty("selviro.qwenomni.http.url", url + "compatible-mode/v1/");
        // The headset has its licence (kept from an earlier pass).
        SpeechTestSupport.licensedHeadsetWithSdks(app, "LICENSE");
        return llm;
    }

    static void clearGate(KeyServer keyServer, LlmServer llm) {
        // llm may be null when passGate threw before setUp could store it.
        keyServer.stop();
        if (llm != null) llm.stop();
        // Blanks the kept licence and resets the auth type to code, so a later test neither
        // inherits the licence nor a pay type set by an earlier test.
        SpUtil.getInstance().putString("auth_license_" + DEVICE, "");
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_CODE);
        KeyTestSupport.clearSettings();
        System.clearProperty("selviro.llm.url");
        System.clearProperty("selviro.qwenomni.http.url");
    }

    @Before
    public void setUp() throws Exception {
        keyServer = KeyTestSupport.startKeyServer();
        llmServer = passGate(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        clearGate(keyServer, llmServer);
    }

    private static ActivityController<AIChatActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the new screen through create, start and resume, so its views and list
        // adapter exist on return.
        return Robolectric.buildActivity(AIChatActivity.class, new Intent(app, AIChatActivity.class)).setup();
    }

    private static List<AIChatListItem> listed(AIChatActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_conv);
        // The adapter's current list is the list last submitted to it, which is what the screen
        // shows.
        return ((AIChatListAdapter) rv.getAdapter()).getCurrentList();
    }

    private static void send(AIChatActivity a, String text) {
        ((TextView) a.findViewById(R.id.et_input)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.iv_send).performClick();
        // Running the main looper after the tap lets the work the click posted, such as a toast or
        // a dialog, take place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForReply(AIChatActivity a, String reply) throws InterruptedException {
        KeyTestSupport.waitFor(() -> {
            List<AIChatListItem> list = listed(a);
            // Matching on a prefix lets the check pass while the streamed reply is still growing
            // in the last item.
            return !list.isEmpty() && list.get(list.size() - 1).getMsg().startsWith(reply);
        });
    }

    private static MsgDialogFragment dialog(AIChatActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a dialog whose view exists counts; a fragment that is added but not yet shown
            // has a null view.
            if (f instanceof MsgDialogFragment && f.getView() != null) return (MsgDialogFragment) f;
        }
        return null;
    }

    @Test
    public void emptyInputIsRefusedOnScreen() {
        AIChatActivity a = open().get();
        send(a, "");
        // Empty input gets a toast and adds nothing to the list.
        assertEquals(a.getString(R.string.ysai_please_input_chat), ShadowToast.getTextOfLatestToast());
        assertTrue(listed(a).isEmpty());
    }

    @Test
    public void questionGetsStreamedReplyWithToolRoundKeptAcrossRestartThenCleared() throws Exception {
        ActivityController<AIChatActivity> c = open();
        AIChatActivity a = c.get();
        send(a, "what time is it");
        // The stand-in first calls get_current_time; its output comes back in the reply.
        waitForReply(a, "You asked: what time is it (");
        List<AIChatListItem> list = listed(a);
        // Exactly two items: the question with role 0, then one reply whose text includes the
        // tool's current_time field.
        assertEquals(2, list.size());
        assertEquals(0, list.get(0).getRole());
        assertEquals("what time is it", list.get(0).getMsg());
        assertTrue(list.get(1).getMsg().contains("current_time"));

        // A new screen (after a restart) shows the saved history.
        c.pause().stop().destroy();
        AIChatActivity again = open().get();
        KeyTestSupport.waitFor(() -> listed(again).size() == 2);

        again.findViewById(R.id.iv_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MsgDialogFragment d = dialog(again);
        assertNotNull(d);
        // Confirming the clear dialog empties the list and blanks the ai_chat_cache preference.
        d.getView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KeyTestSupport.waitFor(() -> listed(again).isEmpty());
        assertEquals("", SpUtil.getInstance().getString("ai_chat_cache", ""));
    }

    @Test
    public void usageCheckRunsBeforeSend_exhaustedTokensShowPayDialog() {
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE_PAY_MS);
        // Threshold billing, token usage over its threshold.
        UserDeviceUsageManager.getInstance().updateDeviceUsageInfo(0, DEVICE, "YS", 0, 20, 0, 100, 10, 100, 1, 0);
        AIChatActivity a = open().get();
        send(a, "hello");
        // The dialog appears, nothing is listed and the input still holds "hello", so the send
        // stopped before the text was taken.
        assertNotNull(dialog(a));
        assertTrue(listed(a).isEmpty());
        assertEquals("hello", ((TextView) a.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void finishedChatUsageIsReportedAndComesBackInDeviceUsage() throws Exception {
        // Another licensed headset, with no usage figures yet, of a Microsoft-pay type using Microsoft translation.
        String device = "AA:BB:CC:DD:EE:03";
        SpUtil.getInstance().putString("auth_license_" + device, "LICENSE");
        // The chained setters switch device and auth type; the finally block restores DEVICE.
        FeatureAi.getInstance().setDeviceId(device).setAuthType(Constant.AUTH_TYPE_DEVICE_PAY_MS);
        SettingsManager.getInstance().setUseMicrosoftTranslation(true);
        UsageServer usage = null;
        try {
            // The host's signed-in user gets a token from the usage server.
            usage = KeyTestSupport.startUsageServerAndSignIn();

            AIChatActivity a = open().get();
            send(a, "hello");
            waitForReply(a, "You asked: hello");
            // Waits for the usage upload to be logged before fetching the totals back.
            KeyTestSupport.waitFor(() -> KeyTestSupport.logged("UsageStatisticsManager", "Usage record uploaded successfully"));
            // The usage fetch gets the stand-in's sum: 6 tokens for each of the LLM stand-in's two rounds.
            UserDeviceUsageManager.getInstance().fetchDeviceUsage();
            KeyTestSupport.waitFor(() -> KeyTestSupport.logged("UserUsageManager", "usage=Usage{0, 12, 0}"));
            // Both accepted records are no longer pending.
            FeatureAiDatabase db = Room.databaseBuilder(a, FeatureAiDatabase.class, "feature_ai_database").allowMainThreadQueries().build();
            KeyTestSupport.waitFor(() -> db.usageRecordDao().getPendingRecords().isEmpty());
            db.close();
            // The stand-in grants no quota: the next question stops at the over-quota dialog.
            send(a, "again");
            // With no quota granted, the next send stops at a dialog.
            assertNotNull(dialog(a));
        } finally {
            // Cleanup runs even on failure, because the settings, the licence key and the device
            // id are process-wide and would leak into later tests.
            KeyTestSupport.stopUsageServer(usage);
            SettingsManager.getInstance().setUseMicrosoftTranslation(false);
            SpUtil.getInstance().putString("auth_license_" + device, "");
            FeatureAi.getInstance().setDeviceId(DEVICE);
        }
    }
}
