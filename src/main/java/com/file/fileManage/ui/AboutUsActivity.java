/*
 * Fills the about screen with a title, the app's name string and the installed version name read
 * from the package manager.
 */
package com.file.fileManage.ui;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.TitleVIew;

import ru.zdevs.add.R;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_about_us;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("关于我们");
        TextView tvAppName = findViewById(R.id.tv_app_name);
        tvAppName.setText(getString(R.string.app_name));
        TextView tvVersion = findViewById(R.id.tv_version);
        try {
            // On NameNotFoundException the version line keeps the layout's text and the stack
            // trace is printed.
            tvVersion.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
