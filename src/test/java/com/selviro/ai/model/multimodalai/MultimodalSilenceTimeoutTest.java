/*
 * Checks MultimodalSilenceTimeout. After start, speech in progress, a reply in progress or a
 * running tool keeps the timer from counting. The callback fires once when none of these remain,
 * and stop cancels a started timer. Plain JUnit with real sleeps: delays of 80 ms and 50 ms are
 * checked against waits of 100 to 150 ms.
 */
package com.selviro.ai.model.multimodalai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MultimodalSilenceTimeoutTest {

    @Test
    public void speechRepliesAndToolsHoldTheTimerOff() throws InterruptedException {
        AtomicInteger fired = new AtomicInteger();
        CountDownLatch latch = new CountDownLatch(1);
        MultimodalSilenceTimeout timeout = new MultimodalSilenceTimeout();
        timeout.start(80, () -> {
            fired.incrementAndGet();
            latch.countDown();
        });
        // Speech starts, a reply starts, speech stops, a tool starts, the reply finishes. The tool
        // is still open, so counting stays off, and nothing fires within 150 ms, nearly twice the
        // 80 ms delay.
        timeout.onVadStarted();
        timeout.onResponseStarted();
        timeout.onVadStopped();
        timeout.onToolStarted();
        timeout.onResponseFinished();
        assertFalse(timeout.isCounting());
        Thread.sleep(150);
        assertEquals(0, fired.get());

        // Submitting the tool results resumes counting. The latch sees the one firing, and the
        // extra 100 ms shows it does not fire again.
        timeout.onToolResultsSubmitted();
        assertTrue(timeout.isCounting());
        assertTrue(latch.await(2, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(1, fired.get());

        // A restart followed at once by stop: 120 ms later the count is still 1.
        timeout.start(50, fired::incrementAndGet);
        timeout.stop();
        Thread.sleep(120);
        assertEquals(1, fired.get());
    }
}
