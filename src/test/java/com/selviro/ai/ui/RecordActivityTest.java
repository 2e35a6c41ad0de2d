/*
 * Records through RecordActivity against a scripted microphone. setUp initialises SparkChain with
 * test credentials, binds the activity to a directly created AudioRecordService, and routes every
 * AudioRecord read to the mic queue. say() queues the text's UTF-8 bytes and then 1280 zero bytes;
 * an empty queue yields a zeroed buffer after 40 ms, so reads keep a steady pace. The test checks
 * the view model's part list, pause flag and marks. It then checks the record_info rows that save
 * and delete leave, queried through CallTranslationActivityTest.query.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.selviro.ai.R;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.viewmodel.RecordViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * Recording through the screen, its view model and the domestic recogniser; the microphone gives
 * text-carrying frames for the recogniser stand-in, then silence.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Filled by say() on the test thread and drained by AudioRecord reads, which may run on
     * another thread, hence a concurrent queue.
     */
    private final ConcurrentLinkedQueue<byte[]> mic = new ConcurrentLinkedQueue<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SparkChain.getInst().init(app, SparkChainConfig.builder().appID("test-app").apiKey("test-key").apiSecret("test-secret"));
        AudioRecordService service = Robolectric.setupService(AudioRecordService.class);
        // With this binder registered, the activity's bindService connects to this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioRecordService.class), service.onBind(null));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                byte[] next = mic.poll();
                if (next == null) {
                    // An interrupt ends the read with 0 bytes instead of producing silence.
                    try { Thread.sleep(40); } catch (InterruptedException e) { return 0; }
                    next = new byte[size];
                }
                // At most size bytes are copied; a longer queued chunk is cut, and its tail is
                // dropped rather than kept for the next read.
                int n = Math.min(size, next.length);
                System.arraycopy(next, 0, data, offset, n);
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        // Pairs with the init in setUp so the SDK singleton does not carry state into the next
        // test.
        SparkChain.getInst().unInit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20-second wall-clock deadline; on expiry the wait fails with "timed out".
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void say(String text) {
        mic.add(text.getBytes(StandardCharsets.UTF_8));
        mic.add(new byte[1280]);
    }

    @Test
    public void recordPauseResumeMarkSaveAndDelete() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        RecordViewModel viewModel = new ViewModelProvider(activity).get(RecordViewModel.class);

        activity.findViewById(R.id.iv_record_start).performClick();
        // Text is queued only once isRTASRRunning is true, so the recogniser is running when the
        // frames are read.
        waitFor(viewModel::isRTASRRunning);
        say("今天开会");
        waitFor(() -> viewModel.getRecordPartListLiveData().getValue() != null
                && viewModel.getRecordPartListLiveData().getValue().size() == 1);

        // One button toggles pause and resume; each click flips isPause.
        activity.findViewById(R.id.iv_play_or_pause).performClick();
        assertTrue(viewModel.isPause());
        activity.findViewById(R.id.iv_play_or_pause).performClick();
        assertFalse(viewModel.isPause());
        say("明天出发");
        waitFor(() -> viewModel.getRecordPartListLiveData().getValue().size() == 2);

        RecordPartListItem first = viewModel.getRecordPartListLiveData().getValue().get(0);
        // The mark is set through the view model and awaited, since the LiveData reflects it
        // later.
        viewModel.toggleRecordPartMark(first);
        waitFor(() -> viewModel.getRecordPartListLiveData().getValue().get(0).isMarked());

        // Runs main-looper work scheduled up to 600 ms ahead before save is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.iv_save).performClick();
        // The draft row (with the PCM path) is overwritten by the saved one.
        waitFor(() -> rows("今天开会明天出发' AND file_path LIKE '%.aac") == 1);
        try (Cursor c = CallTranslationActivityTest.query("SELECT file_path, list_data FROM record_info WHERE text_data = '今天开会明天出发'")) {
            c.moveToFirst();
            // The path is passed as the failure message, so a mismatch shows the actual value.
            assertTrue(c.getString(0), c.getString(0).startsWith(app.getFilesDir() + "/record_audio/"));
            assertTrue(new File(c.getString(0)).length() > 0);
            assertTrue(c.getString(1), c.getString(1).contains("\"marked\":true"));
        }

        // Waiting for the saved toast means the save has finished before delete is pressed.
        waitFor(() -> activity.getString(R.string.ysai_saved).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete confirmation is taken as the first fragment, which holds while it is the only
        // one attached.
        activity.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> rows("今天开会明天出发") == 0);
    }

    private static int rows(String text) {
        // The text goes into the query as given, quotes included, which is how the caller's extra
        // condition gets in; a null cursor counts as zero rows.
        try (Cursor c = CallTranslationActivityTest.query("SELECT id FROM record_info WHERE text_data = '" + text + "'")) {
            return c == null ? 0 : c.getCount();
        }
    }
}
