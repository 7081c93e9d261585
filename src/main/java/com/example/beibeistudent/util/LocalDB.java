/*
 * Holds the app's one open handle to the TUTOR database and writes saved Alipay accounts into it.
 * getInstance creates the handle lazily. The table comes from MyDatabaseHelper.
 */
package com.example.beibeistudent.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.beibeistudent.entity.AlipayAccount;

/**
 * 本地数据库操作，一个应用一个实例
 */
public class LocalDB {
	// 与AlipayAccountActivity读取的是同一个库
	public static final String DB_NAME = "TUTOR";
	public static final int VERSION = 1;
	private static LocalDB localDB;
	/**
	 * Always an application context, so the singleton does not keep an Activity alive.
	 */
	private Context context;
	private SQLiteDatabase db;

	private LocalDB(Context context) {
		this.context = context;
		MyDatabaseHelper dbHelper = new MyDatabaseHelper(context, DB_NAME, VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Synchronized so concurrent first calls cannot open two instances. The instance is rebuilt
	 * only when the caller's application context differs from the stored one.
	 */
	public synchronized static LocalDB getInstance(Context context) {
		// 换了应用实例就重新打开（库文件跟着应用走）
		if (localDB == null || localDB.context != context.getApplicationContext()) {
			localDB = new LocalDB(context.getApplicationContext());
		}
		return localDB;
	}

	/**
	 * 保存支付宝账户
	 */
	public void saveAlipayAccount(AlipayAccount alipayAccount) {
		ContentValues values = new ContentValues();
		values.put("name", alipayAccount.getUsername());
		values.put("account", alipayAccount.getAccount());
		// The row id comes from the table's autoincrement column. insert returns it, or -1 when
		// the insert fails.
		db.insert("alipayaccount", null, values);
	}
}
