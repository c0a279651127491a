package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.TitleVIew;

import ru.zdevs.add.R;

/**
 * Video compression screen for the video named by the "path" extra.
 */
public class VideoCompressActivity extends BaseActivity {

    public static void startMe(Context context, String path) {
        Intent intent = new Intent(context, VideoCompressActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_video_compress;
    }

    @Override
    public void init() {
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("视频压缩");
        TextView tvPath = findViewById(R.id.tv_path);
        tvPath.setText(getIntent().getStringExtra("path"));
    }
}
