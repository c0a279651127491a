package com.file.fileManage.pay;

import android.app.Activity;
import android.content.Intent;

import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.LoginActivity;
import com.file.fileManage.ui.VipActivity;

import local.account.AccountService;

/**
 * Entry to buying VIP: the VIP page for a logged-in user, the login page otherwise, and the
 * purchase itself through the payment provider.
 */
public class PayManager {

    public interface OnPayListener {
        void onPayResult(boolean paid, String msg);
    }

    public static void goToBuyVIP(Activity activity) {
        if (CacheUtils.isLogin()) {
            activity.startActivity(new Intent(activity, VipActivity.class));
        } else {
            LoginActivity.startMe(activity);
        }
    }

    /** Buys the feature for the logged-in user; only a confirmed payment unlocks it. */
    public static void buyVIP(FeatureEnum feature, OnPayListener listener) {
        AccountService.Answer answer = AccountService.pay(CacheUtils.getUserID(feature), feature.name());
        if (answer.ok) {
            CacheUtils.saveFeatures(answer.features);
        }
        listener.onPayResult(answer.ok, answer.msg);
    }
}
