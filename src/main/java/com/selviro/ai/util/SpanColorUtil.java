/*
 * Builds a spannable copy of a text with a foreground colour span over each match of a keyword.
 * Null text gives an empty builder.
 */
package com.selviro.ai.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours keywords inside a text.
 */
public class SpanColorUtil {

    /** Colours every occurrence of keyword in text. */
    public static SpannableStringBuilder colorizeKeyword(String text, String keyword, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || keyword == null || keyword.isEmpty()) {
            return builder;
        }
        int index = text.indexOf(keyword);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of the match, so matches never overlap: in
            // "aaa" with keyword "aa", only 0 to 2 is coloured.
            index = text.indexOf(keyword, index + keyword.length());
        }
        return builder;
    }
}
