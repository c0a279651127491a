// Stand-in for com.baidu.video.utils.TimeUtil: formats a time in milliseconds with a date pattern.
package com.baidu.video.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
