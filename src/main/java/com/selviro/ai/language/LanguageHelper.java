package com.selviro.ai.language;

import android.content.Context;

import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The languages offered by the current AI platform: Microsoft (SettingsManager.isUseMsTranslation)
 * or iFlytek. Lists are built once per platform and handed out as fresh copies.
 */
public class LanguageHelper {
    /** Saved language choices of the screens; they belong to the platform they were made on. */
    private static final List<String> LANGUAGE_KEYS = Arrays.asList(
            SpConstant.CT_LANG_IN, SpConstant.CT_LANG_OUT, SpConstant.VT_LANG_IN, SpConstant.VT_LANG_OUT,
            SpConstant.SI_LANG_IN, SpConstant.SI_LANG_OUT, SpConstant.FT_LANG_IN, SpConstant.FT_LANG_OUT,
            SpConstant.MT_LANG_IN, SpConstant.MT_LANG_OUT, SpConstant.CAT_LANG_IN, SpConstant.CAT_LANG_OUT,
            SpConstant.VIDEOT_LANG_IN, SpConstant.VIDEOT_LANG_OUT, SpConstant.CR_LANG);

    private static List<LanguageListItem> rtasrCache;
    private static List<LanguageListItem> freeTalkCache;
    private static Boolean cacheIsMs;

    private static boolean isMs() {
        return SettingsManager.getInstance().isUseMsTranslation();
    }

    private static synchronized void ensureCache() {
        boolean ms = isMs();
        if (cacheIsMs == null || cacheIsMs != ms || rtasrCache == null) {
            rtasrCache = ms ? MsLanguageConstant.getRtasrLanguageList() : IflyLanguageConstant.getRtasrLanguageList();
            freeTalkCache = ms ? MsLanguageConstant.getRtasrLanguageList() : IflyLanguageConstant.getFreeTalkLanguageList();
            cacheIsMs = ms;
        }
    }

    private static List<LanguageListItem> copy(List<LanguageListItem> list) {
        List<LanguageListItem> result = new ArrayList<>();
        for (LanguageListItem item : list) {
            result.add(item.copy());
        }
        return result;
    }

    /**
     * Drops the built lists and the screens' saved language choices (after a change of platform,
     * region or licence, or when a saved choice turned out unsupported); screens then start from
     * the defaults of the current platform.
     */
    public static synchronized void removeLanguageCache() {
        rtasrCache = null;
        freeTalkCache = null;
        cacheIsMs = null;
        for (String key : LANGUAGE_KEYS) {
            SpUtil.getInstance().remove(key);
        }
    }

    public static String getDefaultChineseLang() {
        return isMs() ? "zh-CN" : "cn";
    }

    public static String getDefaultEnglishLang() {
        return isMs() ? "en-US" : "en";
    }

    /** Voice translation and conversation. */
    public static List<LanguageListItem> getAsrLanguageList() {
        return getRtasrLanguageList();
    }

    public static synchronized List<LanguageListItem> getRtasrLanguageList() {
        ensureCache();
        return copy(rtasrCache);
    }

    public static synchronized List<LanguageListItem> getFreeTalkLanguageList() {
        ensureCache();
        return copy(freeTalkCache);
    }

    public static List<LanguageListItem> getSimulInterpLanguageList() {
        return getRtasrLanguageList();
    }

    /** Microsoft text translation codes ("zh-Hans", "fr"). */
    public static List<LanguageListItem> getTextTransLanguageList() {
        return MsLanguageConstant.getTextTransLanguageList();
    }

    public static LanguageListItem getLanguageListItem(String lang, List<LanguageListItem> list) {
        return IflyLanguageConstant.getLanguageListItem(lang, list);
    }

    /** The display name of a language code of either platform; the code itself when unknown. */
    public static String getLanguageStr(Context context, String lang) {
        LanguageListItem item = getLanguageListItem(lang, IflyLanguageConstant.getAllLanguageList());
        if (item == null) {
            item = getLanguageListItem(lang, MsLanguageConstant.getRtasrLanguageList());
        }
        if (item == null) {
            item = getLanguageListItem(lang, MsLanguageConstant.getTextTransLanguageList());
        }
        return item == null ? (lang == null ? "" : lang) : context.getString(item.getNameResId());
    }

    /** The TTS speaker for a language of the current platform, "" when it has none. */
    public static String getLanguageSpokesman(String lang) {
        if (StringUtil.isNullOrEmpty(lang)) {
            return "";
        }
        return isMs() ? MsLanguageConstant.getVoiceName(lang) : IflyLanguageConstant.getSpeaker(lang);
    }

    /**
     * Locales for automatic language detection (Microsoft allows at most four): the app language
     * first, then Chinese, English and Japanese.
     */
    public static List<String> getCandidateLanguagesList() {
        List<String> list = new ArrayList<>();
        String appLang = MultiLanguageUtil.getAppLocale().getLanguage();
        for (LanguageListItem item : MsLanguageConstant.getRtasrLanguageList()) {
            if (item.getBcp47LanguageTag().getLanguage().equals(appLang)) {
                list.add(item.getLang());
                break;
            }
        }
        for (String lang : new String[]{"zh-CN", "en-US", "ja-JP", "ko-KR"}) {
            if (list.size() >= 4) {
                break;
            }
            if (!list.contains(lang)) {
                list.add(lang);
            }
        }
        return list;
    }

    /** {@link #getCandidateLanguagesList()} joined with commas. */
    public static String getCandidateLanguages() {
        return String.join(",", getCandidateLanguagesList());
    }
}
