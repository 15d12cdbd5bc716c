/*
 * Shows one message's detail as an HTML table in a WebView, lets the user choose a usage year from
 * a spinner, and drives a chain of background tasks that ends in a payment hand-off. Every request
 * is started with a task whose id is saved in a field, and refreshUI matches the returned id to
 * decide the next step. Saving runs getCodeItem, then getNewDate, which redraws the table; when
 * ispay is set, it goes on to getPayInfo and, if needed, saveUserInfo before payment starts. The
 * payment result returns through onActivityResult and is shown in a dialog.
 */
package com.quaralia.ztb.hbct.wyxf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.allinpay.appayassistex.APPayAssistEx;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.MsgContent;
import com.quaralia.ztb.hbct.tbbm.model.HBCT_CodeItemModel;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_Msg_GetDetailTask;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_TB_BaoMingTask;
import com.quaralia.ztb.hbct.wyxf.model.PayInfoModel;
import com.quaralia.ztb.hbct.wyxf.task.TB_GetQiXian_Task;
import com.quaralia.ztb.hbct.wyxf.task.TB_GetUserZhiFuID_Task;
import com.quaralia.ztb.hbct.wyxf.task.TB_HuiYuanJF_Task;
import com.quaralia.ztb.hbct.wyxf.task.TB_SearchIsZF_Task;
import com.quaralia.ztb.hbct.wyxf.task.TB_ZhiFu_Task;
import com.quaralia.ztb.ui.moredetail.MoreDetailView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name：内容详情界面
 */
public class HBCT_WYXFDetailActivity extends SuperPhonePage {

	Spinner spyear;
	WebView wv;
	Button bt_bc, bt_tj;
	Button btn_more;
	String MsgGuid = "";
	String UserType = "";

	long getdetailtaskid;// 标识加载详细内容的任务唯一标识
	long getcodeitemtaskid;// 标识保存使用年限的任务
	/**
	 * Like the other task-id fields here, this holds the id returned by startTask, and refreshUI
	 * compares it to route a result; starting the same request again overwrites it.
	 */
	long getbaomingtaskid;
	long gettbqixiantaskid;
	long getpayinfotask;
	long saveUserInfotask;
	long getsearchiszftaskid;
	String MsgContentValue = "";
	String DanWeiType = "";
	/**
	 * Collects every detail entry except the usage-year row, appending on each detail load.
	 */
	List<MsgContent> inboxlist = new ArrayList<MsgContent>();
	List<HBCT_CodeItemModel> bzjlist = new ArrayList<HBCT_CodeItemModel>();
	/**
	 * Parsed detail entries in server order; the period result later writes indexes 1 and 2, so it
	 * needs at least three entries by then.
	 */
	List<MsgContent> temp;
	/**
	 * Spinner labels; position p is shown as p+1, so position 0 displays "1".
	 */
	String[] liststr = { "1", "2", "3" };
	/**
	 * Spinner position kept as a string and parsed wherever a year or list index is needed; it
	 * starts at "0", the first item.
	 */
	String SelectItemNumb = "0";

	PayInfoModel payinfo = new PayInfoModel();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.hbct_wyxfdetailactivity, "");
		spyear = (Spinner) findViewById(R.id.spyear);
		bt_bc = (Button) findViewById(R.id.bt_bc);
		bt_tj = (Button) findViewById(R.id.bt_tj);
		bt_tj.setOnClickListener(this);
		bt_bc.setOnClickListener(this);
		// A missing extra becomes an empty string, so later map values are never null; note that
		// the extra key is "UseType" while the field is UserType.
		MsgGuid = getIntent().getStringExtra("MsgGuid") == null ? ""
				: getIntent().getStringExtra("MsgGuid");
		UserType = getIntent().getStringExtra("UseType") == null ? ""
				: getIntent().getStringExtra("UseType");
		wv = (WebView) findViewById(R.id.bzjcx_wv);
		setWebViewSetting();
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		// Runs last because its result fills wv, spinner and btn_more, which must already be
		// bound.
		GetDetail();
	}

	/**
	 * Chooses whether the save chain stops after the period refresh (false, from bt_bc) or
	 * continues to payment (true, from bt_tj).
	 */
	boolean ispay = false;

	/**
	 * Reads bzjlist at the SelectItemNumb index, so that list must hold an entry for the current
	 * position before this runs.
	 */
	public void submitBaoMing() {
		showDialogMiddle("正在加载...");
		// An empty result means no non-loopback IPv4 address was found, so no request is sent and
		// the progress dialog is closed again.
		if (getIpAddressString().equals("")) {
			ToastUtil.toastShort(this, "获取ip地址失败！");
			hideDialogMiddle();
		} else {
			HashMap<String, Object> paras = getPassMap();
			paras.put("DanWeiGuid",
					Des3Util.decryptThreeDESECB(dbUtil
							.getConfigValue("danweiguid")));
			paras.put("UseType", UserType);
			paras.put("IP", getIpAddressString());
			paras.put("MsgGuid", MsgGuid);
			paras.put("DanWeiType", DanWeiType);
			paras.put("BaoJZJiaoNFS", bzjlist.get(Integer.parseInt(SelectItemNumb)).Value);
			// Validation code is the MD5 of the decrypted user guid followed by the decrypted unit
			// guid; the other request builders compute it the same way.
			paras.put(
					"Validatecode",
					MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil
							.getConfigValue("userguid"))
							+ Des3Util.decryptThreeDESECB(dbUtil
									.getConfigValue("danweiguid"))));
			HNCT_TB_BaoMingTask task = new HNCT_TB_BaoMingTask(this, paras);
			getbaomingtaskid = task.startTask();
		}
	}

	/**
	 * 获取ip地址
	 * 
	 * @return
	 */
	public static String getIpAddressString() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order, or ""
			// when none exists or listing the interfaces throws a SocketException.
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces(); enNetI.hasMoreElements();) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress instanceof Inet4Address
							&& !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存使用年限
	 */
	public void getCodeItem() {
		showDialogMiddle("正在保存...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		// Converts the zero-based spinner position to a year count, e.g. position 2 sends "3".
		paras.put("NianXian", (Integer.parseInt(SelectItemNumb)+1)+"");
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		TB_HuiYuanJF_Task task = new TB_HuiYuanJF_Task(this, paras);
		getcodeitemtaskid = task.startTask();
	}

	public void setWebViewSetting() {
		WebSettings wSet = wv.getSettings();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mDensity = mDisplayMetrics.densityDpi;
		// Only low, medium and high densities set a zoom level; any other density keeps the
		// WebView's default.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			wSet.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			wSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			wSet.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setBuiltInZoomControls(true);
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_more) {
			Intent mintent = new Intent();
			mintent.setClass(HBCT_WYXFDetailActivity.this,
					MoreDetailView.class);
			mintent.putExtra("HTML", MsgContentValue);
			startActivity(mintent);
		} else if (v == bt_bc) {
			// Save alone: the chain ends after the period table is refreshed.
			ispay = false;
			getCodeItem();
		} else if (v == bt_tj) {
			// Submit checks first whether the order is already paid before saving and paying.
			ispay = true;
			checkpay();
		}
	}

	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Every task result closes the progress dialog first, whichever branch then handles it.
		hideDialogMiddle();

		if (taskId == getdetailtaskid) {// 如果是加载数据的任务
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();

				String MsgInfoMoreBtn = StringHelp.getXMLAtt(bs,
						"MsgInfoMoreBtn");
				StringHelp.getXMLAtt(bs, "LianXiRen");
				StringHelp.getXMLAtt(bs, "LiXiRenTel");
				StringHelp.getXMLAtt(bs, "BaoJZJiaoNFS");
				// A flag of "0" hides the more button; any other value shows it and keeps the
				// extra HTML for MoreDetailView.
				if (MsgInfoMoreBtn.equals("0")) {
					btn_more.setVisibility(View.GONE);

				} else {
					btn_more.setVisibility(View.VISIBLE);
					MsgContentValue = StringHelp.getXMLAtt(bs,
							"MsgInfoMoreContent");
				}

				String MsgList = StringHelp.getXMLAttOut(bs,
						"MsgContentListKV");
				temp = XMLUtil
						.DomAnalysis(MsgList, MsgContent.class);
				int selectID = 0;
				// The row keyed "使用年限:" becomes the spinner's start index: a Value of "3" gives
				// selectID 2, the third label; Integer.parseInt throws if Value is not a number.
				for (MsgContent msg : temp) {
					if ("使用年限:".equals(msg.key)) {
						selectID = Integer.parseInt(msg.Value) - 1;
					} else {
						inboxlist.add(msg);
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, liststr);
				// 为适配器设置下拉列表下拉时的菜单样式
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将适配器添加到下拉列表上
				spyear.setAdapter(adapter);
				// Each user or programmatic selection stores the position into SelectItemNumb,
				// which the save and period requests read.
				spyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 保存年限的选择
						SelectItemNumb = position + "";

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				spyear.setSelection(selectID);
				// Built from temp, so the year row is still drawn even though inboxlist leaves it
				// out.
				String htmlvalue = HtmlValue(temp);
				Log.i("html", htmlvalue);
				wv.loadDataWithBaseURL(null, htmlvalue, "text/html", "utf-8",
						null);
			} else {
				// An invalid detail response closes the screen.
				this.finish();
			}
		} else if (taskId == getcodeitemtaskid) {// 保存使用年限的任务
			if (validateXML(obj)) {
				ToastUtil.toastShort(this, "保存成功！");
				// A successful save triggers a period request for the newly chosen year.
				getNewDate();
			}
		} else if (taskId == getbaomingtaskid) {// 报名的任务
			if (validateXML(obj)) {
				ToastUtil.toastShort(this, "报名成功！");
			}
		} else if (taskId == gettbqixiantaskid) {
			if (validateXML(obj)) {
				String bs = obj.toString();
				String QiXian = StringHelp.getXMLAtt(bs, "QiXian");
				// Writes the chosen year into index 1 and the returned period into index 2 before
				// redrawing, e.g. position 0 sets index 1 to "1".
				temp.get(1).Value=(Integer.parseInt(SelectItemNumb)+1)+"";
				temp.get(2).Value=QiXian;
				String htmlvalue = HtmlValue(temp);
				Log.i("html", htmlvalue);
				wv.loadDataWithBaseURL(null, htmlvalue, "text/html", "utf-8",
						null);
				// Payment info is requested only when this chain began from the submit button.
				if(ispay){
					getPayInfo();
				}
			}
		} else if (taskId == getpayinfotask) {
			if (validateXML(obj)) {
				String bs = obj.toString();
				payinfo.cardNo = StringHelp.getXMLAtt(bs, "cardNo");
				
				payinfo.ext1 = StringHelp.getXMLAtt(bs, "ext1");
				payinfo.inputCharset = StringHelp.getXMLAtt(bs, "inputCharset");
				payinfo.merchantId = StringHelp.getXMLAtt(bs, "merchantId");
				payinfo.orderAmount = StringHelp.getXMLAtt(bs, "orderAmount");
				payinfo.orderCurrency = StringHelp
						.getXMLAtt(bs, "orderCurrency");
				payinfo.orderDatetime = StringHelp
						.getXMLAtt(bs, "orderDatetime");
				payinfo.orderNo = StringHelp.getXMLAtt(bs, "orderNo");
				payinfo.payType = StringHelp.getXMLAtt(bs, "payType");
				payinfo.productName = StringHelp.getXMLAtt(bs, "productName");
				payinfo.receiveUrl = StringHelp.getXMLAtt(bs, "receiveUrl");
				payinfo.signType = StringHelp.getXMLAtt(bs, "signType");
				payinfo.UserID = StringHelp.getXMLAtt(bs, "UserID");
				payinfo.version = StringHelp.getXMLAtt(bs, "version");
				new DBFrameUtil(this);
				// An empty ext1 leads to saveUserInfo, whose success requests payment info again;
				// otherwise payment starts with the parsed fields.
				if(payinfo.ext1.equals("")){
					saveUserInfo();
				}else{
					startPayTest(payinfo);
				}
			}
		} else if (taskId == saveUserInfotask) {
			if (validateXML(obj)) {
				getPayInfo();
			}
		} else if (taskId == getsearchiszftaskid) {
			// This reply is compared as plain text: "true" stops with an already-paid toast,
			// "false" starts the save chain, and anything else goes to validateXML.
			String bs = obj.toString();
			if (bs.equals("true")) {
				ToastUtil.toastShort(this, "订单已支付！无需重复支付!");
			} else if (bs.equals("false")) {
				getCodeItem();
			} else {
				validateXML(obj);
			}
		}

	}

	/**
	 * 获取html
	 * 
	 * @param _temp
	 * @return
	 */
	public String HtmlValue(List<MsgContent> _temp) {
		// Wraps one table row per entry in a page with a viewport meta tag and an inline
		// stylesheet for the cqul table.
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.5,maximum-scale=2.0,user-scalable=true\" />");
		sb.append("<style  type=\"text/css\"> table{border: \"0\"; }  table.cqul td.title{height:38;width:30%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;} table.cqul tr.dbl .title{width:30%;background-color: rgb(242,243,246);}table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}table.cqul tr.dbl .value{width:70%;background-color: rgb(242,243,246);}</style>");
		sb.append("<table class=\"cqul\" cellspacing=\"0\">");
		for (int i = 0; i < _temp.size(); i++) {
			sb.append(AddItem(i, _temp.get(i)));
		}
		sb.append("</table>");
		sb.append("</html>");
		return sb.toString();
	}

	public String AddItem(int i, MsgContent item) {
		StringBuilder bs = new StringBuilder();
		// Odd indexes get class dbl, whose stylesheet rule shades the row, so rows 1, 3, 5 are
		// striped.
		if (i % 2 == 1) {
			bs.append("<tr class=\"dbl\">");
		} else {
			bs.append("<tr>");
		}
		bs.append("<td class=\"title\">");
		bs.append(htmlText(item.key));
		bs.append("</td>");
		bs.append("<td class=\"value\">");
		bs.append(htmlText(item.Value));
		bs.append("</td>");
		bs.append("</tr>");
		return bs.toString();
	}

	private static String htmlText(String s) {
		// String.valueOf turns a null key or value into the text "null", and htmlEncode escapes
		// markup characters so entry text cannot inject tags.
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	void GetDetail() {
		showDialogMiddle("正在加载...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		HNCT_Msg_GetDetailTask task = new HNCT_Msg_GetDetailTask(this, paras);
		getdetailtaskid = task.startTask();

	}

	public void startPayTest(PayInfoModel payInfo) {
		// Builds the payment JSON from the parsed order fields and passes its text to the payment
		// SDK, whose result arrives in onActivityResult.
		JSONObject payData = PaaCreator.randomPaa(payInfo);
		APPayAssistEx.startPay(this, payData.toString(), "00");
	}

	public void getPayInfo() {
		showDialogMiddle("正在获取支付信息...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		TB_ZhiFu_Task task = new TB_ZhiFu_Task(this, paras);
		getpayinfotask = task.startTask();
	}

	public void saveUserInfo() {
		showDialogMiddle("正在保存个人信息...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("DanWeiType", DanWeiType);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		// On success refreshUI requests payment info again, so ext1 is read from a fresh reply.
		TB_GetUserZhiFuID_Task task = new TB_GetUserZhiFuID_Task(this, paras);
		saveUserInfotask = task.startTask();
	}

	public void checkpay() {
		showDialogMiddle("获取订单信息...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("DanWeiType", DanWeiType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		TB_SearchIsZF_Task task = new TB_SearchIsZF_Task(this, paras);
		// The reply is handled in the getsearchiszftaskid branch of refreshUI.
		getsearchiszftaskid = task.startTask();
	}

	public void getNewDate() {
		showDialogMiddle("正在加载...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("DanWeiType", DanWeiType);
		// Same year conversion as getCodeItem, so the period matches the year just saved.
		paras.put("NianXian", (Integer.parseInt(SelectItemNumb)+1)+"");
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		TB_GetQiXian_Task task = new TB_GetQiXian_Task(this, paras);
		gettbqixiantaskid = task.startTask();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the payment request code with non-null data are read here; all results
		// still reach the superclass below.
		if (AllinpayActivityRequestCode == requestCode && null != data) {
			// 此处只读取支付结果，不处理额外参数
			String payRes = null, payAmount = null, payTime = null, payOrderId = null;
			try {
				JSONObject resultJson = new JSONObject(data.getExtras()
						.getString("result"));
				payRes = resultJson.getString("allinpay_pay_res");
				payAmount = resultJson.getString("payAmount");
				payTime = resultJson.getString("payTime");
				payOrderId = resultJson.getString("payOrderId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any JSON error leaves payRes null, which is reported as a failed payment.
			if (payRes != null && payRes.equals("allinpay_pay_success")) {
				showAppayRes("支付成功");
			} else {
				showAppayRes("支付失败");
			}
			Log.d("payResult", "payRes: " + payRes + "  payAmount: "
					+ payAmount + "  payTime: " + payTime + "  payOrderId: "
					+ payOrderId);
		}
		// Called after the payment handling, so the superclass still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int AllinpayActivityRequestCode = 1356;

	public void showAppayRes(final String res) {
		new AlertDialog.Builder(this).setMessage(res)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a successful payment closes the screen when the dialog is
						// confirmed; after a failure the user stays here and can try again.
						if (res.equals("支付成功")) {
							HBCT_WYXFDetailActivity.this.finish();
						}
					}
				}).show();
	}
}
