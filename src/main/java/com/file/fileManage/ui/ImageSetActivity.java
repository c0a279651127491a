/*
 * Reads all pictures from the media store on an io thread and groups them into albums by parent
 * folder. The albums are shown once the work is back on the main thread. A tapped album's pictures
 * reach ImageActivity as a sticky EventBus event rather than in the intent, and the type extra
 * this screen received is passed on unchanged.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.file.fileManage.adapter.ImageSetAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.event.ImageEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.ImageSet;
import com.file.fileManage.weight.TitleVIew;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ru.zdevs.add.R;

/**
 * The albums: the pictures on storage grouped by folder. A tap hands the album's pictures to
 * ImageActivity as a sticky ImageEvent and opens it with this screen's "type" ("add" adds the
 * chosen pictures to My Documents).
 */
public class ImageSetActivity extends BaseActivity {

    private ImageSetAdapter mAdapter;
    /**
     * null when the intent carries no "type" extra.
     */
    private String type;

    public static void gotoImageSet(Context context, String type) {
        Intent intent = new Intent(context, ImageSetActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_image_set;
    }

    @Override
    public void init() {
        type = getIntent().getStringExtra("type");
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("相册");
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ImageSetAdapter();
        rv.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rv);
        // Shown until the background query finishes.
        mAdapter.setEmptyView(R.layout.loading);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A copy of the album's list is posted sticky before ImageActivity starts, so that
            // screen still receives it when it registers later.
            EventBus.getDefault().postSticky(new ImageEvent(new ArrayList<>(mAdapter.getData().get(position).imageItems)));
            ImageActivity.gotoImage(this, type);
        });
        // queryImages and groupByFolder run on Schedulers.io; only the adapter update runs on the
        // main thread.
        Observable.fromCallable(() -> groupByFolder(queryImages(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sets -> {
                    // The loading view is replaced by no_file only for an empty result; otherwise
                    // the new data takes its place.
                    if (sets.isEmpty()) {
                        mAdapter.setEmptyView(R.layout.no_file);
                    }
                    mAdapter.setNewData(sets);
                });
    }

    /**
     * The pictures the media store knows of, newest first; files no longer on storage are skipped.
     */
    public static List<FileInfo> queryImages(Context context) {
        List<FileInfo> images = new ArrayList<>();
        // The projection order fixes the column indexes: 0 is _ID and 1 is DATA, the file path
        // read below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.getContentUri("external"),
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list.
        if (cursor == null) {
            return images;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // Rows without a path, and rows whose file is gone or is a folder, are skipped.
            if (path != null && new File(path).isFile()) {
                images.add(FileUtil.GetFileInfo(path));
            }
        }
        cursor.close();
        return images;
    }

    /**
     * Groups in the input's order, because LinkedHashMap keeps each folder where its first picture
     * appears. With newest-first input, albums are ordered by their newest picture, and pictures
     * stay newest first inside each album. Example: /a/1.jpg, /b/2.jpg, /a/3.jpg give album a [1,
     * 3] and then album b [2].
     */
    private static List<ImageSet> groupByFolder(List<FileInfo> images) {
        LinkedHashMap<String, ImageSet> sets = new LinkedHashMap<>();
        for (FileInfo image : images) {
            File dir = new File(image.getFilePath()).getParentFile();
            // Keyed by the full folder path, so two folders both named Camera under different
            // parents form two albums with the same name.
            ImageSet set = sets.get(dir.getPath());
            if (set == null) {
                set = new ImageSet();
                set.name = dir.getName();
                sets.put(dir.getPath(), set);
            }
            set.imageItems.add(image);
        }
        return new ArrayList<>(sets.values());
    }
}
