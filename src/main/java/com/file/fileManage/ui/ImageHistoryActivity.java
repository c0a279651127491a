/*
 * Loads the image paths recorded in DBHelper and keeps those whose file still exists. It shows
 * them in a grid and opens PhotoVIewActivity on the tapped picture.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.file.fileManage.adapter.ImageListAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.weight.TitleVIew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

/**
 * The compressed pictures DBHelper recorded that are still on storage, newest first. A tap shows
 * the picture.
 */
public class ImageHistoryActivity extends BaseActivity {

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, ImageHistoryActivity.class));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_image_history;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("图片压缩记录");
        List<File> files = new ArrayList<>();
        // Missing files are filtered out here, so the grid and the click handler index the same
        // files list.
        for (String path : new DBHelper(this).queryAll(DBHelper.TYPE_IMAGE)) {
            if (new File(path).exists()) {
                files.add(new File(path));
            }
        }
        GridView gv = findViewById(R.id.gv);
        gv.setAdapter(new ImageListAdapter(this, files));
        // position indexes files directly, which holds because the adapter was given that same
        // list.
        gv.setOnItemClickListener((parent, view, position, id) -> PhotoVIewActivity.show(this, files.get(position).getPath()));
    }
}
