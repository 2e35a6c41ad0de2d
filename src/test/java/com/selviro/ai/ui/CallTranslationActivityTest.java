/*
 * Tests call translation from end to end. A fake ICallTransDevice is installed through
 * AiOpenInterface, the screen starts a session, and the fake feeds stereo PCM frames whose bytes
 * spell the text that comes back from recognition. Results are checked on the screen's list, in
 * the types passed to sendCallData, and in call_trans_info rows read through DatabaseManager's
 * database by reflection. setUp initialises SparkChain and records the row count, so each test
 * waits for one new row. tearDown removes the device, resets the other-channel gain and
 * uninitialises SparkChain.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.database.FeatureAiDatabase;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.util.AudioDataUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.viewmodel.CallTransViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Call translation through the screen, its view model and the single-channel Bluetrum model, with a
 * headset that streams the call as stereo PCM (channel 0 the other side, 1 our side) whose samples
 * carry text for the recogniser stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTranslationActivityTest {

    /** A connected headset of type 2: start/stop report the state, sent audio is kept. */
    static final class Headset implements ICallTransDevice {
        /**
         * Set by the code under test; startCallTrans, stopCallTrans and speak call them, so they
         * must be set before those are used.
         */
        IDataCallback<StateInfo> state;
        IDataCallback<byte[]> audio;
        /**
         * Written by the code under test and read by the polling test thread.
         */
        final List<Integer> sentTypes = new CopyOnWriteArrayList<>();
        /**
         * Stays -1 until setCallTransMode is called.
         */
        int mode = -1;

        @Override public TransDeviceConfig getTransDeviceConfig() { return new TransDeviceConfig(2); }
        @Override public void setStateListener(IDataCallback<StateInfo> l) { state = l; }
        @Override public void setCallDataListener(IDataCallback<byte[]> l) { audio = l; }
        @Override public void setDeviceCmdListener(IDeviceCmd l) { }
        @Override public void sendCallData(byte[] data, int type) { sentTypes.add(type); }
        /**
         * Start and stop report their state at once, on the caller's thread.
         */
        @Override public void startCallTrans() { state.onResult(new StateInfo(State.RUNNING)); }
        @Override public void stopCallTrans() { state.onResult(new StateInfo(State.STOPPED)); }
        /**
         * Always reports a call in progress.
         */
        @Override public boolean isCalling() { return true; }
        @Override public void setCallTransMode(int mode) { this.mode = mode; }
        @Override public void onClean() { }

        /** One stereo frame: the other side's text on channel 0, ours on channel 1. */
        void speak(String other, String our) {
            // Both texts are padded to whole 16-bit samples and interleaved as 4-byte stereo
            // frames: channel 0 at bytes 2i and 2i+1, channel 1 at 2i+2 and 2i+3. For example,
            // "Hello there" has 11 bytes, padded to 12, and n stays at its floor of 320. The frame
            // is then 640 bytes, with the text in the first 24 bytes of channel 0 and zeros after.
            // Two empty strings give a silent frame of the same size.
            byte[] o = pad(other.getBytes(StandardCharsets.UTF_8));
            byte[] u = pad(our.getBytes(StandardCharsets.UTF_8));
            int n = Math.max(Math.max(o.length, u.length), 320);
            byte[] frame = new byte[n * 2];
            for (int i = 0; i < n; i += 2) {
                if (i < o.length) { frame[2 * i] = o[i]; frame[2 * i + 1] = o[i + 1]; }
                if (i < u.length) { frame[2 * i + 2] = u[i]; frame[2 * i + 3] = u[i + 1]; }
            }
            audio.onResult(frame);
        }

        private static byte[] pad(byte[] b) {
            // An odd length gets one zero byte appended, so the last byte pair forms a whole
            // sample.
            return b.length % 2 == 0 ? b : java.util.Arrays.copyOf(b, b.length + 1);
        }
    }

    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh headset with
     * empty sentTypes.
     */
    private final Headset headset = new Headset();
    private Application app;
    private int rowsBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        // SparkChain is initialised before any screen is built and uninitialised in tearDown.
        SparkChain.getInst().init(app, SparkChainConfig.builder().appID("test-app").apiKey("test-key").apiSecret("test-secret"));
        AiOpenInterface.getInstance().setCallTransDeviceImpl(headset);
        // Rows from earlier tests may still be there, so waitForRow waits for the count to rise
        // above this number.
        rowsBefore = count();
    }

    @After
    public void tearDown() {
        AiOpenInterface.getInstance().setCallTransDeviceImpl(null);
        SettingsManager.getInstance().setCallRecordOtherChannelGain(1f);
        SparkChain.getInst().unInit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 seconds; each round runs the main looper and then sleeps 50 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Reads through the database that DatabaseManager opened (it keeps it for the process, so
     * across tests it may sit in an earlier test's data folder); null while it has none.
     */
    static Cursor query(String sql) {
        try {
            Field f = DatabaseManager.class.getDeclaredField("database");
            f.setAccessible(true);
            FeatureAiDatabase db = (FeatureAiDatabase) f.get(DatabaseManager.getInstance());
            // Returns null while DatabaseManager has no database yet; count() treats that as zero
            // rows.
            return db == null ? null : db.query(sql, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Cursor savedSessions() {
        // Sorted newest first, so moving to the first row reads the session just saved.
        return query("SELECT text_data, list_data, record_type, file_path FROM call_trans_info ORDER BY id DESC");
    }

    @Test
    public void otherSideTranslatedShownSentBackAndSessionSaved() throws Exception {
        ActivityController<CallTranslationActivity> controller = Robolectric.buildActivity(CallTranslationActivity.class).setup();
        CallTranslationActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_list);

        started(activity);
        headset.speak("Hello there", "");
        headset.speak("", "");
        // The voice tip and the other side's sentence with its translation.
        waitFor(() -> list.getAdapter().getItemCount() >= 2 && headset.sentTypes.contains(2));

        clickAfterDebounce(activity);
        waitFor(() -> !activity.findViewById(R.id.btn_start).isSelected());
        try (Cursor c = waitForRow()) {
            // Columns follow the query: text_data labels the other side's sentence with B,
            // record_type is 1, and the audio file is non-empty and under filesDir/record_audio.
            assertTrue(c.getString(0), c.getString(0).contains("B: Hello there"));
            assertTrue(c.getString(1), c.getString(1).contains("Hello there"));
            assertEquals(1, c.getInt(2));
            assertTrue(new File(c.getString(3)).length() > 0);
            assertTrue(c.getString(3).startsWith(app.getFilesDir() + "/record_audio/"));
        }
        controller.pause().stop().destroy();
    }

    /** The start/stop button ignores a second tap within 500 ms. */
    private static void clickAfterDebounce(CallTranslationActivity activity) {
        // 600 ms of looper time is past the 500 ms window, so the tap is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.btn_start).performClick();
    }

    private CallTransViewModel started(CallTranslationActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_start).performClick();
        // Asking ViewModelProvider for the same owner returns the instance the screen already
        // uses.
        CallTransViewModel viewModel = new ViewModelProvider(activity).get(CallTransViewModel.class);
        waitFor(() -> activity.findViewById(R.id.btn_start).isSelected() && viewModel.isRTASRRunning());
        return viewModel;
    }

    @Test
    public void switchesOff_ourSideDropped_otherSideShownButNotPlayed() throws Exception {
        CallTranslationActivity activity = Robolectric.buildActivity(CallTranslationActivity.class).setup().get();
        // Both switches are tapped before starting; after the start, auto-play must read
        // unselected.
        activity.findViewById(R.id.iv_auto_play).performClick();
        activity.findViewById(R.id.iv_record_start).performClick();
        CallTransViewModel viewModel = started(activity);
        assertFalse(activity.findViewById(R.id.iv_auto_play).isSelected());

        headset.speak("Good morning", "我们这边");
        headset.speak("", "");
        waitFor(() -> viewModel.getChatListLiveData().getValue().stream()
                .anyMatch(i -> i.getSrc().equals("Good morning") && !i.getTrans().isEmpty()));
        // Gives a late item for our side time to appear before its absence is asserted.
        Thread.sleep(500);
        assertFalse(viewModel.getChatListLiveData().getValue().stream().anyMatch(i -> i.getSrc().contains("我们")));
        // With auto-play off, no type-2 audio is sent back to the headset.
        assertFalse(headset.sentTypes.contains(2));
        clickAfterDebounce(activity);
    }

    @Test
    public void recordOnly_setsDeviceMode_savesAudioAsRecordType2() throws Exception {
        // Doubles the other side's channel; the check below expects channel 1 to be saved
        // unchanged.
        SettingsManager.getInstance().setCallRecordOtherChannelGain(2f);
        CallTranslationActivity activity = Robolectric.buildActivity(CallTranslationActivity.class).setup().get();
        activity.findViewById(R.id.ll_call_record).performClick();
        // Choosing record-only sets the device's mode to 3 before the session starts.
        assertEquals(3, headset.mode);
        activity.findViewById(R.id.btn_start).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_start).isSelected());
        CallTransViewModel viewModel = new ViewModelProvider(activity).get(CallTransViewModel.class);
        headset.speak("Only kept", "ours");
        // Audio still in flight when the session stops is not kept: stop once it was heard and written.
        File pcm = new File(app.getCacheDir(), "temp_record_audio_call.pcm");
        waitFor(() -> !viewModel.isRecordTooShort() && pcm.length() > 0);
        clickAfterDebounce(activity);
        try (Cursor c = waitForRow()) {
            assertEquals(2, c.getInt(2));
            // The encoder stand-in keeps the PCM after a 7-byte header; the other side's gain
            // leaves our channel (1) as heard.
            byte[] saved = Files.readAllBytes(new File(c.getString(3)).toPath());
            // Skips the 7-byte header and takes channel 1 from the interleaved PCM; its first four
            // bytes must spell "ours".
            byte[] our = AudioDataUtil.extractMonoChannel(Arrays.copyOfRange(saved, 7, saved.length), 1);
            assertEquals("ours", new String(our, 0, 4, StandardCharsets.UTF_8));
        }
        // A record-only session sends nothing back to the headset.
        assertTrue(headset.sentTypes.isEmpty());
    }

    private static int count() {
        try (Cursor c = savedSessions()) {
            // A missing database counts as zero rows.
            return c == null ? 0 : c.getCount();
        }
    }

    private Cursor waitForRow() throws InterruptedException {
        // Returns a cursor placed on the newest row; the caller closes it with try-with-resources.
        waitFor(() -> count() > rowsBefore);
        Cursor c = savedSessions();
        c.moveToFirst();
        return c;
    }
}
