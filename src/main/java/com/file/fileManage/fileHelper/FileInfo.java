/*
 * Mutable record for one entry in the file lists, filled by FileUtil.GetFileInfo. Its fields are
 * public and are also written directly, as FileOperateHelper.rename does for the name and path
 * after a successful rename.
 */
package com.file.fileManage.fileHelper;

/**
 * 文件信息
 */
public class FileInfo {

    public String fileName;

    public String filePath;

    /**
     * Stays 0 for directories when built by FileUtil.GetFileInfo; a directory's real size comes
     * from FileUtil.getDirSize.
     */
    public long fileSize;

    public boolean IsDir;

    /**
     * For directories counted by FileUtil, the number of visible entries whose names do not start
     * with a dot, subdirectories included; otherwise it stays 0.
     */
    public int Count;

    /**
     * Holds whatever time the creator passes: the file's modification time by default, or a time
     * chosen by the caller, such as a visit time in history.
     */
    public long ModifiedDate;

    public boolean Selected;

    /**
     * Not filled by FileUtil; it stays 0 unless setDuration is called.
     */
    public long duration;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDir() {
        return IsDir;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public long getModifiedDate() {
        return ModifiedDate;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
