/*
 * Maps lowercase file extensions to MIME types and classifies MIME type strings. The static block
 * fills the table once at class load. Document types go through doc, which also records the type
 * in FILE_MIMES, while pictures, video, audio, packages and archives go only into EXT_MIME.
 * getMimeType reads the table, and the has* methods test a type string.
 */
package com.file.fileManage.fileHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * 扩展名与MIME类型
 */
public class MimeUtils {

    /**
     * Keys are lowercase extensions without the dot, matched after getMimeType lowercases the
     * file's extension.
     */
    private static final HashMap<String, String> EXT_MIME = new HashMap<>();

    /**
     * 可作为文档打开的类型
     */
    private static final HashSet<String> FILE_MIMES = new HashSet<>();

    static {
        doc("txt", "text/plain");
        doc("doc", "application/msword");
        doc("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        doc("xls", "application/vnd.ms-excel");
        doc("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        doc("ppt", "application/vnd.ms-powerpoint");
        doc("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        doc("pdf", "application/pdf");
        doc("html", "text/html");
        // html and htm share text/html; the set keeps that type once.
        doc("htm", "text/html");
        doc("epub", "application/epub+zip");
        // These pairs get a MIME type but are not marked as documents, so hasFileMimeType is false
        // for them.
        String[][] others = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
                {"mkv", "video/x-matroska"}, {"avi", "video/x-msvideo"}, {"flv", "video/x-flv"},
                {"rmvb", "video/vnd.rn-realvideo"}, {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"flac", "audio/flac"}, {"aac", "audio/aac"},
                {"ogg", "audio/ogg"}, {"m4a", "audio/mp4"}, {"amr", "audio/amr"}, {"apk", "application/vnd.android.package-archive"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"}};
        for (String[] pair : others) {
            EXT_MIME.put(pair[0], pair[1]);
        }
    }

    private static void doc(String ext, String mime) {
        EXT_MIME.put(ext, mime);
        FILE_MIMES.add(mime);
    }

    /**
     * 按文件名/路径的扩展名取MIME类型，未知时为任意类型
     */
    public static String getMimeType(String path) {
        String mime = EXT_MIME.get(FileUtil.getExtFromFilename(path).toLowerCase(Locale.ROOT));
        return mime == null ? "*/*" : mime;
    }

    public static boolean hasFileMimeType(String type) {
        // Null gives false. The check ignores case, so "Application/PDF" counts as a document.
        return type != null && FILE_MIMES.contains(type.toLowerCase(Locale.ROOT));
    }

    public static boolean hasVideoMimeType(String type) {
        // A prefix test on the lowercased type that does not consult the table, e.g. "video/mp4"
        // is true and "audio/mp4" false.
        return type != null && type.toLowerCase(Locale.ROOT).startsWith("video/");
    }

    public static boolean hasImageMimeType(String type) {
        return type != null && type.toLowerCase(Locale.ROOT).startsWith("image/");
    }
}
