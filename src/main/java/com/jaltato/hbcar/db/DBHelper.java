/*
 * Opens the app's SQLite database through SQLiteOpenHelper. The helper calls onCreate on a new
 * install, and onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION.
 * onCreate builds five tables from the CREATE strings in DBMetaData. onUpgrade adds columns to the
 * user table and uses isColumnExists to check the newer ones. onDowngrade drops four tables and
 * rebuilds them through onCreate. Every table and column name comes from DBMetaData, so a schema
 * change there needs a matching step here.
 */
package com.jaltato.hbcar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltato.hbcar.log.LogUtils;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs. Lowering it
     * calls onDowngrade, which deletes the stored rows.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String TAG = "DBHelper";
    private static final String DATABASE_NAME = "uniste_car_808.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.e(TAG, "----onCreate-----");
        db.execSQL(DBMetaData.Message808User.SQL_CREATE_TABLE);
        db.execSQL(DBMetaData.Message808SubUser.SQL_CREATE_TABLE);
        db.execSQL(DBMetaData.Message808DeviceMsg.SQL_CREATE_TABLE);
        db.execSQL(DBMetaData.MessageNaviMsg.SQL_CREATE_TABLE);
        db.execSQL(DBMetaData.CarMsg.SQL_CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.e(TAG, "----onUpgrade-----old:" + oldVersion + ",new:" + newVersion);
        // Installs at version 8 or later get only the three car columns, and those from below 8
        // get all nine device columns. Every step is an ALTER TABLE ADD COLUMN, which SQLite
        // rejects when the column already exists. The branch for 8 or later runs on every version
        // bump, so each car column there is added only when isColumnExists finds it missing.
        if (oldVersion >= 8) {
            if (!isColumnExists(db, DBMetaData.Message808User.TABLE_NAME, DBMetaData.Message808User.DEVICE_Car_Type_name)) {
                db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_Car_Type_name + " TEXT ");
            }
            if (!isColumnExists(db, DBMetaData.Message808User.TABLE_NAME, DBMetaData.Message808User.DEVICE_Car_IsOneLine)) {
                db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_Car_IsOneLine + " TEXT ");
            }
            if (!isColumnExists(db, DBMetaData.Message808User.TABLE_NAME, DBMetaData.Message808User.DEVICE_Car_SN)) {
                db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_Car_SN + " TEXT ");
            }
        } else {
            // These nine statements run without isColumnExists checks, so they require that none
            // of the columns exists yet. For example, going from 7 to 10 appends device_nike
            // through car_sn in this order.
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_nike + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_type + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_iccid + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_version + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_selector + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_imei + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_Car_Type_name + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_Car_IsOneLine + " TEXT ");
            db.execSQL("Alter table " + DBMetaData.Message808User.TABLE_NAME + " add column " + DBMetaData.Message808User.DEVICE_Car_SN + " TEXT ");
        }

    }

    private boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            // 使用 SQL 语句查询表的列信息
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String existingColumnName = cursor.getString(1); // 第二列是列名
                    if (columnName.equals(existingColumnName)) {
                        return true; // 列已存在
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false; // 列不存在
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.e(TAG, "----onDowngrade-----old:" + oldVersion + ",new:" + newVersion);
        String navi = "DROP TABLE IF EXISTS " + DBMetaData.MessageNaviMsg.TABLE_NAME;
        db.execSQL(navi);
        String drop_8081_user = "DROP TABLE IF EXISTS " + DBMetaData.Message808User.TABLE_NAME;
        db.execSQL(drop_8081_user);

        String drop_8081_car_info = "DROP TABLE IF EXISTS " + DBMetaData.CarMsg.TABLE_NAME;
        db.execSQL(drop_8081_car_info);

        String drop_8081_subuser = "DROP TABLE IF EXISTS " + DBMetaData.Message808SubUser.TABLE_NAME;
        db.execSQL(drop_8081_subuser);

        onCreate(db);
    }
}
