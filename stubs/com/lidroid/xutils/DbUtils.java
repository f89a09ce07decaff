// Stand-in for xUtils 2's DbUtils: keeps objects in the app's SQLite database "xUtils.db", one table per class
// (named by its simple name) with a column per non-static field of the types the app's models hold (String, int,
// boolean, Date). A field "id" of type int becomes the table's auto-increment key and is filled in by save.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> OPEN = new HashMap<>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath("xUtils.db").getPath();
        DbUtils utils = OPEN.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
            OPEN.put(path, utils);
        }
        return utils;
    }

    public void save(Object entity) throws DbException {
        List<Field> fields = table(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        Field key = null;
        try {
            for (Field f : fields) {
                Object v = toColumn(f.get(entity));
                if (isKey(f)) {
                    key = f;
                    if (v == null || (Long) v == 0) {
                        continue;
                    }
                }
                names.append(names.length() == 0 ? "" : ",").append('"').append(f.getName()).append('"');
                marks.append(marks.length() == 0 ? "?" : ",?");
                values.add(v);
            }
            // Uses INSERT OR REPLACE and writes the new row id back into the id field on every
            // save, so an entity whose id is already set overwrites that row; xUtils' save plainly
            // inserts and leaves filling the id to saveBindingId.
            SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO \"" + entity.getClass().getSimpleName() + "\" ("
                    + names + ") VALUES (" + marks + ")");
            for (int i = 0; i < values.size(); i++) {
                Object v = values.get(i);
                if (v == null) {
                    st.bindNull(i + 1);
                } else if (v instanceof Long) {
                    st.bindLong(i + 1, (Long) v);
                } else {
                    st.bindString(i + 1, (String) v);
                }
            }
            long rowId = st.executeInsert();
            st.close();
            if (key != null) {
                key.set(entity, (int) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        List<Field> fields = table(entityType);
        List<T> result = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM \"" + entityType.getSimpleName() + "\"", null)) {
            while (c.moveToNext()) {
                T entity = entityType.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, fromColumn(c, i, f.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        table(entityType);
        try {
            db.execSQL("DELETE FROM \"" + entityType.getSimpleName() + "\"");
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Creates the class's table when missing; returns the fields that are its columns. */
    private List<Field> table(Class<?> type) throws DbException {
        List<Field> fields = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only String, int, boolean and Date fields become columns here; fields of other
                // types, such as long or double, are skipped, while xUtils stores those too.
                String sqlType = sqlType(f.getType());
                if (sqlType != null && (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.setAccessible(true);
                    fields.add(f);
                    columns.append(columns.length() == 0 ? "" : ",").append('"').append(f.getName()).append("\" ")
                            .append(isKey(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType);
                }
            }
        }
        try {
            // The table takes the class's simple name, whereas xUtils by default names it after
            // the full class name with dots turned into underscores.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + type.getSimpleName() + "\" (" + columns + ")");
        } catch (Exception e) {
            throw new DbException(e);
        }
        return fields;
    }

    private static boolean isKey(Field f) {
        return f.getName().equals("id") && f.getType() == int.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == boolean.class || t == Date.class) {
            return "INTEGER";
        }
        return null;
    }

    /** A field's value as what is bound: null, Long or String. */
    private static Object toColumn(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        return v;
    }

    private static Object fromColumn(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == boolean.class) {
            return c.getLong(i) != 0;
        }
        if (t == Date.class) {
            return new Date(c.getLong(i));
        }
        return c.getInt(i);
    }
}
