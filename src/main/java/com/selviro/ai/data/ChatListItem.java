/*
 * Holds one translation-list row: the source text and language, its translation and language,
 * which side spoke (a Role), a timestamp and a playing flag. The two texts can be rewritten after
 * construction, while id, languages, role and time stay fixed. getSrc/setSrc and getTrans/setTrans
 * are aliases that read and write the same two fields as the SrcData/TransData accessors.
 */
package com.selviro.ai.data;

import com.selviro.ai.constant.Role;

/**
 * One entry of a two-sided translation list: the recognised text of one side and its translation.
 */
public class ChatListItem {
    private String id;
    private String srcData;
    private String srcLang;
    private String transData;
    private String transLang;
    private Role role;
    private long time;
    /**
     * The constructor does not set it, so it starts false; being transient, it is left out by
     * serializers that honor the modifier.
     */
    private transient boolean playing;

    public ChatListItem(String id, String srcData, String srcLang, String transData, String transLang, Role role, long time) {
        this.id = id;
        this.srcData = srcData;
        this.srcLang = srcLang;
        this.transData = transData;
        this.transLang = transLang;
        this.role = role;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getSrcData() {
        return srcData;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getTransData() {
        return transData;
    }

    public void setTransData(String transData) {
        this.transData = transData;
    }

    public String getTransLang() {
        return transLang;
    }

    public Role getRole() {
        return role;
    }

    public long getTime() {
        return time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // The screens, adapters and FreeTalkBgService read and write the texts under these names.
    public String getSrc() {
        return srcData;
    }

    /**
     * Writes srcData, so getSrcData returns the new text as well.
     */
    public void setSrc(String src) {
        this.srcData = src;
    }

    public String getTrans() {
        return transData;
    }

    public void setTrans(String trans) {
        this.transData = trans;
    }
}
