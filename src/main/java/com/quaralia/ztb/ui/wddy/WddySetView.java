/*
 * Loads the user's subscription setup, lets the user edit it and saves it back through two
 * background tasks. onCreate builds the views in InitUI and then calls GetMySetUp. refreshUI picks
 * the handler by task id: a load reply goes to WorkJson, which fills list_keywords, the amount
 * field and the two checkboxes. The right title button builds a JSON object from the same widgets
 * and passes it to SaveInfo. list_keywords is shared by the add button, the grid's tap-to-remove
 * handler, WorkJson and GVAdapter, so each change is followed by notifyDataSetChanged.
 */
package com.quaralia.ztb.ui.wddy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.wddy.task.Msg_GetMySetup_Task;
import com.quaralia.ztb.bizlogic.wddy.task.Msg_Setup_Task;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Description: 我的订阅设置页面
 */
public class WddySetView extends SuperPhonePage {
	GridView mgridview;
	EditText et_keyword;
	ImageButton ib_addkeyword;
	EditText et_pay;
	CheckBox cb_gcjs;
	CheckBox cb_zfcg;
	GVAdapter madapter;

	/**
	 * Ids returned by startTask for the load and save requests; refreshUI compares an incoming
	 * taskId against them to route the reply, and both are 0 until their request starts.
	 */
	long getinfotaskid;
	long saveinfotaskid;

	/**
	 * Backing list for the grid; the add button stops at 5 entries, and GVAdapter reads this list
	 * directly.
	 */
	List<String> list_keywords = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.wddydetailview, "我的订阅");

		InitUI();
		// Runs after InitUI because the load reply writes into the adapter, text field and
		// checkboxes created there.
		GetMySetUp();
	}

	/**
	 * @Description:获取设置
	 */
	public void GetMySetUp() {
		showDialogMiddle("数据加载中...");
		HashMap<String, Object> paras = this.getPassMap();

		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "002");
		// Validatecode is MD5Util.MD5Encode over the decrypted userguid followed by the decrypted
		// danweiguid, built the same way in SaveInfo.
		paras.put("Validatecode", MD5Util.MD5Encode(new StringBuilder().append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))).append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))).toString()));

		getinfotaskid = new Msg_GetMySetup_Task(this, paras).startTask();
	}

	void InitUI() {

		mgridview = (GridView) findViewById(R.id.gv_wddy_dy);
		et_keyword = (EditText) findViewById(R.id.et_wddy_keyword);
		ib_addkeyword = (ImageButton) findViewById(R.id.ib_wddy_add);
		ib_addkeyword.setOnClickListener(this);
		et_pay = (EditText) findViewById(R.id.et_wddy_pay);
		cb_gcjs = (CheckBox) findViewById(R.id.cb_gcjs);
		cb_zfcg = (CheckBox) findViewById(R.id.cb_zfcg);

		madapter = new GVAdapter();
		mgridview.setAdapter(madapter);
		// A tapped cell's position is a direct index into list_keywords, because getCount returns
		// that list's size.
		mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				list_keywords.remove(position);
				madapter.notifyDataSetChanged();
			}
		});

		// The title bar's right button becomes the save action; onClick recognises it by comparing
		// against getBtRight().
		getBtRight().setText("保存");
		getBtRight().setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v == ib_addkeyword) {

			String keyword = et_keyword.getText().toString();
			// The field is cleared before validation, so rejected input is discarded as well.
			et_keyword.setText("");
			// Only an exactly empty entry is rejected; the text is not trimmed.
			if (keyword.equals("")) {
				ToastUtil.toastShort(this, "关键词不能为空!");
			} else {
				// With 4 keywords a fifth is still added; at 5 the toast is shown instead.
				if (list_keywords.size() < 5) {
					list_keywords.add(keyword);
					madapter.notifyDataSetChanged();
				} else {
					ToastUtil.toastShort(this, "关键词不能超过5个!");
				}
			}
		} else if (v == getBtRight()) {

			JsonObject mjson = new JsonObject();
			// All five keys are always written, with missing slots set to "": two keywords give
			// Key1 and Key2 values and empty Key3 to Key5, the shape WorkJson reads back.
			for (int i = 0; i < 5; i++) {
				if (list_keywords.size() >= i + 1) {
					mjson.addProperty("Key" + (i + 1), list_keywords.get(i).toString());
				} else {
					mjson.addProperty("Key" + (i + 1), "");
				}
			}

			// OutNumber is sent as the raw field text, with no numeric check.
			if (!et_pay.getText().toString().equals("")) {
				mjson.addProperty("OutNumber", et_pay.getText().toString());
			} else {
				mjson.addProperty("OutNumber", "");
			}

			// The checkbox states go out as the strings "True" and "False", which WorkJson matches
			// exactly when loading.
			if (cb_gcjs.isChecked()) {
				mjson.addProperty("IsJsgg", "True");
			} else {
				mjson.addProperty("IsJsgg", "False");
			}
			if (cb_zfcg.isChecked()) {
				mjson.addProperty("IsCggg", "True");
			} else {
				mjson.addProperty("IsCggg", "False");
			}

			String jsonstring = mjson.toString();
			Log.i("json", jsonstring);
			SaveInfo(jsonstring);
		}
	}

	/**
	 * @Description:保存设置
	 * @param jsonstring
	 */
	public void SaveInfo(String jsonstring) {
		showDialogMiddle("正在保存...");
		HashMap<String, Object> paras = this.getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "002");
		// Same parameters as the load request plus SetupInfo, which carries the JSON built in
		// onClick.
		paras.put("SetupInfo", jsonstring);
		paras.put("Validatecode", MD5Util.MD5Encode(new StringBuilder().append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))).append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))).toString()));

		saveinfotaskid = new Msg_Setup_Task(this, paras).startTask();
	}

	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Both replies are used only when validateXML accepts them; a successful save closes the
		// page with finish.
		if (taskId == saveinfotaskid) {
			if (validateXML(obj)) {
				ToastUtil.toastShort(this, "订阅成功!");
				finish();
			}
		} else if (getinfotaskid == taskId) {
			if (this.validateXML(obj)) {
				String bs = obj.toString();
				Log.i("bs", bs);
				// The MySetup attribute carries a JSON string in the shape that onClick builds.
				String jsonString = StringHelp.getXMLAtt(bs, "MySetup");
				WorkJson(jsonString);
			}
		}
	}

	/**
	 * @Description:关键字处理
	 * @param _json
	 */
	public void WorkJson(String _json) {
		try {
			// Each getString throws JSONException when its key is missing, and all eight are read
			// before any view changes, so one missing key leaves the page untouched.
			JSONObject dataJson = new JSONObject(_json);
			String key1 = dataJson.getString("Key1");
			String key2 = dataJson.getString("Key2");
			String key3 = dataJson.getString("Key3");
			String key4 = dataJson.getString("Key4");
			String key5 = dataJson.getString("Key5");
			String OutNumber = dataJson.getString("OutNumber");
			String IsJsgg = dataJson.getString("IsJsgg");
			String IsCggg = dataJson.getString("IsCggg");

			// Keywords are appended in slot order with empty ones skipped: Key1 "a", Key2 "", Key3
			// "b" adds [a, b].
			AddKeyWordList(key1);
			AddKeyWordList(key2);
			AddKeyWordList(key3);
			AddKeyWordList(key4);
			AddKeyWordList(key5);

			madapter.notifyDataSetChanged();

			// An empty OutNumber leaves the field's current text as it is.
			if (!OutNumber.equals("")) {
				et_pay.setText(OutNumber);
			}
			// Only the exact string "True" checks the box; any other value unchecks it.
			if (IsJsgg.equals("True")) {
				cb_gcjs.setChecked(true);
			} else {
				cb_gcjs.setChecked(false);
			}
			if (IsCggg.equals("True")) {
				cb_zfcg.setChecked(true);
			} else {
				cb_zfcg.setChecked(false);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * @Description:判断关键字放到list中
	 * @param _keyword
	 */
	public void AddKeyWordList(String _keyword) {
		// Adds any non-empty value, with no duplicate check and no size limit.
		if (!_keyword.equals("")) {
			list_keywords.add(_keyword);
		}
	}

	/**
	 * @Description:GridView适配器
	 */
	class GVAdapter extends BaseAdapter {

		/**
		 * getItem and getItemId return placeholders; the remove handler works by position alone.
		 */
		public int getCount() {
			return list_keywords.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView.
			View view = LayoutInflater.from(WddySetView.this).inflate(R.layout.wddy_item, null);

			TextView tv = (TextView) view.findViewById(R.id.tv_keyword);
			tv.setText(list_keywords.get(position));

			return view;
		}

	}

}
