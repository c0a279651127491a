/*
 * The buy button passes FeatureEnum.ZIP to PayManager and waits for its callback, whose paid flag
 * alone decides the outcome.
 */
package com.file.fileManage.ui;

import android.view.View;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.pay.PayManager;
import com.file.fileManage.weight.TitleVIew;

import ru.zdevs.add.R;

/**
 * The VIP offer. Buying goes through PayManager; only a confirmed payment closes the page.
 */
public class VipActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_vip;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("开通会员");
        findViewById(R.id.btn_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_buy) {
            // The callback's message is not used; on failure the page stays open so the user can
            // try again.
            PayManager.buyVIP(FeatureEnum.ZIP, (paid, msg) -> {
                if (paid) {
                    showToast("开通成功");
                    finish();
                } else {
                    showToast("支付未完成");
                }
            });
        }
    }
}
