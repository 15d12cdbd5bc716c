/*
 * Looks up one setting in Frame_Config with a parameterized query on the shared database helper.
 */
package com.quaralia.frame.core.db.service;

import android.database.Cursor;

import com.quaralia.frame.core.db.FrmDBOpenHelper;

/**
 * Stand-in for the framework's config reader (table Frame_Config of FrmDBOpenHelper).
 */
public class FrmDBService
{
	/**
	 * The value stored for key, or "" when there is none.
	 */
	public static String getConfigValue(String key)
	{
		String value = "";
		Cursor c = FrmDBOpenHelper.getInstance().getReadableDatabase()
				.rawQuery("select ConfigValue from Frame_Config where ConfigKey = ?", new String[] { key });
		// A missing row and a stored NULL both leave "".
		if (c.moveToNext() && c.getString(0) != null)
		{
			value = c.getString(0);
		}
		c.close();
		return value;
	}
}
