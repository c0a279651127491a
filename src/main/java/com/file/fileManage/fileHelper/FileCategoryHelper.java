/*
 * Maps a path's extension to a FileCategory through a static table that the class initializer
 * fills once. The lookup lowercases the extension with Locale.ROOT, so "PHOTO.JPG" finds the "jpg"
 * entry; an unknown extension, or none at all, gives Other.
 */
package com.file.fileManage.fileHelper;

import java.util.HashMap;
import java.util.Locale;

/**
 * 按扩展名给文件分类
 */
public class FileCategoryHelper {

    /**
     * 文件分类；值不为0(0表示"全部")
     */
    public enum FileCategory {
        /**
         * The numbers come from constructor arguments rather than declaration order, so reordering
         * the constants does not change getValue.
         */
        Music(1), Video(2), Picture(3), Doc(4), Txt(5), Xls(6), Ppt(7), Pdf(8), Zip(9), Apk(10), Epub(11), Html(12), Other(13);

        private final int value;

        FileCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Every key must be lowercase, because lookups are lowercased first and an uppercase key would
     * never match.
     */
    private static final HashMap<String, FileCategory> EXT_CATEGORY = new HashMap<>();

    static {
        put(FileCategory.Music, "mp3", "wav", "flac", "aac", "ogg", "m4a", "amr", "wma", "ape", "mid");
        put(FileCategory.Video, "mp4", "3gp", "mkv", "avi", "flv", "rmvb", "rm", "mov", "wmv", "mpg", "mpeg", "m4v", "webm", "ts");
        put(FileCategory.Picture, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(FileCategory.Doc, "doc", "docx", "wps");
        put(FileCategory.Txt, "txt", "log");
        put(FileCategory.Xls, "xls", "xlsx");
        put(FileCategory.Ppt, "ppt", "pptx");
        put(FileCategory.Pdf, "pdf");
        put(FileCategory.Zip, "zip", "rar", "7z", "tar", "gz", "bz2", "xz");
        put(FileCategory.Apk, "apk");
        put(FileCategory.Epub, "epub");
        put(FileCategory.Html, "html", "htm");
    }

    /**
     * A second put for the same extension would overwrite the earlier category; in the table above
     * each extension appears once.
     */
    private static void put(FileCategory category, String... exts) {
        for (String ext : exts) {
            EXT_CATEGORY.put(ext, category);
        }
    }

    public static FileCategory getFileCategory(String path) {
        // Example: "/sd/b.tar.gz" yields "gz", which maps to Zip; "/sd/README" yields "", which
        // has no entry, so the result is Other.
        FileCategory category = EXT_CATEGORY.get(FileUtil.getExtFromFilename(path).toLowerCase(Locale.ROOT));
        return category == null ? FileCategory.Other : category;
    }
}
