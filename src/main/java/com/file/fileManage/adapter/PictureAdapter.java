/*
 * Sectioned picture grid. Headers show a label with their separator hidden, and items show the
 * image decoded at 96 by 96 pixels plus a check mark while editing. setEdit rebinds every row so
 * the check marks appear or vanish at once.
 */
package com.file.fileManage.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.file.fileManage.fileHelper.FileInfoSection;

import java.util.List;

import ru.zdevs.add.R;

public class PictureAdapter extends BaseSectionQuickAdapter<FileInfoSection, BaseViewHolder> {

    private boolean isEdit;

    public PictureAdapter(List list) {
        super(R.layout.item_picture, R.layout.item_date_header, list);
    }

    /*
     * 是否可编辑
     *
     * @param isEdit
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }


    @Override
    public void convertHead(BaseViewHolder helper, FileInfoSection item) {
        helper.setText(R.id.tvHeader, item.header);
        // Every header of this adapter hides its separator, unlike the other sectioned lists that
        // share this header layout.
        View seperator=helper.getView(R.id.seperator);
        seperator.setVisibility(View.GONE);
    }

    @Override
    public void convert(BaseViewHolder helper, FileInfoSection item) {
        ImageView ivPic = helper.getView(R.id.image);
        // override(96, 96) is in raw pixels, not dp, so the decoded size stays the same on any
        // screen density.
        Glide.with(ivPic.getContext())
                .applyDefaultRequestOptions(new RequestOptions().override(96, 96))
                .load(item.t.getFilePath())
                .into(ivPic);
        ImageView iv_check = helper.getView(R.id.imgChecked);
        // The check icon only reflects item.t.isSelected(); this adapter never changes that flag
        // itself.
        if (isEdit) {
            iv_check.setVisibility(View.VISIBLE);
            iv_check.setImageResource(item.t.isSelected() ? R.mipmap.checked : R.mipmap.unchecked);
        } else {
            iv_check.setVisibility(View.GONE);
        }
    }
}
