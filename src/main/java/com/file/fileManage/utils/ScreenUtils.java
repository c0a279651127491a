/*
 * Converts dp to pixels with the system density: 80 dp at density 3.0 gives 240 px.
 */
package com.file.fileManage.utils;

import android.content.res.Resources;

public class ScreenUtils {

    public static float dip2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
