/*
 * Full-width popup shown at the bottom of an activity's window. The caller supplies a listener at
 * construction, calls show, and receives the view id of whichever item was tapped.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.file.fileManage.callback.OnPopItemClickListener;

import ru.zdevs.add.R;

/**
 * Bottom popup of the home page's add button: 新建文件夹 (tv1), 分类选择文件 (tv2), 相册添加 (tv3),
 * 文件管理选择文件 (tv4). A tap reports the item's view id and closes the popup.
 */
public class AddFilePopWindow extends PopupWindow implements View.OnClickListener {

    private OnPopItemClickListener onPopItemClickListener;

    /**
     * The listener must be non-null, because onClick calls it without a check.
     */
    public AddFilePopWindow(Context context, OnPopItemClickListener onPopItemClickListener) {
        super(context);
        this.onPopItemClickListener = onPopItemClickListener;
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_add_file, null);
        popView.findViewById(R.id.tv1).setOnClickListener(this);
        popView.findViewById(R.id.tv2).setOnClickListener(this);
        popView.findViewById(R.id.tv3).setOnClickListener(this);
        popView.findViewById(R.id.tv4).setOnClickListener(this);
        setContentView(popView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being both focusable and outside-touchable lets a tap outside the popup close it, and
        // gives the popup key events such as back.
        setFocusable(true);
        setOutsideTouchable(true);
        setElevation(10);
    }

    public void show(Activity mActivity) {
        // Showing a popup on a finishing activity's window can fail, so the call is skipped then.
        if (mActivity.isFinishing()) {
            return;
        }
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it still sees the popup showing. Every item closes
        // the popup.
        onPopItemClickListener.onItemClick(v.getId());
        dismiss();
    }
}
