// Part of the stand-in for the iFlytek SparkChain SDK (not served); not an SDK class.
// The stand-in engines cannot hear: they "recognise" audio frames that carry UTF-8 text (a test or
// a device stand-in feeds text in place of speech). A frame of zero bytes is silence and ends the
// sentence. Languages are told from the script of the app's language lists: Han "zh", kana "ja",
// Hangul "ko", Cyrillic "ru", Arabic "ar", Thai "th", Devanagari "hi", Tibetan "bo"; Latin-script words
// take the language that a detector (optimaize language-detector) gives their sentence, otherwise "en".
package com.iflytek.sparkchain.core;

import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StandInSpeech {
    private StandInSpeech() {
    }

    public static boolean isSilence(byte[] frame) {
        if (frame == null) return true;
        for (byte b : frame) {
            if (b != 0) return false;
        }
        return true;
    }

    /** The text a frame carries, without padding zeros. */
    public static String textOf(byte[] frame) {
        int end = frame.length;
        while (end > 0 && frame[end - 1] == 0) end--;
        int start = 0;
        while (start < end && frame[start] == 0) start++;
        return new String(frame, start, end - start, StandardCharsets.UTF_8);
    }

    /** Words of a sentence: each CJK character alone, other text split at spaces (kept in front). */
    public static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (isCjk(cp)) {
                if (cur.length() > 0) out.add(cur.toString());
                cur.setLength(0);
                out.add(new String(Character.toChars(cp)));
            } else if (Character.isWhitespace(cp) && cur.length() > 0 && !cur.toString().trim().isEmpty()) {
                out.add(cur.toString());
                cur.setLength(0);
                cur.appendCodePoint(cp);
            } else {
                cur.appendCodePoint(cp);
            }
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    /** The app's Latin-script languages. */
    private static final List<String> LATIN_LANGUAGES =
            Arrays.asList("en", "fr", "es", "de", "it", "vi", "id", "ms", "pt", "tr", "sw");
    private static LanguageDetector latinDetector;

    /** The language of a text's Latin-script words taken as a whole: the detector's confident answer, otherwise "en". */
    public static synchronized String latinLanguage(String text) {
        StringBuilder latin = new StringBuilder();
        for (String w : words(text)) {
            if (language(w, null) == null) latin.append(w);
        }
        if (latin.length() == 0) return "en";
        if (latinDetector == null) {
            try {
                latinDetector = LanguageDetectorBuilder.create(NgramExtractors.standard()).minimalConfidence(0.85)
                        .withProfiles(new LanguageProfileReader().read(LATIN_LANGUAGES)).build();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Optional<LdLocale> found = latinDetector.detect(latin.toString().trim());
        return found.isPresent() ? found.get().getLanguage() : "en";
    }

    /** A word's language by its script; a Latin-script word takes {@code latin}. */
    public static String language(String text, String latin) {
        boolean latinScript = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            Character.UnicodeScript s = Character.UnicodeScript.of(cp);
            if (s == Character.UnicodeScript.HIRAGANA || s == Character.UnicodeScript.KATAKANA) return "ja";
            if (s == Character.UnicodeScript.HANGUL) return "ko";
            if (s == Character.UnicodeScript.HAN) return "zh";
            if (s == Character.UnicodeScript.CYRILLIC) return "ru";
            if (s == Character.UnicodeScript.ARABIC) return "ar";
            if (s == Character.UnicodeScript.THAI) return "th";
            if (s == Character.UnicodeScript.DEVANAGARI) return "hi";
            if (s == Character.UnicodeScript.TIBETAN) return "bo";
            if (s == Character.UnicodeScript.LATIN) latinScript = true;
        }
        return latinScript ? latin : "en";
    }

    private static boolean isCjk(int cp) {
        Character.UnicodeScript s = Character.UnicodeScript.of(cp);
        return s == Character.UnicodeScript.HAN || s == Character.UnicodeScript.HIRAGANA
                || s == Character.UnicodeScript.KATAKANA || s == Character.UnicodeScript.HANGUL;
    }
}
