/*
 * Shows a plain list of path strings, one text row per entry, for an Android adapter-backed list
 * view.
 */
package com.file.fileManage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.zdevs.add.R;

public class WaitCompressAdapter extends BaseAdapter {
    Context context;
    List<String> filePaths;

    public WaitCompressAdapter(Context context, List<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getCount() {
        // The list must not be null; the count is read afresh on each call, so edits appear after
        // notifyDataSetChanged.
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call without reusing convertView; the null root means the
        // item's root layout params are not resolved against the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wait_compress, null, false);
        TextView tvPath = view.findViewById(R.id.tv_path);
        tvPath.setText(filePaths.get(position));
        return view;
    }
}
