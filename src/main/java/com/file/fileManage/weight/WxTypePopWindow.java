/*
 * A dropdown popup with six buttons that reports which one was tapped. The constructor inflates
 * the layout, registers the popup as every button's click handler, and sizes the window to 100 dp
 * wide with wrapped height. show anchors it below a given view. onClick forwards the tapped view's
 * id to the caller's listener and then closes the popup, so every choice closes it.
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

/*
 ***  微信文件类型选择
 */
public class WxTypePopWindow extends PopupWindow implements View.OnClickListener {


    private View mPopView;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;

    private OnPopItemClickListener onPopItemClickListener;

    /**
     * 构造弹出圈的选择框
     *
     * @param context
     */
    public WxTypePopWindow(Context context,OnPopItemClickListener onPopItemClickListener) {
        super(context);
        // Must be non-null, because onClick calls it without a check.
        this.onPopItemClickListener =onPopItemClickListener;
        mPopView = LayoutInflater.from(context).inflate(R.layout.pop_wx_type, null);
        btn1 = mPopView.findViewById( R.id.btn1);
        btn2 = mPopView.findViewById( R.id.btn2);
        btn3 = mPopView.findViewById( R.id.btn3);
        btn4 = mPopView.findViewById( R.id.btn4);
        btn5 = mPopView.findViewById( R.id.btn5);
        btn6 = mPopView.findViewById( R.id.btn6);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);



        // 设置弹出窗体的View
        this.setContentView(mPopView);
        // 设置弹出窗体的宽
        this.setWidth((int) ScreenUtils.dip2px(100f));
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // setElevation needs API 21 or later.
        this.setElevation(10);
        // With no background drawable, only the inflated layout is drawn.
        this.setBackgroundDrawable(null);
    }



    /**
     * Skips showing for a finishing activity; the anchor must be attached to a window for
     * showAsDropDown to succeed.
     */
    public void show(Activity activity, View view) {
        if (activity.isFinishing()) {
            return;
        }

        // Zero offsets place the popup's top-left corner at the anchor's bottom-left corner.
        showAsDropDown(view, 0, 0);
    }

    @Override
    public void onClick(View v) {

        // Passes the raw view id, so the listener tells the choices apart by comparing against
        // R.id.btn1 through R.id.btn6.
        onPopItemClickListener.onItemClick(v.getId());
        dismiss();

    }
}
