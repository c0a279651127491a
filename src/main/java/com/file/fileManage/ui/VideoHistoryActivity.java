/*
 * Builds two parallel lists in one pass over DBHelper's records: paths for opening and file names
 * for display.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.db.DBHelper;
import com.file.fileManage.fileHelper.IntentBuilder;
import com.file.fileManage.weight.TitleVIew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

/**
 * The compressed videos DBHelper recorded that are still on storage, newest first. A tap opens
 * the video with a view intent.
 */
public class VideoHistoryActivity extends BaseActivity {

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, VideoHistoryActivity.class));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_video_history;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("视频压缩记录");
        List<String> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A path whose file no longer exists is dropped from both lists together, which keeps
        // their indexes aligned.
        for (String path : new DBHelper(this).queryAll(DBHelper.TYPE_VIDEO)) {
            if (new File(path).exists()) {
                paths.add(path);
                names.add(new File(path).getName());
            }
        }
        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The row position indexes paths directly, because names was filled in the same order;
        // IntentBuilder makes the view intent.
        lv.setOnItemClickListener((parent, view, position, id) -> IntentBuilder.viewFile(this, paths.get(position)));
    }
}
