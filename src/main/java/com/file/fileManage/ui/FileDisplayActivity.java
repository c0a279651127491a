/*
 * Shows a single file in a FileReaderView and uses the file's name as the toolbar title. show
 * starts the screen with the file's path as the "path" extra. init reads that path back and hands
 * it to the reader, and onDestroy stops the reader. The back button finishes the screen.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fanneng.android.web.file.FileReaderView;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import ru.zdevs.add.R;

/**
 * 文件显示界面
 */
public class FileDisplayActivity extends BaseActivity implements View.OnClickListener {

    private FileReaderView mDocumentReaderView;
    private SimpleToolbar toolBar;

    @Override
    public void init() {
        adControl = new ADControl();
        mDocumentReaderView = findViewById(R.id.documentReaderView);
        toolBar = findViewById(R.id.toolBar);
        toolBar.setBackClickListener(this);
        toolBar.setMainTitle(FileUtil.getNameFromFilepath(getIntent().getStringExtra("path")));
        // show stores the path through putSerializable, and getStringExtra reads it back here as a
        // String.
        mDocumentReaderView.show(getIntent().getStringExtra("path"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is added again on every resume.
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before init has found the view.
        if (mDocumentReaderView != null) {
            mDocumentReaderView.stop();
        }
    }

    public static void show(Context context, String path) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", path);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_display;
    }

}
