// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
// Text translation. It cannot translate: the result is the source text tagged with the target
// language, "to: text" (e.g. "en: 你好"); the tag starts with a letter, so the app's trimming of
// leading punctuation keeps it whole. arun needs an initialised SparkChain, both languages
// and a text, else it returns the error code and sends nothing; from == to gives error 18004 through
// onError. Callbacks run on the engine's own thread.
package com.iflytek.sparkchain.core.its;

import com.iflytek.sparkchain.core.SparkChain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ITS {
    public static final int ERR_SAME_LANGUAGE = 18004;

    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ITS");
        t.setDaemon(true);
        return t;
    });

    private final ITSType type;
    private String from;
    private String to;
    private ITSCallbacks callbacks;

    public ITS(ITSType type) {
        this.type = type;
    }

    public void fromlanguage(String from) {
        this.from = from;
    }

    public void tolanguage(String to) {
        this.to = to;
    }

    public void registerCallbacks(ITSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int arun(String text, Object usrTag) {
        int ret = SparkChain.checkReady();
        if (ret != 0) {
            return ret;
        }
        if (type == null || isEmpty(from) || isEmpty(to) || isEmpty(text)) {
            return SparkChain.ERR_INVALID_PARAM;
        }
        final String src = from;
        final String dst = to;
        final ITSCallbacks cb = callbacks;
        ENGINE.execute(() -> {
            if (cb == null) return;
            if (src.equals(dst)) {
                cb.onError(new ITSError(ERR_SAME_LANGUAGE, "from and to are the same language"), usrTag);
            } else {
                cb.onResult(new ITSResult(dst + ": " + text), usrTag);
            }
        });
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class ITSResult {
        private final String dst;

        ITSResult(String dst) {
            this.dst = dst;
        }

        public String getDst() {
            return dst;
        }
    }

    public static class ITSError {
        private final int code;
        private final String errMsg;

        ITSError(int code, String errMsg) {
            this.code = code;
            this.errMsg = errMsg;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}
