/*
 * Binds a sectioned list of image files. Header rows show a text label, and item rows show a 100dp
 * center-cropped thumbnail, an optional check mark and one info line. In the default sort mode the
 * info line holds pixel dimensions read from the file header, and in size mode it holds the
 * formatted file size. setEdit and changeSelectStatus change the edit flag or each item's selected
 * flag and then rebind every row, so convert reads that shared state on each bind.
 */
package com.file.fileManage.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.utils.ScreenUtils;

import java.util.List;

import ru.zdevs.add.R;

public class ImageAdapter extends BaseSectionQuickAdapter<FileInfoSection, BaseViewHolder> {
    /**
     * Pixel size of a thumbnail cell, converted from 100dp, and passed to Glide's override so
     * images decode at cell size rather than full resolution.
     */
    private int width;
    private int height;
    private RequestOptions mRequestOptions;
    private boolean isEdit;

    /**
     * Values for sortType, which selects the info text in convert; for any other value convert
     * leaves the info text untouched.
     */
    private final static int SORT_TYPE_DEFAULT = 0;
    private final static int SORT_TYPE_SIZE = 1;
    private int sortType;

    public ImageAdapter(List<FileInfoSection> list) {
        super(R.layout.item_image, R.layout.item_date_header, list);
        width = (int) ScreenUtils.dip2px(100);
        height = (int) ScreenUtils.dip2px(100);
        // Shared request options: crop to fill the cell, bypass the memory cache, and keep every
        // decoded variant in the disk cache.
        mRequestOptions = new RequestOptions().centerCrop().override(width, height).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * 可编辑状态
     *
     * @param isEdit
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * 全选/全不选
     */
    public void changeSelectStatus(boolean isSelect) {
        // Entries whose t is null, such as section headers, are skipped, so only real file items
        // change state.
        if (mData == null || mData.isEmpty()) return;
        for (int i = 0; i < mData.size(); i++) {
            FileInfoSection sectionData = mData.get(i);
            if (sectionData.t != null) sectionData.t.setSelected(isSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * The mode is stored before the data is replaced, so rows bound for the new list already use
     * it.
     */
    public void setSortType(int sortType, List<FileInfoSection> data) {
        this.sortType = sortType;
        setNewData(data);
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, FileInfoSection item) {
        helper.setText(R.id.tvHeader, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileInfoSection item) {
        // convert is called only for item rows, so item.t is expected to be non-null here.
        FileInfo fileInfo = item.t;
        String filePath = fileInfo.getFilePath();
        ImageView ivImage = helper.getView(R.id.imgFile);
        setIcon(filePath, ivImage);
        ImageView iv_check = helper.getView(R.id.imgChecked);
        if (isEdit) {
            iv_check.setVisibility(View.VISIBLE);
            iv_check.setImageResource(item.t.isSelected() ? R.mipmap.checked : R.mipmap.unchecked);
        } else {
            iv_check.setVisibility(View.GONE);
        }

        TextView tvInfo = helper.getView(R.id.tv_info);
        switch (sortType) {
            case SORT_TYPE_DEFAULT:
                // For a 1920 by 1080 image the text reads "1920*1080"; an undecodable file gives
                // an empty string.
                int[] bitmapWh = getBitmapWidthAndHeight(filePath);
                if (bitmapWh != null) {
                    tvInfo.setText(bitmapWh[0] + "*" + bitmapWh[1]);
                } else {
                    tvInfo.setText("");
                }
                break;
            case SORT_TYPE_SIZE:
                tvInfo.setText(FileUtil.convertStorage(fileInfo.getFileSize()));
                break;
            default:
                break;
        }

    }

    /**
     * With inJustDecodeBounds, only the image header is read and no pixels are allocated. If the
     * file cannot be decoded, outWidth and outHeight come back as -1 and null is returned.
     */
    private int[] getBitmapWidthAndHeight(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth < 0 || options.outHeight < 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};

    }


    /**
     * Both loads target ivPic, and Glide clears a view's earlier request when a new one is set on
     * it, so the second load is the one that completes.
     */
    private void setIcon(String filePath, ImageView ivPic) {
        Glide.with(ivPic.getContext())
                .applyDefaultRequestOptions(new RequestOptions().centerCrop().override(width, height).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                .load(filePath)
                .into(ivPic);
        // thumbnail(0.2f) first shows a version at 20% of the target size while the full 100dp
        // image decodes.
        Glide.with(ivPic.getContext())
                .applyDefaultRequestOptions(mRequestOptions)
                .asDrawable()
                .thumbnail(0.2f)
                .load(filePath)
                .into(ivPic);
    }
}
