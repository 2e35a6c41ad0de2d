// Stand-in for the SparkChain audio codec library (not served): called members only.
// No Speex codec is available here: frames pass through unchanged, so the recogniser stand-ins
// (which read text-carrying frames) get what was written. After finish, encode gives null.
package com.sparkchain.audio;

public class AudioEncoder {
    private volatile boolean finished;

    public AudioEncoder(AudioFormat format, int sampleRate, int quality) {
    }

    public byte[] encode(byte[] pcm, boolean last) {
        if (finished || pcm == null || pcm.length == 0) {
            return null;
        }
        return pcm.clone();
    }

    public void finish() {
        finished = true;
    }
}
