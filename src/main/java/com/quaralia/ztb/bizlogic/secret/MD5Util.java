package com.quaralia.ztb.bizlogic.secret;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes, as lowercase hex.
 */
public class MD5Util {

	public static String MD5Encode(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
