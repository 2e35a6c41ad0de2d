/*
 * Tests AIImageUnderstandingActivity under native graphics, behind the gate from
 * AIChatActivityTest. setUp opens the screen, and waitForPage polls its private viewModel field by
 * reflection until the screen's own gate check has created it. Tests pick an image through a
 * GET_CONTENT result or hand in JPEG bytes through start, ask a question, and read the adapter
 * list. The reply echoes the question and the image's size in bytes. The last test blanks the
 * licence and confirms a refusal dialog, which closes the screen.
 */
package com.selviro.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.R;
import com.selviro.ai.api.server.KeyServer;
import com.selviro.ai.api.server.LlmServer;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.ui.adapter.AIChatImageUnderstandingListAdapter;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Image understanding behind the licence gate, against the image stand-in. */
// Native graphics: the picked picture is decoded as a device does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIImageUnderstandingActivityTest {
    private KeyServer keyServer;
    private LlmServer llmServer;
    private AIImageUnderstandingActivity screen;

    @Before
    public void setUp() throws Exception {
        keyServer = KeyTestSupport.startKeyServer();
        llmServer = AIChatActivityTest.passGate(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(AIImageUnderstandingActivity.class,
                new Intent(app, AIImageUnderstandingActivity.class)).setup().get();
        waitForPage();
    }

    /** The screen runs the gate once more itself; its page starts when that passes. */
    private void waitForPage() throws Exception {
        // viewModel is private, so reflection is the only way to see when the page has started.
        Field vm = AIImageUnderstandingActivity.class.getDeclaredField("viewModel");
        vm.setAccessible(true);
        // Up to 300 rounds, each running 100 ms of main-looper time and sleeping 20 ms of real
        // time so background work can move on; the loop stops as soon as the field is set.
        for (int i = 0; i < 300 && vm.get(screen) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails the setup when the page never started within those rounds.
        assertTrue(vm.get(screen) != null);
    }

    @After
    public void tearDown() {
        AIChatActivityTest.clearGate(keyServer, llmServer);
    }

    private List<AIChatImageUnderstandingListItem> listed() {
        RecyclerView rv = screen.findViewById(R.id.rv_conv);
        return ((AIChatImageUnderstandingListAdapter) rv.getAdapter()).getCurrentList();
    }

    private void ask(String question) {
        ((TextView) screen.findViewById(R.id.et_input)).setText(question);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.iv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4x4 bitmap compressed as JPEG at quality 90. Its byte length is what the reply
        // must quote.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void questionWithoutImageAsksForOne() {
        ask("what is this");
        // Asking with no image picked gets a toast, not a request.
        assertEquals(screen.getString(R.string.ysai_please_input_image_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedImageIsAskedAboutAnsweredAndOpens() throws Exception {
        // The picture is written to the cache directory so that its file Uri can be read back when
        // the picker result arrives.
        File image = new File(screen.getCacheDir(), "photo.jpg");
        byte[] jpeg = jpeg();
        Files.write(image.toPath(), jpeg);
        screen.findViewById(R.id.btn_album).performClick();
        // The album tap starts a picker for a result; receiveResult answers it with RESULT_OK and
        // the file's Uri.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picked image alone becomes the first list item.
        KeyTestSupport.waitFor(() -> listed().size() == 1);

        ask("what is this");
        KeyTestSupport.waitFor(() -> {
            List<AIChatImageUnderstandingListItem> l = listed();
            // Three items are expected: the image, the question and the reply.
            return l.size() == 3 && l.get(2).getMsg().startsWith("You asked: ");
        });
        assertEquals("You asked: what is this (image of " + jpeg.length + " bytes)", listed().get(2).getMsg());

        // Tapping the image opens the browser with its file Uri.
        RecyclerView rv = screen.findViewById(R.id.rv_conv);
        // The RecyclerView has no layout until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null until then.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browser receives the same file Uri in its "uri" extra.
        assertEquals(Uri.fromFile(image), browse.getParcelableExtra("uri"));
    }

    @Test
    public void handedInImageIsAnswered() throws Exception {
        byte[] jpeg = jpeg();
        // start only records the intent here; the new screen built from it replaces the field, so
        // listed() reads the new screen.
        AIImageUnderstandingActivity.start(screen, jpeg);
        Intent started = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(AIImageUnderstandingActivity.class, started).setup().get();
        waitForPage();
        KeyTestSupport.waitFor(() -> {
            List<AIChatImageUnderstandingListItem> l = listed();
            // The last item must end with the byte count of the handed-in JPEG.
            return !l.isEmpty() && l.get(l.size() - 1).getMsg().endsWith("(image of " + jpeg.length + " bytes)");
        });
        // The first item has a file path, so the handed-in bytes were stored as a file.
        assertTrue(listed().get(0).getFilePath() != null);
    }

    @Test
    public void refusedLicenceClosesTheScreen() throws Exception {
        // Without the kept licence the device goes to the licence stand-in, which refuses it.
        SpUtil.getInstance().putString("auth_license_" + AIChatActivityTest.DEVICE, "");
        // Device auth with a blank licence key makes the screen's gate check fail.
        FeatureAi.getInstance().setAuthType(Constant.AUTH_TYPE_DEVICE);
        ActivityController<AIImageUnderstandingActivity> refused = Robolectric.buildActivity(AIImageUnderstandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AIImageUnderstandingActivity.class)).setup();
        KeyTestSupport.waitFor(() -> {
            // The dialog is posted on the main thread, so each poll runs the looper before
            // searching the fragments.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refused.get().getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof MsgDialogFragment && f.getView() != null);
        });
        // Confirming the refusal dialog finishes the screen.
        SpeechTestSupport.clickDialogButton(refused.get(), R.id.tv_confirm);
        assertTrue(refused.get().isFinishing());
        refused.pause().stop().destroy();
    }
}
