package com.selviro.ai.data;

/**
 * One message of an AI chat; role 0 is the user, 1 the assistant. Stored with Gson in "ai_chat_cache".
 */
public class AIChatListItem {
    private String sid;
    private int role;
    private String msg;
    private transient boolean playing;

    public AIChatListItem(String sid, int role, String msg) {
        this.sid = sid;
        this.role = role;
        this.msg = msg;
    }

    public String getSid() {
        return sid;
    }

    public int getRole() {
        return role;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
