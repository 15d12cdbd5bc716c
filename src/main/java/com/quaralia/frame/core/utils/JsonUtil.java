package com.quaralia.frame.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Stand-in for the framework's JSON helper.
 */
public class JsonUtil
{
	/**
	 * An instance of cls with its fields filled from the JSON object's members of the same name.
	 */
	public static <T> T DocumentJson(JsonElement json, Class<T> cls)
	{
		return new Gson().fromJson(json, cls);
	}
}
