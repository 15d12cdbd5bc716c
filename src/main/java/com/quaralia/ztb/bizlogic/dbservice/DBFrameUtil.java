/*
 * A key/value store over the config table, plus a list of login ids kept in login_history, both in
 * the mobileztb database that DBOpenUtil opens. Each method opens its own handle and closes it
 * before returning. No connection is shared, so calls can be made in any order.
 */
package com.quaralia.ztb.bizlogic.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.core.date.DateUtil;

import java.util.Date;

public class DBFrameUtil {

	private DBOpenUtil dbOpenHelper;
	
	public DBFrameUtil(Context con){
		dbOpenHelper = new DBOpenUtil(con);
	}
	/*************************************************
	 * 功能:设置配置信息到数据库
	 *************************************************/
	public void setConfigValue(String key,String value) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deleting first keeps one row per key for values written here; setting the same key twice
		// leaves only the second value.
		db.execSQL("delete from config where key = ?", new String[] { String.valueOf(key) });
		db.execSQL("insert into config values(?,?)", new String[] { key,value });
		db.close();
	}
	/*************************************************
	 * 功能:从数据库获取配置信息
	 *************************************************/
	public String getConfigValue(String key) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select value from config where key=?", new String[] { String.valueOf(key) });
		// Returns an empty string, never null, when the key has no row; if several rows exist, the
		// loop keeps the last one read.
		String value="";
		while(cursor.moveToNext()){
			value= cursor.getString(0);
		}
		cursor.close();
		db.close();
		return value;
	}
	
	public String getUserGuid() {
		return getConfigValue(ConfigKey.userguid);
	}
	
	public String getWCFUrl() {
		return getConfigValue(ConfigKey.webserviceurl);
	}
	
	public String[] getLoginHistoryInfo() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select loginid from login_history",null); 
		// The array is sized from the row count, so an empty table gives a zero-length array; the
		// order is whatever the unordered query returns.
		int nums = cursor.getCount();
		String[]res = new String[nums];
		int i=0;
		while(cursor.moveToNext()){
			res[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		db.close();
		return res;
	}
	
	public void updateLoginHistory(String loginid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removing the old row first keeps each login id once, with only its latest login time in
		// the yyyy-MM-dd HH:mm:ss format.
		db.execSQL("delete from login_history where loginid=?", new String[]{loginid});
		String date = DateUtil.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		db.execSQL("insert into login_history values(?,?)", new String[]{loginid,date});
		db.close();
	}
}
