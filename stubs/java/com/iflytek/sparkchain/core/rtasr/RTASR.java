// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
// Real-time recognition of text-carrying frames (see StandInSpeech): each non-silent frame gives an
// interim result (status 1) with the sentence so far, a silent frame ends it (status 2), and stop
// ends the session (status 3). start needs an initialised SparkChain. Callbacks run on the
// engine's own thread, in order. No translation is made (empty dst, status 0).
package com.iflytek.sparkchain.core.rtasr;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.StandInSpeech;
import com.iflytek.sparkchain.core.asr.RegionType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RTASR {
    private final Map<String, String> params = new HashMap<>();
    private final StringBuilder sentence = new StringBuilder();
    private ExecutorService engine;
    private RTASRCallbacks callbacks;
    private Object usrTag;
    private String sid;
    private volatile boolean running;

    public RTASR(String apiKey) {
        this(apiKey, RegionType.CN_LLM_TYPE);
    }

    /**
     * The API key is dropped here and only the region is kept; the SDK's recognizer uses the key
     * to authenticate with the service.
     */
    public RTASR(String apiKey, RegionType regionType) {
        params.put("region", String.valueOf(regionType));
    }

    public void registerCallbacks(RTASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void lang(String lang) {
        params.put("lang", lang);
    }

    public void vadMdn(int vadMdn) {
        params.put("vad_mdn", String.valueOf(vadMdn));
    }

    public void OstAccent(String accent) {
        params.put("accent", accent);
    }

    public void OstDomain(String domain) {
        params.put("domain", domain);
    }

    public void OstDwa(String dwa) {
        params.put("dwa", dwa);
    }

    public void OstEncoding(String encoding) {
        params.put("encoding", encoding);
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public synchronized int start(Object usrTag) {
        int ret = SparkChain.checkReady();
        if (ret != 0 || running) {
            return ret != 0 ? ret : 18003;
        }
        this.usrTag = usrTag;
        this.sid = "rta" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        sentence.setLength(0);
        engine = Executors.newSingleThreadExecutor();
        running = true;
        return 0;
    }

    public synchronized int write(byte[] data) {
        if (!running || data == null) {
            return SparkChain.ERR_NOT_INIT;
        }
        final byte[] frame = data.clone();
        engine.execute(() -> {
            if (StandInSpeech.isSilence(frame)) {
                finishSentence();
                return;
            }
            if (sentence.length() == 0 && callbacks != null) callbacks.onBeginOfSpeech();
            sentence.append(StandInSpeech.textOf(frame));
            deliver(sentence.toString(), 1);
        });
        return 0;
    }

    public synchronized int stop() {
        if (!running) {
            return 0;
        }
        running = false;
        ExecutorService e = engine;
        e.execute(() -> {
            finishSentence();
            deliver("", 3);
        });
        e.shutdown();
        return 0;
    }

    private void finishSentence() {
        if (sentence.length() == 0) return;
        String text = sentence.toString();
        sentence.setLength(0);
        deliver(text, 2);
        if (callbacks != null) callbacks.onEndOfSpeech();
    }

    private void deliver(String text, int status) {
        if (callbacks != null) {
            callbacks.onResult(new RtAsrResult(sid, text, status), usrTag);
        }
    }

    public static class RtAsrResult {
        private final String sid;
        private final String data;
        private final int status;
        private final TransResult transResult;

        RtAsrResult(String sid, String data, int status) {
            this.sid = sid;
            this.data = data;
            this.status = status;
            this.transResult = new TransResult(data, "", 0);
        }

        public String getSid() {
            return sid;
        }

        public String getData() {
            return data;
        }

        public int getStatus() {
            return status;
        }

        public String getRawResult() {
            return "{\"sid\":\"" + sid + "\",\"status\":" + status + ",\"data\":\""
                    + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }

        public TransResult getTransResult() {
            return transResult;
        }
    }

    public static class TransResult {
        private final String src;
        private final String dst;
        private final int status;

        TransResult(String src, String dst, int status) {
            this.src = src;
            this.dst = dst;
            this.status = status;
        }

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class RtAsrError {
        private final int code;

        public RtAsrError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
