// Stand-in for LitePal 2.x (org.litepal.crud.LitePalSupport): base of the model classes; save() inserts the row
// (or updates it once saved), saveOrUpdate(conditions...) updates the rows the conditions match or inserts one.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        SQLiteDatabase db = LitePal.db(getClass());
        ContentValues cv = LitePal.values(this);
        if (isSaved()) {
            return db.update(getClass().getSimpleName(), cv, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(getClass().getSimpleName(), null, cv);
        if (id > 0) {
            assignId(id);
        }
        return id > 0;
    }

    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        SQLiteDatabase db = LitePal.db(getClass());
        String table = getClass().getSimpleName();
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        Cursor c = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id");
        try {
            if (!c.moveToFirst()) {
                return save();
            }
            assignId(c.getLong(0));
        } finally {
            c.close();
        }
        return db.update(table, LitePal.values(this), conditions[0], args) > 0;
    }

    /** Records the row id, also in the model's own id field if it has one. */
    public void assignId(long id) {
        baseObjId = id;
        Field f = LitePal.idField(getClass());
        if (f == null) {
            return;
        }
        try {
            if (f.getType() == int.class || f.getType() == Integer.class) f.set(this, (int) id);
            else if (f.getType() == long.class || f.getType() == Long.class) f.set(this, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
