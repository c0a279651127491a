/*
 * Runs the launch screen. On a first start it shows an agreement and permission panel; once the
 * user has agreed, now or on an earlier run, it loads the ad configuration and shows a splash ad
 * before opening MainActivity. Agreement is kept as the isAgree flag in the common_shared
 * preferences, and analytics setup runs only when that flag is first set. The ad configuration
 * loads on a thread pool, and the decision to show an ad is made back on the UI thread. The
 * canJump flag, armed by onResume and cleared by onPause, makes next() navigate only after the ad
 * has finished and while the screen is in the foreground.
 */
package com.file.fileManage.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.utils.PublicUtil;
import com.jaeger.library.StatusBarUtil;
import com.umeng.commonsdk.UMConfigure;
import com.yingyongduoduo.ad.ADControl;
import com.yingyongduoduo.ad.config.AppConfig;
import com.yingyongduoduo.ad.interfaceimpl.KPAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.zdevs.add.R;

public class SplashActivity extends BaseActivity {
    private ViewGroup container;
    private TextView skip_view;
    private RelativeLayout adRelativeLayout;
    /**
     * Two-step gate for next(): the first call only arms it and the second navigates. onResume
     * arms it, so an ad that ends while the screen is visible navigates at once, and one that ends
     * while paused navigates on the next resume.
     */
    public boolean canJump = false;
    private MyHandler handler;
    private long fetchSplashADTime;
    private int minSplashTimeWhenNoAD = 2000;
    private View mContentView;
    private View mPermissionView;
    /**
     * Pool of 3 core threads and up to 5 in total, with a 128-task queue; idle extra threads stop
     * after one second. It loads the ad configuration off the UI thread.
     */
    private ThreadPoolExecutor executorService = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128));
    /**
     * Format for the skip label; %d is filled with the whole seconds left.
     */
    private String SKIP_TEXT = "点击跳过 %d";

    @Override
    public int getLayoutID() {
        return R.layout.activity_splash;
    }

    @Override
    public void init() {
        container = findViewById(R.id.container);
        adRelativeLayout = findViewById(R.id.adRelativeLayout);
        skip_view = findViewById(R.id.skip_view);
        StatusBarUtil.setColor(this, Color.WHITE);
        // Created here on the UI thread, so the handler is bound to the main looper.
        handler = new MyHandler(this);
        adControl = new ADControl();
        initPermissionViews();
    }

    private void initPermissionViews() {
        mContentView = findViewById(R.id.content_layout);
        mPermissionView = findViewById(R.id.permission_layout);

        Button okBtn = findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);

        Button cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("common_shared", MODE_PRIVATE);
        // Defaults to false, so a first run shows the agreement panel.
        boolean isAgree = sharedPreferences.getBoolean("isAgree", false);

        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // A user who agreed earlier skips the panel and goes straight to the ad; storage
        // permissions are not requested on this path.
        if (isAgree) {
            mContentView.setVisibility(View.VISIBLE);
            mPermissionView.setVisibility(View.GONE);
            fetchSplashAd();
        } else {
            TextView tvOpenTip = findViewById(R.id.tv_open_tip);
            tvOpenTip.setText(String.format("开启「%s」完整体验", PublicUtil.getAppName()));

            TextView tvAgreement = findViewById(R.id.tv_agreement);
            String text = getString(R.string.agreement_tip);
            SpannableStringBuilder spStrBuilder = new SpannableStringBuilder(text);
            // The spans sit at fixed character offsets of the agreement_tip string, so editing
            // that text means moving these ranges; each span opens a different agreement page.
            spStrBuilder.setSpan(new TextClick(1), 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spStrBuilder.setSpan(new TextClick(2), 32, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight hides the tap flash, and LinkMovementMethod is what lets the
            // spans receive clicks.
            tvAgreement.setHighlightColor(Color.TRANSPARENT);
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            tvAgreement.setText(spStrBuilder);
            mContentView.setVisibility(View.GONE);
            mPermissionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Link span whose type selects the page UserAgreementActivity opens; drawn blue without an
     * underline.
     */
    private class TextClick extends ClickableSpan {
        private int type;

        TextClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 1:
                    UserAgreementActivity.gotoAgressmentByType("3", mActivity);
                    break;
                case 2:
                    UserAgreementActivity.gotoAgressmentByType("2", mActivity);
                    break;
            }
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // Agreement is saved before the permission request, so a later launch skips the
                // panel even if permissions are then refused.
                setAgreeStatus();
                requestPermission();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    private void setAgreeStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("common_shared", MODE_PRIVATE);
        boolean isAgree = sharedPreferences.getBoolean("isAgree", false);
        // Only the first agreement initializes analytics with the app key and channel from the
        // manifest metadata; commit writes synchronously, so the flag is stored before permissions
        // are asked.
        if (!isAgree) {
            UMConfigure.init(this, PublicUtil.metadata("UMENG_APPKEY"), PublicUtil.metadata("UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, null);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAgree", true);
            editor.commit();
        }
    }

    private KPAdListener listener = new KPAdListener() {
        @Override
        public void onAdPresent() {
            skip_view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdTick(long l) {
            // l is the milliseconds left, rounded to the nearest second: 2600 ms shows as 3.
            skip_view.setText(String.format(SKIP_TEXT, Math.round(l / 1000f)));
        }

        @Override
        public void onAdDismissed() {
            // Dismissal and failure both lead to next(), so a failed ad still ends at MainActivity
            // once the screen is resumed.
            next();
        }

        @Override
        public void onAdFailed(String s) {
            next();
        }

        @Override
        public void onAdClick() {

        }
    };

    private void fetchSplashAd() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // Configuration loading runs on the pool thread; isShowKP is read afterwards on
                // the UI thread, where the ad view is attached.
                AppConfig.Init(SplashActivity.this);

                AppConfig.InitLocal(SplashActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.isShowKP()) {
                            adControl.ShowKp(SplashActivity.this, adRelativeLayout, skip_view, listener);
                        } else {
                            // With no splash ad, next() navigates at once if the gate is armed,
                            // and otherwise arms it for the next resume.
                            next();
                        }
                    }
                });
            }
        });
        fetchSplashADTime = System.currentTimeMillis();
    }

    private void next() {
        // The first call arms the gate; the second opens MainActivity and finishes this screen so
        // Back does not return to it.
        if (canJump) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            canJump = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disarms the gate so an ad that ends in the background does not start MainActivity while
        // the screen is hidden.
        canJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If an ad ended while the screen was paused, that next() call left canJump true, and this
        // call navigates now; otherwise the gate is armed for when the ad ends.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // All storage permissions are already held, so no dialog is shown and the ad flow starts
        // directly.
        if (permissions.isEmpty()) {
            mContentView.setVisibility(View.VISIBLE);
            mPermissionView.setVisibility(View.GONE);
            fetchSplashAd();
        } else {
            String[] params = new String[permissions.size()];
            permissions.toArray(params);
            // Request code 1024; the result handler does not check it.
            requestPermissions(params, 1024);
        }
    }

    /**
     * A null array counts as not granted; an empty array counts as granted because no entry is
     * denied.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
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
        // Whether the permissions were granted or denied, the panel is replaced by the content
        // view and the ad flow starts.
        mContentView.setVisibility(View.VISIBLE);
        mPermissionView.setVisibility(View.GONE);
        fetchSplashAd();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops pending messages so none reaches the handler after the screen is gone;
            // shutdown stops new tasks but lets a configuration load already running finish.
            handler.removeCallbacksAndMessages(null);
        }
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed here and not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards an ad dismissal to the same next() gate the listener uses; the callbacks below it
     * do nothing.
     */
    public void onADDismissed() {
        next();
    }

    public void onADTick(long millisUntilFinished) {
    }

    public void onADExposure() {
    }

    public void onADPresent() {
    }

    public void onADClicked() {
    }

    /**
     * 静态内部类 + WeakReference，避免 Handler 持有 Activity 导致其无法被回收
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive;
         * handleMessage checks it for null.
         */
        private WeakReference<SplashActivity> activityRef;

        public MyHandler(SplashActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity activity = activityRef.get();

            // Message 100 opens MainActivity with no transition animation and finishes the splash,
            // but only while the activity still exists.
            if (msg.what == 100 && activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        }
    }
}
