package com.selviro.ai.model.multimodalai;

/**
 * The result of one tool call, sent back to the model: the call id, a JSON output and an optional JPEG.
 */
public final class MultimodalToolResult {
    private final String callId;
    private final String output;
    private final byte[] jpegImage;

    public MultimodalToolResult(String callId, String output) {
        this(callId, output, null);
    }

    public MultimodalToolResult(String callId, String output, byte[] jpegImage) {
        if (callId == null || callId.trim().isEmpty()) {
            throw new IllegalArgumentException("callId must not be blank");
        }
        this.callId = callId;
        this.output = output == null ? "{}" : output;
        this.jpegImage = jpegImage == null || jpegImage.length == 0 ? null : jpegImage.clone();
    }

    public String getCallId() {
        return callId;
    }

    public String getOutput() {
        return output;
    }

    public boolean hasJpegImage() {
        return jpegImage != null;
    }

    public byte[] getJpegImage() {
        return jpegImage == null ? null : jpegImage.clone();
    }
}
