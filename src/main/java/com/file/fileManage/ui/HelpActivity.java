/*
 * Shows a help screen with a title, a contact number and an ad banner, and closes when the back
 * button is tapped.
 */
package com.file.fileManage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.utils.PublicUtil;
import com.file.fileManage.weight.TitleVIew;
import com.yingyongduoduo.ad.ADControl;

import ru.zdevs.add.R;

public class HelpActivity extends BaseActivity {

    private TextView tv_qq;

    @Override
    public int getLayoutID() {
        return R.layout.activity_help;
    }

    @Override
    public void init() {
        adControl = new ADControl();
        tv_qq = findViewById(R.id.tv_qq);
        // The click reaches onClick, which has no case for this view's id, so only the base class
        // handles it.
        tv_qq.setOnClickListener(this);
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("客服");
        // CacheUtils.getQQ receives the value that PublicUtil.metadata returns for the key
        // KEFU_QQ.
        String kefu_qq = CacheUtils.getQQ(PublicUtil.metadata("KEFU_QQ"));
        tv_qq.setText("QQ：" + kefu_qq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout adv = findViewById(R.id.adLinearLayout);
        // The ad is added again on each resume.
        adControl.addAd(adv, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

}
