/*
 * Central catalogue of SQLite table names, column names and the CREATE TABLE statements that
 * DBHelper executes, plus SQL fragments for building where and order clauses. Each nested class
 * implements BaseColumns to get the _ID column, and every CREATE statement declares it as an
 * autoincrement primary key. The outer class cannot be instantiated, and its nested classes are
 * abstract and hold only constants. Column names here must match the ALTER statements in
 * DBHelper.onUpgrade, so adding a column means changing both the CREATE string and an upgrade
 * step.
 */
package com.jaltato.hbcar.db;

import android.provider.BaseColumns;

public final class DBMetaData {
    public static final int _ID_def = 10000;

    /**
     * Each fragment carries its own surrounding spaces, so it can be joined straight between
     * clauses. For example, "a=1" + AND + "b=2" gives "a=1 and b=2".
     */
    public static final String AND = " and ";
    public static final String OR = " or ";
    public static final String DESC = " desc";
    public static final String ASC = " asc";

    /**
     * Resolves to "_id desc", which lists the highest autoincrement ids, and so the newest rows,
     * first.
     */
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + DESC;

    /**
     * Private so that no instance can be created; only the static constants are used.
     */
    private DBMetaData() {
    }

    public static abstract class Message808User implements BaseColumns {
        public static final String TABLE_NAME = "user_message";
        public static final String NAME = "user_name";
        public static final String LOGIN_ID = "login_id";
        public static final String PASSWORD = "user_password";
        public static final String TIME = "time";
        public static final String BIND_DEVICE_NUMBER = "bind_device_number";
        public static final String DEVICE_NUMBER = "device_number";
        public static final String Bind_User_Type = "bind_user_type";
        public static final String TOKEN = "token";
        public static final String Bt_mac = "bt_mac";
        public static final String Bt_imei = "bt_imei";
        public static final String DEVICE_nike = "device_nike";
        public static final String DEVICE_type = "device_type";
        public static final String DEVICE_iccid = "device_iccid";
        public static final String DEVICE_version = "device_version";
        public static final String DEVICE_selector = "device_selector";
        public static final String DEVICE_imei = "device_imei";
        public static final String DEVICE_Car_Type_name = "car_type_name";
        public static final String DEVICE_Car_IsOneLine = "car_isoneline";
        public static final String DEVICE_Car_SN = "car_sn";


        /**
         * Holds all nine columns that onUpgrade can add, so a new install at version 10 needs no
         * upgrade step. TIME and Bind_User_Type are INTEGER, and every other data column is TEXT.
         */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TIME + " INTEGER," +
                NAME + " TEXT," +
                PASSWORD + " TEXT," +
                BIND_DEVICE_NUMBER + " TEXT," +
                Bt_imei + " TEXT," +
                Bt_mac + " TEXT," +
                DEVICE_NUMBER + " TEXT," +
                Bind_User_Type + " INTEGER," +
                TOKEN + " TEXT," +
                LOGIN_ID + " TEXT," +
                DEVICE_nike + " TEXT," +
                DEVICE_type + " TEXT," +
                DEVICE_iccid + " TEXT," +
                DEVICE_version + " TEXT," +
                DEVICE_selector + " TEXT," +
                DEVICE_imei + " TEXT," +
                DEVICE_Car_Type_name + " TEXT," +
                DEVICE_Car_IsOneLine + " TEXT," +
                DEVICE_Car_SN + " TEXT" +
                ");";
    }

    /**
     * Reuses the user_name, time and bind_device_number column names of Message808User in a
     * separate table, which onDowngrade drops and recreates.
     */
    public static abstract class Message808SubUser implements BaseColumns {
        public static final String TABLE_NAME = "user_sub_message";
        public static final String NAME = "user_name";
        public static final String NAME_SUB = "user_name_sub";
        public static final String TIME = "time";
        public static final String BIND_DEVICE_NUMBER = "bind_device_number";


        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TIME + " INTEGER," +
                NAME + " TEXT," +
                NAME_SUB + " TEXT," +
                BIND_DEVICE_NUMBER + " TEXT" +
                ");";
    }

    /**
     * Package-private, unlike the other table classes, so only code in the db package can reach
     * these names. onDowngrade does not drop this table, so its rows survive a downgrade.
     */
    abstract static class Message808DeviceMsg implements BaseColumns {
        static final String TABLE_NAME = "device_message";
        static final String NAME = "user_name";
        static final String LOGIN_ID = "login_id";
        static final String MSG = "device_msg";
        static final String TIME = "time";

        static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TIME + " INTEGER," +
                LOGIN_ID + " TEXT," +
                MSG + " TEXT," +
                NAME + " TEXT" +
                ");";
    }

    /**
     * TABLE_NAME is public but the column names are package-private. Latitude and longitude have
     * TEXT affinity, so SQLite stores numeric values written to them as text rather than as REAL.
     */
    public static abstract class MessageNaviMsg implements BaseColumns {
        public static final String TABLE_NAME = "navi_message";
        static final String NAME = "user_name";
        static final String Latitude = "latitude";
        static final String Longitude = "longitude";
        static final String Navi_adress = "navi_adress";
        static final String Navi_name = "navi_name";
        static final String TIME = "time";


        static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TIME + " INTEGER," +
                Latitude + " TEXT," +
                Longitude + " TEXT," +
                Navi_adress + " TEXT," +
                Navi_name + " TEXT," +
                NAME + " TEXT" +
                ");";
    }

    /**
     * CAR_image_ID is declared TEXT, so an integer id written there is stored as text. The column
     * names are public, but SQL_CREATE_TABLE is package-private.
     */
    public static abstract class CarMsg implements BaseColumns {
        public static final String TABLE_NAME = "car_message";
        public static final String NAME = "user_name";
        public static final String COLOR = "car_color";
        public static final String NUMBER = "car_number";
        public static final String BIND_DEVICE = "bind_device_number";
        public static final String CAR_LOGO = "car_logo";
        public static final String CAR_XINHAO = "car_xinghao";//车型号
        public static final String CAR_image_url = "car_image_url";
        public static final String CAR_image_ID = "car_image_id";
        public static final String TIME = "time";


        static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TIME + " INTEGER, " +
                COLOR + " TEXT, " +
                NUMBER + " TEXT," +
                BIND_DEVICE + " TEXT," +
                NAME + " TEXT," +
                CAR_LOGO + " TEXT," +
                CAR_XINHAO + " TEXT," +
                CAR_image_url + " TEXT," +
                CAR_image_ID + " TEXT" +
                ");";
    }
}
