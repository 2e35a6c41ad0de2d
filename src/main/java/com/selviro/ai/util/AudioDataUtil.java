package com.selviro.ai.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16-bit little-endian PCM helpers: byte/short conversion and stereo channel handling
 * (interleaved frames: channel 0 then channel 1).
 */
public class AudioDataUtil {

    public static short[] bytesToShortsByteBuffer(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }

    public static byte[] shortsToBytesByteBuffer(short[] shorts) {
        ByteBuffer buffer = ByteBuffer.allocate(shorts.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(shorts);
        return buffer.array();
    }

    /** Interleaves two mono buffers into one stereo buffer; the shorter one is padded with silence. */
    public static byte[] mergeChannelsToStereo(byte[] left, byte[] right) {
        int samples = Math.max(left.length, right.length) / 2;
        byte[] out = new byte[samples * 4];
        for (int i = 0; i < samples; i++) {
            int src = i * 2;
            int dst = i * 4;
            if (src + 1 < left.length) {
                out[dst] = left[src];
                out[dst + 1] = left[src + 1];
            }
            if (src + 1 < right.length) {
                out[dst + 2] = right[src];
                out[dst + 3] = right[src + 1];
            }
        }
        return out;
    }

    /** Takes one channel (0 or 1) of a stereo buffer as mono. */
    public static byte[] extractMonoChannel(byte[] stereo, int channel) {
        int frames = stereo.length / 4;
        byte[] out = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            out[i * 2] = stereo[i * 4 + channel * 2];
            out[i * 2 + 1] = stereo[i * 4 + channel * 2 + 1];
        }
        return out;
    }

    /** Returns a copy of the stereo buffer with one channel's samples multiplied by gain (clipped). */
    public static byte[] adjustStereoChannelVolume(byte[] stereo, int channel, float gain) {
        byte[] out = stereo.clone();
        int frames = out.length / 4;
        for (int i = 0; i < frames; i++) {
            int idx = i * 4 + channel * 2;
            int sample = (short) ((out[idx] & 0xff) | (out[idx + 1] << 8));
            int scaled = Math.round(sample * gain);
            scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, scaled));
            out[idx] = (byte) scaled;
            out[idx + 1] = (byte) (scaled >> 8);
        }
        return out;
    }
}
