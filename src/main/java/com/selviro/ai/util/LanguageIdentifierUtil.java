package com.selviro.ai.util;

import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

import java.util.Locale;

/**
 * On-device language identification (ML Kit) and the comparisons the free-talk models make between
 * its answer, the engine's language guess and the languages of a pair.
 */
public class LanguageIdentifierUtil {
    private static LanguageIdentifier identifier;

    public static synchronized LanguageIdentifier getLanguageIdentifier() {
        if (identifier == null) {
            identifier = LanguageIdentification.getClient();
        }
        return identifier;
    }

    /**
     * The primary language of a code in any of the forms used here: app codes ("cn", "cn_cantonese"),
     * engine codes ("zh_cn", "en_us"), BCP-47 tags ("zh-Hans", "en-US"), ISO codes ("zh").
     */
    public static String primaryLanguage(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim().toLowerCase(Locale.ROOT);
        if (c.isEmpty() || c.equals("und")) {
            return null;
        }
        int cut = c.indexOf('-');
        int under = c.indexOf('_');
        if (cut < 0 || (under >= 0 && under < cut)) {
            cut = under;
        }
        String primary = cut > 0 ? c.substring(0, cut) : c;
        if (primary.equals("cn") || primary.equals("yue") || primary.equals("cmn")) {
            return "zh";
        }
        return primary;
    }

    /** Whether one language of the pair is Chinese and the other English. */
    public static boolean isChineseEnglishPair(String language, String tranLanguage) {
        String a = primaryLanguage(language);
        String b = primaryLanguage(tranLanguage);
        return ("zh".equals(a) && "en".equals(b)) || ("en".equals(a) && "zh".equals(b));
    }

    /** Whether a recognised language code names the same language as a list item's ISO code. */
    public static boolean matchesLanguage(String code, String aiAsrLang) {
        String a = primaryLanguage(code);
        return a != null && a.equals(primaryLanguage(aiAsrLang));
    }

    /**
     * ML Kit's answer when it determined one (Chinese or English, the pair it is used for),
     * otherwise the engine's guess.
     */
    public static String preferIdentifiedLanguage(String identified, String engineLanguage) {
        String p = primaryLanguage(identified);
        if ("zh".equals(p) || "en".equals(p)) {
            return p;
        }
        return engineLanguage;
    }
}
