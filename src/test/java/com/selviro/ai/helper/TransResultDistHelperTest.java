/*
 * Checks that TransResultDistHelper forwards translation results as events only for a feature that
 * has been started and only when the result differs from the last one sent. A listener on the
 * shared EventManager records every event into a list, and tearDown detaches it and stops feature
 * 8 so the static helper state does not carry into other tests.
 */
package com.selviro.ai.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.TransData;
import com.selviro.ai.manager.EventManager;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TransResultDistHelperTest {
    /**
     * Collects events in arrival order; the assertions index into it.
     */
    private final List<EventManager.Event<?>> events = new ArrayList<>();
    private final EventManager.IEventListener listener = events::add;

    @After
    public void tearDown() {
        EventManager.getInstance().removeEventListener(listener);
        // Runs even when an assertion fails mid-test, so feature 8 never stays started.
        TransResultDistHelper.notifyStop(8);
    }

    @Test
    public void resultsGoOutOnlyWhileTheFeatureRunsAndOnlyWhenChanged() {
        EventManager.getInstance().addEventListener(listener);
        TransData partial = TransResultDistHelper.getTransData(new RTASRData("A", "p1", 1, "cn", "你好", 0, "en", ""));
        assertFalse(partial.isSrcFinal());
        // Feature 8 has not been started yet, so the result is held back and false comes back.
        assertFalse(TransResultDistHelper.notifyResult(8, partial));

        TransResultDistHelper.notifyStart(8);
        assertTrue(TransResultDistHelper.notifyResult(8, partial));
        // The same result a second time counts as unchanged and is not sent again.
        assertFalse(TransResultDistHelper.notifyResult(8, partial));
        TransData done = TransResultDistHelper.getTransData(new RTASRData("A", "p1", 2, "cn", "你好", 2, "en", "Hello"));
        assertTrue(done.isTransFinal());
        assertTrue(TransResultDistHelper.notifyResult(8, done));
        // Another feature is not running, so its results are held back.
        assertFalse(TransResultDistHelper.notifyResult(9, done));
        TransResultDistHelper.notifyStop(8);
        assertFalse(TransResultDistHelper.notifyResult(8, done));

        // Four events: start, the partial result, the final result and stop; the rejected calls
        // added nothing.
        assertEquals(4, events.size());
        assertEquals(EventManager.TYPE_TRANS_START, events.get(0).getType());
        // Index 2 is the final result, carrying feature code 8 and its translated text.
        assertEquals(EventManager.TYPE_TRANS_RESULT, events.get(2).getType());
        assertEquals(8, events.get(2).getEventCode());
        assertEquals("Hello", ((TransData) events.get(2).getMsg()).getTransText());
        assertEquals(EventManager.TYPE_TRANS_STOP, events.get(3).getType());
    }
}
