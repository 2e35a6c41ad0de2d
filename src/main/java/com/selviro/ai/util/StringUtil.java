package com.selviro.ai.util;

import java.util.Objects;

public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * A language that may only pair with one partner: when either side is {@code exclusive},
     * the other side must be {@code partner} (e.g. Tibetan only with Chinese).
     */
    public static boolean isValidExclusivePair(String a, String b, String exclusive, String partner) {
        if (isEqual(a, exclusive)) {
            return isEqual(b, partner);
        }
        if (isEqual(b, exclusive)) {
            return isEqual(a, partner);
        }
        return true;
    }

    /**
     * Drops punctuation and white space at the start (recognisers often start a segment with the
     * previous sentence's full stop or comma).
     */
    public static String removeLeadingPunctuationAndSpaces(String str) {
        if (str == null) {
            return null;
        }
        int i = 0;
        while (i < str.length()) {
            int cp = str.codePointAt(i);
            if (!Character.isWhitespace(cp) && !Character.isSpaceChar(cp) && !isPunctuation(cp)) {
                break;
            }
            i += Character.charCount(cp);
        }
        return str.substring(i);
    }

    /**
     * Text for speech: markdown marks, emoji and other symbols are removed, runs of white space
     * collapse to one space.
     */
    public static String cleanForTts(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        str.codePoints().forEach(cp -> {
            int type = Character.getType(cp);
            if (cp == '*' || cp == '#' || cp == '`' || cp == '_' || cp == '~' || cp == '>' || cp == '|'
                    || type == Character.OTHER_SYMBOL || type == Character.SURROGATE
                    || type == Character.PRIVATE_USE || type == Character.UNASSIGNED) {
                return;
            }
            sb.appendCodePoint(cp);
        });
        return sb.toString().replaceAll("\\s+", " ").trim();
    }

    private static boolean isPunctuation(int cp) {
        switch (Character.getType(cp)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }
}
