/*
 * Lists messages a page at a time, with a keyword search and a "more" footer row. GetListData
 * sends a paged request with UseType "004" through Msg_GetListTask. refreshUI takes the reply,
 * labels the right title button from DDLList and adds the MsgList entries to alldata, which
 * LVAdapter draws. PageIndex is shared state: the query button resets it to 1, a footer tap
 * increments it, and refreshUI clears alldata only when it is 1. Tapping an ordinary row opens
 * ZjdqDetailView with that message's MsgGuid and UserType "004".
 */
package com.quaralia.ztb.ui.zjdq;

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
import com.quaralia.ztb.bizlogic.mail.task.Msg_GetListTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.TbtxMsgModel;
import com.quaralia.ztb.bizlogic.zbtx.model.DDLInfo;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZjdqListView extends SuperPhonePage {

	ListView lv;
	LVAdapter madapter;
	ImageView ivQuery;
	EditText et_Condition;

	/**
	 * 1-based page sent as CurrentPageIndex. PageSize is also the threshold refreshUI uses to
	 * detect the last page.
	 */
	int PageIndex = 1;
	int PageSize = 10;

	/**
	 * Every row loaded so far across pages; LVAdapter reads from it directly.
	 */
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();

	/**
	 * Matched against taskId in refreshUI so only this request's reply is handled.
	 */
	long getlisttaskid;

	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();

	/**
	 * Present while more pages may exist; it is removed after a null or short page and added again
	 * by a new search.
	 */
	private LinearLayout foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, getIntentViewTitle());

		InitUI();
		// InitUI must run first because refreshUI uses lv, madapter and foot.
		GetListData("", "1");
	}

	void InitUI() {
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		this.addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * _KEY is sent as KeyWord and _dllKey as DDLKey; all shown callers pass "1". A loading dialog
	 * is shown before the request starts.
	 */
	void GetListData(String _KEY, String _dllKey) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "004");
		paras.put("KeyWord", _KEY);
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		// Same Validatecode scheme as the detail screen: MD5 of the decrypted userguid followed by
		// the decrypted danweiguid.
		paras.put("Validatecode",
				MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
						+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
		paras.put("DDLKey", _dllKey);
		getlisttaskid = new Msg_GetListTask(this, paras).startTask();
	}

	/**
	 * Wraps a 20sp centred "more" label in a LinearLayout and attaches it as the list footer. The
	 * context-menu registration repeats on every call.
	 */
	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);

		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		foot.setGravity(Gravity.CENTER);

		lv.addFooterView(foot);
		registerForContextMenu(lv);//创建长按菜单
	}

	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);

		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (this.validateXML(obj)) {
				lv.setVisibility(View.VISIBLE);

				String bs = obj.toString();
				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);

				// Only the first entry's Value labels the right button; an empty list leaves the
				// button unchanged.
				if (ddllist.size() > 0) {
					getBtRight().setText(ddllist.get(0).Value);
					getBtRight().setVisibility(View.VISIBLE);
				}

				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList, TbtxMsgModel.class);
				// A null parse result removes the footer and leaves alldata and the adapter
				// untouched.
				if (temp == null) {
					this.lv.removeFooterView(foot);
				} else {

					if (PageIndex == 1) {
						alldata.clear();
					}
					// 不足一页说明没有更多数据
					if (temp.size() < PageSize) {
						// With PageSize 10, a page of 7 rows removes the footer. A full page of 10
						// keeps it, so the next tap may bring an empty page, which then removes
						// it.
						this.lv.removeFooterView(foot);
					}
					for (TbtxMsgModel msg : temp) {
						alldata.add(msg);
					}
					madapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			PageIndex = 1;
			// The footer may have been removed by an earlier short page, so it is added again to
			// let the new search page further.
			if (lv.getFooterViewsCount() == 0) {
				this.addFoot();
			}
			// Hidden until the reply arrives; refreshUI shows it again only if validateXML accepts
			// the reply.
			lv.setVisibility(View.INVISIBLE);

			String keyvalue = et_Condition.getText().toString();
			GetListData(keyvalue, "1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// 点击的是“更多...”底部项时加载下一页
		if (position == alldata.size()) {
			PageIndex++;
			String keyvalue = et_Condition.getText().toString();
			GetListData(keyvalue, "1");
		} else {
			Intent mintent = new Intent(this, ZjdqDetailView.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("UserType", "004");
			startActivity(mintent);
		}
	}

	/**
	 * Counts only alldata; the footer row is supplied by the ListView itself, not by this adapter.
	 */
	class LVAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alldata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bzjcxlist_adapterview, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
				holder.ivAttch = (ImageView) convertView.findViewById(R.id.ivAttch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TbtxMsgModel msg = alldata.get(position);
			// Only the exact string "true" counts as read; null or any other value leaves the
			// unread icon visible.
			boolean HaveRead = "true".equals(msg.HaveRead);
			holder.ivStatus.setVisibility(View.VISIBLE);
			if (HaveRead) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}
			holder.tvTitle.setText(msg.Subject);
			holder.tvSender.setText(msg.Subtitle1);
			holder.tvTime.setText(msg.Subtitle2);

			return convertView;
		}

	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
		public ImageView ivStatus;
		public ImageView ivAttch;
	}
}
