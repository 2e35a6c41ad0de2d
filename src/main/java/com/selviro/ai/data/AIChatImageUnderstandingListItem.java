package com.selviro.ai.data;

/**
 * One message of an image-understanding chat. Role 0 user, 1 assistant; type 0 text, 1 image (filePath);
 * status of an assistant reply: 0 done, 1 in progress, 2 failed, 3 the chat's round limit reached.
 */
public class AIChatImageUnderstandingListItem {
    private String sid;
    private int role;
    private int type;
    private String msg;
    private String filePath;
    private int status;
    private transient boolean playing;

    public AIChatImageUnderstandingListItem(String sid, int role, int type, String msg, String filePath, int status) {
        this.sid = sid;
        this.role = role;
        this.type = type;
        this.msg = msg;
        this.filePath = filePath;
        this.status = status;
    }

    public String getSid() {
        return sid;
    }

    public int getRole() {
        return role;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isMaxChatLimitError() {
        return status == 3;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
