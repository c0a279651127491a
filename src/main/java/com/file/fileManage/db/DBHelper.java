/*
 * Stores compressed-output paths per media type in one SQLite table inside compress.db, at schema
 * version 1. insert adds a row, replacing any row with the same (path, type) pair, and queryAll
 * returns all paths of one type with the newest first. Both open the database through
 * SQLiteOpenHelper on every call, which can touch disk.
 */
package com.file.fileManage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 压缩后的图片、视频路径(压缩记录)
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_VIDEO = 2;

    private static final String TABLE = "compress_file";

    public DBHelper(Context context) {
        super(context, "compress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(path, type) lets one path appear once as an image and once as a video, and it is
        // the constraint that CONFLICT_REPLACE in insert acts on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL,"
                + " type INTEGER NOT NULL, time INTEGER NOT NULL, UNIQUE(path, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveCompressImagePath(String path) {
        insert(path, TYPE_IMAGE);
    }

    /**
     * 记录一条路径；同一路径再次保存时只更新时间
     */
    public void insert(String path, int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the conflicting row and inserts a fresh one, so a re-saved path
        // gets both a new time and a new _id, which puts it first in queryAll.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 某类的全部路径，新的在前
     */
    public List<String> queryAll(int type) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"path"}, "type=?",
                new String[]{String.valueOf(type)}, null, null, "time DESC, _id DESC");
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }
}
