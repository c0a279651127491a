/*
 * Builds 7-Zip command-line strings for extracting, compressing (whole or split into volumes),
 * deleting entries from and testing archives, plus two small string helpers for names. Every
 * builder is a static method that only formats text; nothing here runs the command or checks that
 * the paths exist. Optional parts such as a password, a compression level or extra switches are
 * added only when they are present. Each combination has its own fixed format string, so every
 * switch keeps a fixed place in the output.
 */
package com.file.fileManage.File;

import android.text.TextUtils;

public class Command {

    /**
     * Extracts the whole archive `file` into `outDir`. The -o switch and the directory share one
     * quoted token because 7-Zip expects the output folder joined to the switch with no space.
     * overwriteMode is pasted directly after -ao, so "a" gives "-aoa". A null or empty password
     * leaves out the -p switch.
     */
    public static String getExtractCmd(String file, String outDir, String password, String overwriteMode){
        if (TextUtils.isEmpty(password)){
            return String.format("7z x '%s' '-o%s' -ao%s", file, outDir, overwriteMode);
        }else{
            return String.format("7z x '%s' '-o%s' '-p%s' -ao%s", file, outDir, password, overwriteMode);
        }
    }

    /**
     *
     * @param type         7z zip 等
     * @param isListFiel   是否文件列表进行压缩
     * @param level        压缩级别 d (Store) 0    no (None) 只打包文件 1 fastest 2 fast 3 normal 4 maximum 5 ultra 6-9
     * @param compressArgs  压缩时的额外的参数 -sdel 压缩完之后删除文件
     */
    public static String getCompressCmd(String fileName, String file, String type, String password, boolean isListFiel, int level, String compressArgs) {
        // -r 压缩文件递归 -r- 关闭
        if (isListFiel){
            // In this branch fileName is a list file, and the @ prefix tells 7-Zip to read the
            // input paths from it; `file` is the archive being written. Example: type "zip", file
            // "/s/a.zip", fileName "/s/list.txt", level 5, with no password and no args, gives 7z
            // a -tzip '/s/a.zip' @/s/list.txt -mx=5 -r-.
            if (TextUtils.isEmpty(password)){
                // A negative level leaves out the -mx switch entirely, so 7-Zip uses its own
                // default level.
                if (level >= 0){
                    if (TextUtils.isEmpty(compressArgs)){
                        return String.format("7z a -t%s '%s' @%s -mx=%s -r-", type, file, fileName, level);
                    }else{
                        // compressArgs is inserted verbatim just before -r-, so it can carry
                        // several space-separated switches.
                        return String.format("7z a -t%s '%s' @%s -mx=%s %s -r-", type, file, fileName, level, compressArgs);
                    }
                }else{
                    if (TextUtils.isEmpty(compressArgs)){
                        return String.format("7z a -t%s '%s' @%s -r-", type, file, fileName);
                    }else{
                        return String.format("7z a -t%s '%s' @%s %s -r-", type, file, fileName, compressArgs);
                    }
                }
            }else{
                if (level >= 0){
                    if (TextUtils.isEmpty(compressArgs)){
                        return String.format("7z a -t%s '%s' @%s '-p%s' -mx=%s -r-", type, file, fileName, password, level);
                    }else{
                        return String.format("7z a -t%s '%s' @%s '-p%s' -mx=%s %s -r-", type, file, fileName, password, level, compressArgs);
                    }
                }else{
                    if (TextUtils.isEmpty(compressArgs)){
                        return String.format("7z a -t%s '%s' @%s '-p%s' -r-", type, file, fileName, password);
                    }else{
                        return String.format("7z a -t%s '%s' @%s '-p%s' %s -r-", type, file, fileName, password, compressArgs);
                    }
                }
            }
        }else{
            // Without a list file, fileName is the input path itself and is inserted without
            // quotes. None of these four formats uses level, so it has no effect on this branch.
            if (TextUtils.isEmpty(password)){
                if (TextUtils.isEmpty(compressArgs)){
                    return String.format("7z a -t%s '%s' %s -r-", type, file, fileName);
                }else{
                    return String.format("7z a -t%s '%s' %s %s -r-", type, file, fileName, compressArgs);
                }
            }else{
                if (TextUtils.isEmpty(compressArgs)){
                    return String.format("7z a -t%s '%s' %s '-p%s' -r-", type, file, fileName, password);
                }else{
                    return String.format("7z a -t%s '%s' %s '-p%s' %s -r-", type, file, fileName, password, compressArgs);
                }
            }
        }
    }

    /**
     * Extracts only the entries that match partName, using the -i! include switch. No password and
     * no -ao switch are passed here.
     */
    public static String getExtractPartCmd(String file, String outDir, String partName){
        return String.format("7z x '%s' '-o%s' '-i!%s'", file, outDir, partName);
    }

    public static String getDeleteFileCmd(String archive, String fileName){
        // 不带-t参数
        return String.format("7z d '%s' '%s'", archive, fileName);
    }

    /**
     * type is appended to -t, so "zip" gives -tzip.
     */
    public static String getDeleteFileCmd(String type, String archive, String fileName){
        // 带-t参数
        return String.format("7z d -t%s '%s' '%s'", type, archive, fileName);
    }

    /**
     * The path is wrapped in double quotes rather than the single quotes the other builders use.
     */
    public static String testFileCmd(String path) {
        // 测试压缩包完整性
        return String.format("7z t %s", "\"" + path + "\"");
    }

    /**
     * 分卷压缩
     */
    public static String getCompressVolumeCmd(String fileName, String file, String type, String password, int volumeSize, String volumeUnit, boolean isListFile, int level, String compressArgs) {
        // Same layout as getCompressCmd with a -v switch added. volumeSize and volumeUnit are
        // joined by string concatenation, so 100 and "m" give -v100m. As in getCompressCmd, level
        // is used only in the list-file branch.
        if (isListFile) {
            if (TextUtils.isEmpty(password)) {
                if (level >= 0) {
                    if (TextUtils.isEmpty(compressArgs)) {
                        return String.format("7z a -t%s '%s' @%s -v%s -mx=%s -r-", type, file, fileName, volumeSize + volumeUnit, level);
                    } else {
                        return String.format("7z a -t%s '%s' @%s -v%s -mx=%s %s -r-", type, file, fileName, volumeSize + volumeUnit, level, compressArgs);

                    }
                } else {
                    if (TextUtils.isEmpty(compressArgs)) {
                        return String.format("7z a -t%s '%s' @%s -v%s -r-", type, file, fileName, volumeSize + volumeUnit);
                    } else {
                        return String.format("7z a -t%s '%s' @%s -v%s %s -r-", type, file, fileName, volumeSize + volumeUnit, compressArgs);
                    }
                }
            } else {
                if (level >= 0) {
                    if (TextUtils.isEmpty(compressArgs)) {
                        return String.format("7z a -t%s '%s' @%s '-p%s' -v%s -mx=%s -r-", type, file, fileName, password, volumeSize + volumeUnit, level);
                    } else {
                        return String.format("7z a -t%s '%s' @%s '-p%s' -v%s -mx=%s %s -r-", type, file, fileName, password, volumeSize + volumeUnit, level, compressArgs);
                    }
                } else {
                    if (TextUtils.isEmpty(compressArgs)) {
                        return String.format("7z a -t%s '%s' @%s '-p%s' -v%s -r-", type, file, fileName, password, volumeSize + volumeUnit);
                    } else {
                        return String.format("7z a -t%s '%s' @%s '-p%s' -v%s %s -r-", type, file, fileName, password, volumeSize + volumeUnit, compressArgs);
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(password)) {
                if (TextUtils.isEmpty(compressArgs)) {
                    return String.format("7z a -t%s '%s' %s -v%s -r-", type, file, fileName, volumeSize + volumeUnit);
                } else {
                    return String.format("7z a -t%s '%s' %s -v%s %s -r-", type, file, fileName, volumeSize + volumeUnit, compressArgs);
                }
            } else {
                if (TextUtils.isEmpty(compressArgs)) {
                    return String.format("7z a -t%s '%s' %s '-p%s' -v%s -r-", type, file, fileName, password, volumeSize + volumeUnit);
                } else {
                    return String.format("7z a -t%s '%s' %s '-p%s' -v%s %s -r-", type, file, fileName, password, volumeSize + volumeUnit, compressArgs);
                }
            }
        }

    }

    /**
     * Returns the base name between the last "/" and the last "." after it. For example,
     * "/sdcard/a/b.tar.gz" has its last slash at 9 and its last dot at 15, so the result is
     * substring(10, 15) = "b.tar".
     */
    public static String getFileName(String str){
        int startIndex = str.lastIndexOf("/");
        int endIndex = str.lastIndexOf(".");
        // 扩展名的点必须在最后一个斜杠之后
        if (startIndex !=-1 && endIndex > startIndex){
            return str.substring(startIndex + 1,endIndex);
        }else{
            return null;
        }
    }

    // 删除字符串中的空格
    public static String deleteSpace(String s) {
        // replaceAll takes a regex, and here it is one literal space, so tabs and other whitespace
        // are kept.
        return s.replaceAll(" ", "");
    }
}
