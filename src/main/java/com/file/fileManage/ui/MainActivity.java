/*
 * Hosts four tab pages in one container and switches between them with a radio group, then handles
 * a file handed in by another app. init shows the first page, fills the page list, creates the ad
 * control, opens the launch intent's file if it has one and starts the login or config load. After
 * the first page, pages are hidden and shown rather than replaced, so each keeps its state. Later
 * intents first ask for missing storage permissions and then go through the same file-opening
 * path.
 */
package com.file.fileManage.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.fileHelper.MimeUtils;
import com.file.fileManage.fragment.NewFileFragment;
import com.file.fileManage.fragment.RecordFragment;
import com.file.fileManage.fragment.SettingFragment;
import com.file.fileManage.fragment.TransferFragment;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.pay.WelecomeInterface;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.CompressUtils;
import com.file.fileManage.utils.UriToPathUtil;
import com.file.fileManage.weight.VipTipDialog;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

public class MainActivity extends BaseActivity {
    private RadioGroup rg;
    /**
     * The page now visible; switchFragment compares against it and hides it before showing
     * another.
     */
    private Fragment mFragment;
    /**
     * Holds the four pages in tab order, so rb1 to rb4 map to indices 0 to 3.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentTransaction fragmentTransaction;
    private boolean hasDeal;
    private boolean isShowVipTip;

    @Override
    public void init() {
        rg = findViewById(R.id.rg);
        // The listener reads fragmentList by index, which init fills with four entries before any
        // tap can arrive.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        switchFragment(fragmentList.get(0));
                        break;
                    case R.id.rb2:
                        switchFragment(fragmentList.get(1));
                        break;
                    case R.id.rb3:
                        switchFragment(fragmentList.get(2));
                        break;
                    case R.id.rb4:
                        switchFragment(fragmentList.get(3));
                        break;
                    default:
                        break;
                }
            }
        });

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The first page shown is fragmentList.get(0), so choosing rb1 again shows it.
        mFragment = new NewFileFragment();
        // Only this first page is put in with replace; switchFragment later adds or shows the
        // others.
        fragmentTransaction.replace(R.id.fl, mFragment).commit();

        // Adding the same instance that is on screen lets a later tap on rb1 show it again instead
        // of adding a second copy.
        fragmentList.add(mFragment);
        fragmentList.add(new RecordFragment());
        fragmentList.add(new TransferFragment());
        fragmentList.add(new SettingFragment());

        adControl = new ADControl();
        // Handles the intent that started the activity; a plain launch has no data Uri and does
        // nothing.
        dealOtherAPP(getIntent());
        autoLogin();
    }

    /**
     * 自动登录
     *
     */

    private void autoLogin() {
        // The device user is registered first; then either a login with the stored name and
        // password or a plain config load follows.
        WelecomeInterface.newDeviceUser();
        if (CacheUtils.isLogin()) {
            WelecomeInterface.registerLogin(CacheUtils.getUserPassword().getUserName(),
                    CacheUtils.getUserPassword().getPassword());
        } else {
            WelecomeInterface.loadConfigs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void requestPermission() {
        // Below API 23 storage permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT)
            return;

        ArrayList<String> permissionList = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Returns without a request when both permissions are already held.
        if (permissionList.size() == 0)
            return;
        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);
        // The answer comes back through onRequestPermissionsResult with 1024 as the request code.
        requestPermissions(permissions, 1024);
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is attached to the layout on every resume.
        adControl.addAd((LinearLayout) findViewById(R.id.adLinearLayout), this);

    }

    /**
     * 打开外部的文件
     */
    private void dealOtherAPP(Intent intent) {
        // Only intents that carry a data Uri are handled.
        Uri uploadFileUri = intent.getData();
        if (uploadFileUri != null) {
            BaseApplication.initConfig();
            String type = intent.getType();
            // The Uri is turned into a file path; an empty path or a file that does not exist
            // stops here.
            final String filePath = UriToPathUtil.getRealFilePath(this, uploadFileUri);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (!new File(filePath).exists()) {
                return;
            }
            // The archive name check comes before any MIME check, so a file named like an archive
            // opens as a zip whatever its type is.
            if (CompressUtils.checkCompressFileName(filePath)) {
                AppUtils.openZip(MainActivity.this, filePath, true);
            } else if (MimeUtils.hasFileMimeType(type)) {
                // Among document types, pdf and html get their own viewer keys and every other
                // document type opens as doc.
                if (type.equalsIgnoreCase("application/pdf"))
                    AppUtils.openExternalFileByType(MainActivity.this, filePath, "pdf");
                else if (type.equalsIgnoreCase("text/html"))
                    AppUtils.openExternalFileByType(MainActivity.this, filePath, "html");
                else
                    AppUtils.openExternalFileByType(MainActivity.this, filePath, "doc");
            } else if (MimeUtils.hasVideoMimeType(type)) {
                AppUtils.openExternalFileByType(MainActivity.this, filePath, "video");
            } else if (MimeUtils.hasImageMimeType(type)) {
                // A type that matches none of these branches opens nothing.
                AppUtils.openExternalFileByType(MainActivity.this, filePath, "image");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        requestPermission();
        if (intent != null) {
            dealOtherAPP(intent);
        } else {

            // A null intent falls back to the one that started the activity.
            dealOtherAPP(getIntent());
        }

    }

    /**
     * 显示会员提示框
     */
    public void showVipTipDialog() {
        new VipTipDialog().show(this, getSupportFragmentManager());
    }

    /**
     * 切换fragment
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment) {
        // Tapping the tab that is already shown does nothing.
        if (mFragment != fragment) {
            // A page is added to the container the first time and only shown after that; hidden
            // pages stay attached.
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(mFragment).add(R.id.fl, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mFragment).show(fragment).commit();
            }
            mFragment = fragment;
        }
    }

    private long pressTime;

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity here; it only asks ADControl to
        // show its ad.
        new ADControl().showTPAD(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

}
