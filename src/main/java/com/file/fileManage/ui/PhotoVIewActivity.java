/*
 * show() puts the path under the same "path" key that init reads back. init then titles the page
 * with the file name and has Glide load the file into the image view.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.TitleVIew;

import java.io.File;

import ru.zdevs.add.R;

/**
 * Shows one image file, named by the "path" extra.
 */
public class PhotoVIewActivity extends BaseActivity {

    public static void show(Context context, String path) {
        Intent intent = new Intent(context, PhotoVIewActivity.class);
        // This key must match the one read in init.
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void init() {
        String path = getIntent().getStringExtra("path");
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle(FileUtil.getNameFromFilepath(path));
        ImageView imageView = findViewById(R.id.iv_photo);
        Glide.with(this).load(new File(path)).into(imageView);
    }
}
