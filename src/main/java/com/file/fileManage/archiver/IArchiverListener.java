/*
 * Progress reports for a compress or extract job, given as the total file count and the current
 * index, followed by a success flag when the job ends.
 */
package com.file.fileManage.archiver;

/**
 * 压缩/解压回调，均在主线程执行
 */
public interface IArchiverListener {

    void onStartArchiver();

    void onEndArchiver(boolean success);

    void onProgressArchiver(int filesAmount, int currentFileIndex);
}
