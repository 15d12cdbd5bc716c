/*
 * Paged, searchable list of messages. onCreate reads the detail class name and UseType from the
 * intent, builds the list with a "更多..." footer and requests page 1. GetListData sends the
 * keyword, DDL key, page index and page size through Msg_GetListTask. refreshUI fills the
 * right-button dropdown from the reply's DDLList and appends its MsgList rows to alldata.
 * Searching or picking a dropdown entry resets PageIndex to 1 and restores the footer, tapping the
 * footer loads the next page, a short page removes the footer, and tapping a row opens
 * CommonDetailActivity.
 */
package com.quaralia.ztb.ui.commonlist;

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
import com.quaralia.ztb.tools.dialog.QuickActionDialog;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 通用代办列表
 */

public class CommontListActivity extends SuperPhonePage {

	// ListView
	ListView lv;
	// ListView适配器
	LVAdapter madapter;
	// 搜索按钮
	ImageView ivQuery;
	// 搜索输入框
	EditText et_Condition;

	// 当前页面
	int PageIndex = 1;
	// 每页数量
	int PageSize = 10;
	// 所有数据
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();

	// 更多标记
	private LinearLayout foot;

	// 下拉框数据
	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();

	// 使用类型
	String UseType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentViewAndTitle(R.layout.mailboxlistview,
				getIntentViewTitle());

		try {
			// If the named class is not found, the exception is only printed and detailActivity
			// stays null. Because UseType is read later in the same try, it also stays null in
			// that case.
			detailActivity = Class.forName(getIntent().getStringExtra(
					"detailActivity"));
			UseType = getIntent().getStringExtra("UseType");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		InitUI();

		// The first load uses an empty keyword and DDL key "1", the same value CurrentDDL starts
		// with.
		GetListData("", "1", UseType);
	}

	// 界面初始化
	void InitUI() {

		lv = (ListView) this.findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) this.findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		// The footer is attached before setAdapter, which older ListView versions require for
		// footers.
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
		this.getBtRight().setText("操作");
	}

	long getlisttaskid;
	String CurrentDDL = "1";
	Class detailActivity;

	// 获取列表
	void GetListData(String _KEY, String _dllKey, String _UseType) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = this.getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil
				.getConfigValue("danweiguid")));
		paras.put("UseType", _UseType);
		paras.put("KeyWord", _KEY);
		// PageIndex is 1-based; PageSize stays at 10 for every request.
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));

		paras.put("DDLKey", _dllKey);
		getlisttaskid = new Msg_GetListTask(this, paras).startTask();

	}

	// 添加“更多”底部视图
	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");

		load_bt.setGravity(Gravity.CENTER);
		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		foot.setGravity(Gravity.CENTER);

		// Callers check getFooterViewsCount() == 0 before calling addFoot again, so at most one
		// footer is attached.
		lv.addFooterView(foot);
		registerForContextMenu(lv);
	}

	// 返回函数
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();
				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
				// The right button is shown only when the reply carries dropdown entries.
				if (ddllist.size() > 0)
					this.getBtRight().setVisibility(View.VISIBLE);
				else
					this.getBtRight().setVisibility(View.GONE);
				// This shows the list again after a search hid it.
				lv.setVisibility(View.VISIBLE);

				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList,
						TbtxMsgModel.class);
				if (temp != null) {
					// A reply for page 1 replaces the old rows, and later pages are appended to
					// them.
					if (PageIndex == 1) {
						alldata.clear();
					}

					// A short page ends paging. For example, 7 rows with PageSize 10 removes the
					// footer, while exactly 10 rows keeps it, so the next request may return
					// nothing and remove it then.
					if (temp.size() < PageSize) {
						lv.removeFooterView(foot);
					}

					for (TbtxMsgModel msg : temp) {
						alldata.add(msg);
					}
					madapter.notifyDataSetChanged();
				} else {
					// If MsgList cannot be parsed into a list, the footer is removed and the
					// existing rows are kept.
					lv.removeFooterView(foot);
				}

			}
		}
	}

	// 按钮点事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			// A search restarts at page 1 with the current dropdown key and keeps the selected
			// filter.
			PageIndex = 1;
			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), CurrentDDL, UseType);
		} else if (v == this.getBtRight()) {
			String[] items = new String[ddllist.size()];
			for (int i = 0; i < ddllist.size(); i++) {
				items[i] = ddllist.get(i).Value;
			}
			new QuickActionDialog(this, v, items,
					new QuickActionDialog.OnItemClickListener() {
						@Override
						public void onClick(int position) {
							Log.i("pos", ddllist.get(position).Value);
							// Only entries whose Purpose is "1" change the filter and reload; taps
							// on other entries are only logged.
							if (ddllist.get(position).Purpose.equals("1")) {
								CurrentDDL = ddllist.get(position).key;
								PageIndex = 1;
								if (lv.getFooterViewsCount() == 0)
									addFoot();
								GetListData(et_Condition.getText().toString(), CurrentDDL, UseType);
							}
						}
					});
		}
	}

	// 列表点事件
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits right after the data rows. With 10 rows at positions 0–9, the footer is
		// position 10, equal to alldata.size(), so tapping it requests the next page.
		if (position == alldata.size()) {
			PageIndex++;
			GetListData(et_Condition.getText().toString(), CurrentDDL, UseType);
		} else {
			Intent mintent = new Intent(this, CommonDetailActivity.class);

			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("UseType", UseType);
			// UseType comes from this screen, while DanWeiType comes from the tapped row.
			mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);

			startActivity(mintent);

		}

	}

	class LVAdapter extends BaseAdapter {

		public int getCount() {
			// The count covers data rows only, because ListView places the footer itself.
			return alldata.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(CommontListActivity.this.getContext());
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the subviews are looked up only
			// when a row is first inflated.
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TbtxMsgModel model = alldata.get(position);
			holder.ivStatus.setVisibility(View.VISIBLE);

			// Only the exact string "true" hides the unread marker; any other value, including
			// null, leaves it visible.
			if ("true".equals(model.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}

			holder.tvTitle.setText(model.Subject);

			holder.tvSender.setText(model.Subtitle1);
			// Subtitle2 is shown after the fixed prefix "开标：".
			holder.tvTime.setText("开标：" + model.Subtitle2);
			return convertView;
		}
	}

	/**
	 * Holds a row's subviews after the first lookup so that getView can reuse them through the
	 * view tag.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;

		public ImageView ivStatus;
		public ImageView ivAttch;
	}

}
