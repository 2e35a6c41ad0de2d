/*
 * Holds the fixed iFlytek language table and hands out copies of it for the language pickers. Each
 * entry is built by item, which adds the shared domain and derives the tag. Each public list
 * passes through copy, so callers get fresh, unselected items and the table itself never changes.
 * getLanguageListItem searches whatever list it is given, and getSpeaker reads a separate speaker
 * map.
 */
package com.selviro.ai.language;

import com.selviro.ai.R;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Languages of the iFlytek engines. The app code ("cn", "en", "cn_cantonese", ...) is also the
 * engine's language code; language/accent/domain are the real-time engine parameters.
 */
public class IflyLanguageConstant {
    /**
     * Every entry gets this single domain through item, so changing it changes the domain
     * parameter of all languages at once.
     */
    private static final String DOMAIN = "ist_ed_open";

    /**
     * This order is the order of every list handed out and the order searches run in. The three
     * cn_ entries share language zh_cn and differ only by accent. Their last argument is the code
     * on-device identification reports, so cn_cantonese still maps to zh.
     */
    private static final List<LanguageListItem> LANGUAGES = Arrays.asList(
            item("cn", R.string.ysai_language_chinese, "zh_cn", "mandarin", "zh"),
            item("en", R.string.ysai_language_english, "en_us", "mandarin", "en"),
            item("ja", R.string.ysai_language_japanese, "ja_jp", "mandarin", "ja"),
            item("ko", R.string.ysai_language_korean, "ko_kr", "mandarin", "ko"),
            item("fr", R.string.ysai_language_french, "fr_fr", "mandarin", "fr"),
            item("es", R.string.ysai_language_spanish, "es_es", "mandarin", "es"),
            item("ru", R.string.ysai_language_russian, "ru_ru", "mandarin", "ru"),
            item("de", R.string.ysai_language_german, "de_de", "mandarin", "de"),
            item("it", R.string.ysai_language_italian, "it_it", "mandarin", "it"),
            item("ar", R.string.ysai_language_arabic, "ar_il", "mandarin", "ar"),
            item("th", R.string.ysai_language_thai, "th_th", "mandarin", "th"),
            item("vi", R.string.ysai_language_vietnamese, "vi_vn", "mandarin", "vi"),
            item("id", R.string.ysai_language_indonesian, "id_id", "mandarin", "id"),
            item("ms", R.string.ysai_language_malay, "ms_my", "mandarin", "ms"),
            item("pt", R.string.ysai_language_portuguese, "pt_pt", "mandarin", "pt"),
            item("hi", R.string.ysai_language_hindi, "hi_in", "mandarin", "hi"),
            item("tr", R.string.ysai_language_turkish, "tr_tr", "mandarin", "tr"),
            item("sw", R.string.ysai_language_swahili, "sw_ke", "mandarin", "sw"),
            item("cn_cantonese", R.string.ysai_language_yue, "zh_cn", "cantonese", "zh"),
            item("cn_tibetan", R.string.ysai_language_bo, "zh_cn", "tibetan", "bo"),
            item("cn_uyghur", R.string.ysai_language_ug, "zh_cn", "uyghur", "ug")
    );

    /** iFlytek TTS speakers (vcn) by app code. */
    private static final Map<String, String> SPEAKERS = new HashMap<>();

    static {
        // Only nine codes have a speaker; getSpeaker returns an empty string for the other twelve
        // table entries.
        SPEAKERS.put("cn", "xiaoyan");
        SPEAKERS.put("en", "catherine");
        SPEAKERS.put("ja", "x2_JaJp_ZhongCun");
        SPEAKERS.put("ko", "x2_KoKr_Kyuri");
        SPEAKERS.put("fr", "x2_FrRgM_Lisa");
        SPEAKERS.put("es", "x2_SpEs_Aurora");
        SPEAKERS.put("ru", "x2_RuRu_Keshu");
        SPEAKERS.put("de", "x2_DeDe_Christiane");
        SPEAKERS.put("cn_cantonese", "x2_xiaomei");
    }

    /**
     * Any code starting with cn, including cn_cantonese and cn_uyghur, gets the tag zh-CN; other
     * codes such as en are used as their own tag.
     */
    private static LanguageListItem item(String lang, int nameResId, String language, String accent, String mlkit) {
        return new LanguageListItem(lang, nameResId, language, accent, DOMAIN, mlkit, lang.startsWith("cn") ? "zh-CN" : lang);
    }

    /**
     * Copying item by item lets a caller set selection on its list without touching the static
     * table.
     */
    private static List<LanguageListItem> copy(List<LanguageListItem> list) {
        List<LanguageListItem> result = new ArrayList<>();
        for (LanguageListItem item : list) {
            result.add(item.copy());
        }
        return result;
    }

    public static List<LanguageListItem> getAllLanguageList() {
        return copy(LANGUAGES);
    }

    /** Real-time transcription/translation (conversation, voice translation, AI call). */
    public static List<LanguageListItem> getRtasrLanguageList() {
        return copy(LANGUAGES);
    }

    /** Free talk identifies which of two languages was spoken, so only languages ML Kit tells apart. */
    public static List<LanguageListItem> getFreeTalkLanguageList() {
        // Starts from a copy so removeIf leaves the table intact; the result holds 19 of the 21
        // entries.
        List<LanguageListItem> list = copy(LANGUAGES);
        list.removeIf(item -> item.getLang().equals("cn_tibetan") || item.getLang().equals("cn_uyghur"));
        return list;
    }

    /**
     * Matches the code exactly and case-sensitively, returning the first item of the passed list
     * itself, not a copy. Returns null for a null or empty code, a null list or no match.
     */
    public static LanguageListItem getLanguageListItem(String lang, List<LanguageListItem> list) {
        if (StringUtil.isNullOrEmpty(lang) || list == null) {
            return null;
        }
        for (LanguageListItem item : list) {
            if (lang.equals(item.getLang())) {
                return item;
            }
        }
        return null;
    }

    public static String getSpeaker(String lang) {
        String speaker = SPEAKERS.get(lang);
        return speaker == null ? "" : speaker;
    }
}
