// Stand-in for the yingyongduoduo ad SDK splash-ad callback (com.yingyongduoduo.ad.interfaceimpl.KPAdListener).
package com.yingyongduoduo.ad.interfaceimpl;

public interface KPAdListener {
    void onAdPresent();

    void onAdTick(long millis);

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
