/*
 * Runs RTASRModelImplIf in external-audio mode against the SparkChain SDK: the test pushes bytes
 * with writeAudioData rather than recording. Results and errors come back through listeners,
 * possibly on other threads, so each test collects them in thread-safe lists and waits on latches.
 * The tests cover a finished sentence, a start without SDK init, and a stop that is asked for
 * before the engine start runs on the model's executor. tearDown uninitialises the SDK, so every
 * test begins uninitialised.
 */
package com.selviro.ai.model;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.util.ContextUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The domestic recogniser against the SparkChain stand-in, fed with external audio (text-carrying frames). */
@RunWith(RobolectricTestRunner.class)
public class RTASRModelImplIfTest {

    @After
    public void tearDown() {
        SparkChain.getInst().unInit();
    }

    private static RTASRModelImplIf externalModel() {
        // The context is set before the model is constructed.
        ContextUtil.init(RuntimeEnvironment.getApplication());
        RTASRModelImplIf model = new RTASRModelImplIf();
        model.setUseExternalAudioData(true);
        // Both flags are set before any start, so the run uses only the bytes the test writes.
        model.setSkipDeviceRecordLiveService(true);
        return model;
    }

    @Test
    public void spokenSentenceEndsAsFinalResultWithOneId() throws Exception {
        SparkChain.getInst().init(RuntimeEnvironment.getApplication(),
                SparkChainConfig.builder().appID("test-app").apiKey("test-key").apiSecret("test-secret"));
        RTASRModelImplIf model = externalModel();
        List<RTASRData> results = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Every result is kept, and the latch opens on data state 2, the final result.
        model.setRTASRListener(d -> {
            results.add(d);
            if (d.getDataState() == 2) done.countDown();
        });

        model.startRTASR("A", "cn");
        // Two frames whose texts the final result joins in order.
        model.writeAudioData("你好".getBytes(StandardCharsets.UTF_8));
        model.writeAudioData("世界".getBytes(StandardCharsets.UTF_8));
        model.writeAudioData(new byte[640]); // silence ends the sentence
        assertTrue(done.await(10, TimeUnit.SECONDS));

        RTASRData last = results.get(results.size() - 1);
        assertEquals("你好世界", last.getData());
        assertEquals("A", last.getTag());
        assertEquals("cn", last.getSrcLang());
        // The first result has state 1, and it carries the same pid as the final one, so the whole
        // sentence keeps one id.
        assertEquals(1, results.get(0).getDataState());
        assertEquals(results.get(0).getPid(), last.getPid());
        model.onClean();
    }

    @Test
    public void startWithoutInitialisedSdkReportsErrorAndStops() throws Exception {
        // No SparkChain init in this test, so the start must fail.
        RTASRModelImplIf model = externalModel();
        CountDownLatch failed = new CountDownLatch(1);
        ErrorMsg[] error = new ErrorMsg[1];
        model.setErrorListener(e -> {
            error[0] = e;
            failed.countDown();
        });

        model.startRTASR("A", "cn");
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // The error message must contain the numeric ERR_NOT_INIT code.
        assertTrue(error[0].getMessage().contains(String.valueOf(SparkChain.ERR_NOT_INIT)));
        // After the failure the model no longer counts as running.
        assertFalse(model.isRTASRRunning());
        model.onClean();
    }

    @Test
    public void stopRightAfterStartReportsNoError() throws Exception {
        SparkChain.getInst().init(RuntimeEnvironment.getApplication(),
                SparkChainConfig.builder().appID("test-app").apiKey("test-key").apiSecret("test-secret"));
        RTASRModelImplIf model = externalModel();
        List<ErrorMsg> errors = new CopyOnWriteArrayList<>();
        model.setErrorListener(errors::add);
        // The engine start waits behind this task until the stop has been asked for.
        CountDownLatch stopAsked = new CountDownLatch(1);
        // Queued before startRTASR, so the start task sits behind this one until stopAsked opens.
        model.executorService.execute(() -> {
            try {
                stopAsked.await();
            } catch (InterruptedException ignored) {
            }
        });

        model.startRTASR("A", "cn");
        model.stopRTASR();
        stopAsked.countDown();
        // An empty task is submitted and awaited. Once it has run, the start task queued before it
        // has run too, so the error list is complete.
        model.executorService.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // The error list is the assertion message, so any unexpected error is shown.
        assertTrue(errors.toString(), errors.isEmpty());
        model.onClean();
    }
}
