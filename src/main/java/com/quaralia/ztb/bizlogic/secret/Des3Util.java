package com.quaralia.ztb.bizlogic.secret;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) of UTF-8 text, Base64 (DEFAULT) on the outside. "" gives "".
 */
public class Des3Util {
	private static final byte[] KEY = "quaralia-ztb-3des-key-24".getBytes(StandardCharsets.US_ASCII);

	public static String encryptThreeDESECB(String src) {
		if (src == null || src.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A value that can't be decrypted gives "".
	 */
	public static String decryptThreeDESECB(String src) {
		if (src == null || src.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
