/*
 * Shows a menu of file categories together with the device's used-storage figure. init looks up
 * the views and routes every tile's clicks to onClick. Each onResume re-reads the storage info,
 * writes the used/total text, animates the progress bar up to the used percentage and attaches the
 * ad view. onClick opens the matching screen and forwards the "type" extra this screen was started
 * with. The static addType is reset to empty when the screen is destroyed.
 */
package com.file.fileManage.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import ru.zdevs.add.R;

/**
 * 分类文件
 */
public class ClassifyActivity extends BaseActivity {

    public static final String COMPRESS_TYPE = "compress";
    private RelativeLayout btnPhoneMemory;
    private LinearLayout btnDoc;
    private LinearLayout btnPic;
    private LinearLayout btnVideo;
    private LinearLayout btnMusic;
    private LinearLayout btnApk;
    private LinearLayout btnWx;
    private LinearLayout btnQQ;
    private LinearLayout btnBDyun;
    private LinearLayout btnZip;
    private TextView tvTotal;
    private ProgressBar progressBar;
    /**
     * The "type" extra from the launching Intent. It is passed unchanged to every screen opened
     * from onClick and may be null.
     */
    private String type;
    private SimpleToolbar toolBar;
    /**
     * Static, so it is shared by every instance and outlives this screen until onDestroy clears
     * it.
     */
    public static String addType = "";

    @Override
    public void init() {
        type = getIntent().getStringExtra("type");

        btnPhoneMemory = findViewById(R.id.btnPhoneMemory);
        btnDoc = findViewById(R.id.btnDoc);
        btnPic = findViewById(R.id.btnPic);
        btnVideo = findViewById(R.id.btnVideo);
        btnMusic = findViewById(R.id.btnMusic);
        btnApk = findViewById(R.id.btnApk);
        btnZip = findViewById(R.id.btnZip);
        btnWx = findViewById(R.id.btnWx);
        btnQQ = findViewById(R.id.btnQQ);
        btnBDyun = findViewById(R.id.btnBDyun);
        tvTotal = findViewById(R.id.tvTotal);
        progressBar = findViewById(R.id.progressBar);
        toolBar = findViewById(R.id.toolBar);

        toolBar.setMainTitle("分类文件");
        toolBar.setBackClickListener(this);

        btnPhoneMemory.setOnClickListener(this);
        btnDoc.setOnClickListener(this);
        btnPic.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnMusic.setOnClickListener(this);
        btnApk.setOnClickListener(this);
        btnZip.setOnClickListener(this);
        btnWx.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnBDyun.setOnClickListener(this);

        // adControl is created here because onResume, which runs after init, relies on it.
        adControl = new ADControl();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the figures update after files are added or deleted on
        // another screen.
        FileUtil.SDCardInfo sdCardInfo = FileUtil.getSDCardInfo();
        if (sdCardInfo != null) {
            String hasUse = FileUtil.convertStorage(sdCardInfo.total - sdCardInfo.free);
            String total = FileUtil.convertStorage(sdCardInfo.total);
            tvTotal.setText("已使用" + hasUse + "/" + total);
            // The percentage is computed before the int cast. For example, total 64 GB and free 16
            // GB gives (64 − 16) × 100 / 64 = 75, so the bar fills to 75.
            setAnimation((int) ((sdCardInfo.total - sdCardInfo.free) * 100 / sdCardInfo.total));
        } else {
            // With no storage info, the text is cleared and the bar keeps whatever progress it
            // already had.
            tvTotal.setText("");
        }
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    /**
     * 设置本地空间比较动画
     */
    private void setAnimation(int number) {
        // The bar always animates from 0 up to the percentage over 800 ms. The accelerate
        // interpolator makes it start slowly and speed up.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, number).setDuration(800);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast is safe because ofInt makes the animated value an Integer.
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });

        valueAnimator.start();
    }

    // 跳转至该页面
    public static void gotoClassify(Context context, String type) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The BaseActivity handling runs first, before any routing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnPhoneMemory:
                FileViewActivity.gotoFileView(this, type);
                break;
            case R.id.btnDoc:
                DocumentActivity.gotoDocument(this, type);
                break;
            case R.id.btnPic:
                ImageSetActivity.gotoImageSet(this, type);
                break;
            case R.id.btnVideo:
                VideoActivity.goVideo(this, type);
                break;
            case R.id.btnMusic:
                // The music tile opens through VideoActivity.goMusic, not through MusicActivity.
                VideoActivity.goMusic(this, type);
                break;
            case R.id.btnApk:
                // The APK and archive tiles share MusicActivity and differ only in the integer
                // code, 102 or 101.
                MusicActivity.goMusic(this, type, 102);
                break;
            case R.id.btnZip:
                MusicActivity.goMusic(this, type, 101);
                break;
            case R.id.btnWx:
                // The WeChat, QQ and Baidu-cloud tiles share WXFileActivity and are told apart
                // only by the codes 103, 104 and 105.
                WXFileActivity.gotoWx(this, type, 103);
                break;
            case R.id.btnQQ:
                WXFileActivity.gotoWx(this, type, 104);
                break;
            case R.id.btnBDyun:
                WXFileActivity.gotoWx(this, type, 105);
                break;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_classify;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing addType here means a later launch does not see a value left over from this one.
        addType = "";
    }
}
