// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
// Dictation of text-carrying frames (see StandInSpeech): each sentence (ended by a silent frame)
// adds one transcription, split into word segments with their language; every result lists all
// transcriptions of the session so far (status 1); stop(false) ends the session with status 2,
// stop(true) cancels it without further results. start needs
// an initialised SparkChain. Callbacks run on the engine's own thread, in order.
package com.iflytek.sparkchain.core.asr;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.StandInSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each session gets its own single-thread executor, which alone appends, splits and delivers text
 * after start resets the state; language, domain, accent, vgap, vadEos and the audio attributes
 * are ignored, unlike in the SDK, and onError and onRecordVolume are never called.
 */
public class ASR {
    private final List<Transcription> transcriptions = new ArrayList<>();
    private final StringBuilder sentence = new StringBuilder();
    private AsrCallbacks callbacks;
    private ExecutorService engine;
    private Object usrTag;
    private volatile boolean running;
    private long sentenceBegin;
    private long startMs;

    public ASR(String language, String domain, String accent) {
    }

    public void registerCallbacks(AsrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void vgap(int vgap) {
    }

    public void vadEos(int vadEos) {
    }

    public synchronized int start(AudioAttributes attributes, Object usrTag) {
        int ret = SparkChain.checkReady();
        if (ret != 0 || running) {
            // 18003 here means a session is already running.
            return ret != 0 ? ret : 18003;
        }
        this.usrTag = usrTag;
        transcriptions.clear();
        sentence.setLength(0);
        startMs = System.currentTimeMillis();
        engine = Executors.newSingleThreadExecutor();
        running = true;
        return 0;
    }

    public synchronized int write(byte[] data) {
        if (!running || data == null) {
            return SparkChain.ERR_NOT_INIT;
        }
        // Copied because the frame is read later on the engine thread.
        final byte[] frame = data.clone();
        engine.execute(() -> {
            if (StandInSpeech.isSilence(frame)) {
                finishSentence();
                return;
            }
            if (sentence.length() == 0) {
                sentenceBegin = System.currentTimeMillis() - startMs;
                if (callbacks != null) callbacks.onBeginOfSpeech();
            }
            sentence.append(StandInSpeech.textOf(frame));
        });
        return 0;
    }

    public synchronized int stop(boolean immediate) {
        if (!running) {
            return 0;
        }
        running = false;
        ExecutorService e = engine;
        if (!immediate) {
            e.execute(() -> {
                finishSentence();
                deliver(2, "");
            });
        }
        e.shutdown();
        return 0;
    }

    private void finishSentence() {
        if (sentence.length() == 0) return;
        String text = sentence.toString();
        sentence.setLength(0);
        List<Segment> segments = new ArrayList<>();
        String latin = StandInSpeech.latinLanguage(text);
        for (String w : StandInSpeech.words(text)) {
            segments.add(new Segment(w, StandInSpeech.language(w, latin)));
        }
        transcriptions.add(new Transcription(segments));
        if (callbacks != null) callbacks.onEndOfSpeech();
        deliver(1, text);
    }

    private void deliver(int status, String text) {
        if (callbacks != null) {
            callbacks.onResult(new ASRResult(status, text, sentenceBegin, System.currentTimeMillis() - startMs,
                    Collections.unmodifiableList(new ArrayList<>(transcriptions))), usrTag);
        }
    }

    public static class ASRResult {
        private final int status;
        private final String bestMatchText;
        private final long begin;
        private final long end;
        private final List<Transcription> transcriptions;

        ASRResult(int status, String bestMatchText, long begin, long end, List<Transcription> transcriptions) {
            this.status = status;
            this.bestMatchText = bestMatchText;
            this.begin = begin;
            this.end = end;
            this.transcriptions = transcriptions;
        }

        public int getStatus() {
            return status;
        }

        public String getBestMatchText() {
            return bestMatchText;
        }

        public long getBegin() {
            return begin;
        }

        public long getEnd() {
            return end;
        }

        public List<Transcription> getTranscriptions() {
            return transcriptions;
        }
    }

    public static class ASRError {
        private final int code;

        public ASRError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
