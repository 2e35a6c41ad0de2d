package com.selviro.ai.language;

import java.util.HashMap;
import java.util.Map;

/**
 * Short texts shown or spoken in a given language (not the app language): the face-to-face
 * screen's halves and the tip spoken to the other party of a translated call.
 * Unknown languages get the English text.
 */
public class StringConstant {
    private static final Map<String, String[]> TEXTS = new HashMap<>();

    // {language name, click to speak, click to pause, call translation tip}
    static {
        TEXTS.put("zh", new String[]{"中文", "点击说话", "点击暂停", "通话翻译已开启，请说话"});
        TEXTS.put("yue", new String[]{"粤语", "点击说话", "点击暂停", "通话翻译已开启，请讲话"});
        TEXTS.put("en", new String[]{"English", "Tap to speak", "Tap to pause", "Call translation is on, please speak"});
        TEXTS.put("ja", new String[]{"日本語", "タップして話す", "タップして一時停止", "通話翻訳がオンです。お話しください"});
        TEXTS.put("ko", new String[]{"한국어", "눌러서 말하기", "눌러서 일시정지", "통화 번역이 켜졌습니다. 말씀하세요"});
        TEXTS.put("fr", new String[]{"Français", "Appuyez pour parler", "Appuyez pour suspendre", "La traduction d'appel est activée, parlez"});
        TEXTS.put("es", new String[]{"Español", "Toca para hablar", "Toca para pausar", "La traducción de llamadas está activada, hable"});
        TEXTS.put("de", new String[]{"Deutsch", "Zum Sprechen tippen", "Zum Pausieren tippen", "Anrufübersetzung ist an, bitte sprechen"});
        TEXTS.put("ru", new String[]{"Русский", "Нажмите, чтобы говорить", "Нажмите для паузы", "Перевод звонка включён, говорите"});
    }

    /** "cn", "zh-CN", "cn_tibetan" -> "zh"; "cn_cantonese", "zh-HK", "yue" -> "yue"; "en-US" -> "en". */
    static String baseLanguage(String lang) {
        if (lang == null) {
            return "en";
        }
        if (lang.equals("cn_cantonese") || lang.equals("zh-HK") || lang.equals("yue")) {
            return "yue";
        }
        if (lang.startsWith("cn")) {
            return "zh";
        }
        return new Bcp47LanguageTag(lang).getLanguage();
    }

    private static String text(String lang, int index) {
        String[] texts = TEXTS.get(baseLanguage(lang));
        return (texts == null ? TEXTS.get("en") : texts)[index];
    }

    public static String getLanguageName(String lang) {
        String[] texts = TEXTS.get(baseLanguage(lang));
        return texts == null ? (lang == null ? "" : lang) : texts[0];
    }

    public static String getClickToSpeakStr(String lang) {
        return text(lang, 1);
    }

    public static String getClickToPauseStr(String lang) {
        return text(lang, 2);
    }

    public static String getCallTransVoiceTipStr(String lang) {
        return text(lang, 3);
    }
}
