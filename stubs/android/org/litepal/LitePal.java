// Stand-in for LitePal's org.litepal.LitePal: static entry points of the ORM, working on the
// Android SQLite database "litepal.db" through org.litepal.crud.LitePalDb.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalDb;

import java.util.List;

public class LitePal {

    /** Opens the database; repeated calls with the same application are ignored. */
    public static void initialize(Context context) {
        LitePalDb.open(context);
    }

    /** conditions[0] is the WHERE clause with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    /** The row with the lowest id, or null when the table is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalDb.find(modelClass, null, "\"id\" ASC", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows in id order, or only the rows with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return LitePalDb.find(modelClass, null, null, -1);
        }
        String[] conditions = new String[ids.length + 1];
        StringBuilder in = new StringBuilder("\"id\" IN (");
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = in.append(')').toString();
        return LitePalDb.find(modelClass, conditions, null, -1);
    }

    public static int count(Class<?> modelClass) {
        return LitePalDb.count(modelClass);
    }

    /** Deletes the rows matching conditions (all rows when none are given); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalDb.deleteAll(modelClass, conditions);
    }
}
