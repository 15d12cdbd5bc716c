/*
 * Shows a paged list of messages fetched by HNCT_Msg_GetListTask and filtered by a status tab, a
 * keyword and a drop-down key. GetListData builds each request from the shared fields PageIndex,
 * PageSize, Status and CurrentDDLKey. The reply arrives in refreshUI, which parses the XML into
 * alldata and ddllist and refreshes LVAdapter. Every path that starts a new listing first sets
 * PageIndex to 1, so refreshUI replaces alldata; the footer row instead raises PageIndex and
 * appends the next page.
 */
package com.quaralia.ztb.hbct.tbbm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.TbtxMsgModel;
import com.quaralia.ztb.bizlogic.zbtx.model.DDLInfo;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_Msg_GetListTask;
import com.quaralia.ztb.tools.dialog.QuickActionDialog;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBCT_TBBMListActivity extends SuperPhonePage {
	/**
	 * 1-based page number sent as CurrentPageIndex; reset to 1 for a fresh list and incremented on
	 * each footer tap.
	 */
	int PageIndex = 1;
	/**
	 * Rows requested per page; a reply with fewer rows than this is taken as the last page.
	 */
	int PageSize = 10;
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();
	EditText et_Condition;
	ImageView ivQuery;
	ListView lv;
	LVAdapter madapter;
	/**
	 * Id returned by startTask, compared in refreshUI so that only the reply to the latest list
	 * request is parsed.
	 */
	long getlisttaskid;
	private LinearLayout foot;
	/**
	 * Drop-down entries from the last reply; their Value fills the right button's menu and their
	 * key becomes CurrentDDLKey.
	 */
	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();
	String CurrentDDLKey = "1";
	TextView ggz, ybm;
	/**
	 * Status filter sent with each request: "0" after tapping ggz, "1" after tapping ybm; it is
	 * also passed on to the detail screen.
	 */
	String Status = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.hbct_tbbmlistactivity, "投标报名");
		InitUI();
		GetListData("", CurrentDDLKey);
	}

	void InitUI() {
		ggz = (TextView) findViewById(R.id.ggz);
		ybm = (TextView) findViewById(R.id.ybm);
		ggz.setOnClickListener(this);
		ybm.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
		madapter = new LVAdapter();

		// The footer is added before setAdapter, which older ListView versions require.
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
		getBtRight().setVisibility(View.VISIBLE);
		getBtRight().setText("操作");
	}

	void GetListData(String _KEY, String _dllKey) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = getPassMap();
		// Both DanWeiGuid and Validatecode come from stored config values passed through
		// decryptThreeDESECB; Validatecode is the MD5 of the decrypted userguid followed by the
		// decrypted danweiguid.
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "024");
		paras.put("KeyWord", _KEY);
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put("Status", Status);
		paras.put(
				"Validatecode",
				MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("userguid"))
						+ Des3Util.decryptThreeDESECB(dbUtil
								.getConfigValue("danweiguid"))));
		paras.put("DDLKey", _dllKey);

		getlisttaskid = new HNCT_Msg_GetListTask(this, paras).startTask();
	}

	/**
	 * The footer sits at position alldata.size(), where onItemClick treats a tap as a request for
	 * the next page.
	 */
	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);
		this.foot = new LinearLayout(this);
		this.foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.foot.setGravity(Gravity.CENTER);
		this.lv.addFooterView(this.foot);
		registerForContextMenu(this.lv);

	}

	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();
				// The right button is shown only when the reply carries at least one drop-down
				// entry.
				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
				if (ddllist.size() > 0)
					getBtRight().setVisibility(View.VISIBLE);
				else {
					getBtRight().setVisibility(View.GONE);
				}
				lv.setVisibility(View.VISIBLE);
				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList,
						TbtxMsgModel.class);

				if (temp == null) {
					lv.removeFooterView(foot);
					return;
				}

				// Page 1 replaces the list, while later pages are appended below the rows already
				// held.
				if (PageIndex == 1)
					alldata.clear();
				// With PageSize 10, a reply of 7 rows removes the footer, while a reply of 10
				// keeps it or adds it back, since another page may follow.
				if (temp.size() < PageSize) {
					lv.removeFooterView(foot);
				} else {
					if (lv.getFooterViewsCount() == 0) {
						addFoot();
					}
				}

				for (TbtxMsgModel msg : temp) {
					alldata.add(msg);
				}
				madapter.notifyDataSetChanged();
			}

		}
		// Runs for every task id, so the loading dialog is closed after this reply whether or not
		// it was parsed.
		hideDialogMiddle();
	}

	public void onClick(View v) {
		super.onClick(v);
		// A new search restarts at page 1, restores the footer if a short page removed it, and
		// hides the list until refreshUI shows it again.
		if (v == ivQuery) {
			PageIndex = 1;

			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), CurrentDDLKey);
		} else if (v == getBtRight()) {
			// Menu positions match ddllist indexes, so the chosen position reads back the same
			// entry below.
			String[] items = new String[ddllist.size()];
			for (int i = 0; i < ddllist.size(); i++) {
				items[i] = ddllist.get(i).Value;
			}
			new QuickActionDialog(this, v, items,
					new QuickActionDialog.OnItemClickListener() {
						@Override
						public void onClick(int position) {
							Log.i("pos", ddllist.get(position).Value);
							getBtRight().setText(ddllist.get(position).Value);
							// Choosing an entry labels the button with it and reloads page 1 with
							// an empty keyword.
							CurrentDDLKey = ddllist.get(position).key;
							PageIndex = 1;
							GetListData("", CurrentDDLKey);
						}
					});
		} else if (v == ybm) {
			// Rows are cleared at once so the previous tab's rows are not shown while the new
			// request runs.
			Status = "1";
			PageIndex = 1;
			alldata.clear();
			madapter.notifyDataSetChanged();
			GetListData("", CurrentDDLKey);

		} else if (v == ggz) {
			Status = "0";
			PageIndex = 1;
			alldata.clear();
			madapter.notifyDataSetChanged();
			GetListData("", CurrentDDLKey);
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// the footer row sits right after the data rows and loads the next page
		if (position == alldata.size()) {
			PageIndex++;
			GetListData(et_Condition.getText().toString(), CurrentDDLKey);
			Log.i("ddd", "onItemClick: 没跳转");
		} else {
			// The detail screen gets the message's MsgGuid and DanWeiType, the same UseType "024"
			// as the list request, and the current Status.
			Intent mintent = new Intent(this, HBCT_TBBMDetailActivity.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("UseType", "024");
			mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);
			mintent.putExtra("Status", Status);
			startActivity(mintent);

			Log.i("ddd", "onItemClick: 跳转了");
		}
	}

	/**
	 * Reads alldata directly, so every change to alldata must be followed by notifyDataSetChanged;
	 * the footer row is not counted in getCount.
	 */
	class LVAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alldata.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(HBCT_TBBMListActivity.this.getContext());
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.maillist_ws, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView
						.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder.ivStatus = (ImageView) convertView
						.findViewById(R.id.ivStatus);
				holder.ivAttch = (ImageView) convertView
						.findViewById(R.id.ivAttch);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			TbtxMsgModel msg = alldata.get(position);
			holder.ivStatus.setVisibility(View.VISIBLE);
			// The unread marker is hidden only when HaveRead is exactly "true"; any other value,
			// including null, shows it.
			if ("true".equals(msg.HaveRead))
				holder.ivStatus.setVisibility(View.INVISIBLE);
			else
				holder.ivStatus.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(msg.Subject);
			holder.tvSender.setText(msg.Subtitle1);
			holder.tvTime.setText(msg.Subtitle2);
			return convertView;
		}

	}

	/**
	 * Holds the child views of one maillist_ws row, stored as the row's tag for reuse.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
		public ImageView ivStatus;
		public ImageView ivAttch;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is reloaded from its first page whenever the screen comes back, with an empty
		// keyword and the current filter.
		PageIndex = 1;
		GetListData("", CurrentDDLKey);
	}
}
