package com.coredata.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.coredata.annotation.Key;
import com.cybezo.model.json.JSON;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the CoreData ORM: the rows of one entity class, in insertion order. A key is
 * stored as its text, so a long and the same number as an int or a String find the same row.
 */
public class Dao<T> {
    private final SQLiteDatabase db;
    private final Class<T> clazz;
    private final String table;
    private final Field key;

    Dao(SQLiteDatabase db, Class<T> clazz) {
        this.db = db;
        this.clazz = clazz;
        this.table = "\"" + clazz.getName().replace('.', '_') + "\"";
        this.key = keyField(clazz);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, json TEXT)");
    }

    private static Field keyField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Key.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @Key field");
    }

    public T queryByKey(Object key) {
        Cursor cursor = db.query(table, new String[]{"json"}, "key = ?",
                new String[]{String.valueOf(key)}, null, null, null);
        try {
            return cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0), clazz) : null;
        } finally {
            cursor.close();
        }
    }

    public List<T> queryListSync() {
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(table, new String[]{"json"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(JSON.parseObject(cursor.getString(0), clazz));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Inserts the entity, or updates the row of its key in place. */
    public void replace(T entity) {
        replace(Collections.singletonList(entity));
    }

    public void replace(Collection<? extends T> entities) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                ContentValues values = new ContentValues();
                values.put("key", String.valueOf(key.get(entity)));
                values.put("json", JSON.toJSONString(entity));
                if (db.update(table, values, "key = ?", new String[]{values.getAsString("key")}) == 0) {
                    db.insertOrThrow(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByKey(Object key) {
        db.delete(table, "key = ?", new String[]{String.valueOf(key)});
    }

    public void deleteAll() {
        db.delete(table, null, null);
    }

    public void replaceAsync(final T entity) {
        CoreData.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                replace(entity);
            }
        });
    }

    public void deleteByKeyAsync(final Object key) {
        CoreData.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deleteByKey(key);
            }
        });
    }

    public void deleteAllAsync() {
        CoreData.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deleteAll();
            }
        });
    }
}
