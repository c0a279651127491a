/*
 * Wraps MediaScannerConnection.scanFile for one path, with no MIME type and no completion
 * callback.
 */
package com.file.fileManage.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class CommonUtils {

    /**
     * 通知媒体库扫描新文件
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
