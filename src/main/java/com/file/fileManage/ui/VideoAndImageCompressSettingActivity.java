/*
 * Entry screen for compressing either a video or images. The "type" extra (TYPE_VIDEO or
 * TYPE_IMAGE, image when missing) sets the title, button label and tip text, and decides which
 * history screen and which picker the history and add buttons open. The back icon and the title
 * both close the screen.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;

import ru.zdevs.add.R;

public class VideoAndImageCompressSettingActivity extends BaseActivity {

    /**
     * type should be TYPE_VIDEO or TYPE_IMAGE; any other value leaves the layout's texts
     * unchanged, and the add and history buttons then do nothing.
     */
    public static void startMe(Context context,int type) {
        Intent intent = new Intent(context, VideoAndImageCompressSettingActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_video_image_compress_setting;
    }

    @Override
    public void init() {
        // Must run first, because the switch below reads type.
        initData();
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        Button btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        TextView tv_tip = findViewById(R.id.tv_tip);
        TextView tv_history = findViewById(R.id.tv_history);
        tv_history.setOnClickListener(this);
        switch (type){
            case TYPE_VIDEO:
               tv_title.setText("视频压缩设置");
               btn_add.setText("添加视频");
               tv_tip.setText("注明：\n\n1，本功能主要针对单个视频的处理，包括视频分辨率大小和码率大小两种，最后的视频的压缩效果将根据分辨率和码率设置的临界值决定；\n2，针对视频文件压缩打包，请到首页我的压缩包中查看。");
                break;
            case TYPE_IMAGE:
                tv_title.setText("图片压缩设置");
                btn_add.setText("添加图片");
                tv_tip.setText("注明：\n\n1，针对单张图片的处理，包括图片尺寸大小和图片文档大小两种，最后的图像压缩效果将根据尺寸或大小设置的临界值决定；\n2，针对多张图片压缩，主要根据品质压缩；\n3，针对多张图片打包，请到首页我的压缩包中查看历史文件。");
                break;
        }

    }

    private int type;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    private void initData() {
        // A missing extra falls back to the image screen.
        type = getIntent().getIntExtra("type", TYPE_IMAGE);
    }

    private void openHistoryActivity(){
        switch (type){
            case TYPE_VIDEO:
                VideoHistoryActivity.startMe(this);
                //跳转视频压缩历史文件列表
                break;
            case TYPE_IMAGE:
                ImageHistoryActivity.startMe(this);
                break;
        }
    }

    private void openAddActivity(){
        switch (type){
            case TYPE_VIDEO:
                // An empty type keeps VideoActivity out of add mode, which only "add" turns on.
                VideoActivity.goVideo(this,"");
                //跳转选择视频文件
                break;
            case TYPE_IMAGE:
                ImageSetActivity.gotoImageSet(this, "");
                break;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_history:
                openHistoryActivity();
                break;
            case R.id.btn_add:
                openAddActivity();
                break;
            // The back icon and the title share one case, and both close the screen.
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
        }
    }

}
