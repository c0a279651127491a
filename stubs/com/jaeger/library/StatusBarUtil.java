// Stand-in for StatusBarUtil (com.jaeger.library.StatusBarUtil): colours the activity's status bar.
package com.jaeger.library;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Sets the colour exactly as given, while StatusBarUtil's two-argument setColor darkens it
     * with its default status-bar alpha.
     */
    public static void setColor(Activity activity, int color) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
