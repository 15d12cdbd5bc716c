/*
 * Opens the SQLite file frame.db through one shared SQLiteOpenHelper. The tables are created in
 * onCreate, only when the file does not exist yet. getInstance builds the helper from the Context
 * that AppUtil holds, so AppUtil must be set first.
 */
package com.quaralia.frame.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;

/**
 * Stand-in for the framework's database: Frame_DownLoad (one row per download, see MOADownLoadAction)
 * and Frame_Config (key/value settings read by FrmDBService).
 */
public class FrmDBOpenHelper extends SQLiteOpenHelper
{
	public static final String DB_NAME = "frame.db";
	public static final int VERSION = 1;

	private static FrmDBOpenHelper instance;
	private final Context context;

	private FrmDBOpenHelper(Context context)
	{
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	/**
	 * One helper per application Context (AppUtil's); a new one when that Context changes.
	 */
	public static synchronized FrmDBOpenHelper getInstance()
	{
		Context ctx = AppUtil.getApplicationContext();
		// Compared by identity: once AppUtil holds a different Context object, the next call
		// builds a new helper over the same file.
		if (instance == null || instance.context != ctx)
		{
			instance = new FrmDBOpenHelper(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// DownLoadId has no key or unique constraint, so an update by DownLoadId changes every row
		// carrying that id.
		db.execSQL("create table Frame_DownLoad(DownLoadId integer, Name text, Type text, FileSize text,"
				+ " Status integer, LocalPath text, Url text, FileDir text, FileType text)");
		// ConfigKey is the primary key, so each setting has at most one row.
		db.execSQL("create table Frame_Config(ConfigKey text primary key, ConfigValue text)");
	}

	/**
	 * Version changes run no migration; the tables stay as first created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
