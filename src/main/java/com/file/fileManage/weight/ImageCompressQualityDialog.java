/*
 * Lets the user pick a compression quality with a seek bar, and can also show the image's size and
 * an overwrite checkbox. Views are inflated in the constructor, so the setters and getters work
 * before show(); onCreate only attaches them and sizes the window. The caller supplies the
 * compress click handler and reads getProgress() and isCheckOverride() when it fires.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

/**
 * 图片质量压缩
 */
public class ImageCompressQualityDialog extends Dialog {
    private View mContentView;
    private TextView mTvSize;
    private TextView mTvProgress;
    private SeekBar mSeekBar;
    private Button mBtnCompress;
    private View mLineView;
    private CheckBox mCbOverride;
    private View mOverrideView;

    public ImageCompressQualityDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        // Inflation happens here rather than in onCreate so callers can configure the views right
        // after construction.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width minus the rounded result of ScreenUtils.dip2px(80); the height
        // is left as the theme sets it.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - Math.round(ScreenUtils.dip2px(80));
        window.setAttributes(params);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_image_comress_quality, null);
        mLineView = mContentView.findViewById(R.id.line);
        mSeekBar = mContentView.findViewById(R.id.seekbar);
        mTvSize = mContentView.findViewById(R.id.tv_size);
        mTvProgress = mContentView.findViewById(R.id.tv_progress);
        mBtnCompress = mContentView.findViewById(R.id.btn_compress);
        mOverrideView = mContentView.findViewById(R.id.overide_layout);
        mCbOverride = mContentView.findViewById(R.id.cb_override);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, whether it comes from the user or from
                // code; nothing here sets it before the first change.
                mTvProgress.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The size text, divider and overwrite row share one visibility, so hiding the image info also
     * hides the overwrite option.
     */
    public void setImageInfoVisibility(int visibility) {
        mTvSize.setVisibility(visibility);
        mLineView.setVisibility(visibility);
        mOverrideView.setVisibility(visibility);
    }

    public boolean isCheckOverride() {
        return mCbOverride.isChecked();
    }

    public void setImageSize(String size) {
        mTvSize.setText(size);
    }

    public void setOnCompressClickListener(View.OnClickListener listener) {
        mBtnCompress.setOnClickListener(listener);
    }

    /**
     * Read by the caller, typically from the compress click handler, as the chosen quality value.
     */
    public int getProgress() {
        return mSeekBar.getProgress();
    }
}
