/*
 * Shows a dialog of up to three tappable text items. Each item gets its label and click handler
 * from its own setter, and hideThirdItem removes the third item together with its separator. Views
 * are inflated in the constructor, so the setters work before show(). onCreate attaches the view
 * and sizes the window to the screen width minus the dip2px(80f) amount.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

public class ExternalFileDialog extends Dialog {

    private View mContentView;
    private TextView mTvFirst;
    private TextView mTvSecond;

    private TextView mTvThird;

    private View mLine2;


    public ExternalFileDialog(Context context) {
        super(context, R.style.defaultDialogTheme);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);

        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - Math.round(ScreenUtils.dip2px(80f));

        window.setAttributes(lp);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_external_file, null);
        mTvFirst = mContentView.findViewById(R.id.tv_first);
        mTvSecond = mContentView.findViewById(R.id.tv_second);
        mTvThird = mContentView.findViewById(R.id.tv_third);
        mLine2 = mContentView.findViewById(R.id.line2);
    }


    /**
     * The dialog does not close itself on a tap, so each listener has to dismiss it when needed.
     */
    public void setOnFirstClickListener(String s, View.OnClickListener l) {
        mTvFirst.setText(s);
        mTvFirst.setOnClickListener(l);
    }

    public void setOnSecondClickListener(String s, View.OnClickListener l) {
        mTvSecond.setText(s);
        mTvSecond.setOnClickListener(l);
    }

    public void setOnThirdClickListener(String s, View.OnClickListener l) {
        mTvThird.setText(s);
        mTvThird.setOnClickListener(l);
    }

    public void hideThirdItem() {
        // GONE takes both the separator and the item out of the layout, so no gap is left where
        // they were.
        mLine2.setVisibility(View.GONE);
        mTvThird.setVisibility(View.GONE);

    }
}
