/*
 * Shows a paged, searchable list of messages. GetListData sends the keyword together with
 * PageIndex and PageSize, and refreshUI, matched by getlisttaskid, fills the right title button
 * from DDLList and alldata from MsgList. LVAdapter draws alldata. A "more" footer row loads the
 * next page until a page comes back short, and a search through ivQuery starts again from page 1
 * with the footer restored. Tapping a message row opens WdcjDetailView with that message's
 * MsgGuid.
 */
package com.quaralia.ztb.ui.wdcj;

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

public class WdcjListView extends SuperPhonePage {

	// ListView
	ListView lv;
	LVAdapter madapter;
	EditText et_Condition;
	ImageView ivQuery;

	/**
	 * One-based page number. It is read when the request is built, so callers change it before
	 * calling GetListData.
	 */
	int PageIndex = 1;
	/**
	 * A reply with fewer than this many items is treated as the last page.
	 */
	int PageSize = 10;
	/**
	 * Shared by refreshUI, which fills it, LVAdapter, which draws it, and onItemClick, which
	 * indexes it.
	 */
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();

	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();

	/**
	 * Set on each request; only a reply carrying the latest id is handled.
	 */
	long getlisttaskid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, this.getIntentViewTitle());

		InitUI();
		GetListData("", "1");
	}

	void InitUI() {
		lv = (ListView) this.findViewById(R.id.lv);
		ivQuery = (ImageView) this.findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) this.findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Every call site passes "1" as the DDLKey. UseType is fixed at "020", the same value later
	 * handed to the detail page.
	 */
	void GetListData(String _KEY, String _dllKey) {
		this.showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = this.getPassMap();
		paras.put("DanWeiGuid",
				Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "020");
		paras.put("KeyWord", _KEY);
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put(
				"Validatecode",
				MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("userguid")) + Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		paras.put("DDLKey", _dllKey);
		Msg_GetListTask task = new Msg_GetListTask(this, paras);
		getlisttaskid = task.startTask();
	}

	/**
	 * Holds the most recently added footer so that refreshUI can remove that exact view.
	 */
	private LinearLayout foot;

	/**
	 * Builds a new footer view on each call, and in InitUI it runs before the adapter is attached.
	 */
	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);
		foot = new LinearLayout(this);

		foot.addView(load_bt, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		foot.setGravity(Gravity.CENTER);
		lv.addFooterView(foot);
		registerForContextMenu(lv);
	}

	@Deprecated
	public void refreshUI(long taskId, final Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (this.validateXML(obj)) {
				// Undoes the INVISIBLE set by a search in onClick.
				lv.setVisibility(View.VISIBLE);
				String bs = obj.toString();

				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
				// The first dropdown entry's Value becomes the right button's text. With no
				// entries the button is left as it was.
				if (ddllist.size() > 0) {
					this.getBtRight().setText(ddllist.get(0).Value);
					this.getBtRight().setVisibility(View.VISIBLE);
				}

				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");



				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList,
						TbtxMsgModel.class);

				if (temp != null) {
					// Page 1 replaces the old results, for example after a new search, and later
					// pages append to them.
					if (PageIndex == 1) {
						alldata.clear();
					}

					// With PageSize 10, a page of 7 removes the footer. A full page of 10 keeps
					// it, and if the following tap returns 0 rows the footer is removed then.
					if (temp.size() < PageSize) {
						lv.removeFooterView(foot);
					}

					for (TbtxMsgModel msg : temp) {
						alldata.add(msg);
					}
					madapter.notifyDataSetChanged();
				} else {
					lv.removeFooterView(foot);
				}



			}

		}
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			// Resets paging, and brings the footer back if an earlier short page removed it.
			PageIndex = 1;
			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), "1");
		}
	}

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

		/**
		 * Reuses convertView through the ViewHolder stored in its tag, so child views are looked
		 * up only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(WdcjListView.this.getContext());
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bzjcxlist_adapterview,
						null);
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
				holder.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) convertView.findViewById(R.id.tvRight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TbtxMsgModel msg = alldata.get(position);

			// Visibility is set on every bind because a recycled row still has the previous
			// message's state. Only HaveRead exactly "true" hides the unread icon.
			holder.ivStatus.setVisibility(View.VISIBLE);
			if ("true".equals(msg.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}


			holder.tvTitle.setText(msg.Subject);
			holder.tvSender.setText(msg.Subtitle1);
			holder.tvTime.setText(msg.Subtitle2);
			holder.tvLeft.setText(msg.Subtitle3);
			holder.tvRight.setText(msg.Subtitle4);
			return convertView;
		}
	}

	/**
	 * Rows are read straight from alldata, not through getItem, which returns null.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);

		// The footer follows all data rows, so with 10 messages it sits at position 10. Tapping it
		// fetches the next page with whatever text is in the search box now.
		if (position == alldata.size()) {
			PageIndex++;
			GetListData(et_Condition.getText().toString(), "1");
		} else {
			Intent mintent = new Intent(this, WdcjDetailView.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("UserType", "020");
			startActivity(mintent);
		}

	}

	/**
	 * Caches a row's child views inside the recycled convertView.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
		public ImageView ivStatus;
		public ImageView ivAttch;
		public TextView tvLeft;
		public TextView tvRight;
	}

}
