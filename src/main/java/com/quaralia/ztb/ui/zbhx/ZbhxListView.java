/*
 * Pages through messages of type "007" with a keyword filter, loading 10 rows per request and
 * offering a "更多..." footer row for the next page. GetListData sends the request and remembers its
 * task id. refreshUI accepts only that task's response, parses the rows, and either replaces or
 * extends alldata depending on PageIndex. The search button and the footer tap differ only in how
 * they set PageIndex before calling GetListData. A row tap opens CommonDetailActivity with the
 * message's MsgGuid, the "UseType" extra "007" and its DanWeiType.
 */
package com.quaralia.ztb.ui.zbhx;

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
import com.quaralia.ztb.ui.commonlist.CommonDetailActivity;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZbhxListView extends SuperPhonePage {

	EditText et_Condition;
	ListView lv;
	LVAdapter madapter;
	ImageView ivQuery;

	private LinearLayout foot;

	/**
	 * PageIndex starts at 1 and is reset to 1 by each new search. It only grows through footer
	 * taps.
	 */
	int PageIndex = 1;
	int PageSize = 10;

	/** 列表数据 **/
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();
	/** 下拉列表数据 **/
	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();

	long getlisttaskid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, getIntentViewTitle());

		InitUI();
		GetListData("", "1");
	}

	void InitUI() {
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		// The footer row goes in before the adapter is attached, as older ListView versions
		// require.
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
		public ImageView ivStatus;
		public ImageView ivAttch;
	}

	class LVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alldata.size();
		}

		@Override
		public Object getItem(int position) {
			// These return nothing usable. Clicks look rows up in alldata by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater
					.from(ZbhxListView.this.getContext());
			// A new row view is inflated only when there is no recycled view. Otherwise the
			// ViewHolder saved in its tag gives the child views without another lookup.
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

			holder.ivStatus.setVisibility(View.VISIBLE);// 初始显示
			// Any HaveRead value other than the exact string "true", including null, keeps the
			// unread marker showing.
			if ("true".equals(model.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}
			holder.tvTitle.setText(model.Subject);
			holder.tvSender.setText(model.Subtitle1);
			holder.tvTime.setText(model.Subtitle2);

			return convertView;
		}
	}

	/*****
	 * 获取列表数据
	 */
	void GetListData(String _KEY, String _dllKey) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil
				.getConfigValue("danweiguid")));
		paras.put("UseType", "007");
		paras.put("KeyWord", _KEY);
		// The request carries the current PageIndex and PageSize. The server is asked for rows
		// (PageIndex-1)*10+1 to PageIndex*10, e.g. 11 to 20 for page 2.
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));// 需要验证
		paras.put("DDLKey", _dllKey);
		getlisttaskid = new Msg_GetListTask(this, paras).startTask();
	}

	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);// 设置字体大小
		load_bt.setPadding(0, 3, 0, 3);

		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);// 设置字体显示位置为居中

		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		foot.setGravity(Gravity.CENTER);
		lv.addFooterView(foot);
		registerForContextMenu(lv);
	}

	/** 请求数据返回--主录入数据 **/
	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				lv.setVisibility(View.VISIBLE);
				String bs = obj.toString();
				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
				// When the response has drop-down entries, the first one's Value is shown on the
				// right title button.
				if (ddllist.size() > 0) {
					getBtRight().setText(ddllist.get(0).Value);
					getBtRight().setVisibility(View.VISIBLE);
				}
				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList,
						TbtxMsgModel.class);
				if (temp != null) {
					// Clearing only on page 1 lets a new search replace old rows while footer taps
					// append to them.
					if (PageIndex == 1) {
						alldata.clear();
					}
					// A page shorter than PageSize means nothing more to load. Example: 3 rows on
					// page 2 removes the footer, leaving 13 rows in alldata.
					if (temp.size() < PageSize) {
						lv.removeFooterView(foot);
					}
					for (TbtxMsgModel model : temp) {
						alldata.add(model);
					}
					madapter.notifyDataSetChanged();
				} else {
					// No parsed list counts as the end of the data. Existing rows stay and the
					// footer goes away.
					lv.removeFooterView(foot);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			PageIndex = 1;
			// The footer may be gone after an earlier short page. Without restoring it here, a
			// fresh search could not page further.
			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			// Hidden until the response arrives, so stale rows from the previous query are not
			// shown meanwhile.
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), "1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits right after the last data row, at index alldata.size(). For example,
		// index 10 when 10 rows are loaded.
		if (position == alldata.size()) {// 最后一条处理更多
			PageIndex++;
			// The same search text is sent again so the next page continues the current query.
			GetListData(et_Condition.getText().toString(), "1");
		} else {
			Intent mintent = new Intent(this, CommonDetailActivity.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("UseType", "007");
			mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);
			startActivity(mintent);
		}
	}
}
