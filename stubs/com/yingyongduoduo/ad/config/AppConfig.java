// Stand-in for the yingyongduoduo ad SDK configuration (com.yingyongduoduo.ad.config.AppConfig): nothing to load,
// and the splash ad is never shown.
package com.yingyongduoduo.ad.config;

import android.content.Context;

public class AppConfig {

    public static void Init(Context context) {
    }

    public static void InitLocal(Context context) {
    }

    public static boolean isShowKP() {
        return false;
    }
}
