// Stand-in for LitePal's storage core (org.litepal): maps LitePalSupport entities to tables of an
// Android SQLite database, one table per entity class, created lazily from the declared fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Table name = simple class name; column "id" INTEGER PRIMARY KEY AUTOINCREMENT plus one column per
 * non-static, non-transient field (String -> TEXT, long/int/short/boolean -> INTEGER,
 * double/float -> REAL; fields of other types are not stored). A field named "id" maps to the id
 * column. All access is serialized on this class.
 */
public final class LitePalDb {
    public static final String DB_NAME = "litepal.db";

    private static Context appContext;
    private static SQLiteDatabase db;
    private static final Set<String> createdTables = new HashSet<>();

    private LitePalDb() {
    }

    /** Opens the database once per application context; later calls with the same one do nothing. */
    public static synchronized void open(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext && db != null && db.isOpen()) {
            return;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        appContext = app;
        // Opens the database here, under a fixed name. LitePal's initialize only keeps the
        // context, and on first use it opens the database named in assets/litepal.xml and creates
        // the tables listed there.
        db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        createdTables.clear();
    }

    private static SQLiteDatabase db(Class<?> clazz) {
        if (db == null || !db.isOpen()) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        String table = clazz.getSimpleName();
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(table))
                    .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(clazz)) {
                sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
            }
            // CREATE TABLE IF NOT EXISTS never alters a table that already exists, so a field
            // added to an entity later gets no column. LitePal instead upgrades the schema when
            // the version in litepal.xml is raised.
            db.execSQL(sql.append(')').toString());
            createdTables.add(table);
        }
        return db;
    }

    static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        // Only these types get a column. LitePal also stores other types, such as java.util.Date,
        // and maps associations between model classes; this stub leaves all of these out.
        return null;
    }

    /** Storable declared fields of clazz and its superclasses below LitePalSupport, except "id". */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null || f.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase("id")
                        && (t == long.class || t == Long.class || t == int.class || t == Integer.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static void setId(LitePalSupport entity, long id) throws IllegalAccessException {
        entity.baseObjId = id;
        Field f = idField(entity.getClass());
        if (f != null) {
            if (f.getType() == int.class || f.getType() == Integer.class) {
                f.set(entity, (int) id);
            } else {
                f.set(entity, id);
            }
        }
    }

    /** Column values of entity; with onlyNonDefault, null/0/false fields are left out. */
    private static ContentValues values(LitePalSupport entity, boolean onlyNonDefault) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            Object v = f.get(entity);
            if (onlyNonDefault && (v == null || Boolean.FALSE.equals(v)
                    || (v instanceof Number && ((Number) v).doubleValue() == 0))) {
                continue;
            }
            String col = q(f.getName());
            if (v == null) cv.putNull(col);
            else if (v instanceof String) cv.put(col, (String) v);
            else if (v instanceof Boolean) cv.put(col, ((Boolean) v) ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) cv.put(col, ((Number) v).doubleValue());
            else cv.put(col, ((Number) v).longValue());
        }
        return cv;
    }

    /** Inserts a new row (or rewrites the row of an already saved entity) and sets its id. */
    public static synchronized boolean save(LitePalSupport entity) {
        try {
            SQLiteDatabase d = db(entity.getClass());
            ContentValues cv = values(entity, false);
            String table = q(entity.getClass().getSimpleName());
            if (entity.baseObjId > 0
                    && d.update(table, cv, "\"id\" = ?", new String[]{String.valueOf(entity.baseObjId)}) > 0) {
                return true;
            }
            long id = d.insert(table, null, cv);
            if (id == -1) {
                return false;
            }
            setId(entity, id);
            return true;
        } catch (IllegalAccessException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the non-default fields of entity into every row matching conditions; returns the row count. */
    public static synchronized int updateAll(LitePalSupport entity, String... conditions) {
        ContentValues cv;
        try {
            cv = values(entity, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (cv.size() == 0) {
            return 0;
        }
        return db(entity.getClass()).update(q(entity.getClass().getSimpleName()), cv, where(conditions), args(conditions));
    }

    public static synchronized int deleteAll(Class<?> clazz, String... conditions) {
        return db(clazz).delete(q(clazz.getSimpleName()), where(conditions), args(conditions));
    }

    public static synchronized int count(Class<?> clazz) {
        Cursor c = db(clazz).rawQuery("SELECT COUNT(*) FROM " + q(clazz.getSimpleName()), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Rows matching conditions, ordered by orderBy (by id when null), at most limit rows when limit >= 0. */
    public static synchronized <T> List<T> find(Class<T> clazz, String[] conditions, String orderBy, int limit) {
        Cursor c = db(clazz).query(q(clazz.getSimpleName()), null, where(conditions), args(conditions), null, null,
                orderBy != null ? orderBy : "\"id\" ASC", limit >= 0 ? String.valueOf(limit) : null);
        List<T> list = new ArrayList<>();
        try {
            List<Field> fields = fields(clazz);
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T row = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        f.set(row, read(c, i, f.getType()));
                    }
                }
                if (row instanceof LitePalSupport) {
                    setId((LitePalSupport) row, c.getLong(c.getColumnIndexOrThrow("id")));
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot materialize " + clazz.getName(), e);
        } finally {
            c.close();
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        boolean isNull = c.isNull(i);
        if (t == String.class) return isNull ? null : c.getString(i);
        if (t == long.class) return c.getLong(i);
        if (t == int.class) return c.getInt(i);
        if (t == short.class) return c.getShort(i);
        if (t == boolean.class) return c.getInt(i) != 0;
        if (t == double.class) return c.getDouble(i);
        if (t == float.class) return c.getFloat(i);
        if (isNull) return null;
        if (t == Long.class) return c.getLong(i);
        if (t == Integer.class) return c.getInt(i);
        if (t == Short.class) return c.getShort(i);
        if (t == Boolean.class) return c.getInt(i) != 0;
        if (t == Double.class) return c.getDouble(i);
        return c.getFloat(i);
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
