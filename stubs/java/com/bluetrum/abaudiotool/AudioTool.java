// Stand-in for the Bluetrum AudioTool codec library (native, not served): called members only.
// A plain lossy codec in place of Opus: each 20 ms stereo frame (2 x 320 samples) becomes 80 bytes
// (every 8th sample of each channel, top 8 bits), and decoding holds each kept sample 8 times.
package com.bluetrum.abaudiotool;

import java.util.HashMap;
import java.util.Map;

public class AudioTool {
    private static final Map<Long, int[]> CODECS = new HashMap<>();
    private static long nextId = 1;

    private static synchronized long create(int sampleRate, int channels) {
        long id = nextId++;
        CODECS.put(id, new int[]{sampleRate, channels});
        return id;
    }

    public static long createEncoder(int sampleRate, int channels, int bitrate, int application) {
        return create(sampleRate, channels);
    }

    public static long createDecoder(int sampleRate, int channels) {
        return create(sampleRate, channels);
    }

    /** Encodes frameSize samples per channel (interleaved) into out; returns the bytes written or -1. */
    public static int encode(long encoderId, short[] pcm, int frameSize, byte[] out) {
        int[] c = CODECS.get(encoderId);
        if (c == null || pcm == null || out == null) return -1;
        int channels = c[1];
        int kept = out.length / channels;
        int step = Math.max(1, frameSize / Math.max(1, kept));
        int n = 0;
        for (int k = 0; k < kept && k * step < frameSize; k++) {
            for (int ch = 0; ch < channels; ch++) {
                int idx = k * step * channels + ch;
                out[n++] = (byte) (idx < pcm.length ? pcm[idx] >> 8 : 0);
            }
        }
        return n;
    }

    /** Decodes inLen bytes into frameSize samples per channel (interleaved); returns frameSize or -1. */
    public static int decode(long decoderId, byte[] in, int inLen, short[] out, int frameSize, boolean fec) {
        int[] c = CODECS.get(decoderId);
        if (c == null || in == null || out == null) return -1;
        int channels = c[1];
        int kept = Math.max(1, Math.min(inLen, in.length) / channels);
        int hold = Math.max(1, frameSize / kept);
        for (int frame = 0; frame < frameSize; frame++) {
            int k = Math.min(frame / hold, kept - 1);
            for (int ch = 0; ch < channels; ch++) {
                int src = k * channels + ch;
                int dst = frame * channels + ch;
                if (dst < out.length) out[dst] = (short) (src < in.length ? in[src] << 8 : 0);
            }
        }
        return frameSize;
    }

    public static synchronized void destroyEncoder(long encoderId) {
        CODECS.remove(encoderId);
    }

    public static synchronized void destroyDecoder(long decoderId) {
        CODECS.remove(decoderId);
    }
}
