package com.selviro.ai.language;

/**
 * One selectable language of a recognition/translation engine.
 * lang is the code the app stores and passes around; language/accent/domain are the iFlytek
 * engine parameters; aiAsrLang is the ISO 639-1 code that on-device language identification
 * reports for it; bcp47LanguageTag the engine tag (Microsoft).
 */
public class LanguageListItem {
    private final String lang;
    private final int nameResId;
    private final String language;
    private final String accent;
    private final String domain;
    private final String aiAsrLang;
    private final Bcp47LanguageTag bcp47LanguageTag;
    private boolean isSelect;

    public LanguageListItem(String lang, int nameResId, String language, String accent, String domain,
                            String aiAsrLang, String bcp47) {
        this.lang = lang;
        this.nameResId = nameResId;
        this.language = language;
        this.accent = accent;
        this.domain = domain;
        this.aiAsrLang = aiAsrLang;
        this.bcp47LanguageTag = new Bcp47LanguageTag(bcp47);
    }

    /** A copy with the selection cleared, so callers may change the copy freely. */
    public LanguageListItem copy() {
        return new LanguageListItem(lang, nameResId, language, accent, domain, aiAsrLang, bcp47LanguageTag.getTag());
    }

    public String getLang() {
        return lang;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getLanguage() {
        return language;
    }

    public String getAccent() {
        return accent;
    }

    public String getDomain() {
        return domain;
    }

    public String getAiAsrLang() {
        return aiAsrLang;
    }

    public Bcp47LanguageTag getBcp47LanguageTag() {
        return bcp47LanguageTag;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
