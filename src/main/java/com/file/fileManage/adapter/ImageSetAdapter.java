/*
 * Binds each ImageSet to a row showing its name, its image count, a 105 by 75dp cover drawn from
 * its first image, and the total size computed by FileUtils.calcFileSize over its items.
 */
package com.file.fileManage.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.file.fileManage.fileHelper.ImageSet;
import com.file.fileManage.utils.FileUtils;
import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

public class ImageSetAdapter extends BaseQuickAdapter<ImageSet, BaseViewHolder> {

    private int width;
    private int height;
    private RequestOptions mRequestOptions;

    public ImageSetAdapter() {
        super(R.layout.item_rv_image_set);
        // Cover cell size in pixels, converted from dp and handed to Glide's override.
        width = (int) ScreenUtils.dip2px(105);
        height = (int) ScreenUtils.dip2px(75);
        mRequestOptions = new RequestOptions().centerCrop().override(width, height).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public void convert(BaseViewHolder helper, ImageSet item) {
        helper.setText(R.id.tvFileName,item.name);
        // imageItems must not be empty, since the cover below reads element 0.
        int length = item.imageItems.size();
        // The count is followed by a unit suffix; for example, 12 items give "12" plus the suffix.
        helper.setText(R.id.tvFileNum,(""+length) + "张");
        ImageView imageView=helper.getView(R.id.image);
        // The 0.2f thumbnail shows a smaller version of the cover while the full one loads.
        Glide.with(imageView.getContext())
                .applyDefaultRequestOptions(mRequestOptions)
                .asDrawable()
                .thumbnail(0.2f)
                .load(item.imageItems.get(0).getFilePath())
                .into(imageView);
        helper.setText(R.id.tv_file_size, FileUtils.calcFileSize(item.imageItems));
    }

}
