/*
 * Opens the app database at schema version 2 and creates the uuid_tb table, with an autoincrement
 * id plus address and uuidcode text columns, when the file is first created.
 */
package com.sylatia.TTag.db.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylatia.TTag.MyApplication;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    /**
     * Computed when the class loads, so MyApplication.getInstance() must already be set; gives the
     * package name followed by ".db".
     */
    private static final String DATABASE_NAME = MyApplication.getInstance().getPackageName() + ".db";

    private static String uuid_tb_sql = "CREATE TABLE uuid_tb (id integer primary key autoincrement,"
            + "address text,"
            + "uuidcode text" + ")";


    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(uuid_tb_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
