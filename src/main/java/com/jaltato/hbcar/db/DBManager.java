/*
 * Keeps app data in several SQLite tables behind one lazily created shared manager: accounts and
 * their bound devices (user_message), sub-users (user_sub_message), device messages, navigation
 * history and car models. Most methods get a database from the helper, often wrap the work in a
 * transaction, write through ContentValues or read through Cursor column lookups, and close the
 * database unless Is_Debug is true. Several methods read the current user's name, login id,
 * password and device details from the PhoneApplication captured at construction, so that object
 * must be filled in before they run. The registration and binding methods first load every
 * user_message row with QueryUsersAll and then choose between InsertUser and UpdateUser.
 */
package com.jaltato.hbcar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.bean.CarDetail;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager {
	/**
	 * When true, most methods skip db.close() and leave the helper's database open; it starts
	 * false and no method here assigns it.
	 */
	private static boolean Is_Debug = false;
	DBHelper helper;
	private static final String TAG = "DBManager";
	/**
	 * Shared instance created by the first getIntence call; later calls ignore their context
	 * argument.
	 */
	private static DBManager instence;

	/**
	 * Returns the shared manager, building it from the given context only when none exists yet.
	 */
	public static DBManager getIntence(Context context) {
		if (instence == null) {
			instence = new DBManager(context);
		}
		return instence;
	}

	/**
	 * Keeps the application object so later methods can read mUserInfo; the cast requires the
	 * application context to be a PhoneApplication.
	 */
	private DBManager(Context context) {
		this.helper = new DBHelper(context);
		mApplication = (PhoneApplication) context.getApplicationContext();
	}

	// 对SQLite的数据添加以及数据的修改和删除
	private synchronized boolean updateSQLite(String sql, Object[] obj) {
		// Runs one write statement with bound arguments and reports true only if execSQL threw
		// nothing; an exception is printed and turned into false.
		boolean issuccess = false;

		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL(sql, obj);
			issuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && Is_Debug == false) {
				db.close();
			}
		}
		return issuccess;
	}

	// 对SQLite的数据进行查询
	private synchronized ArrayList<HashMap<String, String>> querySQLite(
			String sql, String[] selectionArgs) {
		// Builds one map per row keyed by column name, with null values stored as empty strings;
		// an exception is swallowed and the rows read so far are returned.
		ArrayList<HashMap<String, String>> back_list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			int colsCount = cursor.getColumnCount(); // 获得列数
			LogUtils.i(TAG, "querySQLite()方法中获得总列数clos_len：" + colsCount);
			while (cursor.moveToNext()) {
				HashMap<String, String> hashmap = new HashMap<String, String>();
				for (int i = 0; i < colsCount; i++) {
					String clos_key = cursor.getColumnName(i);
					String clos_value = cursor.getString(cursor
							.getColumnIndex(clos_key));

					// 考虑到clos_value（数据）有可能为null,转变为空串比较好
					if (clos_value == null) {
						clos_value = "";
					}
					LogUtils.i("TAG:",
							"while循环下面的for循环拿到的数据clos_value为："
									+ cursor.getString(cursor
											.getColumnIndex(clos_key)));
					hashmap.put(clos_key, clos_value);
				}
				back_list.add(hashmap);
			}

		} catch (Exception e) {
		} finally {
			if (db != null && Is_Debug == false) {
				db.close();
			}
		}
		return back_list;
	}

	/**
	 * Inserts one user_message row inside its own transaction. user_name, user_password, time and
	 * device_number are always written, and the optional strings only when non-empty.
	 * bind_user_type 2 means the column is left out of the insert, which is why the callers in
	 * this class pass 2. device_selector always starts at 0.
	 */
	private boolean InsertUser(String user_name, String user_password,
			String login_id, String bind_device_number, String bt_imei,
			String bt_mac_adress, String device_number, String token,
			int bind_user_type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开启事务，保证原子操作
		long result = -1;

		try {
			ContentValues cv = new ContentValues();
			cv.put("user_name", user_name);
			cv.put("user_password", user_password);
			cv.put("time", System.currentTimeMillis());
			cv.put("device_number", device_number);

			if (!TextUtils.isEmpty(login_id)) {
				cv.put("login_id", login_id);
			}
			if (!TextUtils.isEmpty(bind_device_number)) {
				cv.put("bind_device_number", bind_device_number);
			}
			if (!TextUtils.isEmpty(bt_imei)) {
				cv.put("bt_imei", bt_imei);
			}
			if (!TextUtils.isEmpty(bt_mac_adress)) {
				cv.put("bt_mac", bt_mac_adress);
			}
			if (!TextUtils.isEmpty(token)) {
				cv.put("token", token);
			}

			if (bind_user_type != 2) {
				cv.put("bind_user_type", bind_user_type);
			}

			cv.put("device_selector", 0);

			result = db.insert("user_message", null, cv);
			LogUtils.i(TAG, "--InsertUser--" + "result = " + result);
			cv.clear();
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception e) {
			LogUtils.e(TAG, "--InsertUser-erorr--" + e.getMessage());
			return false;
		} finally {
			if (db != null)
				db.endTransaction(); // 结束事务
		}
		return result == 0 ? true : false;

	}

	/**
	 * Scans the whole table, highest _id first, and returns a cursor left on the first row whose
	 * user_col equals user_name exactly. It returns null when no row matches or the query throws.
	 * Callers read the matched row at the cursor's current position.
	 */
	public Cursor IsDBkey(String table, String user_col, String user_name) {
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.query(table, null, null, null, null, null,
					"_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String user = cursor.getString(cursor
							.getColumnIndex(user_col));
					if (!TextUtils.isEmpty(user) && user.equals(user_name)) {
						return cursor;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "--IsLogin-erorr--" + e.getMessage());
		} finally {
			if (db != null && Is_Debug == false) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Returns key_col's value from the newest row (highest _id) whose user_col equals user_name.
	 * With bindnumber null, the first such row with a non-empty value wins; otherwise that row's
	 * bind_device_number must also equal bindnumber, ignoring case. Returns null when nothing
	 * qualifies or on any exception. addNaviMsg passes navi_adress as both columns, so the call
	 * becomes an existence test that returns the address itself.
	 */
	public Object getDBValue(String table, String user_col, String user_name,
			String key_col, String bindnumber) {
		Object ret = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.query(table, null, null, null, null, null,
					"_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String user = cursor.getString(cursor
							.getColumnIndex(user_col));
					if (!TextUtils.isEmpty(user) && user.equals(user_name)) {
						String value = cursor.getString(cursor
								.getColumnIndex(key_col));
						if (bindnumber == null) {
							if (!TextUtils.isEmpty(value)) {
								ret = value;
								break;
							}
						} else {
							String bind_devic = cursor.getString(cursor
									.getColumnIndex("bind_device_number"));
							if (!TextUtils.isEmpty(value)
									&& !TextUtils.isEmpty(bind_devic)
									&& bindnumber.equalsIgnoreCase(bind_devic)) {
								ret = value;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "--getDBValue-erorr--" + e.getMessage());
		} finally {
			if (db != null && Is_Debug == false) {
				db.close();
			}
		}
		return ret;
	}

	/**
	 * Collects a fixed set of device and car columns from each row whose user_col equals
	 * user_name, newest _id first. With bindnumber null every matching row is included. Otherwise
	 * a row is included only when its key_col value is non-empty and its bind_device_number equals
	 * bindnumber, ignoring case. Errors are logged and the rows gathered so far are returned.
	 */
	public ArrayList<HashMap<String, String>> QueryDBValue(String table,
			String user_col, String user_name, String key_col, String bindnumber) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<HashMap<String, String>> back_list = new ArrayList<HashMap<String, String>>();
		try {
			Cursor cursor = db.query(table, null, null, null, null, null,
					"_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String user = cursor.getString(cursor
							.getColumnIndex(user_col));
					if (!TextUtils.isEmpty(user) && user.equals(user_name)) {
						// value is tested only in the bindnumber branch below.
						String value = cursor.getString(cursor
								.getColumnIndex(key_col));
						if (bindnumber == null) {
							HashMap<String, String> param = new HashMap<String, String>();
							// The matched user_col value goes under login_id, so when callers
							// search by "user_name" this key holds the user name, not the row's
							// login_id column.
							param.put("login_id", user);
							param.put("user_name",
									cursor.getString(cursor
											.getColumnIndex("user_name")));
							param.put("bind_device_number", cursor
									.getString(cursor
											.getColumnIndex("bind_device_number")));
							param.put("bt_mac",
									cursor.getString(cursor
											.getColumnIndex("bt_mac")));
							param.put("device_nike",
									cursor.getString(cursor
											.getColumnIndex("device_nike")));
							param.put("device_imei",
									cursor.getString(cursor
											.getColumnIndex("device_imei")));
							param.put("device_iccid",
									cursor.getString(cursor
											.getColumnIndex("device_iccid")));
							param.put("device_type",
									cursor.getString(cursor
											.getColumnIndex("device_type")));
							param.put("device_version",
									cursor.getString(cursor
											.getColumnIndex("device_version")));
							param.put("device_selector",
									cursor.getString(cursor
											.getColumnIndex("device_selector")));
							param.put("bt_imei",
									cursor.getString(cursor
											.getColumnIndex("bt_imei")));
							param.put("car_type_name",
									cursor.getString(cursor
											.getColumnIndex("car_type_name")));
							param.put("car_isoneline",
									cursor.getString(cursor
											.getColumnIndex("car_isoneline")));
							param.put("car_sn",
									cursor.getString(cursor
											.getColumnIndex("car_sn")));

							back_list.add(param);
						} else {
							String bind_devic = cursor.getString(cursor
									.getColumnIndex("bind_device_number"));
							// equalsIgnoreCase returns false for a null bind_devic, so rows
							// without a bound device drop out without a separate empty check.
							if (!TextUtils.isEmpty(value)
									&& bindnumber.equalsIgnoreCase(bind_devic)) {
								HashMap<String, String> param = new HashMap<String, String>();
								param.put("login_id", user);
								param.put("user_name",
										cursor.getString(cursor
												.getColumnIndex("user_name")));
								param.put(
										"bind_device_number",
										cursor.getString(cursor
												.getColumnIndex("bind_device_number")));
								param.put("bt_mac",
										cursor.getString(cursor
												.getColumnIndex("bt_mac")));
								param.put("device_nike",
										cursor.getString(cursor
												.getColumnIndex("device_nike")));
								param.put("device_imei",
										cursor.getString(cursor
												.getColumnIndex("device_imei")));
								param.put("device_iccid",
										cursor.getString(cursor
												.getColumnIndex("device_iccid")));
								param.put("device_type",
										cursor.getString(cursor
												.getColumnIndex("device_type")));
								param.put("device_version",
										cursor.getString(cursor
												.getColumnIndex("device_version")));
								param.put("device_selector",
										cursor.getString(cursor
												.getColumnIndex("device_selector")));
								param.put("bt_imei",
										cursor.getString(cursor
												.getColumnIndex("bt_imei")));
								param.put("car_type_name",
										cursor.getString(cursor
												.getColumnIndex("car_type_name")));
								param.put("car_isoneline",
										cursor.getString(cursor
												.getColumnIndex("car_isoneline")));
								param.put("car_sn",
										cursor.getString(cursor
												.getColumnIndex("car_sn")));
								back_list.add(param);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "--QueryDBValue-erorr--" + e.getMessage());
		} finally {
			if (db != null && Is_Debug == false) {
				db.close();
			}
		}
		return back_list;
	}

	/**
	 * Updates user_message rows for user_name and login_id inside a transaction. Both keys are
	 * required: if either is empty it returns false before any update, and the transaction ends
	 * without being marked successful, so nothing is kept. Each optional field is written when
	 * non-empty, or always when ismanual is true, which lets a manual edit blank a column.
	 * is_oneline -1 and bind_user_type 2 leave those columns untouched.
	 */
	public boolean UpdateUser(String user_name, String login_id,
			String bind_device_number, String bt_imei, String bt_adress,
			String device_number, boolean ismanual, int bind_user_type,
			String is_syn_device, int rowid, String devcie_imei,
			String device_iccid, String device_nike, String device_type,
			String device_version, String device_selector, int is_oneline) {
		long result = -1;
		SQLiteDatabase db = helper.getWritableDatabase();

		LogUtils.i(TAG, "--UpdateUser--" + "device_type:" + device_type
				+ ",bind_device:" + bind_device_number + ",is_syn_device:"
				+ is_syn_device + ",device_nike:" + device_nike);
		db.beginTransaction(); // 开启事务，保证原子操作
		try {
			ContentValues cv = new ContentValues();
			cv.put("time", System.currentTimeMillis());
			if (!TextUtils.isEmpty(login_id)) {
				cv.put("login_id", login_id);
			} else {
				return false;
			}
			if (!TextUtils.isEmpty(user_name)) {
				cv.put("user_name", user_name);
			} else {
				return false;
			}
			// With ismanual true a null argument is still put, so ContentValues stores SQL NULL
			// and the column is cleared.
			if (!TextUtils.isEmpty(bind_device_number) || ismanual) {
				cv.put("bind_device_number", bind_device_number);
			}
			if (!TextUtils.isEmpty(bt_imei) || ismanual) {
				cv.put("bt_imei", bt_imei);
			}
			if (!TextUtils.isEmpty(bt_adress) || ismanual) {
				cv.put("bt_mac", bt_adress);
			}

			if (!TextUtils.isEmpty(device_number) || ismanual) {
				cv.put("device_number", device_number);
			}

			if (!TextUtils.isEmpty(device_type) || ismanual) {
				cv.put("device_type", device_type);
			}

			if (!TextUtils.isEmpty(device_iccid) || ismanual) {
				cv.put("device_iccid", device_iccid);
			}

			if (!TextUtils.isEmpty(devcie_imei) || ismanual) {
				cv.put("device_imei", devcie_imei);
			}

			if (!TextUtils.isEmpty(device_nike) || ismanual) {
				cv.put("device_nike", device_nike);
			}

			if (!TextUtils.isEmpty(device_version) || ismanual) {
				cv.put("device_version", device_version);
			}

			if (!TextUtils.isEmpty(device_selector) || ismanual) {
				cv.put("device_selector", device_selector);
			}
			if (is_oneline != -1) {
				cv.put("car_isoneline", is_oneline);
			}

			if (bind_user_type != 2) {
				cv.put("bind_user_type", bind_user_type);
			}

			// Rows are chosen as follows. A rowid other than the sentinel 10000 targets one exact
			// _id. With 10000, a non-null is_syn_device narrows the update to rows already bound
			// to that device number. Otherwise every row of that user and login id is updated.
			// Example: rowid 7 gives "user_name=? and login_id=? and _id=?" with args {name, id,
			// "7"}.
			String sele = "user_name=? and login_id=?";
			String[] selectionArgs;
			if (rowid != 10000) {
				selectionArgs = new String[] { user_name, login_id,
						rowid + "" };
				sele = "user_name=? and login_id=? and _id=?";
			} else {
				if (is_syn_device == null) {
					selectionArgs = new String[] { user_name, login_id };
				} else {
					selectionArgs = new String[] { user_name, login_id,
							is_syn_device };
					sele = "user_name=? and login_id=? and bind_device_number=?";
				}
			}

			result = db.update("user_message", cv, sele, selectionArgs);

			LogUtils.i(TAG, "--UpdateUser--" + "result = " + result);
			cv.clear();
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception e) {
			LogUtils.e(TAG, "--UpdateUser-erorr--" + e.getMessage());
			return false;
		} finally {
			if (db != null)
				db.endTransaction(); // 结束事务
		}
		return result == 0 ? true : false;
	}

	/**
	 * Narrower form of UpdateUser. It writes time and the two required keys, and adds
	 * bind_device_number, device_type and car_sn only when they are non-empty, so it never clears
	 * a column. A non-null is_syn_device limits the update to rows whose bind_device_number equals
	 * it.
	 */
	public boolean UpdateUserInfo(String user_name, String login_id,
			String bind_device_number, String device_type,
			String is_syn_device, String car_sn) {
		long result = -1;
		SQLiteDatabase db = helper.getWritableDatabase();

		LogUtils.i(TAG, "--UpdateUserInfo--" + "car_sn:" + car_sn
				+ ",bind_device:" + bind_device_number + ",is_syn_device:"
				+ is_syn_device);
		db.beginTransaction(); // 开启事务，保证原子操作
		try {
			ContentValues cv = new ContentValues();
			cv.put("time", System.currentTimeMillis());
			if (!TextUtils.isEmpty(login_id)) {
				cv.put("login_id", login_id);
			} else {
				return false;
			}
			if (!TextUtils.isEmpty(user_name)) {
				cv.put("user_name", user_name);
			} else {
				return false;
			}
			if (!TextUtils.isEmpty(bind_device_number)) {
				cv.put("bind_device_number", bind_device_number);
			}

			if (!TextUtils.isEmpty(device_type)) {
				cv.put("device_type", device_type);
			}
			if (!TextUtils.isEmpty(car_sn)) {
				LogUtils.i(TAG, "--add--" + "car_sn:" + car_sn);
				cv.put("car_sn", car_sn);
			}

			String sele = "user_name=? and login_id=?";
			String[] selectionArgs;
			if (is_syn_device == null) {
				selectionArgs = new String[] { user_name, login_id };
			} else {
				selectionArgs = new String[] { user_name, login_id,
						is_syn_device };
				sele = "user_name=? and login_id=? and bind_device_number=?";
			}

			result = db.update("user_message", cv, sele, selectionArgs);

			LogUtils.i(TAG, "--UpdateUserInfo--" + "result = " + result);
			cv.clear();
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception e) {
			LogUtils.e(TAG, "--UpdateUserInfo-erorr--" + e.getMessage());
			return false;
		} finally {
			if (db != null)
				db.endTransaction(); // 结束事务
		}
		return result == 0 ? true : false;
	}

	/**
	 * Registers a local account. It inserts a new user_message row unless some stored row already
	 * has exactly the same user_name; in that case callback.fail receives the already-registered
	 * message and nothing is inserted. QueryUsersAll returns null for an empty table, which takes
	 * the direct insert path. callback.success follows either insert path and does not look at
	 * InsertUser's return value.
	 */
	public void rigsterUserDB(String username, String userpwd,
			DBInterfaceCallback.DBCustomBack callback) {
		ArrayList<HashMap> userlist = QueryUsersAll();
		if (userlist == null) {
			InsertUser(username, userpwd, null, null, null, null, null,
					null, 2);
		} else {
			for (int i = 0; i < userlist.size(); i++) {
				HashMap user = userlist.get(i);
				String name = (String) user.get("user_name");
				// A stored row with the same user_name makes registration fail.
				if (!TextUtils.isEmpty(name) && name.equals(username)) {
					if (callback != null) {
						callback.fail("该账号已被注册");
					}
					return;
				}
			}// end for
			InsertUser(username, userpwd, null, null, null, null, null,
					null, 2);
		}// end else
		if (callback != null) {
			callback.success();
		}
	}

	/**
	 * Records a device binding for user_name and login_id, walking every user_message row newest
	 * time first. The first row with the same name and login id that is either already bound to
	 * bind_device, or has an empty or shorter-than-5 bind number, is updated and the method
	 * returns. If no row qualifies, a new row is inserted with the app's current password,
	 * carrying a token taken from a same-account row. An empty table only logs an error.
	 */
	public void rigsteraddUserDB(String user_name, String login_id,
			String bind_device, String bt_imei, String bt_adress,
			String device_number, boolean is_change_user, int bind_user_type,
			String device_nike, int is_oneline, int match_mode) {
		ArrayList<HashMap> userlist = QueryUsersAll();
		if (userlist == null) {
			LogUtils.e(TAG, "--rigsteraddUserDB-erorr list is null--");
			return;
		}
		String token = null;
		for (int i = 0; i < userlist.size(); i++) {
			HashMap user = userlist.get(i);
			String my_name = (String) user.get("user_name");
			String my_login = (String) user.get("login_id");
			String my_bindevice = (String) user.get("bind_device_number");

			String my_selector = (String) user.get("device_selector");

			String my_nike = (String) user.get("device_nike");
			// QueryUsersAll returns _id as text; Integer.valueOf throws NumberFormatException on a
			// non-numeric value, and nothing in this method catches it.
			int _id = Integer.valueOf((String) user.get("_id"));

			// In match_mode 1, device_imei, iccid, type and version come from
			// mApplication.mUserInfo, and device_selector is set to "1". Other modes fall through
			// to the checks below, which pass null for those fields, so UpdateUser leaves them
			// unchanged.
			if (match_mode == 1) {
				// 1.相同用户名和相同终端，不管是否绑定都要进行更新信息操作。
				// 2.相同用户名但是终端不一样（终端有绑定或没有绑定），更新此终端的信息。
				if (!TextUtils.isEmpty(my_name)
						&& my_name.equalsIgnoreCase(user_name)
						&& !TextUtils.isEmpty(my_login)
						&& my_login.equalsIgnoreCase(login_id)
						&& !TextUtils.isEmpty(my_bindevice)
						&& my_bindevice.equalsIgnoreCase(bind_device)) {
					// Passing bind_device as is_syn_device with rowid 10000 updates every row of
					// this account already bound to that device, and writes bind_user_type 0.
					UpdateUser(my_name, login_id, bind_device, bt_imei,
							bt_adress, device_number, false,
							0, bind_device, 10000,
							mApplication.mUserInfo.device_imei,
							mApplication.mUserInfo.device_iccid, device_nike,
							mApplication.mUserInfo.device_type + "",
							mApplication.mUserInfo.device_version, "1",
							is_oneline);
					return;
				} else if (!TextUtils.isEmpty(my_name)
						&& my_name.equalsIgnoreCase(user_name)
						&& !TextUtils.isEmpty(my_login)
						&& my_login.equalsIgnoreCase(login_id)
						&& (TextUtils.isEmpty(my_bindevice) || (!TextUtils
								.isEmpty(my_bindevice) && my_bindevice.length() < 5))) {
					// Passing this row's _id pins the update to the one unbound or short-bound
					// row, so the new bind_device is written into it.
					UpdateUser(my_name, login_id, bind_device, bt_imei,
							bt_adress, device_number, false,
							0, null, _id,
							mApplication.mUserInfo.device_imei,
							mApplication.mUserInfo.device_iccid, device_nike,
							mApplication.mUserInfo.device_type + "",
							mApplication.mUserInfo.device_version, "1",
							is_oneline);
					return;
				}
			}

			LogUtils.i(TAG,
					"--rigsteraddUserDB-e list is my_name--" + my_name
							+ ",my_bindevice = " + my_bindevice
							+ ",my_login = " + my_login + ",_id = " + _id
							+ ",my_selector:" + my_selector);
			// 1.当数据库中有一条记录完全相同，不必再插入，只更新该条记录。
			// 2.当数据库中有一条记录与待插入的用户名和login_id相同，
			// 同时绑定设备为空或者短于5个字符，更新该条记录的绑定设备等信息。
			if (!TextUtils.isEmpty(my_name) && my_name.equalsIgnoreCase(user_name)
	                && !TextUtils.isEmpty(my_login) && my_login.equalsIgnoreCase(login_id)
					&& !TextUtils.isEmpty(my_bindevice)
					&& my_bindevice.equalsIgnoreCase(bind_device)) {
				// The name written here is the logged-in user's name from mApplication, not the
				// stored my_name.
				UpdateUser(mApplication.mUserInfo.userName, login_id,
						bind_device, bt_imei, bt_adress, device_number, false,
						0, bind_device, 10000, null, null,
						device_nike, null, null, null, is_oneline);
				return;
			} else if (!TextUtils.isEmpty(my_name)
					&& my_name.equalsIgnoreCase(user_name)
					&& !TextUtils.isEmpty(my_login)
					&& my_login.equalsIgnoreCase(login_id)
					&& (TextUtils.isEmpty(my_bindevice) || (!TextUtils
							.isEmpty(my_bindevice) && my_bindevice.length() < 5))) {
				UpdateUser(mApplication.mUserInfo.userName, login_id,
						bind_device, bt_imei, bt_adress, device_number, false,
						0, null, _id, null, null,
						device_nike, null, null, null, is_oneline);
				return;
			} else if (!TextUtils.isEmpty(my_name)
					&& my_name.equalsIgnoreCase(user_name)
					&& !TextUtils.isEmpty(my_login)
					&& my_login.equalsIgnoreCase(login_id)) {
				// Same account on another device: keep its token so the inserted row carries the
				// session token. Later matches overwrite it, so the token comes from the last
				// match scanned, which is the oldest by time.
				token = (String) user.get("token");
			} 
		}

		LogUtils.i(TAG,
				"--rigsteraddUserDB-e list--" + "my_token = "
						+ (token == null ? "null" : "***"));
		// 插入一条新的记录到数据库
		InsertUser(user_name, mApplication.mUserInfo.password, login_id,
				bind_device, bt_imei, bt_adress, device_number, token,
				2);
	}

	/**
	 * Changes the login id, and the password when one is given, on rows matching user_name and
	 * old_login_id. An empty user_name or old_login_id returns false without opening the database.
	 * It returns true only when exactly one row was updated, so two matching rows give false even
	 * though both changes are committed.
	 */
	public boolean updateKey(String user_name, String old_login_id,
			String login_id, String password) {
		long result = -1;
		if (TextUtils.isEmpty(user_name)) {
			return false;
		}
		if (TextUtils.isEmpty(old_login_id)) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 开启事务，保证原子操作

			ContentValues cv = new ContentValues();
			cv.put("time", System.currentTimeMillis());
			// login_id is written even when null or empty, so a blank new id clears the column.
			cv.put("login_id", login_id);
			if (!TextUtils.isEmpty(password)) {
				cv.put("user_password", password);
			}

			String sele = "user_name=? and login_id=?";
			String[] selectionArgs;
			selectionArgs = new String[] { user_name, old_login_id };
			result = db.update("user_message", cv, sele, selectionArgs);
			cv.clear();
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception e) {
			LogUtils.e(TAG, "--updateKey-error--" + e.getMessage());
			return false;
		} finally {
			if (db != null && Is_Debug == false) {
				db.endTransaction(); // 结束事务
				db.close();

			}
		}
		return result == 1 ? true : false;
	}

	/**
	 * Saves a fresh login id and token for user_name; both must be non-empty. If no row exists for
	 * the user, a new row is inserted (only when the app holds a password) and the method returns
	 * false. Otherwise every row with that user_name gets the new login id, token, password and
	 * time. Returns true when at least one row changed.
	 */
	public boolean UpdateLogIdAndToken(String user_name, String login_id,
			String token) {
		ContentValues cv;
		if (TextUtils.isEmpty(login_id)) {
			return false;
		}
		if (TextUtils.isEmpty(token)) {
			return false;
		}

		// The IsDBkey cursor serves only as an existence test and is closed once the update branch
		// is chosen.
		Cursor cursor = IsDBkey("user_message", "user_name", user_name);
		/* 如果未发现该用户的话添加入数据库 */
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开启事务，保证原子操作
		long result = -1;
		try {
			String[] selectionArgs;
			String sele;
			cv = new ContentValues();
			cv.put("time", System.currentTimeMillis());
			cv.put("login_id", login_id);
			cv.put("token", token);
			// The stored password follows whatever mApplication currently holds, including null.
			cv.put("user_password", mApplication.mUserInfo.password);
			if (cursor == null) {
				// 插入一条新的记录到数据库
				if (mApplication.mUserInfo.password != null) {
					InsertUser(user_name, mApplication.mUserInfo.password,
							login_id, null, null, null, null, token,
							2);
				}
				cv.clear();
				return false;
			} else {
				// 数据库中确实有该用户，更新该用户的ID
				selectionArgs = new String[] { user_name };
				sele = "user_name=?";
				cursor.close();
				LogUtils.i(TAG, "UpdateLogID: " + user_name + "----" + "loginId="
						+ login_id);
				LogUtils.i(TAG, "UpdateLogID: " + sele);
			}
			result = db.update("user_message", cv, sele, selectionArgs);
			LogUtils.i(TAG, "--UpdateLogID--" + "result = " + result);
			cv.clear();
		} catch (Exception e) {
			LogUtils.e(TAG, "--UpdateLogIdAndToken-error--" + e.getMessage());
			return false;
		} finally {
			if (db != null) {
				// Marking success in finally means the transaction is committed on every exit,
				// including the insert branch's early return.
				db.setTransactionSuccessful(); // 设置事务成功完成
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
		return result != 0 ? true : false;
	}

	/**
	 * Returns the row with the latest time that has a non-empty login_id, as a map of login_id,
	 * user_name, time, token and user_password; null when no such row exists or on error. The
	 * update and insert methods stamp time with now, so the most recently written account wins.
	 */
	public HashMap<String, String> GetIsLoginUser() {
		HashMap<String, String> user_map = null;
		SQLiteDatabase dbExcepiton = helper.getReadableDatabase();
		try {
			Cursor cursor = dbExcepiton.query("user_message", null, null, null,
					null, null, "time desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String user_key = cursor.getString(cursor
							.getColumnIndex("login_id"));
					if (!TextUtils.isEmpty(user_key)) {
						user_map = new HashMap<String, String>();
						user_map.put("login_id", user_key);
						user_map.put("user_name", cursor.getString(cursor
								.getColumnIndex("user_name")));
						user_map.put("time", cursor.getString(cursor
								.getColumnIndex("time")));
						user_map.put("token", cursor.getString(cursor
								.getColumnIndex("token")));
						user_map.put("user_password", cursor.getString(cursor
								.getColumnIndex("user_password")));
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "--GetIsLoginUser--erorr--" + e.getMessage());
		} finally {
			if (dbExcepiton != null && Is_Debug == false) {
				dbExcepiton.close();
			}
		}
		return user_map;
	}

	/**
	 * Loads every user_message row, newest time first, into maps of selected columns. It returns
	 * null, not an empty list, when the table is empty or the query fails; rigsterUserDB and
	 * rigsteraddUserDB treat that as having no users. login_id is turned into an empty string when
	 * blank, while other values may be null.
	 */
	public ArrayList<HashMap> QueryUsersAll() {
		ArrayList<HashMap> user_maplist = null;
		SQLiteDatabase dbExcepiton = helper.getReadableDatabase();
		try {
			Cursor cursor = dbExcepiton.query("user_message", null, null, null,
					null, null, "time desc");
			if (cursor != null && cursor.getCount() > 0) {
				user_maplist = new ArrayList<HashMap>();
				while (cursor.moveToNext()) {

					HashMap<String, String> user_map = new HashMap<String, String>();
					user_map.put("user_name", cursor.getString(cursor
							.getColumnIndex("user_name")));
					user_map.put("user_password", cursor.getString(cursor
							.getColumnIndex("user_password")));
					user_map.put("bind_device_number", cursor.getString(cursor
							.getColumnIndex("bind_device_number")));
					user_map.put("_id", cursor.getString(cursor
							.getColumnIndex("_id")));
					user_map.put("token", cursor.getString(cursor
							.getColumnIndex("token")));
					String loginid = cursor.getString(cursor
							.getColumnIndex("login_id"));
					if (TextUtils.isEmpty(loginid)) {
						loginid = "";
					}
					user_map.put("login_id", loginid);
					user_map.put("bind_user_type", cursor.getString(cursor
							.getColumnIndex("bind_user_type")));
					user_maplist.add(user_map);
				}

			}
		} catch (Exception e) {
			LogUtils.e(TAG, "--QueryUsers-erorr--" + e.getMessage());
		} finally {
			if (dbExcepiton != null && Is_Debug == false) {
				dbExcepiton.close();
			}
		}
		return user_maplist;
	}

	/**
	 * Application object set in the constructor; its mUserInfo supplies the current user's name,
	 * login id, password and device details to several methods.
	 */
	private PhoneApplication mApplication;

	/**
	 * Saves one device message for the current user. mset 0 returns at once without storing. The
	 * oldest stored message (first of the time-asc list) is checked first. If it is more than 31
	 * days old (2678400000 ms = 31 × 86400000), the new message overwrites it in place instead of
	 * adding a row.
	 */
	public void addDevMsg(CarMsg carmsg, int mset) {
		if (mset == 0) {
			return;
		}
		// isclose false keeps queryAllMsg from closing the database before this method's own
		// write.
		List<CarMsg> msglist = queryAllMsg("time asc", false);
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("time", carmsg.getTime());
			cv.put("user_name", carmsg.getName());
			cv.put("login_id", carmsg.getLoginId());
			cv.put("device_msg", carmsg.getMsg());
			int size = msglist.size();
			if (size > 0) {
				CarMsg msg = msglist.get(0);
				// Age of the oldest message in milliseconds, measured from now; both values are
				// epoch millis.
				long ree = System.currentTimeMillis() - msg.getTime();

				/* 最早的一条超过31天，用新消息覆盖该条数据 */
				if (ree > 2678400000L) {
					// The match is on the old row's exact time value, so every row sharing that
					// timestamp is overwritten.
					db.update("device_message", cv, "time=?",
							new String[] { String.valueOf(msg.getTime()) });
					db.setTransactionSuccessful();
					// Returning here still runs finally, which ends the now-successful
					// transaction.
					return;
				}
			}
			db.insert("device_message", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (Is_Debug == false) {
					db.close();
				}
			}
		}

	}

	/**
	 * Reads every device_message row for mApplication's current user name and login id into CarMsg
	 * objects, ordered by the caller's ORDER BY text, for example "time asc". An error is printed
	 * and the messages read so far are returned. isclose decides whether the database is closed
	 * afterwards.
	 */
	public List<CarMsg> queryAllMsg(String ordry, boolean isclose) {
		List<CarMsg> msglist = new ArrayList<CarMsg>();
		SQLiteDatabase db = null;
		Cursor mcursor = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			mcursor = db.query("device_message", null, "user_name=? and login_id=?",
					new String[] {mApplication.mUserInfo.userName,mApplication.mUserInfo.loginId},
					null, null, ordry);
			
			while (mcursor.moveToNext()) {
				String name = mcursor.getString(mcursor
						.getColumnIndex("user_name"));
				String  deivce_login = mcursor.getString(mcursor.getColumnIndex("login_id"));
				String msg = mcursor
						.getString(mcursor.getColumnIndex("device_msg"));
				long time = mcursor.getLong(mcursor.getColumnIndex("time"));
				msglist.add(new CarMsg(name,deivce_login, msg, time));
			}

			mcursor.close();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (isclose && Is_Debug == false) {
					db.close();
				}
			}
		}
		return msglist;
	}

	/**
	 * Adds or refreshes a navigation history entry for the current user; without a user name
	 * nothing happens. An address that is already stored is updated in place with the new time,
	 * name and coordinates. The transaction commits only when the insert runs or an update changes
	 * at least one row.
	 */
	public void addNaviMsg(Tip tip) {
		if (TextUtils.isEmpty(mApplication.mUserInfo.userName)) {
			return;
		}
		List<Tip> msglist = queryAllMsgNavi("time asc", false);
		SQLiteDatabase db = null;
		try {
			// getDBValue matches the address across all users' rows and closes the database, so
			// the writable database is fetched only after this call.
			String is_hasaddress = (String) getDBValue("navi_message",
					"navi_adress", tip.getAddress(), "navi_adress", null);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("user_name", mApplication.mUserInfo.userName);
			cv.put("time", System.currentTimeMillis());
			cv.put("latitude", tip.getPoint().getLatitude());
			cv.put("longitude", tip.getPoint().getLongitude());
			cv.put("navi_name", tip.getName());
			cv.put("navi_adress", tip.getAddress());

			if (TextUtils.isEmpty(is_hasaddress)) {
				// 如果记录多于50条，就用新记录覆盖最早的一条，不至于太多
				int size = msglist.size();
				// A new address is inserted while the list holds at most 50 entries, so it can
				// reach 51. From then on the oldest entry (index 0 of the time-asc list) is
				// overwritten instead.
				if (size > 50) {
					Tip naviTip = msglist.get(0);
					long lable = db.update("navi_message", cv, "navi_adress=?",
							new String[] { String.valueOf(naviTip.getAddress()) });
					if (lable > 0) {
						db.setTransactionSuccessful();
					}
				} else {
					db.insert("navi_message", null, cv);
					db.setTransactionSuccessful();
				}
			} else {
				long lable = db.update("navi_message", cv, "navi_adress=?",
						new String[] { tip.getAddress() });
				if (lable > 0) {
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.e(TAG, "----error----" + ex.getMessage());
		} finally {
			if (db != null) {
				LogUtils.e(TAG, "----close----");
				db.endTransaction();
				if (Is_Debug == false) {
					db.close();
				}
			}
		}

	}

	/**
	 * Returns the current user's navigation entries as Tip objects, each carrying name, address
	 * and a LatLonPoint built from the stored latitude and longitude. A null ordry falls back to
	 * "time desc". addNaviMsg passes "time asc" so that index 0 is the oldest entry.
	 */
	public ArrayList<Tip> queryAllMsgNavi(String ordry,
			boolean isclose) {
		ArrayList<Tip> msglist = new ArrayList<Tip>();

		String order = "time desc";
		if (ordry != null) {
			order = ordry;
		}
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			Cursor mcursor = db.query("navi_message", null, "user_name=?",
					new String[] { mApplication.mUserInfo.userName }, null, null,
					order);
			while (mcursor.moveToNext()) {
				String navi_name = mcursor.getString(mcursor.getColumnIndex("navi_name"));
				String navi_adress = mcursor.getString(mcursor.getColumnIndex("navi_adress"));
				String navi_user_name = mcursor.getString(mcursor.getColumnIndex("user_name"));
				double latitude = mcursor.getDouble(mcursor.getColumnIndex("latitude"));
				double longitude = mcursor.getDouble(mcursor.getColumnIndex("longitude"));
				LatLonPoint pos = new LatLonPoint(latitude, longitude);
				Tip tip = new Tip();
				tip.setAddress(navi_adress);
				tip.setName(navi_name);
				tip.setPostion(pos);
				msglist.add(tip);
			}

			mcursor.close();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (isclose && Is_Debug == false) {
					db.close();
				}
			}
		}
		LogUtils.i(TAG, "----queryAllMsgNavi  " + "queryAllMsgNavi----"
				+ msglist.size());

		return msglist;
	}

	/**
	 * Inserts one user_sub_message row and commits only when insert returns a positive row id. It
	 * returns that id, or -1 when insert fails or an exception is thrown. Unlike most methods, it
	 * closes the database whatever Is_Debug holds.
	 */
	private int addSubUser(String user_name, String user_name_sub,
			String bind_device) {
		long result;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开启事务，保证原子操作
		try {
			// 插入一条新的记录到数据库
			ContentValues cv = new ContentValues();
			cv.put("user_name", user_name);
			cv.put("user_name_sub", user_name_sub);
			cv.put("time", System.currentTimeMillis());
			cv.put("bind_device_number", bind_device);
			result = db.insert("user_sub_message", null, cv);
			LogUtils.i(TAG, "--addSubUser--" + "result = " + result + ","
					+ "bind_device = " + bind_device);
			cv.clear();
			if (result > 0) {
				db.setTransactionSuccessful(); // 设置事务成功完成
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "--addSubUser-erorr--" + e.getMessage());
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
		return (int) result;
	}

	/**
	 * Adds a sub-user unless the same sub-user, owner and device are already stored, in which case
	 * it returns 100. Otherwise it returns addSubUser's result, a new row id or -1.
	 */
	public int rigsterSubUserDB(String user_name, String user_name_sub,
			String bind_device) {
		Cursor cursor = IsDBkey("user_sub_message", "user_name_sub",
				user_name_sub);
		if (cursor == null) {
			return addSubUser(user_name, user_name_sub, bind_device);
		}
		// do-while because IsDBkey has already moved the cursor onto the first match; a while with
		// moveToNext first would skip that row. The rows after it are older rows of any sub-user,
		// so the equals tests filter them.
		do {
			String my_name = cursor.getString(cursor
					.getColumnIndex("user_name"));
			String bind = cursor.getString(cursor
					.getColumnIndex("bind_device_number"));
			if (user_name_sub.equals(cursor.getString(cursor
					.getColumnIndex("user_name_sub")))
					&& my_name.equals(user_name) && bind_device.equals(bind)) {
				return 100;// 表示记录已存在
			}
		} while (cursor.moveToNext());

		if (cursor != null) {
			cursor.close();
		}
		return addSubUser(user_name, user_name_sub, bind_device);
	}

	/**
	 * Lists the user_name_sub values stored under user_name whose bind_device_number equals
	 * bindnumber exactly. If bindnumber is null, the first row read throws inside the loop, and
	 * the catch returns an empty list.
	 */
	public ArrayList<String> queryAllSubUser(String user_name, String bindnumber) {
		ArrayList<String> msglist = new ArrayList<String>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			Cursor mcursor = db.query("user_sub_message", null,
					"user_name=? ", new String[] { user_name }, null, null,
					null);
			while (mcursor.moveToNext()) {
				String name = mcursor.getString(mcursor
						.getColumnIndex("user_name_sub"));
				String bind_device_number = mcursor.getString(mcursor
						.getColumnIndex("bind_device_number"));
				if (bindnumber.equals(bind_device_number)) {
					msglist.add(name);
				}
			}

			mcursor.close();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (Is_Debug == false) {
					db.close();
				}
			}
		}
		LogUtils.i(TAG,
				"----queryAllSubUser  " + "queryAllSubUser----"
						+ msglist.size());

		return msglist;
	}

	// 添加或更新车型信息
	public void updateCarInfoDB(String carImei, String carNumber,
			String carXinghao, int carLogo, String car_image_url) {
		// An empty model name means there is nothing to store. An unknown model
		// (querySingCarDetail returns null) is inserted with carImei as its user_name and the logo
		// number as text. A known model only has its image URL replaced, and only when a non-empty
		// URL is supplied.
		if (TextUtils.isEmpty(carXinghao)) {
			// 如果该新用户无车型，就无需添加其信息
			return;
		}
		// 有车型，就存入数据，没车型，就不添加
		CarDetail car = querySingCarDetail(carXinghao, true);
		if (car == null) {
			addCarMsg(carImei, carNumber, carXinghao, String.valueOf(carLogo),
					car_image_url);
		} else if (car != null) {
			if (!TextUtils.isEmpty(car_image_url)) {
				updateCarmsg(carXinghao, car_image_url);
			}
		}
	}

	/**
	 * Sets the single column resultKey to resultvalue on the rows selected by sele and its
	 * arguments, and returns true when the update count is non-zero. An empty table name returns
	 * false at once. selectionArgs needs at least one element, since the log reads
	 * selectionArgs[0]; an empty array throws inside try and yields false.
	 */
	private boolean UpdateTableKey(String table, String sele,
			String[] selectionArgs, String resultKey, String resultvalue) {
		long result = -1;
		if (TextUtils.isEmpty(table)) {
			return false;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开启事务，保证原子操作
		try {
			ContentValues cv = new ContentValues();
			cv.put(resultKey, resultvalue);
			LogUtils.i(TAG, "UpdateTableKey: " + "sele = " + sele
					+ ",selectionArgs = " + selectionArgs[0]);
			LogUtils.i(TAG, "table:" + table + "," + "resultKey: " + resultKey
					+ ",resultvalue=" + resultvalue);
			result = db.update(table, cv, sele, selectionArgs);
			LogUtils.i(TAG, "--UpdateTableKey--" + "result = " + result);
			cv.clear();
		} catch (Exception e) {
			LogUtils.e(TAG, "--UpdateTableKey-error--" + e.getMessage());
			return false;
		} finally {
			if (db != null) {
				db.setTransactionSuccessful(); // 设置事务成功完成
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
		return result != 0 ? true : false;
	}

	/**
	 * Writes carName into car_type_name on every user_message row bound to bindnumber;
	 * UpdateTableKey's boolean result is discarded.
	 */
	public void updataUserCarinfo(String bindnumber, String carName) {
		String sele = "bind_device_number=?";
		String[] selectionArgs = new String[] { bindnumber };
		UpdateTableKey("user_message", sele, selectionArgs, "car_type_name",
				carName);
	}

	/**
	 * Replaces car_image_url on every car_message row of the given model.
	 */
	private void updateCarmsg(String carxinghao, String car_image_url) {
		String sele = "car_xinghao=?";
		String[] selectionArgs = new String[] { carxinghao };
		UpdateTableKey("car_message", sele, selectionArgs, "car_image_url",
				car_image_url);
	}

	// 添加车型信息
	private boolean addCarMsg(String userName, String carNumber,
			String carXinghao, String carLogo, String car_image_url) {
		// Inserts one car model row keyed by car_xinghao; the other columns are written only when
		// non-empty, and time is always set to now. An empty model name returns false before any
		// database work.
		if (TextUtils.isEmpty(carXinghao)) {
			return false;
		}
		long result = -1;
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			db.beginTransaction(); // 开启事务，保证原子操作

			// 插入一条新的记录到数据库
			ContentValues cv = new ContentValues();
			if (!TextUtils.isEmpty(userName)) {
				cv.put("user_name", userName);
			}
			if (!TextUtils.isEmpty(carNumber)) {
				cv.put("car_number", carNumber);
			}
			cv.put("car_xinghao", carXinghao);
			if (!TextUtils.isEmpty(carLogo)) {
				cv.put("car_logo", carLogo);
			}

			if (!TextUtils.isEmpty(car_image_url)) {
				cv.put("car_image_url", car_image_url);
			}
			cv.put("time", System.currentTimeMillis());
			result = db.insert("car_message", null, cv);
			LogUtils.i(TAG, "--InsertCarMsg--" + "result = " + result);
			cv.clear();

			db.setTransactionSuccessful(); // 设置事务成功完成

		} catch (Exception e) {
			LogUtils.e(TAG, "addCarMsg:----error----" + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction(); // 结束事务
				if (Is_Debug == false) {
					db.close();
				}
			}
		}
		return result == 0 ? true : false;
	}

	// 添加车辆信息（车牌、颜色、车标、绑定设备）
	public boolean addCarDetail(CarDetail car) {
		// Inserts a car row with owner, colour, plate, logo, bound device and time, without a
		// transaction. insert reports failure as -1, so any other value gives true. A null car
		// throws inside try and is turned into false.
		long result = -1;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_name", car.getName());
			cv.put("car_color", car.getColor());
			cv.put("car_number", car.getCar_number());
			cv.put("car_logo", car.getCar_logo());
			cv.put("bind_device_number", car.getBind_device());
			cv.put("time", car.getTime());
			result = db.insert("car_message", null, cv);
			LogUtils.i(TAG, "--addCarDetail--" + "result = " + result);
		} catch (Exception e) {
			LogUtils.e(TAG, "addCarDetail:----error----" + e.getMessage());
			return false;
		} finally {
			if (db != null && Is_Debug == false) {
				db.close();
			}
		}
		return result != -1;
	}

	/* 得到车型图片 */
	public CarDetail querySingCarDetail(String carXinghao, boolean isclose) {
		// Looks up car_message rows for one model and returns null when none exist. The result
		// carries only model, logo and image URL.
		LogUtils.i(TAG, "--querySingCarDetail--" + carXinghao);
		CarDetail car = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();

			Cursor mcursor = db.query("car_message", null, "car_xinghao=?",
					new String[] { carXinghao }, null, null, null);

			while (mcursor.moveToNext()) {
				String user_name = mcursor.getString(mcursor
						.getColumnIndex("user_name"));
				String car_number = mcursor.getString(mcursor
						.getColumnIndex("car_number"));
				String carlogo = mcursor.getString(mcursor
						.getColumnIndex("car_logo"));
				String car_color = mcursor.getString(mcursor
						.getColumnIndex("car_color"));
				String bind_device_number = mcursor.getString(mcursor
						.getColumnIndex("bind_device_number"));
				String car_xinghao = mcursor.getString(mcursor
						.getColumnIndex("car_xinghao"));
				String car_url = mcursor.getString(mcursor
						.getColumnIndex("car_image_url"));
				long time = mcursor.getLong(mcursor.getColumnIndex("time"));

				// Each row replaces car, so when several rows share the model, the last one the
				// cursor returns wins.
				car = new CarDetail(car_xinghao, carlogo, car_url);
				LogUtils.i(TAG, "--querySingCarDetail ret--" + carXinghao + ","
						+ car_url + "," + carlogo);
			}

			mcursor.close();

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (isclose && Is_Debug == false) {
					db.close();
				}
			}
		}
		return car;
	}

	/**
	 * Builds a CarDetail with model, logo, image URL and plate number for every car_message row.
	 * It closes the database at the end whatever Is_Debug holds.
	 */
	public List<CarDetail> queryAllCarDetail() {
		List<CarDetail> msglist = new ArrayList<CarDetail>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();
			Cursor mcursor = db.query("car_message", null, null, null, null,
					null, null);

			while (mcursor.moveToNext()) {
				String user_name = mcursor.getString(mcursor
						.getColumnIndex("user_name"));
				String car_number = mcursor.getString(mcursor
						.getColumnIndex("car_number"));
				String carlogo = mcursor.getString(mcursor
						.getColumnIndex("car_logo"));
				String car_color = mcursor.getString(mcursor
						.getColumnIndex("car_color"));
				String bind_device_number = mcursor.getString(mcursor
						.getColumnIndex("bind_device_number"));
				String car_xinghao = mcursor.getString(mcursor
						.getColumnIndex("car_xinghao"));
				String car_url = mcursor.getString(mcursor
						.getColumnIndex("car_image_url"));
				long time = mcursor.getLong(mcursor.getColumnIndex("time"));
				CarDetail car = new CarDetail(car_xinghao, carlogo, car_url);
				car.setCar_number(car_number);
				msglist.add(car);
			}
			mcursor.close();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return msglist;
	}

	/* 删除表中的所有信息 */
	public void deleteDB(String table) {
		// Removes every row whose _id is greater than 0, outside any transaction.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(table, "_id>?", new String[] { String.valueOf(0) });
		if (Is_Debug == false) {
			db.close();
		}
	}

	public void deleteDBKey(String table, String sele, String[] selectionArgs) {
		// Deletes the rows matched by the caller's where clause; a null sele makes
		// SQLiteDatabase.delete remove every row of the table.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(table, sele, selectionArgs);
		if (Is_Debug == false) {
			db.close();
		}
	}
}
