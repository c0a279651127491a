/*
 * Classifies file names as archives or archive volumes by suffix, ignoring case, and writes the
 * list file that the 7z run reads. isCompressFileName counts a multi-volume rar set once, through
 * its first part only. checkCompressVolumeFile accepts numbered parts, and checkCompressFileName
 * accepts either kind.
 */
package com.file.fileManage.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Pattern;

public class CompressUtils {

    private static final Pattern COMPRESS_NAME = Pattern.compile(".*\\.(zip|rar|7z|tar|gz|tgz|bz2|xz|wim)$", Pattern.CASE_INSENSITIVE);
    // a.7z.001, a.z01, a.part2.rar
    private static final Pattern VOLUME_NAME = Pattern.compile(".*(\\.\\d{3}|\\.z\\d{2}|\\.part\\d+\\.rar)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FIRST_RAR_VOLUME = Pattern.compile(".*\\.part0*1\\.rar$", Pattern.CASE_INSENSITIVE);

    /**
     * 普通压缩包(分卷rar只有第一卷算)
     */
    public static boolean isCompressFileName(String name) {
        if (name == null || !COMPRESS_NAME.matcher(name).matches()) {
            return false;
        }
        // Trace: a.zip is not a volume, so it returns true. a.part2.rar is a volume but not part
        // 1, so it returns false. a.part01.rar passes as the first part. a.7z.001 already fails
        // the archive pattern above.
        return !VOLUME_NAME.matcher(name).matches() || FIRST_RAR_VOLUME.matcher(name).matches();
    }

    /**
     * 分卷压缩文件
     */
    public static boolean checkCompressVolumeFile(String name) {
        return name != null && VOLUME_NAME.matcher(name).matches();
    }

    /**
     * 压缩包或分卷
     */
    public static boolean checkCompressFileName(String name) {
        return isCompressFileName(name) || checkCompressVolumeFile(name);
    }

    /**
     * 把要压缩的文件写到 7z 的文件列表中，一行一个
     */
    public static boolean writeCompressFileList(String[] filePaths) {
        File file = new File(CompressConstant.Z_COMMAND_FILE_PATH);
        file.getParentFile().mkdirs();
        // Opening the stream truncates the file, so each call replaces the previous list. A
        // failure partway through returns false and keeps the lines already written.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (String path : filePaths) {
                writer.write(path);
                writer.write("\n");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
