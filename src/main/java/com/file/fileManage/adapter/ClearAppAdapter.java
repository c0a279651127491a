/*
 * Feeds a list of app entries to an AdapterView, one item per AppInfoBean showing its name and
 * icon.
 */
package com.file.fileManage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.fileManage.dao.AppInfoBean;

import java.util.ArrayList;

import ru.zdevs.add.R;

public class ClearAppAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AppInfoBean> appInfoBeans;
    private TextView tv_app_name;
    private ImageView imgFile;
    public ClearAppAdapter(ArrayList<AppInfoBean> appInfoBeans, Context context) {
        this.appInfoBeans = appInfoBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return appInfoBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return appInfoBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every call inflates a new item_grid_choose view. The tv_app_name and imgFile fields hold
        // only the views of the most recently built item.
        view = LayoutInflater.from(context).inflate(R.layout.item_grid_choose, null, false);
        tv_app_name = view.findViewById(R.id.tv_app_name);
        imgFile = view.findViewById(R.id.imgFile);
        tv_app_name.setText(appInfoBeans.get(i).getAppName());
        imgFile.setImageDrawable(appInfoBeans.get(i).getAppIcon());
        return view;
    }
}
