// Stand-in for the yingyongduoduo ad SDK (com.yingyongduoduo.ad.ADControl): no ads. The splash ad reports that no
// ad came, so the splash screen moves on.
package com.yingyongduoduo.ad;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yingyongduoduo.ad.interfaceimpl.KPAdListener;

public class ADControl {

    public void addAd(LinearLayout adLayout, Activity activity) {
    }

    public void showTPAD(Activity activity) {
    }

    public void ShowKp(Activity activity, RelativeLayout adLayout, TextView skipView, KPAdListener listener) {
        listener.onAdFailed("no ad");
    }
}
