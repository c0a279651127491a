/*
 * The comparator reads mSort at each comparison instead of capturing it, so calling setSortMethog
 * after getComparator changes how an already obtained comparator orders entries. Change the mode
 * only between sorts, since a change in the middle of a sort breaks the comparator contract.
 */
package com.file.fileManage.fileHelper;

import java.util.Comparator;

/**
 * 文件排序：文件夹在前，再按名称(升序)、大小(升序)或日期(新的在前)
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date
    }

    private SortMethod mSort = SortMethod.name;

    public void setSortMethog(SortMethod sort) {
        mSort = sort;
    }

    public SortMethod getSortMethod() {
        return mSort;
    }

    public Comparator<FileInfo> getComparator() {
        return new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                // Checked before the mode, so directories precede files under every sort method.
                if (a.isDir() != b.isDir()) {
                    return a.isDir() ? -1 : 1;
                }
                switch (mSort) {
                    case size:
                        // Directories built by FileUtil.GetFileInfo have size 0, so under size
                        // sort they all tie and keep their relative order in a stable sort.
                        return Long.compare(a.getFileSize(), b.getFileSize());
                    case date:
                        // Swapping the arguments gives newest first; Long.compare avoids the
                        // overflow that subtracting two longs could cause.
                        return Long.compare(b.getModifiedDate(), a.getModifiedDate());
                    default:
                        return a.getFileName().compareToIgnoreCase(b.getFileName());
                }
            }
        };
    }
}
