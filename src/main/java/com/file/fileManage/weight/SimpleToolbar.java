/*
 * A Toolbar that inflates its own layout of title text, back control, menu icons and several text
 * actions. It exposes setters that screens use to show and wire only the pieces they need. Child
 * views start in whatever visibility the layout gives them, and each setter changes only the views
 * it names, so the final toolbar depends on the calls a screen makes and their order. Some setters
 * hide a neighbour while showing their own view. For example, calling setMenuLeft after
 * showCancelHideEdit, or the reverse, decides whether the left icon or the cancel text stays
 * visible.
 */
package com.file.fileManage.weight;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zdevs.add.R;

public class SimpleToolbar extends Toolbar {

    private ImageView imgTitleBack;
    private TextView tvTitle;
    private ImageView imgTitleMenuLeft;
    private ImageView imgTitleMenuMiddle;
    private ImageView imgTitleMenuRight;
    private View btnBack;
    private LinearLayout ll_all;
    private ImageView iv_all;
    private TextView tv_cancel;
    private TextView mTvSelectAll;
    private ImageView mIvSort;
    private TextView tv_delete;
    private ImageView iv_add;
    private TextView tv_add;

    /**
     * Both shorter constructors chain into the three-argument one, so init runs exactly once
     * whichever constructor is used.
     */
    public SimpleToolbar(Context context) {
        this(context,null);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors pass 0 here, so Toolbar's usual default style attribute is not
     * applied through them.
     */
    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflates directly into this toolbar, so every lookup below searches the toolbar's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_simple_toolbar,this);
        imgTitleBack  = findViewById(R.id.imgTitleBack);
        tvTitle  = findViewById(R.id.tvTitle);
        imgTitleMenuLeft = findViewById(R.id.imgTitleMenuLeft);
        imgTitleMenuMiddle = findViewById(R.id.imgTitleMenuMiddle);
        imgTitleMenuRight = findViewById(R.id.imgTitleMenuRight);
        tv_add = findViewById(R.id.tv_add);
        iv_add = findViewById(R.id.iv_add);
        tv_cancel = findViewById(R.id.tv_cancel);
        btnBack = findViewById(R.id.btnBack);
        tv_delete = findViewById(R.id.tv_delete);
        ll_all = findViewById(R.id.ll_all);
        iv_all = findViewById(R.id.iv_all);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mIvSort = findViewById(R.id.iv_sort);
    }

    public void setMainTitle(String title){
        // The built-in Toolbar title gets a single space, so it shows nothing visible and tvTitle
        // carries the displayed title.
        setTitle(" ");
        tvTitle.setText(title);
    }

    public void setUnCompressCancel(OnClickListener listener){
        tv_cancel.setVisibility(View.VISIBLE);
        tv_cancel.setOnClickListener(listener);
    }

    public void showImgTitleBack(boolean show){
        imgTitleBack.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void setBackClickListener(OnClickListener listener){
        btnBack.setOnClickListener(listener);
    }
    /**
     * A res of 0 keeps the current image and only shows and wires the icon. The cancel text is
     * hidden so that only one of the two left controls shows.
     */
    public void setMenuLeft(@DrawableRes int res, OnClickListener listener){
        if (res!=0){
            imgTitleMenuLeft.setImageResource(res);
        }
        imgTitleMenuLeft.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.GONE);
        imgTitleMenuLeft.setOnClickListener(listener);
    }

    /**
     * The reverse of setMenuLeft: shows the cancel text and hides the left icon.
     */
    public void showCancelHideEdit(OnClickListener listener){
        tv_cancel.setVisibility(View.VISIBLE);
        imgTitleMenuLeft.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(listener);
    }

    public void setSelectAllVisibility(int visibility) {
        mTvSelectAll.setVisibility(visibility);
    }

    public void setSelectAllText(String text) {
        mTvSelectAll.setText(text);
    }

    public void setSelectAllOnClickListener(OnClickListener listener) {
        mTvSelectAll.setOnClickListener(listener);
    }

    public void setSortVisibility(int visibility) {
        mIvSort.setVisibility(visibility);
    }

    public void setOnSortClickListener(OnClickListener listener) {
        mIvSort.setOnClickListener(listener);
    }

    public void setTypeChange(OnClickListener listener) {
        // A null listener changes nothing; it leaves ll_all as it was rather than hiding it.
        if(listener != null) {
            ll_all.setVisibility(View.VISIBLE);
            ll_all.setOnClickListener(listener);
        }
    }

    public void setType(String type) {
        // tv_type is looked up on every call instead of being cached in init like the other views.
        TextView tv_type = findViewById(R.id.tv_type);
        tv_type.setText(type);
    }

    public void setTv_add(OnClickListener listener) {
        // A null listener leaves both tv_add and the left icon unchanged; otherwise tv_add
        // replaces the left icon.
        if (listener!=null){
            tv_add.setVisibility(View.VISIBLE);
            imgTitleMenuLeft.setVisibility(View.GONE);
            tv_add.setOnClickListener(listener);
        }
    }

    public TextView getTv_add() {
        return tv_add;
    }

    /**
     * setImageUp and setImageDown swap the arrow image of iv_all; nothing here records which arrow
     * is showing.
     */
    public void setImageUp() {
        iv_all.setImageResource(R.mipmap.arrow_up);
    }

    public void setImageDown() {
        iv_all.setImageResource(R.mipmap.arrow_down);
    }

    public void setMenuMid(@DrawableRes int res, OnClickListener listener){
        if (res!=0){
            imgTitleMenuMiddle.setImageResource(res);
        }

        imgTitleMenuMiddle.setVisibility(View.VISIBLE);
        imgTitleMenuMiddle.setOnClickListener(listener);
    }

    /**
     * Changes only the image, leaving the visibility and listener from the two-argument overload
     * as they are; a res of 0 does nothing.
     */
    public void setMenuMid(@DrawableRes int res){
        if (res!=0){
            imgTitleMenuMiddle.setImageResource(res);
        }

    }

    public void setMenuRight(@DrawableRes int res, OnClickListener listener){
        if (res!=0){
            imgTitleMenuRight.setImageResource(res);
        }
        imgTitleMenuRight.setVisibility(View.VISIBLE);
        imgTitleMenuRight.setOnClickListener(listener);
    }
    /**
     * Shows iv_add even for a null listener, in which case the icon is visible but clicks do
     * nothing.
     */
    public void setIv_add(OnClickListener listener){
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setOnClickListener(listener);
    }

    public void setHistoryDelete(OnClickListener listener){
        tv_delete.setVisibility(View.VISIBLE);
        tv_delete.setOnClickListener(listener);
    }

    public void setDelteName(String name){
        tv_delete.setText(name);
    }
}
