/*
 * Wraps one SQLiteHelper behind a lazily created static instance and exposes thin delete, insert,
 * query and update calls, each either through the table-based SQLiteDatabase methods or through
 * raw SQL strings. Writes fetch the writable database and reads the readable one on every call.
 * Every call catches exceptions and prints the stack trace: writes then return nothing, and the
 * two query methods return null, so callers must null-check the Cursor and close it themselves.
 */
package com.sylatia.TTag.db.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylatia.TTag.MyApplication;

/**
 * 数据库管理,以单例的方式进行
 */
public class SQLiteOperater {
    private SQLiteHelper dbHelper;
    private static SQLiteOperater dbInstance;

    /**
     * Uses the application context from MyApplication, so the application object must exist before
     * the first instance is built.
     */
    public SQLiteOperater() {
        dbHelper = new SQLiteHelper(MyApplication.getInstance().getApplicationContext());
    }

    /**
     * Closes the database fetched through the static instance, not through this object's own
     * helper; if getInstance was never called, nothing happens.
     */
    public void closeSQLiteOperater() {
        if (dbInstance != null) {
            dbInstance.getReadableDatabase().close();
        }
    }

    /**
     * The instance is built on the first call, and later calls return that same object.
     */
    public static SQLiteOperater getInstance() {
        if (dbInstance == null) {
            dbInstance = new SQLiteOperater();
        }
        return dbInstance;
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * execSQL runs any statement string, not only deletes, and reports no count of affected rows.
     */
    public void deleteBySql(String sql) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * whereArgs bind in order to the ? placeholders in sql.
     */
    public void deleteBySql(String sql, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert(String tableName, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertBySql(String sql) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * values bind in order to the ? placeholders; SQLiteDataController uses this form for uuid_tb
     * inserts.
     */
    public void insertBySql(String sql, String[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null arguments pass straight to SQLiteDatabase.query; on success the caller owns an open
     * Cursor that it must close.
     */
    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getUUIData treats a null return from here the same as no matching row.
     */
    public Cursor queryBySql(String sql,String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The row count returned by update is dropped, so callers cannot tell whether any row matched.
     */
    public void update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBySql(String sql) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBySql(String sql, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
