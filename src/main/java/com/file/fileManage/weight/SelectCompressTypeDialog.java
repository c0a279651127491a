/*
 * Builds a dialog offering three compression choices and a close icon. Its content view is
 * inflated once in the constructor. Callers wire each choice through the setters, which only
 * attach text and click listeners to views already found in initViews; the dialog acts on none of
 * the choices itself. Because the views exist from construction, the setters can be called before
 * show, and onCreate later just installs the prepared view.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zdevs.add.R;

/**
 * 说明：选择压缩的方式
 */


public class SelectCompressTypeDialog extends Dialog {

    private TextView mTvPackCompress;
    private TextView mTvSizeCompress;
    private TextView mTvQualityCompress;
    //压缩图片质量和压缩包中间的线
    private View mQualityCompressLine;
    /**
     * Held from construction until onCreate so that the setters can reach its child views before
     * the dialog is shown.
     */
    private View mContentView;

    public SelectCompressTypeDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
        // Tapping outside the content also dismisses the dialog, in addition to the close icon.
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        // Inflated without a parent; it is attached to the dialog window only when onCreate calls
        // setContentView.
        mContentView = getLayoutInflater().inflate(R.layout.dialog_select_compress_type, null);
        ImageView ivClose = mContentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvPackCompress = mContentView.findViewById(R.id.tv_compress);
        mTvSizeCompress = mContentView.findViewById(R.id.tv_compress_size);
        mTvQualityCompress = mContentView.findViewById(R.id.tv_compress_quality);
        mQualityCompressLine = mContentView.findViewById(R.id.line2);
    }

    /**
     * 设置压缩
     * @param listener
     */
    public void setOnPackCompressClickListener(View.OnClickListener listener) {
        // Only attaches the listener and does not dismiss the dialog, so the listener must call
        // dismiss if the dialog should close after the choice.
        mTvPackCompress.setOnClickListener(listener);
    }

    /**
     * 设置调整大小的文字（string类型的res）和点击事件
     * @param textRes
     * @param listener
     */
    public void setOnSizeCompressClickListener(int textRes, View.OnClickListener listener) {
        // textRes must be a string resource id; setText(int) throws Resources.NotFoundException
        // for an unknown id.
        mTvSizeCompress.setText(textRes);
        mTvSizeCompress.setOnClickListener(listener);
    }

    /**
     * 是否显示质量压缩
     * @param visibility
     */
    public void setQualityCompressTextVisibility(int visibility) {
        mTvQualityCompress.setVisibility(visibility);
        // The divider gets the same visibility as the quality option, so hiding the option leaves
        // no stray line.
        mQualityCompressLine.setVisibility(visibility);
    }

    /**
     * 质量压缩点击事件
     * @param textRes
     * @param listener
     */
    public void setOnQualityCompressClickListener(int textRes, View.OnClickListener listener) {
        mTvQualityCompress.setText(textRes);
        mTvQualityCompress.setOnClickListener(listener);
    }
}
