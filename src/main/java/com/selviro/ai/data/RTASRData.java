/*
 * Carries one recognition/translation update, with separate progress states for the recognised
 * text (dataState) and its translation (tranState). Everything except tag, srcLang and transLang
 * can be changed after construction, so a holder can keep updating the same object as partial
 * results arrive. The speaker index is not a constructor argument and stays 0 until setRole is
 * called.
 */
package com.selviro.ai.data;

import androidx.annotation.NonNull;

/**
 * One real-time recognition (and translation) result. States: 0 started, 1 partial, 2 final.
 * The tag names the side (a {@link com.selviro.ai.constant.Role} name) or the caller; pid identifies the sentence.
 */
public class RTASRData {
    private String tag;
    private String pid;
    /**
     * This state and tranState are independent fields, so a text can be final (2) while its
     * translation is still partial (1).
     */
    private int dataState;
    private String srcLang;
    private String data;
    private int tranState;
    private String transLang;
    private String transData;
    private int role;

    public RTASRData(String tag, String pid, int dataState, String srcLang, String data, int tranState, String transLang, String transData) {
        this.tag = tag;
        this.pid = pid;
        this.dataState = dataState;
        this.srcLang = srcLang;
        this.data = data;
        this.tranState = tranState;
        this.transLang = transLang;
        this.transData = transData;
    }

    public String getTag() {
        return tag;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Changing pid also changes what getSid returns, because both methods read this field.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /** The sentence id; the same value as {@link #getPid()}. */
    public String getSid() {
        return pid;
    }

    public int getDataState() {
        return dataState;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTranState() {
        return tranState;
    }

    public void setTranState(int tranState) {
        this.tranState = tranState;
    }

    public String getTransLang() {
        return transLang;
    }

    public String getTransData() {
        return transData;
    }

    public void setTransData(String transData) {
        this.transData = transData;
    }

    /** The speaker index (0 when the source does not separate speakers). */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field in declaration order, including role, which the constructor does not
        // set.
        return "RTASRData{tag=" + tag + ", pid=" + pid + ", dataState=" + dataState + ", srcLang=" + srcLang
                + ", data=" + data + ", tranState=" + tranState + ", transLang=" + transLang
                + ", transData=" + transData + ", role=" + role + '}';
    }
}
