/*
 * Holds one text-to-speech job that is fixed at construction: a tag, the text to speak, the voice
 * name and the speed.
 */
package com.selviro.ai.data;

/**
 * One text-to-speech job: the text, the voice (spokesman) and the speed setting (0-100, 50 normal).
 */
public class TTSRequest {
    private final String tag;
    private final String text;
    private final String spokenMan;
    /**
     * No range check is made here; values outside 0-100 are passed through unchanged.
     */
    private final int speed;

    public TTSRequest(String tag, String text, String spokenMan, int speed) {
        this.tag = tag;
        this.text = text;
        this.spokenMan = spokenMan;
        this.speed = speed;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getSpokenMan() {
        return spokenMan;
    }

    public int getSpeed() {
        return speed;
    }
}
