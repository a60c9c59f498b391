// Stand-in for xUtils 2 (not served by any registry): stores plain objects in SQLite, one table per entity class
// (named after the class), one column per non-static, non-transient field of a simple type. The key is the @Id
// field, else a field named "id" or "_id"; an int/long key is assigned by SQLite on save.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static DbUtils instance;

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The app's one database, "xUtils.db", opened on first use. */
    public static synchronized DbUtils create(Context context) {
        if (instance == null) {
            instance = new DbUtils(context.getApplicationContext()
                    .openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
        }
        return instance;
    }

    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTableIfNotExist(type);
            Field id = idField(type);
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (f.equals(id) && isAutoIncrement(f)) continue;
                String name = f.getName();
                Object v = f.get(entity);
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, v.toString());
            }
            db.insertOrThrow(tableName(type), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        try {
            // If the table is missing, xUtils's findAll returns null and does not create it. This
            // stub creates the table and returns an empty list instead.
            createTableIfNotExist(type);
            List<Field> columns = columns(type);
            List<T> result = new ArrayList<T>();
            Cursor cursor = db.query(tableName(type), null, null, null, null, null, selector.getOrderBy());
            try {
                while (cursor.moveToNext()) {
                    Object entity = type.newInstance();
                    for (Field f : columns) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i < 0 || cursor.isNull(i)) continue;
                        f.set(entity, read(cursor, i, f.getType()));
                    }
                    result.add((T) entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            // xUtils's deleteAll returns early when the table does not exist. Here the empty table
            // is created first.
            createTableIfNotExist(entityType);
            db.delete(tableName(entityType), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(i);
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        return cursor.getDouble(i);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if ((t.isPrimitive() && t != char.class) || t == Boolean.class || t == Integer.class || t == Long.class
                || t == Short.class || t == Byte.class) return "INTEGER";
        return null;
    }

    private synchronized void createTableIfNotExist(Class<?> type) {
        if (tables.contains(type)) return;
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.equals(id)) sql.append(isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        db.execSQL(sql.append(')').toString());
        tables.add(type);
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields whose type sqlType does not map, such as Date or byte[], are silently
                // dropped as columns in this stub. xUtils converts and stores such types.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) return f;
            if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) named = f;
        }
        return named;
    }

    private static boolean isAutoIncrement(Field f) {
        Class<?> t = f.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }
}
