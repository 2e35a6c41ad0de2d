/*
 * Reads raw PCM in 4096-byte chunks and feeds them to a MediaCodec AAC encoder, using presentation
 * times computed from the byte count. It drains encoded frames in the same loop. Each frame is
 * prefixed with a 7-byte ADTS header built by writeAdtsHeader, which uses frequencyIndex. The loop
 * ends when the encoder reports end of stream. The codec is always stopped and released in
 * finally.
 */
package com.selviro.ai.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a 16-bit PCM file into an AAC-LC file with ADTS headers (MediaCodec).
 */
public class PcmToAacUtil {
    private static final String TAG = "PcmToAacUtil";
    private static final long TIMEOUT_US = 10_000;

    /** @return true when the AAC file was written. */
    public static boolean convertAudioFiles(String pcmPath, String aacPath, int sampleRate, int channels) {
        MediaCodec codec = null;
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(aacPath))) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // The bit rate grows with the channel count: mono gives 32 kbps and stereo 64 kbps.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 32000 * channels);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[4096];
            boolean inputDone = false;
            long presentationUs = 0;
            // Assumes 16-bit samples: 16000 Hz mono gives 32000 bytes per second.
            long bytesPerSecond = (long) sampleRate * channels * 2;
            int idleAfterInput = 0;
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuf = codec.getInputBuffer(inIndex);
                        inBuf.clear();
                        // The read is capped by the input buffer's capacity, so put cannot
                        // overflow it.
                        int read = in.read(chunk, 0, Math.min(chunk.length, inBuf.remaining()));
                        if (read <= 0) {
                            // At end of file an empty buffer flagged end-of-stream is queued,
                            // which tells the encoder to flush its last frames.
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inBuf.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, presentationUs, 0);
                            // The timestamp advances by the duration of the bytes just queued:
                            // 4096 bytes at 32000 bytes per second adds 128000 µs.
                            presentationUs += read * 1_000_000L / bytesPerSecond;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Codec-config buffers are skipped because each ADTS header already carries
                    // the profile, rate index and channels.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (!config && info.size > 0) {
                        ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
                        outBuf.position(info.offset);
                        outBuf.limit(info.offset + info.size);
                        // Each frame is 7 bytes larger than the payload, so a 200-byte payload
                        // gives a 207-byte frame whose header records 207.
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame, frame.length, sampleRate, channels);
                        outBuf.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    // Every dequeued output buffer must be released, including skipped ones, or
                    // the encoder runs out of buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (inputDone && ++idleAfterInput > 300) {
                    // The encoder never signalled the end of the stream.
                    LogUtil.warn(TAG, "encoder gave no end of stream");
                    return false;
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "convertAudioFiles failed: " + e);
            return false;
        } finally {
            if (codec != null) {
                try {
                    // stop throws when the codec never started, for example after configure
                    // failed, so that failure is ignored and release still runs.
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
        }
    }

    private static void writeAdtsHeader(byte[] packet, int packetLen, int sampleRate, int channels) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int freqIdx = frequencyIndex(sampleRate);
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channels >> 2));
        // The frame length is split across bytes 3 to 5: its top 2 bits, middle 8 bits and low 3
        // bits.
        packet[3] = (byte) (((channels & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private static int frequencyIndex(int sampleRate) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                return i;
            }
        }
        // An unlisted rate falls back to index 8, the 16000 Hz entry, so the header may not match
        // the real rate.
        return 8;
    }
}
