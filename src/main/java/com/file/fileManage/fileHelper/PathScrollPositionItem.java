/*
 * Pairs a folder path with a list scroll position; the path is fixed, while setPos updates the
 * position remembered for it.
 */
package com.file.fileManage.fileHelper;

/**
 * 记录某一路径下列表的滚动位置
 */
public class PathScrollPositionItem {

    private String path;

    private int pos;

    public PathScrollPositionItem(String path, int pos) {
        this.path = path;
        this.pos = pos;
    }

    public String getPath() {
        return path;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
