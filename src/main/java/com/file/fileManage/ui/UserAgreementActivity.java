/*
 * Shows a user-agreement or privacy page in a WebView, picked by the "type" extra that the
 * gotoAgressmentByType launchers set. Type "1" loads the bundled combined page and shows accept
 * and cancel buttons; accepting stores isFirstUser as false in the public preferences and opens
 * MainActivity. Types "2" to "4" hide the bottom bar and only display a page: a bundled agreement,
 * a remote policy page, or a local file whose path comes in the "url" extra. Page scripts can read
 * the app label and the COMPANY_NAME metadata through a registered JsInterface.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.utils.PublicUtil;
import com.file.fileManage.weight.TitleVIew;

import ru.zdevs.add.R;

/**
 * 用户协议及隐私政策页面
 */
public class UserAgreementActivity extends BaseActivity {

    private TextView bt_cancel;
    /**
     * Holds the "type" extra; it is null when the launcher set none, and then no page loads and
     * the buttons keep their layout visibility.
     */
    private String type = "";

    @Override
    public void init() {
        initView();

    }


    protected void initView() {
        type = getIntent().getStringExtra("type");
        Button bt_ok = findViewById(R.id.bt_ok);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //同意协议，跳转到主页面
                CacheUtils.getPublicPreferences().edit().putBoolean("isFirstUser", false).apply();
                // The flag is written before leaving, so consent is recorded even if MainActivity
                // fails; finish drops this page so Back cannot return to it.
                Intent intent = new Intent(UserAgreementActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Cancel writes no flag, so consent stays unrecorded.
               finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Registered before any loadUrl so the page's scripts find the object under the name
        // DuanZiObject; app name and company are fixed here for the life of the page.
        webView.addJavascriptInterface(new JsInterface(this, getAppName(), PublicUtil.metadata("COMPANY_NAME")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Scripts cannot reach the interface unless JavaScript is enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Each value is matched case-insensitively, and anything other than "1" to "4" loads
        // nothing.
        if (type != null) {
            if(type.equalsIgnoreCase("1")){
                webView.loadUrl("file:///android_asset/policy_and_agreement.html");
                bt_ok.setVisibility(View.VISIBLE);
                TitleVIew titleView = findViewById(R.id.title);
                titleView.setTitle("用户协议及隐私政策");
                bt_cancel.setVisibility(View.VISIBLE);
            }else if(type.equalsIgnoreCase("2")){
                webView.loadUrl("file:///android_asset/user_agreement.html");
                findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                TitleVIew titleView = findViewById(R.id.title);
                titleView.setTitle("用户协议");
            }else if(type.equalsIgnoreCase("3")){
                // Query parameters n, gs and qq carry the app name and the COMPANY_NAME and
                // KEFU_QQ metadata, joined by plain concatenation.
                webView.loadUrl("https://docs.example/policy.html" + "?n=" + PublicUtil.getAppName() + "&gs=" + PublicUtil.metadata("COMPANY_NAME") + "&qq=" + PublicUtil.metadata("KEFU_QQ"));
               findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                TitleVIew titleView = findViewById(R.id.title);
                titleView.setTitle("隐私政策");
            }else if(type.equalsIgnoreCase("4")){
                String path = getIntent().getStringExtra("url");
                webView.loadUrl("file://" + path);
                findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                TitleVIew titleView = findViewById(R.id.title);
                // The title comes from the path through FileUtil's two name helpers, applied in
                // turn.
                titleView.setTitle(FileUtil.getNameFromFilename(FileUtil.getNameFromFilepath(path)));
            }
        }
    }

    /**
     * Use this overload for type "4", the only type that reads the "url" extra.
     */
    public static void gotoAgressmentByType(String type,String url,Context context){
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    /**
     * For types that read no "url" extra.
     */
    public static void gotoAgressmentByType(String type,Context context){
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    public static class JsInterface {

        private Context mContext;

        private String company;
        private String appName;
        public JsInterface(Context context, String appName, String company) {
            mContext = context;
            this.appName = appName;
            this.company = company;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return company;
        }
    }

    /**
     * Reads this app's label from the package manager and falls back to an empty string if the
     * package lookup fails.
     */
    private String getAppName() {
        PackageManager packageManager = this.getPackageManager();
        try {
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA));// 获得应用名称
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public int getLayoutID() {
        return R.layout.activity_user_agreement;
    }
}
