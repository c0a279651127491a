/*
 * Static helpers for storage paths, file-name parsing, size and date text, recursive directory
 * size, visibility filters and building FileInfo objects. Every GetFileInfo overload ends in
 * GetFileInfo(String, long), which fills the name, path, directory flag, size and a caller-chosen
 * time; the File-based overloads can add a count of visible children. Name parsing works on the
 * last '/' and the last '.', so it expects forward-slash paths.
 */
package com.file.fileManage.fileHelper;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * 文件工具：路径、名称、大小、过滤及文件信息
 */
public class FileUtil {

    /**
     * 文档的扩展名(带点)，供按后缀查询媒体库
     */
    public static HashSet<String> docFileExtName = new HashSet<>(Arrays.asList(
            ".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf"));

    /**
     * 不显示的系统/垃圾目录名
     */
    private static final HashSet<String> HIDE_NAMES = new HashSet<>(Arrays.asList("LOST.DIR", "lost+found"));

    /**
     * Both values are in bytes, filled from StatFs by getSDCardInfo.
     */
    public static class SDCardInfo {
        public long total;

        public long free;
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 我的文档目录
     */
    public static String getMyDocument() {
        return getSdDirectory() + "/MyDocument";
    }

    /**
     * 外部存储容量，未挂载或读不到容量时为null
     */
    public static SDCardInfo getSDCardInfo() {
        // When storage is not mounted, null is returned before StatFs is ever touched.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        try {
            StatFs statFs = new StatFs(getSdDirectory());
            SDCardInfo info = new SDCardInfo();
            info.total = statFs.getTotalBytes();
            info.free = statFs.getAvailableBytes();
            // A total of 0 is treated as unreadable and also gives null, and StatFs throws
            // IllegalArgumentException for a bad path, so callers must handle null in all three
            // cases.
            return info.total > 0 ? info : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getNameFromFilepath(String filepath) {
        int pos = filepath.lastIndexOf('/');
        // "/sdcard/a.txt" gives "a.txt", a string with no slash is returned whole, and a trailing
        // slash gives "".
        return pos == -1 ? filepath : filepath.substring(pos + 1);
    }

    /**
     * 去掉扩展名的文件名
     */
    public static String getNameFromFilename(String filename) {
        int pos = filename.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "a.tar" and ".nomedia" gives an empty string;
        // unlike getExtFromFilename, no '/' check is made here.
        return pos == -1 ? filename : filename.substring(0, pos);
    }

    /**
     * 扩展名(不带点)，没有时为""
     */
    public static String getExtFromFilename(String filename) {
        int pos = filename.lastIndexOf('.');
        // A dot before the last slash is ignored: "/sd/a.b/c" gives "", "a." gives "", and
        // "/sd/x.TXT" gives "TXT" with its case kept.
        return pos == -1 || pos < filename.lastIndexOf('/') ? "" : filename.substring(pos + 1);
    }

    public static String convertStorage(long size) {
        // Binary units with one decimal place: 1536 gives "1.5 KB", 1023 gives "1023 B", and
        // 1048576 gives "1.0 MB". The default locale can change the decimal separator.
        long kb = 1024, mb = kb * 1024, gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.getDefault(), "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.getDefault(), "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.getDefault(), "%.1f KB", (float) size / kb);
        }
        return size + " B";
    }

    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        // Uses the device's own date and time formats, joined by a space.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * A path that is not a directory returns File.length, which is 0 for a missing file. A
     * subdirectory that cannot be listed adds 0, and the recursion walks the entire tree on every
     * call.
     */
    public static long getDirSize(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f.getPath());
            }
        }
        return size;
    }

    public static boolean isFileNameExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * 普通文件：名称不以"."开头(非Linux隐藏文件)
     */
    public static boolean isNormalFile(String path) {
        // Based only on the name: any name starting with a dot counts as not normal, whatever
        // File.isHidden reports.
        return !getNameFromFilepath(path).startsWith(".");
    }

    /**
     * 非系统/垃圾目录
     */
    public static boolean shouldShowFile(String path) {
        // An exact, case-sensitive match on the last path segment against HIDE_NAMES.
        return !HIDE_NAMES.contains(getNameFromFilepath(path));
    }

    public static FileInfo GetFileInfo(String path) {
        return GetFileInfo(path, new File(path).lastModified());
    }

    /**
     * @param lastTime 作为该项的时间(历史记录中为访问时间)
     */
    public static FileInfo GetFileInfo(String path, long lastTime) {
        File file = new File(path);
        FileInfo info = new FileInfo();
        info.fileName = file.getName();
        info.filePath = file.getPath();
        info.IsDir = file.isDirectory();
        // Directories get size 0 here; their real size needs getDirSize.
        info.fileSize = info.IsDir ? 0 : file.length();
        info.ModifiedDate = lastTime;
        return info;
    }

    public static FileInfo GetFileInfo(File f, boolean showHidden) {
        return GetFileInfo(f, true, showHidden);
    }

    public static FileInfo GetFileInfo(File f, boolean countChildren, boolean showHidden) {
        // The time defaults to the file's last-modified time.
        return GetFileInfo(f, countChildren, showHidden, f.lastModified());
    }

    /**
     * @param countChildren 目录时统计其中可见的普通文件个数
     * @param showHidden    统计时是否计入隐藏文件
     * @return 文件信息；需要统计而目录无法列出时为null
     */
    public static FileInfo GetFileInfo(File f, boolean countChildren, boolean showHidden, long lastTime) {
        FileInfo info = GetFileInfo(f.getPath(), lastTime);
        if (info.IsDir && countChildren) {
            File[] files = f.listFiles();
            // Null is returned only when counting was asked for, so callers can skip a directory
            // that cannot be listed.
            if (files == null) {
                return null;
            }
            int count = 0;
            for (File child : files) {
                // Both tests must pass, so even with showHidden true, names starting with a dot
                // are excluded by isNormalFile. Subdirectories are counted along with files.
                if ((showHidden || !child.isHidden()) && isNormalFile(child.getPath())) {
                    count++;
                }
            }
            info.Count = count;
        }
        return info;
    }
}
