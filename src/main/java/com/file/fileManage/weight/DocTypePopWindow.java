/*
 * Drop-down popup with six document-type buttons. Any click reports that button's view id to the
 * listener given to the constructor and then closes the popup. The constructor builds the view and
 * sets the popup's size and focus, and show() places it below a given anchor view.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.file.fileManage.callback.OnPopItemClickListener;
import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

public class DocTypePopWindow extends PopupWindow implements View.OnClickListener {

    private View mPopView;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;

    private OnPopItemClickListener onPopItemClickListener;

    public DocTypePopWindow(Context context, OnPopItemClickListener onPopItemClickListener) {
        super(context);
        // Must be non-null, because onClick calls it without a check.
        this.onPopItemClickListener = onPopItemClickListener;

        mPopView = LayoutInflater.from(context).inflate(R.layout.pop_doc_type, null);
        btn1 = mPopView.findViewById(R.id.btn1);
        btn2 = mPopView.findViewById(R.id.btn2);
        btn3 = mPopView.findViewById(R.id.btn3);
        btn4 = mPopView.findViewById(R.id.btn4);
        btn5 = mPopView.findViewById(R.id.btn5);
        btn6 = mPopView.findViewById(R.id.btn6);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);

        setContentView(mPopView);
        setWidth((int) ScreenUtils.dip2px(100f));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus while it is shown.
        setFocusable(true);
        setElevation(10);

        setBackgroundDrawable(null);
    }

    public void show(Activity mActivity, View anchorView) {
        if (mActivity.isFinishing()) {
            return;
        }
        // Opens directly under anchorView with no offset, unless the activity is finishing.
        showAsDropDown(anchorView, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Callers compare this id with R.id.btn1 to R.id.btn6 to tell which type was picked.
        onPopItemClickListener.onItemClick(v.getId());
        this.dismiss();
    }
}
