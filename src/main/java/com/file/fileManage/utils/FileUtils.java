/*
 * File helpers: a recursive copy that places a file or folder, under its own name, inside a target
 * folder, and a total-size label for a list of FileInfo.
 */
package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {

    /**
     * 把文件或文件夹复制到destDir下
     */
    public static boolean copy(String srcPath, String destDir) {
        File src = new File(srcPath);
        File dest = new File(destDir, src.getName());
        // A folder copy stops at the first child that fails and returns false, keeping what was
        // already copied. A folder whose listFiles returns null counts as empty and succeeds.
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!copy(child.getAbsolutePath(), dest.getAbsolutePath())) {
                        return false;
                    }
                }
            }
            return true;
        }
        // An existing file at the target is overwritten. Any open, read or write error returns
        // false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 文件总大小
     */
    public static String calcFileSize(List<FileInfo> fileInfos) {
        // An empty list sums to 0 before it is formatted.
        long size = 0;
        for (FileInfo fileInfo : fileInfos) {
            size += fileInfo.getFileSize();
        }
        return FileUtil.convertStorage(size);
    }
}
