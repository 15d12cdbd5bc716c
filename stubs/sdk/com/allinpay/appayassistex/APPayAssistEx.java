// Stand-in for the billing SDK's pay entry: no payment is made. The result comes back to the
// calling Activity's onActivityResult (request code 1356) as "unpaid".
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Makes no payment: startPay posts a reflective onActivityResult call (REQUEST_CODE, RESULT_OK) to
 * the main thread, with a RES_FAIL result echoing orderAmount and orderNo, empty if payData is
 * malformed.
 */
public class APPayAssistEx {

	public static final int REQUEST_CODE = 1356;
	public static final String RES_FAIL = "allinpay_pay_fail";

	public static void startPay(final Activity activity, String payData, String serverMode) {
		JSONObject order;
		try {
			order = new JSONObject(payData);
		} catch (JSONException e) {
			order = new JSONObject();
		}
		final Intent data = new Intent();
		try {
			JSONObject result = new JSONObject();
			result.put("allinpay_pay_res", RES_FAIL);
			result.put("payAmount", order.optString("orderAmount"));
			result.put("payTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			result.put("payOrderId", order.optString("orderNo"));
			data.putExtra("result", result.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
