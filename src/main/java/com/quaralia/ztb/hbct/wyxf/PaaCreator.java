/*
 * Builds the payment request JSON from a PayInfoModel. Every field goes into the object, with null
 * written as an empty string. signMsg is the MD5 of the non-empty fields, joined in a fixed order
 * with the key appended.
 */
package com.quaralia.ztb.hbct.wyxf;

import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.hbct.wyxf.model.PayInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由订单信息生成支付请求 JSON（字段名同 PayInfoModel），signMsg 为各字段的 MD5 签名
 */
public class PaaCreator {
	/** 签名密钥，与 TB_GetUserZhiFuID_Task 所用相同 */
	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	public static JSONObject randomPaa(PayInfoModel info) {
		String[][] fields = { { "inputCharset", info.inputCharset }, { "receiveUrl", info.receiveUrl },
				{ "version", info.version }, { "signType", info.signType }, { "merchantId", info.merchantId },
				{ "orderNo", info.orderNo }, { "orderAmount", info.orderAmount },
				{ "orderCurrency", info.orderCurrency }, { "orderDatetime", info.orderDatetime },
				{ "productName", info.productName }, { "ext1", info.ext1 }, { "payType", info.payType },
				{ "cardNo", info.cardNo }, { "UserID", info.UserID } };
		JSONObject paa = new JSONObject();
		StringBuilder sign = new StringBuilder();
		try {
			// The signed text follows this array's order and skips empty values. For example, with
			// only orderNo A1 and orderAmount 100 set, it reads orderNo=A1&orderAmount=100&key=
			// followed by SIGN_KEY.
			for (String[] f : fields) {
				String value = f[1] == null ? "" : f[1];
				paa.put(f[0], value);
				if (value.length() > 0) {
					sign.append(f[0]).append("=").append(value).append("&");
				}
			}
			sign.append("key=").append(SIGN_KEY);
			paa.put("signMsg", MD5Util.MD5Encode(sign.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paa;
	}
}
