/*
 * Copies the given files into one destination directory on an AsyncTask worker thread. Back on the
 * main thread it asks the media scanner to index every file that was written and shows a success
 * or failure toast. The copying is delegated to FileOperateHelper.copyToDir, which gives clashing
 * names a numbered suffix and adds each written file path to mPaths.
 */
package com.file.fileManage.fileHelper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台把文件复制到目录destDir(如我的文档)，结束时提示结果
 */
public class CopyFileTask extends AsyncTask<FileInfo, Void, Boolean> {

    /**
     * The application context is kept so the task does not hold an Activity alive after that
     * Activity finishes.
     */
    private final Context mContext;

    private final String mDestDir;

    private final List<String> mPaths = new ArrayList<>();

    public CopyFileTask(Context context, String destDir) {
        mContext = context.getApplicationContext();
        mDestDir = destDir;
    }

    @Override
    protected Boolean doInBackground(FileInfo... fileInfos) {
        // The mkdirs result is ignored; if the directory cannot be made, the copies below fail and
        // the result becomes false.
        new File(mDestDir).mkdirs();
        boolean result = true;
        for (FileInfo fileInfo : fileInfos) {
            // &= keeps going after a failure, so later files are still copied, but a single
            // failure makes the whole result false.
            result &= FileOperateHelper.copyToDir(new File(fileInfo.getFilePath()), mDestDir, mPaths);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Scanning runs even after a partial failure, so every file that was actually written
        // becomes visible to media apps.
        if (!mPaths.isEmpty()) {
            MediaScannerConnection.scanFile(mContext, mPaths.toArray(new String[0]), null, null);
        }
        Toast.makeText(mContext, result ? "添加成功" : "添加失败", Toast.LENGTH_SHORT).show();
    }
}
