/*
 * Accepts the numbered parts of one archive. For a.zip it accepts a.zip.001 or a.zip.7, but not
 * a.zip. or a.zip.001.bak. The folder argument is ignored.
 */
package com.file.fileManage.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * 分卷文件：<压缩包名>.<数字>，如 a.zip.001
 */
public class VolumeFileNameFilter implements FilenameFilter {

    private final String prefix;

    public VolumeFileNameFilter(String archiveFileName) {
        prefix = archiveFileName + ".";
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix) && Pattern.matches("\\d+", name.substring(prefix.length()));
    }
}
