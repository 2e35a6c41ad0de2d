package com.selviro.ai.data;

/**
 * One sentence of a recording transcript: its text, the recording time it was heard at (ms),
 * the speaker index and whether the user marked it.
 */
public class RecordPartListItem {
    private String id;
    private String text;
    private long time;
    private int role;
    private boolean marked;

    public RecordPartListItem(String id, String text, long time, int role, boolean marked) {
        this.id = id;
        this.text = text;
        this.time = time;
        this.role = role;
        this.marked = marked;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public int getRole() {
        return role;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
