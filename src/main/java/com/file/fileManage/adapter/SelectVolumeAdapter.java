/*
 * Feeds a fixed array of labels for split-volume size or unit choices to a list or spinner, one
 * text row per array entry. A row layout is inflated only when no recycled view is passed in, and
 * every row, new or reused, has its tv_volume text set to the entry at its position.
 */
package com.file.fileManage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.zdevs.add.R;

/**
 * 分卷大小/单位的下拉列表
 */
public class SelectVolumeAdapter extends BaseAdapter {

    private final Context mContext;

    private final String[] mItems;

    public SelectVolumeAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids have no meaning beyond index order in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so only its text is replaced below;
        // inflating on every call would produce the same result but waste work while scrolling.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_volume, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_volume)).setText(mItems[position]);
        return convertView;
    }
}
