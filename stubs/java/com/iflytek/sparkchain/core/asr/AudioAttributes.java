// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core.asr;

/**
 * start ignores these settings; the values are never read.
 */
public class AudioAttributes {
    private int channels = 1;
    private String encoding = "raw";
    private int sampleRate = 16000;
    private int bitdepth = 16;

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setBitdepth(int bitdepth) {
        this.bitdepth = bitdepth;
    }
}
