/*
 * Covers only the persistence calls the app makes, with one table per entity class keyed by an
 * auto-increment id, and has no upgrade listener or transactions as the library has.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Small working replacement for xUtils 2's DbUtils (only the calls this app makes): maps a class
 * to a real SQLite table. Table name = @Table(name); columns = the class's non-static, non-final,
 * non-@Transient fields of type int/long/String; the long field "id" is the INTEGER PRIMARY KEY
 * AUTOINCREMENT. Tables are created on first use. Values always go in as SQL parameters.
 */
public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(DaoConfig config) {
        if (TextUtils.isEmpty(config.dbDir)) {
            database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        } else {
            File dir = new File(config.dbDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            database = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null);
        }
        // Only records the new version: on a version change the library calls the config's upgrade
        // listener, or drops all tables when there is none, while here existing tables and rows
        // stay.
        if (database.getVersion() != config.dbVersion) {
            database.setVersion(config.dbVersion);
        }
    }

    public static synchronized DbUtils create(DaoConfig config) {
        String key = config.dbDir + "/" + config.dbName;
        DbUtils dbUtils = INSTANCES.get(key);
        if (dbUtils == null) {
            dbUtils = new DbUtils(config);
            INSTANCES.put(key, dbUtils);
        }
        return dbUtils;
    }

    /** Inserts the entity and writes the new row id into its "id" field. */
    public synchronized boolean saveBindingId(Object entity) throws DbException {
        try {
            String table = table(entity.getClass());
            long rowId = database.insert(table, null, values(entity));
            if (rowId == -1) {
                throw new DbException("insert into " + table + " failed");
            }
            idField(entity.getClass()).setLong(entity, rowId);
            return true;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Updates the row with the entity's id when it exists; otherwise inserts and binds the id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        long id = idOf(entity);
        if (id != 0 && exists(entity.getClass(), id)) {
            update(entity);
        } else {
            saveBindingId(entity);
        }
    }

    public synchronized void update(Object entity) throws DbException {
        try {
            String table = table(entity.getClass());
            database.update(table, values(entity), "\"id\" = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            String table = table(entity.getClass());
            database.delete(table, "\"id\" = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query((Class<T>) selector.getEntityType(), selector.getWhereClause(),
                selector.getWhereArgs(), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> entityType, String where, String[] args, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            String table = table(entityType);
            cursor = database.query(table, null, where, args, null, null, "\"id\"", limit);
            List<Field> fields = columns(entityType);
            fields.add(idField(entityType));
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    readColumn(cursor, field, entity);
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean exists(Class<?> entityType, long id) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT 1 FROM \"" + table(entityType) + "\" WHERE \"id\" = ?",
                    new String[]{String.valueOf(id)});
            return cursor.moveToFirst();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Table name of the class; creates the table the first time it is used. */
    private String table(Class<?> entityType) {
        // A class without @Table fails here with a NullPointerException, while the library falls
        // back to a table name derived from the class name.
        String name = entityType.getAnnotation(Table.class).name();
        if (!createdTables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
                    .append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(entityType)) {
                sql.append(", \"").append(field.getName()).append("\" ")
                        .append(field.getType() == String.class ? "TEXT" : "INTEGER");
            }
            sql.append(")");
            database.execSQL(sql.toString());
            createdTables.add(name);
        }
        return name;
    }

    /** Column fields (without "id"). */
    private static List<Field> columns(Class<?> entityType) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            int mod = field.getModifiers();
            Class<?> type = field.getType();
            // Fields of any other type get no column and are neither saved nor read back; the
            // library also maps types such as boolean, double and Date.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
                    || field.isAnnotationPresent(Transient.class) || "id".equals(field.getName())
                    || (type != int.class && type != long.class && type != String.class)) {
                continue;
            }
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static Field idField(Class<?> entityType) {
        try {
            // Only a field literally named id is found, while the library also accepts an
            // @Id-annotated field or one named _id.
            Field field = entityType.getDeclaredField("id");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long idOf(Object entity) throws DbException {
        try {
            return idField(entity.getClass()).getLong(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            String name = field.getName();
            Object value;
            try {
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    private static void readColumn(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else {
            field.setLong(entity, cursor.getLong(index));
        }
    }

    /** Where the database lives: dbDir/dbName, or the app's database directory when dbDir is empty. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private String dbDir;
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
