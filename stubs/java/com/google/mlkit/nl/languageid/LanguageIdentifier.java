// Stand-in for Google ML Kit language identification (com.google.mlkit:language-id, not served): called members only.
// It identifies the language from the text's script instead of a model; Latin-script text is handed on to
// the speech stand-ins' detector (StandInSpeech.latinLanguage, optimaize language-detector).
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.iflytek.sparkchain.core.StandInSpeech;

import java.io.Closeable;

/**
 * Any kana gives ja and any Hangul ko; otherwise the commonest script wins, ties going Han,
 * Cyrillic, Arabic, Thai, Devanagari, then Latin.
 */
public class LanguageIdentifier implements Closeable {
    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    LanguageIdentifier() {
    }

    public Task<String> identifyLanguage(String text) {
        // The task is already complete, unlike ML Kit's background run.
        return Tasks.forResult(identify(text));
    }

    static String identify(String text) {
        if (text == null) {
            return UNDETERMINED_LANGUAGE_TAG;
        }
        int han = 0, kana = 0, hangul = 0, cyrillic = 0, arabic = 0, thai = 0, devanagari = 0, latin = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            switch (script) {
                case HAN: han++; break;
                case HIRAGANA: case KATAKANA: kana++; break;
                case HANGUL: hangul++; break;
                case CYRILLIC: cyrillic++; break;
                case ARABIC: arabic++; break;
                case THAI: thai++; break;
                case DEVANAGARI: devanagari++; break;
                case LATIN: latin++; break;
                default: break;
            }
        }
        if (kana > 0) return "ja";
        if (hangul > 0) return "ko";
        int max = Math.max(Math.max(Math.max(han, cyrillic), Math.max(arabic, thai)), Math.max(devanagari, latin));
        if (max == 0) return UNDETERMINED_LANGUAGE_TAG;
        if (max == han) return "zh";
        if (max == cyrillic) return "ru";
        if (max == arabic) return "ar";
        if (max == thai) return "th";
        if (max == devanagari) return "hi";
        return StandInSpeech.latinLanguage(text);
    }

    @Override
    public void close() {
    }
}
