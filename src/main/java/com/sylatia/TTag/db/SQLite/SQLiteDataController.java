/*
 * Reads and writes address-to-uuid-code rows in uuid_tb through the SQLiteOperater singleton, and
 * writing first reads, so each address keeps the first code stored for it.
 */
package com.sylatia.TTag.db.SQLite;

import android.database.Cursor;

public class SQLiteDataController {
    // 通过 address 查询 UUID,如果没有,返回null
    public static String getUUIData(String address) {
        Cursor cursor = SQLiteOperater.getInstance().queryBySql("select * from uuid_tb where address =?", new String[]{address});
        if (cursor == null){
            return null;
        }

        // Only the first matching row counts, and the cursor is closed on either branch before
        // returning.
        if (cursor.moveToNext()){
            String uuidCode = cursor.getString(cursor.getColumnIndex("uuidcode"));
            cursor.close();
            return uuidCode;
        }

        cursor.close();
        return null;
    }

    // 添加一条UUID数据
    public static void addUUIData(String address ,String uuidcode) {
        if (getUUIData(address) != null){
            return;
        }

        SQLiteOperater.getInstance().insertBySql("insert into uuid_tb(address,uuidcode) values(?,?)", new String[]{address,uuidcode});
    }
}
