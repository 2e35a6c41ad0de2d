// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
// Online synthesis into raw 16 kHz/16-bit/mono PCM ("raw" only). It cannot speak: each character of
// the text becomes a short tone whose pitch follows its code point (spaces and punctuation give
// silence), 120 ms at speed 50, shorter when faster; one result per character (status 1), the last
// with status 2. aRun needs an initialised SparkChain, a speaker (vcn) and a text, else it returns
// the error code and sends nothing; stop() drops what is not yet delivered. Callbacks run on the
// engine's own thread, in order.
package com.iflytek.sparkchain.core.tts;

import com.iflytek.sparkchain.core.SparkChain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnlineTTS extends TTS {
    private static final int SAMPLE_RATE = 16000;

    private final String vcn;
    private TTSCallbacks callbacks;
    private String aue = "raw";
    private int speed = 50;
    private int volume = 50;
    private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "OnlineTTS");
        t.setDaemon(true);
        return t;
    });
    private volatile int session;

    public OnlineTTS(String vcn) {
        this.vcn = vcn;
    }

    public void aue(String aue) {
        this.aue = aue;
    }

    public void speed(int speed) {
        this.speed = Math.max(0, Math.min(100, speed));
    }

    public void volume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void pitch(int pitch) {
    }

    public void registerCallbacks(TTSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public synchronized int aRun(String text, Object usrTag) {
        int ret = SparkChain.checkReady();
        if (ret != 0) {
            return ret;
        }
        if (vcn == null || vcn.isEmpty() || text == null || text.isEmpty() || !"raw".equals(aue)) {
            return SparkChain.ERR_INVALID_PARAM;
        }
        final int id = ++session;
        final int samplesPerChar = SAMPLE_RATE * 120 / 1000 * 100 / (50 + speed);
        final double amplitude = 12000.0 * volume / 100;
        engine.execute(() -> {
            int count = text.codePointCount(0, text.length());
            int index = 0;
            for (int i = 0; i < text.length() && id == session; ) {
                int cp = text.codePointAt(i);
                i += Character.charCount(cp);
                index++;
                byte[] pcm = tone(cp, samplesPerChar, amplitude);
                TTSCallbacks cb = callbacks;
                if (cb != null && id == session) {
                    cb.onResult(new TTSResult(pcm, index == count ? 2 : 1, String.valueOf(i)), usrTag);
                }
            }
        });
        return 0;
    }

    public synchronized void stop() {
        session++;
    }

    private static byte[] tone(int cp, int samples, double amplitude) {
        byte[] pcm = new byte[samples * 2];
        if (Character.isWhitespace(cp) || !Character.isLetterOrDigit(cp)) {
            return pcm;
        }
        double freq = 220 + (cp % 48) * 15;
        for (int n = 0; n < samples; n++) {
            short s = (short) (amplitude * Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE));
            pcm[2 * n] = (byte) s;
            pcm[2 * n + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
