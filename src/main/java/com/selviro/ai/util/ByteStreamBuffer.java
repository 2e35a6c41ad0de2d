package com.selviro.ai.util;

/**
 * A bounded FIFO byte ring buffer shared between a producer and a consumer thread.
 * put drops the oldest bytes when full; get takes exactly the asked length or nothing.
 */
public class ByteStreamBuffer {
    private final byte[] buffer;
    private int head;
    private int size;

    public ByteStreamBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void put(byte[] data, int length) {
        int len = Math.min(length, data.length);
        int offset = 0;
        if (len > buffer.length) {
            offset = len - buffer.length;
            len = buffer.length;
        }
        int overflow = size + len - buffer.length;
        if (overflow > 0) {
            head = (head + overflow) % buffer.length;
            size -= overflow;
        }
        int tail = (head + size) % buffer.length;
        int first = Math.min(len, buffer.length - tail);
        System.arraycopy(data, offset, buffer, tail, first);
        System.arraycopy(data, offset + first, buffer, 0, len - first);
        size += len;
    }

    /** Fills out[0..length) when that many bytes are buffered; false (and nothing taken) otherwise. */
    public synchronized boolean get(byte[] out, int length) {
        if (length > size || length > out.length) {
            return false;
        }
        int first = Math.min(length, buffer.length - head);
        System.arraycopy(buffer, head, out, 0, first);
        System.arraycopy(buffer, 0, out, first, length - first);
        head = (head + length) % buffer.length;
        size -= length;
        return true;
    }

    public synchronized int size() {
        return size;
    }

    public synchronized void clear() {
        head = 0;
        size = 0;
    }
}
