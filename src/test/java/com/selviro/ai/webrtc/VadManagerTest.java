/*
 * Feeds synthetic tones to VadManager and counts the start and end callbacks to check its speech
 * onset and hangover.
 */
package com.selviro.ai.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VadManagerTest {

    /**
     * A 440 Hz sine sampled at 16 kHz; with 20 ms frames, one frame is 16000 × 20 / 1000 = 320
     * samples.
     */
    private static short[] tone(int samples, int amplitude) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            pcm[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        return pcm;
    }

    @Test
    public void speechStartsAfterLoudFramesAndEndsAfterTheHangover() {
        int[] starts = {0};
        int[] ends = {0};
        VadManager vad = new VadManager(16000, 20, new VadManager.Callback() {
            @Override public void onSpeechStart() { starts[0]++; }
            @Override public void onSpeechEnd() { ends[0]++; }
            @Override public void onSpeechFrame(short[] pcmFrame) { }
        });
        assertFalse(vad.isSpeech(tone(320 * 10, 20)));       // quiet noise
        assertFalse(vad.isSpeech(tone(320 * 2, 8000)));      // two loud frames: not yet
        assertTrue(vad.isSpeech(tone(320, 8000)));           // the third starts speech
        // Five quiet frames are 100 ms, shorter than the hangover; twenty are 400 ms, which is
        // enough to end speech.
        assertTrue(vad.isSpeech(tone(320 * 5, 20)));         // a short pause keeps it
        assertFalse(vad.isSpeech(tone(320 * 20, 20)));       // 400 ms of quiet ends it
        assertEquals(1, starts[0]);
        assertEquals(1, ends[0]);
        // After release, even loud input reports no speech.
        vad.release();
        assertFalse(vad.isSpeech(tone(320 * 5, 8000)));
    }
}
