/*
 * Shows each PathBean in a row as only the last segment of its path name.
 */
package com.file.fileManage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.file.fileManage.fileHelper.PathBean;

import ru.zdevs.add.R;

/**
 * 文件地址Adapter
 */

public class PathAdapter extends BaseQuickAdapter<PathBean, BaseViewHolder> {

    public PathAdapter() {
        super(R.layout.item_file_path);
    }

    @Override
    public void convert(BaseViewHolder helper, PathBean file) {
        String name=file.getPathName();
        // For "/storage/emulated/0/DCIM" this gives "DCIM". A name without a slash is shown
        // unchanged, and a name ending in a slash gives an empty label.
        if(name.contains("/")){
            name=name.substring(name.lastIndexOf("/")+1,name.length());
        }
        helper.setText(R.id.tvPath,name);

    }



}
