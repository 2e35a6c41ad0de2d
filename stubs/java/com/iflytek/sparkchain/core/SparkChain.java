// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
// init succeeds (0) only with an app id, API key and API secret; the engines (RTASR, ASR, LLM)
// start only after a successful init, as with the real SDK.
package com.iflytek.sparkchain.core;

import android.content.Context;

public class SparkChain {
    /** Error codes of this stand-in. */
    public static final int ERR_INVALID_PARAM = 18001;
    public static final int ERR_NOT_INIT = 18002;

    private static final SparkChain INSTANCE = new SparkChain();
    private volatile SparkChainConfig config;

    public static SparkChain getInst() {
        return INSTANCE;
    }

    public int init(Context context, SparkChainConfig config) {
        if (context == null || config == null || isEmpty(config.appID) || isEmpty(config.apiKey) || isEmpty(config.apiSecret)) {
            this.config = null;
            return ERR_INVALID_PARAM;
        }
        this.config = config;
        return 0;
    }

    public int unInit() {
        config = null;
        return 0;
    }

    static boolean isReady() {
        return INSTANCE.config != null;
    }

    /** For the engines of this stand-in: 0 when the SDK is initialised, else the error code. */
    public static int checkReady() {
        return isReady() ? 0 : ERR_NOT_INIT;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
