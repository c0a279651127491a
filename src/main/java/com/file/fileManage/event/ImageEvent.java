/*
 * Carries a list of FileInfo items; the reference is kept as given, so later changes to that list
 * are seen by readers.
 */
package com.file.fileManage.event;

import com.file.fileManage.fileHelper.FileInfo;

import java.util.List;

public class ImageEvent {

    private List<FileInfo> fileInfoList;

    public ImageEvent(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }
}
