package com.coredata.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stands in for the CoreData ORM, on the platform SQLite. Each {@code @Entity} class has one
 * table, named after the class, holding its rows as JSON under their key: the value of the
 * field marked {@code @Key}. {@link #init} is called once by the Application.
 */
public class CoreData {
    private static CoreData instance;
    static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, Dao<?>> daos = new HashMap<>();

    private CoreData(Context context) {
        helper = new SQLiteOpenHelper(context, "coredata.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void init(Context context) {
        instance = new CoreData(context.getApplicationContext());
    }

    public static synchronized CoreData getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Dao<T> getDao(Class<T> clazz) {
        Dao<T> dao = (Dao<T>) daos.get(clazz);
        if (dao == null) {
            dao = new Dao<>(helper.getWritableDatabase(), clazz);
            daos.put(clazz, dao);
        }
        return dao;
    }
}
