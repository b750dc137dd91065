// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): stores entities in real SQLite
// (android.database.sqlite). The table is the entity's class name with dots replaced by '_'; its columns are the
// non-static fields of simple types (int, long, double, float, boolean, String and their boxes); a field named `id`
// of type int/long is the autoincrement key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(this, oldVersion, dbVersion);
                } else {
                    try {
                        dropDb();
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage());
                    }
                }
            }
            database.setVersion(dbVersion);
        }
    }

    /**
     * Each call opens a new DbUtils on the database here, unlike xUtils, which keeps one instance
     * per database name and returns that instance on later calls.
     */
    public static DbUtils create(Context context) {
        return new DbUtils(context, "xUtils.db", 1, null);
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, dbVersion, listener);
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void dropDb() throws DbException {
        List<String> tables = new ArrayList<>();
        Cursor c = execQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'"
                + " AND name<>'android_metadata'");
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String table : tables) {
            exec("DROP TABLE \"" + table + "\"", new Object[0]);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        ContentValues values = new ContentValues();
        Field idField = idField(type);
        try {
            for (Field f : columns(type)) {
                if (f.equals(idField)) {
                    continue;
                }
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Integer) {
                    values.put(f.getName(), (Integer) v);
                } else if (v instanceof Long) {
                    values.put(f.getName(), (Long) v);
                } else if (v instanceof Double) {
                    values.put(f.getName(), (Double) v);
                } else if (v instanceof Float) {
                    values.put(f.getName(), (Float) v);
                } else {
                    values.put(f.getName(), (String) v);
                }
            }
            beginTransaction();
            try {
                debugSql("INSERT INTO " + tableName(type));
                // The new row id is written back into the entity here, unlike xUtils, whose save
                // leaves the id field as it was and binds it only in saveBindingId.
                long rowId = database.insertOrThrow(tableName(type), null, values);
                if (idField != null) {
                    if (idField.getType() == long.class || idField.getType() == Long.class) {
                        idField.set(entity, rowId);
                    } else {
                        idField.set(entity, (int) rowId);
                    }
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableExists(type)) {
            return;
        }
        Field idField = idField(type);
        if (idField == null) {
            throw new DbException("entity " + type.getName() + " has no id");
        }
        try {
            exec("DELETE FROM \"" + tableName(type) + "\" WHERE id=?", new Object[]{idField.get(entity)});
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        if (tableExists(entityType)) {
            exec("DELETE FROM \"" + tableName(entityType) + "\"", new Object[0]);
        }
    }

    /** All rows of the entity's table in insertion order; null when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        if (!tableExists(entityType)) {
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor c = execQuery("SELECT * FROM \"" + tableName(entityType) + "\"");
        try {
            Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T item = ctor.newInstance();
                for (Field f : columns(entityType)) {
                    int index = c.getColumnIndex(f.getName());
                    if (index >= 0) {
                        f.set(item, readColumn(c, index, f.getType()));
                    }
                }
                result.add(item);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return result;
    }

    public void close() {
        database.close();
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static boolean isColumnType(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == double.class || t == Double.class || t == float.class || t == Float.class
                || t == boolean.class || t == Boolean.class || t == String.class;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && isColumnType(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            Class<?> t = f.getType();
            if ("id".equals(f.getName()) && (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static Object readColumn(Cursor c, int index, Class<?> t) {
        if (c.isNull(index)) {
            return t.isPrimitive() ? (t == boolean.class ? (Object) false : defaultNumber(t)) : null;
        }
        if (t == String.class) {
            return c.getString(index);
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(index);
        }
        if (t == double.class || t == Double.class) {
            return c.getDouble(index);
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(index);
        }
        return c.getInt(index) != 0;
    }

    private static Object defaultNumber(Class<?> t) {
        if (t == long.class) {
            return 0L;
        }
        if (t == double.class) {
            return 0d;
        }
        if (t == float.class) {
            return 0f;
        }
        return 0;
    }

    private boolean tableExists(Class<?> type) throws DbException {
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName(type)})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        if (tableExists(type)) {
            return;
        }
        Field idField = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        if (idField != null) {
            sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            first = false;
        }
        for (Field f : columns(type)) {
            if (f.equals(idField)) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            first = false;
        }
        sql.append(')');
        exec(sql.toString(), new Object[0]);
    }

    private void exec(String sql, Object[] args) throws DbException {
        debugSql(sql);
        beginTransaction();
        try {
            database.execSQL(sql, args);
            setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            LogUtils.d(sql);
        }
    }
}
