/*
 * Builds every output path from one root folder under external storage; each constant ends in a
 * slash so that names can be appended directly.
 */
package com.file.fileManage.utils;

import android.os.Environment;

/**
 * 压缩相关的路径(外部存储)
 */
public class CompressConstant {

    /**
     * Evaluated once, when the class loads, from the external storage directory at that time.
     */
    public static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fileManage/";

    /**
     * 7z 文件列表(@listfile)，路径中不能有空格
     */
    public static final String Z_COMMAND_FILE_PATH = ROOT_FOLDER + "temp/compress_file_list.txt";

    /**
     * 压缩后的文件
     */
    public static final String COMPRESS_FOLDER = ROOT_FOLDER + "compress/";

    /**
     * 压缩后的图片(在COMPRESS_FOLDER内，创建它时也创建了COMPRESS_FOLDER)
     */
    public static final String IMAGE_COMPRESS_FOLDER = COMPRESS_FOLDER + "image/";

    /**
     * 压缩后的视频
     */
    public static final String VIDEO_COMPRESS_FOLDER = COMPRESS_FOLDER + "video/";
}
