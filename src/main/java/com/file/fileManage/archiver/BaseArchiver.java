/*
 * Common contract for the concrete archivers that ArchiverManager selects: one method compresses a
 * set of paths into a destination directory, the other extracts a single archive, and both report
 * through IArchiverListener. mHandler is bound to the main looper, so subclasses running on the
 * worker thread can post listener callbacks to the UI thread through it.
 */
package com.file.fileManage.archiver;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 压缩/解压的基类，回调通过mHandler切回主线程
 */
public abstract class BaseArchiver {

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void doArchiver(String[] filePaths, List<String> ignorePaths, String destDirectory, String password, String extName, int splitSize, String unit, IArchiverListener listener);

    public abstract void doUnArchiver(String filePath, String destDir, String password, boolean reNaming, IArchiverListener listener);
}
