/*
 * Builds intents that hand files to other apps. Each path becomes a content URI through getUri and
 * gets a MIME type from MimeUtils based on its extension. Each intent carries a read-grant flag so
 * the receiving app can open the URI. viewFile starts its intent at once, while buildSendFile only
 * returns one and leaves starting it to the caller.
 */
package com.file.fileManage.fileHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * 发送、查看文件的Intent
 */
public class IntentBuilder {

    /**
     * 打开文件(系统中能查看该类型的应用)
     */
    public static void viewFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, filePath), MimeUtils.getMimeType(filePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startActivity throws ActivityNotFoundException when no installed app handles the type,
        // and nothing in this method catches it.
        context.startActivity(intent);
    }

    /**
     * 交给其他应用的content://地址(FileProvider)
     */
    public static Uri getUri(Context context, String filePath) {
        // The authority is the package name plus ".fileprovider", so it must equal the authority
        // of a FileProvider the app declares; FileProvider throws IllegalArgumentException for a
        // file outside that provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
    }

    /**
     * 发送一个或多个文件；类型相同时用该类型，否则为任意类型
     */
    public static Intent buildSendFile(Context context, ArrayList<FileInfo> files) {
        // An empty list yields null rather than an intent, so callers must check before starting
        // it.
        if (files.isEmpty()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String mimeType = null;
        for (FileInfo file : files) {
            uris.add(getUri(context, file.getFilePath()));
            String type = MimeUtils.getMimeType(file.getFilePath());
            mimeType = mimeType == null || mimeType.equals(type) ? type : "*/*";
        }
        Intent intent;
        // One file uses ACTION_SEND with a single stream extra; two or more use
        // ACTION_SEND_MULTIPLE with the whole URI list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
