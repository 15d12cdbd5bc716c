package com.quaralia.frame.core.security;

import java.security.MessageDigest;

/**
 * Stand-in for the framework's request token.
 */
public class EncryptUtil
{
	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of appId + secret (safe to put in a URL as is).
	 */
	public static String getToken(String appId, String secret)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("MD5").digest((appId + secret).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
