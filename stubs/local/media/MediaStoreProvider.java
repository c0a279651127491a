// Host stand-in (not a library): Android's media provider (MediaStore), which Robolectric's host lacks. It answers
// queries on content://media/external/... (file, images/media, audio/media, video/media) from the files really on
// the external storage. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package local.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.bytedeco.javacv.FFmpegFrameGrabber;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TYPES = {
            "jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif", "bmp image/bmp", "webp image/webp",
            "mp3 audio/mpeg", "wav audio/x-wav", "aac audio/aac", "m4a audio/mp4", "flac audio/flac", "ogg audio/ogg",
            "amr audio/amr", "wma audio/x-ms-wma", "mid audio/midi",
            "mp4 video/mp4", "3gp video/3gpp", "mkv video/x-matroska", "avi video/avi", "mov video/quicktime",
            "wmv video/x-ms-wmv", "flv video/x-flv", "webm video/webm", "m4v video/mp4",
            "txt text/plain", "html text/html", "htm text/html", "xml text/xml", "pdf application/pdf",
            "doc application/msword", "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls application/vnd.ms-excel", "xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt application/vnd.ms-powerpoint", "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "zip application/zip", "rar application/x-rar-compressed", "7z application/x-7z-compressed",
            "apk application/vnd.android.package-archive"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.contains("images") ? "image/" : segments.contains("audio") ? "audio/"
                : segments.contains("video") ? "video/" : null;
        boolean wantDuration = projection == null || Arrays.asList(projection).contains("duration");
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT, media_type INTEGER,"
                    + " duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
            db.beginTransaction();
            // Each query rescans the external storage into a fresh in-memory table, so an _id is
            // only the row's place in this scan and can point to another file once files change,
            // unlike the lasting ids of Android's media provider.
            add(db, Environment.getExternalStorageDirectory(), kind, wantDuration);
            db.setTransactionSuccessful();
            db.endTransaction();
            Cursor c = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor result = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int type = c.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                            : type == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : c.getString(i);
                }
                result.addRow(row);
            }
            c.close();
            return result;
        } finally {
            db.close();
        }
    }

    /** Adds dir's entries, recursively; only files of the kind's mime prefix when a kind is given. */
    private void add(SQLiteDatabase db, File dir, String kind, boolean wantDuration) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            String mime = f.isDirectory() ? null : mimeType(name);
            if (kind == null || (mime != null && mime.startsWith(kind))) {
                ContentValues cv = new ContentValues();
                cv.put("_data", f.getAbsolutePath());
                cv.put("_display_name", name);
                cv.put("title", f.isDirectory() || name.lastIndexOf('.') <= 0 ? name : name.substring(0, name.lastIndexOf('.')));
                cv.put("_size", f.isDirectory() ? 0 : f.length());
                // date_added takes the file's modification time, whereas the real provider records
                // when the item was added to its index.
                cv.put("date_added", f.lastModified() / 1000);
                cv.put("date_modified", f.lastModified() / 1000);
                cv.put("mime_type", mime);
                cv.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                        : mime.startsWith("video/") ? 3 : 0);
                cv.put("duration", wantDuration && mime != null && (mime.startsWith("audio/") || mime.startsWith("video/")) ? duration(f) : 0);
                cv.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
                cv.put("bucket_display_name", dir.getName());
                db.insert("files", null, cv);
            }
            if (f.isDirectory()) {
                add(db, f, kind, wantDuration);
            }
        }
    }

    private static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime;
        }
        for (String t : TYPES) {
            if (t.startsWith(ext + " ")) {
                return t.substring(ext.length() + 1);
            }
        }
        return null;
    }

    /** Duration in ms as FFmpeg reads it from the file, 0 if it can't be read. */
    private static long duration(File f) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(f)) {
            grabber.start();
            return grabber.getLengthInTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * getType, insert, delete and update are empty here and give null or 0, while Android's media
     * provider answers types and really writes, deletes and updates entries.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
