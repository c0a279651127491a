/*
 * Actions that a file list forwards for a single FileInfo entry; only the viewing action also
 * receives the entry's position in the list, and all the others need just the file itself.
 */
package com.file.fileManage.callback;

import com.file.fileManage.fileHelper.FileInfo;

public interface OnFileOperaListener {

    void lookFile(FileInfo fileInfo, int pos);

    void shareFile(FileInfo fileInfo);

    void moveFile(FileInfo fileInfo);

    void copyFile(FileInfo fileInfo);

    void reNameFile(FileInfo fileInfo);

    void remarkFile(FileInfo fileInfo);

    void deleteFile(FileInfo fileInfo);
}
