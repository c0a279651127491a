/*
 * Immutable pairing of an action code with the chosen files. The code is a plain int, so other
 * values are not rejected, and the list reference is stored as given.
 */
package com.file.fileManage.event;

import com.file.fileManage.fileHelper.FileInfo;

import java.util.List;

/**
 * type: 1 移动, 2 复制, 3 选择压缩保存路径
 */
public class CheckFilesEvent {

    private int type;
    private List<FileInfo> files;

    public CheckFilesEvent(int type, List<FileInfo> files) {
        this.type = type;
        this.files = files;
    }

    public int getType() {
        return type;
    }

    public List<FileInfo> getFiles() {
        return files;
    }
}
