/*
 * Two-button tip dialog. Its views are found once in the constructor and attached in onCreate, so
 * callers set the title, message and buttons between construction and show. CommonTipDialog2
 * reuses this class and hides the title after this onCreate runs.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

/**
 * Tip dialog with a title, a message and two buttons whose labels and actions the caller sets.
 * Views are inflated in the constructor, so the setters work before show().
 */
public class CommonTipDialog extends Dialog {
    private View mContentView;
    private TextView mTvTitle;
    private TextView mTvTip;
    private Button mBtnOk;
    private Button mBtnCancel;

    public CommonTipDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        // Inflated without a parent; the dialog window supplies the layout params when
        // setContentView attaches the view.
        mContentView = getLayoutInflater().inflate(R.layout.dialog_common_tip, null);
        mTvTitle = mContentView.findViewById(R.id.tv_title);
        mTvTip = mContentView.findViewById(R.id.tv_tip);
        mBtnOk = mContentView.findViewById(R.id.btn_ok);
        mBtnCancel = mContentView.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width less 80 dp in total: 1080 px at density 3 gives 1080 − 240 =
        // 840 px. The height stays as the theme sets it.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - Math.round(ScreenUtils.dip2px(80f));
        window.setAttributes(lp);
    }

    public void setCommonTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTip(String tip) {
        mTvTip.setText(tip);
    }

    /**
     * Each setter replaces the button's previous listener. Neither button closes the dialog by
     * itself, so the listener passed in must call dismiss() when the dialog should close.
     */
    public void setOnOkButtonClickListener(String text, View.OnClickListener listener) {
        mBtnOk.setText(text);
        mBtnOk.setOnClickListener(listener);
    }

    public void setOnCancelButtonClickListener(String text, View.OnClickListener listener) {
        mBtnCancel.setText(text);
        mBtnCancel.setOnClickListener(listener);
    }
}
