/*
 * Lenient parsing: the text is trimmed, and null, empty, non-numeric or out-of-range text gives 0.
 * For example, " 42 " gives 42.
 */
package com.file.fileManage.utils;

public class ConvertUtils {

    /**
     * 不是数字时返回0
     */
    public static int convertInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long convertLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
