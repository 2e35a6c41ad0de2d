/*
 * Exercises the translation and speech models on the SparkChain SDK, initialised with test
 * credentials. translate turns the callback API into a blocking call with a latch and a reference,
 * so a test can assert on a result or on null. The speech tests queue several requests on one
 * TTSModel and follow its listener callbacks. tearDown uninitialises the SDK, so each test starts
 * with it uninitialised.
 */
package com.selviro.ai.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.selviro.ai.data.TTSRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IflyEngineTest {

    @After
    public void tearDown() {
        // The translation test needs the SDK uninitialised when it begins, and this call ensures
        // that.
        SparkChain.getInst().unInit();
    }

    private static void initSdk() {
        // init returns 0 on success. Asserting it stops the test at once if setup failed.
        assertEquals(0, SparkChain.getInst().init(RuntimeEnvironment.getApplication(),
                SparkChainConfig.builder().appID("test-app").apiKey("test-key").apiSecret("test-secret")));
    }

    private static MTModel.MTResult translate(MTModel model, String from, String to, String text) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<MTModel.MTResult> result = new AtomicReference<>();
        // The callback may run on another thread. The AtomicReference makes the result visible to
        // the test thread once the latch opens.
        model.translate("id-1", from, to, text, data -> {
            result.set(data);
            done.countDown();
        });
        // Waits at most 5 s. A failed translation still calls back, with null, so the latch also
        // opens on failure.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void translationMapsAppLanguagesAndFailsWithNull() throws Exception {
        MTModel model = new MTModelImplIf();
        // Not initialised: the SDK refuses and the caller gets null.
        assertNull(translate(model, "cn", "en", "你好"));

        initSdk();
        // App language codes go in. The id and source text come back unchanged, and the output
        // text is what the SDK produced for the mapped language.
        MTModel.MTResult result = translate(model, "cn_cantonese", "zh-Hant", "早晨");
        assertEquals("id-1", result.getId());
        assertEquals("早晨", result.getSrcText());
        assertEquals("cht: 早晨", result.getOutText());
        // Both sides map to the same engine language: an engine error, so null.
        assertNull(translate(model, "cn", "cn_cantonese", "你好"));
    }

    @Test
    public void queuedUtterancesPlayInTurnWithPcm() throws Exception {
        initSdk();
        TTSModel model = new TTSModelImpl();
        List<String> events = new CopyOnWriteArrayList<>();
        // Two counts, one for each request's end.
        CountDownLatch ended = new CountDownLatch(2);
        model.addListener(new TTSModel.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
                events.add("start " + tag);
            }

            @Override
            public void onPlay(String tag, byte[] pcm) {
                // onPlay can run many times per utterance. Only the first of a run of chunks is
                // added, so the list holds one pcm entry per utterance whatever the chunk count.
                if (!events.get(events.size() - 1).equals("pcm " + tag)) events.add("pcm " + tag);
            }

            @Override
            public void onPlayEnd(String tag) {
                events.add("end " + tag);
                ended.countDown();
            }
        });
        model.startTTS(new TTSRequest("a", "hello", "catherine", 50));
        model.startTTS(new TTSRequest("b", "你好", "xiaoyan", 70));
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // The order proves that b starts only after a has ended, and that each utterance delivered
        // audio between its start and end.
        assertEquals(List.of("start a", "pcm a", "end a", "start b", "pcm b", "end b"), events);
        model.onClean();
    }

    @Test
    public void requestWithoutSpeakerIsSkippedAndTheQueueGoesOn() throws Exception {
        initSdk();
        TTSModel model = new TTSModelImpl();
        // Only c's end is awaited. It can arrive only if the request without a speaker did not
        // stop the queue.
        CountDownLatch cEnded = new CountDownLatch(1);
        model.addListener(new TTSModel.TTSCallbackListener() {
            @Override
            public void onPlayStart(String tag) {
            }

            @Override
            public void onPlay(String tag, byte[] pcm) {
            }

            @Override
            public void onPlayEnd(String tag) {
                if (tag.equals("c")) cEnded.countDown();
            }
        });
        model.startTTS(new TTSRequest("a", "hello", "catherine", 50));
        // A null speaker.
        model.startTTS(new TTSRequest("b", "hello", null, 50));
        model.startTTS(new TTSRequest("c", "hello", "catherine", 50));
        assertTrue(cEnded.await(5, TimeUnit.SECONDS));
        model.onClean();
    }
}
