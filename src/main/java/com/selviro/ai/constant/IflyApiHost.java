package com.selviro.ai.constant;

/**
 * Hosts of the iFlytek web APIs, without scheme. The system properties "selviro.ifly.ist.host",
 * "selviro.ifly.tts.host" and "selviro.ifly.spark.host" point the simultaneous-interpretation (IST),
 * online TTS and Spark LLM hosts elsewhere, e.g. at a stand-in on this machine.
 */
public class IflyApiHost {
    private static final String DEFAULT_HOST_IST = "ist-api.xfyun.cn";
    private static final String DEFAULT_HOST_TTS = "tts-api.xfyun.cn";
    private static final String DEFAULT_HOST_SPARK = "spark-api.xf-yun.com";

    public static String getHostIst() {
        return System.getProperty("selviro.ifly.ist.host", DEFAULT_HOST_IST);
    }

    public static String getHostTts() {
        return System.getProperty("selviro.ifly.tts.host", DEFAULT_HOST_TTS);
    }

    public static String getHostSpark() {
        return System.getProperty("selviro.ifly.spark.host", DEFAULT_HOST_SPARK);
    }
}
