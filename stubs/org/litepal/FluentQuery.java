// Stand-in for LitePal 2.x (org.litepal.FluentQuery): the query built by LitePal.where(...).order(...), run by find(Class).
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;
    private String orderBy;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        Cursor c = LitePal.db(modelClass).query(modelClass.getSimpleName(), null, where, LitePal.args(conditions), null, null, orderBy);
        try {
            while (c.moveToNext()) {
                // Needs an accessible no-argument constructor, where LitePal can also build models
                // whose constructors take arguments.
                T model = modelClass.newInstance();
                LitePal.read(c, model);
                ((LitePalSupport) model).assignId(c.getLong(c.getColumnIndex("id")));
                list.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
