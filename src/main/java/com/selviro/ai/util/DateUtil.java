package com.selviro.ai.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** 65000 -> "01:05" (minutes may exceed 59). */
    public static String convertMillisecondsToMMSS(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 3665000 -> "01:01:05". */
    public static String convertMillisecondsToHHMMSS(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A wall-clock time as "yyyyMMdd_HHmmss", usable as a title and as a file name. */
    public static String convertAbsoluteTime(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(timeMillis));
    }
}
