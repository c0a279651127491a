/*
 * Formats milliseconds as hours, minutes and seconds without wrapping the hours: 90,000,000 ms
 * gives 25:00:00.
 */
package com.file.fileManage.utils;

import java.util.Locale;

public class DateTimeUtils {

    /**
     * 毫秒 -> 时:分:秒
     */
    public static String ms2Hms(long ms) {
        long s = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
