/*
 * Bottom popup listing actions on one file (look, share, move, copy, rename, remark, delete) plus
 * a close icon. Callers set the target with setFileInfo and may hide items with setGoneByChoose,
 * setResetGone or setDeleteVisibility. They then call show(), which dims the activity window and
 * shows the popup at the bottom with its animation style. onClick passes the stored FileInfo to
 * the matching OnFileOperaListener method and always dismisses, and the dismiss listener undims
 * the window.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.file.fileManage.callback.OnFileOperaListener;
import com.file.fileManage.fileHelper.FileInfo;

import ru.zdevs.add.R;

public class FileOperaPopWindow extends PopupWindow implements View.OnClickListener {

    private View mPopView;
    private TextView tv_look;
    private TextView tv_share;
    private TextView tv_move;
    private TextView tv_copy;
    private TextView tv_rename;
    private TextView tv_remark;
    private TextView mTvDelete;
    private ImageView iv_close;

    /**
     * Must be non-null, because onClick calls it without checking.
     */
    public OnFileOperaListener onFileOperaListener;
    private FileInfo fileInfo;
    /**
     * Passed only to lookFile; every other action gets just the FileInfo.
     */
    private int position;


    public FileOperaPopWindow(Context context, OnFileOperaListener onFileOperaListener) {
        super(context);
        this.onFileOperaListener = onFileOperaListener;
        mPopView = LayoutInflater.from(context).inflate(R.layout.pop_file_opera, null);

        tv_look = mPopView.findViewById(R.id.tv_look);
        tv_share = mPopView.findViewById(R.id.tv_share);
        tv_move = mPopView.findViewById(R.id.tv_move);
        tv_copy = mPopView.findViewById(R.id.tv_copy);
        tv_rename = mPopView.findViewById(R.id.tv_rename);
        tv_remark = mPopView.findViewById(R.id.tv_remark);
        iv_close = mPopView.findViewById(R.id.iv_close);
        mTvDelete = mPopView.findViewById(R.id.tv_delete);

        tv_look.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_move.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_rename.setOnClickListener(this);
        tv_remark.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);

        setContentView(mPopView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.MyPopupWindow_anim_style);

        // Transparent, so only the layout's own background is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dimming starts in show(); only the dismiss listener restores full opacity.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The constructor's context is cast to Activity here, so it must be an Activity.
                setBackgroundAlpha(1f, context);
            }
        });
    }


    /**
     * 选择页面的popwindoe
     */
    public void setGoneByChoose() {
        // Hidden items stay GONE for the life of this popup instance; nothing here makes them
        // visible again.
        tv_look.setVisibility(View.GONE);
        tv_share.setVisibility(View.GONE);
        tv_rename.setVisibility(View.GONE);
    }

    /**
     * 重置之后的页面
     */
    public void setResetGone() {
        // Leaves look, remark, delete and the close icon; like the other hiders, this is never
        // undone.
        tv_share.setVisibility(View.GONE);
        tv_move.setVisibility(View.GONE);
        tv_copy.setVisibility(View.GONE);
        tv_rename.setVisibility(View.GONE);
    }

    public void show(Activity mActivity, View anchorView) {
        if (mActivity.isFinishing()) {
            return;
        }
        // Dims first, then shows; when the activity is finishing, both steps are skipped.
        setBackgroundAlpha(0.5f, mActivity);
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Must be called before show(); otherwise onClick passes null and 0 to the listener.
     */
    public void setFileInfo(FileInfo mFile, int position) {
        this.fileInfo = mFile;
        this.position = position;
    }

    public void setDeleteVisibility(int visibility) {
        mTvDelete.setVisibility(visibility);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public static void setBackgroundAlpha(float bgAlpha, Context context) {
        // Throws ClassCastException when the context is not an Activity.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole activity window: 0.5 dims it to half and 1 restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_look:
                onFileOperaListener.lookFile(fileInfo, position);
                break;
            case R.id.tv_share:
                onFileOperaListener.shareFile(fileInfo);
                break;
            case R.id.tv_move:
                onFileOperaListener.moveFile(fileInfo);
                break;
            case R.id.tv_copy:
                onFileOperaListener.copyFile(fileInfo);

                break;
            case R.id.tv_rename:
                onFileOperaListener.reNameFile(fileInfo);
                break;
            case R.id.tv_remark:
                onFileOperaListener.remarkFile(fileInfo);

                break;
            case R.id.tv_delete:
                onFileOperaListener.deleteFile(fileInfo);
                break;
            default:
                break;

        }

        // Runs after every branch, including the close icon and unknown ids, so each tap closes
        // the popup and, through the dismiss listener, undims the window.
        dismiss();
    }



}
