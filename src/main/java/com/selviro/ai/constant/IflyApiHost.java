package com.selviro.ai.constant;

/**
 * Hosts of the iFlytek web APIs, without scheme. The system property "selviro.ifly.ist.host"
 * points the simultaneous-interpretation (IST) host elsewhere, e.g. at a stand-in on this machine.
 */
public class IflyApiHost {
    private static final String DEFAULT_HOST_IST = "ist-api.xfyun.cn";

    public static String getHostIst() {
        return System.getProperty("selviro.ifly.ist.host", DEFAULT_HOST_IST);
    }
}
