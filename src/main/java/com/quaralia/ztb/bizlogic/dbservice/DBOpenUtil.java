/*
 * Opens the SQLite database named mobileztb and, the first time it is made, creates the config and
 * login_history tables, each with two text columns.
 */
package com.quaralia.ztb.bizlogic.dbservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenUtil extends SQLiteOpenHelper{

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version.
	 */
	public static final int VERSION=1;
	public DBOpenUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DBOpenUtil(Context context) {
		super(context, "mobileztb", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table config(key nvarchar,value nvarchar)");
		db.execSQL("create table login_history(loginid nvarchar,lastlogindate nvarchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
