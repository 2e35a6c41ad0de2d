// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core.asr;

public class Segment {
    private final String text;
    private final String lg;

    public Segment(String text, String lg) {
        this.text = text;
        this.lg = lg;
    }

    public String getText() {
        return text;
    }

    public String getLg() {
        return lg;
    }
}
