/*
 * Creates the local SQLite schema with a single alipayaccount table.
 */
package com.example.beibeistudent.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，保存支付宝账户
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {
	public static final String CREATE_ALIPAYACCOUNT = "create table alipayaccount ("
			+ "id integer primary key autoincrement, "
			+ "name text, "
			+ "account text)";

	public MyDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(CREATE_ALIPAYACCOUNT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本1
	}
}
