/*
 * Shows a tip dialog with a message, a "look" text and a "got" button, sized to the screen width
 * minus a margin. The constructor inflates the layout and finds the views, so setTip and both
 * listener setters can be called before show(). onCreate then only attaches that view and sets the
 * window width. Clicks never dismiss the dialog on their own; the supplied listeners decide that.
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

public class CompressTipDialog extends Dialog {
    private View mContentView;
    private TextView mTvTip;
    private TextView mTvLook;
    private Button mBtnGot;

    public CompressTipDialog(Context context) {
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
        // Width is the screen's pixel width minus the rounded dip2px(80f) result; if that returns
        // 240, a 1080-pixel screen gives an 840-pixel dialog.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - Math.round(ScreenUtils.dip2px(80f));

        window.setAttributes(lp);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_compress_tip, null);
        mTvTip = mContentView.findViewById(R.id.tv_tip);
        mTvLook = mContentView.findViewById(R.id.tv_look);
        mBtnGot = mContentView.findViewById(R.id.btn_got);
    }

    public void setOnLookClickListener(View.OnClickListener l) {
        mTvLook.setOnClickListener(l);
    }

    public void setTip(String tip) {
        mTvTip.setText(tip);
    }

    public void setOnGotClickListener(View.OnClickListener l) {
        mBtnGot.setOnClickListener(l);
    }
}
