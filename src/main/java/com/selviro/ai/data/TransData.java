/*
 * Holds one transcription/translation result for delivery: the sentence id, the source and
 * translated texts with their languages, and a separate final flag for each text. Everything is
 * fixed at construction except the speaker index, which setRole can overwrite afterwards.
 */
package com.selviro.ai.data;

/**
 * A transcription/translation result as pushed out to the host app (see TransResultDistHelper).
 * Role: the speaker index (for two-sided features the ordinal of the Role).
 */
public class TransData {
    private String id;
    private String srcText;
    private String srcLang;
    private String transText;
    private String transLang;
    /**
     * Source and translation finish separately, so srcFinal can be true while transFinal is still
     * false.
     */
    private boolean srcFinal;
    private boolean transFinal;
    private int role;

    public TransData(String id, String srcText, String srcLang, String transText, String transLang,
                     boolean srcFinal, boolean transFinal, int role) {
        this.id = id;
        this.srcText = srcText;
        this.srcLang = srcLang;
        this.transText = transText;
        this.transLang = transLang;
        this.srcFinal = srcFinal;
        this.transFinal = transFinal;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getTransText() {
        return transText;
    }

    public String getTransLang() {
        return transLang;
    }

    public boolean isSrcFinal() {
        return srcFinal;
    }

    public boolean isTransFinal() {
        return transFinal;
    }

    public int getRole() {
        return role;
    }

    /**
     * Replaces the value given to the constructor; nothing here limits the range.
     */
    public void setRole(int role) {
        this.role = role;
    }
}
