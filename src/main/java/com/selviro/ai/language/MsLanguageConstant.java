/*
 * Holds the Microsoft language tables and their voice map, and hands out copies of the tables.
 * Both tables are built by item, whose code serves as app code, engine language and tag at once.
 * copy gives callers fresh, unselected items. getVoiceName looks a code up in the voice map first,
 * then falls back to its base language, searched in the recognition table's order.
 */
package com.selviro.ai.language;

import com.selviro.ai.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Languages of the Microsoft speech and translator services: recognition locales (the app code is
 * the locale, "zh-CN"), text translation codes ("zh-Hans", "fr") and the neural voice per locale.
 */
public class MsLanguageConstant {

    /**
     * Order matters to getVoiceName: for a bare language it takes the first entry with that base
     * language. Because zh-CN comes before zh-HK, zh resolves to the Mandarin voice.
     */
    private static final List<LanguageListItem> RTASR_LANGUAGES = Arrays.asList(
            item("zh-CN", R.string.ysai_language_chinese, "zh"),
            item("en-US", R.string.ysai_language_english, "en"),
            item("ja-JP", R.string.ysai_language_japanese, "ja"),
            item("ko-KR", R.string.ysai_language_korean, "ko"),
            item("fr-FR", R.string.ysai_language_french, "fr"),
            item("es-ES", R.string.ysai_language_spanish, "es"),
            item("ru-RU", R.string.ysai_language_russian, "ru"),
            item("de-DE", R.string.ysai_language_german, "de"),
            item("it-IT", R.string.ysai_language_italian, "it"),
            item("ar-SA", R.string.ysai_language_arabic, "ar"),
            item("th-TH", R.string.ysai_language_thai, "th"),
            item("vi-VN", R.string.ysai_language_vietnamese, "vi"),
            item("id-ID", R.string.ysai_language_indonesian, "id"),
            item("ms-MY", R.string.ysai_language_malay, "ms"),
            item("pt-BR", R.string.ysai_language_portuguese, "pt"),
            item("hi-IN", R.string.ysai_language_hindi, "hi"),
            item("tr-TR", R.string.ysai_language_turkish, "tr"),
            item("sw-KE", R.string.ysai_language_swahili, "sw"),
            item("zh-HK", R.string.ysai_language_yue, "zh")
    );

    /**
     * These are text translation codes, not recognition locales, and none of them is a key of
     * VOICES. getVoiceName reaches their voices only through the base-language search; for
     * example, zh-Hans gives zh, which matches zh-CN.
     */
    private static final List<LanguageListItem> TEXT_TRANS_LANGUAGES = Arrays.asList(
            item("zh-Hans", R.string.ysai_language_zh_hans, "zh"),
            item("zh-Hant", R.string.ysai_language_zh_hant, "zh"),
            item("yue", R.string.ysai_language_yue, "zh"),
            item("en", R.string.ysai_language_english, "en"),
            item("ja", R.string.ysai_language_japanese, "ja"),
            item("ko", R.string.ysai_language_korean, "ko"),
            item("fr", R.string.ysai_language_french, "fr"),
            item("es", R.string.ysai_language_spanish, "es"),
            item("ru", R.string.ysai_language_russian, "ru"),
            item("de", R.string.ysai_language_german, "de"),
            item("it", R.string.ysai_language_italian, "it"),
            item("ar", R.string.ysai_language_arabic, "ar"),
            item("th", R.string.ysai_language_thai, "th"),
            item("vi", R.string.ysai_language_vietnamese, "vi"),
            item("id", R.string.ysai_language_indonesian, "id"),
            item("ms", R.string.ysai_language_malay, "ms"),
            item("pt", R.string.ysai_language_portuguese, "pt"),
            item("hi", R.string.ysai_language_hindi, "hi"),
            item("tr", R.string.ysai_language_turkish, "tr"),
            item("sw", R.string.ysai_language_swahili, "sw")
    );

    /**
     * Holds one voice for each of the 19 recognition codes, so a lookup through a matched
     * recognition entry always finds a voice.
     */
    private static final Map<String, String> VOICES = new HashMap<>();

    static {
        VOICES.put("zh-CN", "zh-CN-XiaoxiaoNeural");
        VOICES.put("zh-HK", "zh-HK-HiuMaanNeural");
        VOICES.put("en-US", "en-US-JennyNeural");
        VOICES.put("ja-JP", "ja-JP-NanamiNeural");
        VOICES.put("ko-KR", "ko-KR-SunHiNeural");
        VOICES.put("fr-FR", "fr-FR-DeniseNeural");
        VOICES.put("es-ES", "es-ES-ElviraNeural");
        VOICES.put("ru-RU", "ru-RU-SvetlanaNeural");
        VOICES.put("de-DE", "de-DE-KatjaNeural");
        VOICES.put("it-IT", "it-IT-ElsaNeural");
        VOICES.put("ar-SA", "ar-SA-ZariyahNeural");
        VOICES.put("th-TH", "th-TH-PremwadeeNeural");
        VOICES.put("vi-VN", "vi-VN-HoaiMyNeural");
        VOICES.put("id-ID", "id-ID-GadisNeural");
        VOICES.put("ms-MY", "ms-MY-YasminNeural");
        VOICES.put("pt-BR", "pt-BR-FranciscaNeural");
        VOICES.put("hi-IN", "hi-IN-SwaraNeural");
        VOICES.put("tr-TR", "tr-TR-EmelNeural");
        VOICES.put("sw-KE", "sw-KE-ZuriNeural");
    }

    /**
     * Leaves accent and domain empty; the third argument only sets the code on-device
     * identification reports, which is why zh-HK carries zh.
     */
    private static LanguageListItem item(String code, int nameResId, String mlkit) {
        return new LanguageListItem(code, nameResId, code, "", "", mlkit, code);
    }

    /**
     * Copying each item keeps callers' selection changes off the static tables.
     */
    private static List<LanguageListItem> copy(List<LanguageListItem> list) {
        List<LanguageListItem> result = new ArrayList<>();
        for (LanguageListItem item : list) {
            result.add(item.copy());
        }
        return result;
    }

    public static List<LanguageListItem> getRtasrLanguageList() {
        return copy(RTASR_LANGUAGES);
    }

    public static List<LanguageListItem> getTextTransLanguageList() {
        return copy(TEXT_TRANS_LANGUAGES);
    }

    /**
     * The neural voice for a locale ("zh-CN") or a bare language ("fr" takes the first locale of
     * that language); "" when none.
     */
    public static String getVoiceName(String lang) {
        if (lang == null) {
            return "";
        }
        // An exact key such as zh-HK returns at once, before any base-language fallback.
        String voice = VOICES.get(lang);
        if (voice != null) {
            return voice;
        }
        // The tag class turns underscores into hyphens, so pt_BR also yields the base pt. A base
        // with no recognition entry, such as yue, ends at the empty result.
        String base = new Bcp47LanguageTag(lang).getLanguage();
        // Example: fr has no key of its own; its base fr first matches fr-FR, giving
        // fr-FR-DeniseNeural.
        for (LanguageListItem item : RTASR_LANGUAGES) {
            if (item.getBcp47LanguageTag().getLanguage().equals(base)) {
                return VOICES.get(item.getLang());
            }
        }
        return "";
    }
}
