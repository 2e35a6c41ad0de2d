package com.selviro.ai.language;

import java.util.Locale;

/**
 * A BCP-47 tag split into language, script and region ("zh-Hans-CN", "en-US", "fr").
 */
public class Bcp47LanguageTag {
    private final String tag;
    private final Locale locale;

    public Bcp47LanguageTag(String tag) {
        this.tag = tag == null ? "" : tag;
        this.locale = Locale.forLanguageTag(this.tag.replace('_', '-'));
    }

    public String getTag() {
        return tag;
    }

    /** The language subtag, e.g. "zh" for "zh-Hans"; "" when the tag is empty or malformed. */
    public String getLanguage() {
        return locale.getLanguage();
    }

    public String getScript() {
        return locale.getScript();
    }

    public String getRegion() {
        return locale.getCountry();
    }

    @Override
    public String toString() {
        return tag;
    }
}
