// Stand-in for the billing SDK's SunMd5 helper: no billing server is asked; the answers are
// lowercase hex MD5 signatures of what the caller passes.
package AllinpayMain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SunMd5 {

	/** The pay user id: MD5 of merchantId + userId + key. */
	public static String allinpayRegister(String merchantId, String userId, String key) {
		return md5(merchantId + userId + key);
	}

	/**
	 * Order search. The caller reads an answer starting with "ERRORCODE" as a paid order and any
	 * other as unpaid; the stand-in always answers unpaid.
	 */
	public static String allinpaySearch(String merchantId, String orderNo, String queryDatetime,
			String orderDatetime) {
		String sign = md5(merchantId + orderNo + queryDatetime + orderDatetime);
		return "payResult=0&signMsg=" + sign;
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
