/*
 * A named album and its pictures' file entries; ImageSetActivity fills one per folder, with the
 * folder's name and the pictures found in it.
 */
package com.file.fileManage.fileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片集(相册)：名称及其中的图片
 */
public class ImageSet {

    public String name;

    public List<FileInfo> imageItems = new ArrayList<>();
}
