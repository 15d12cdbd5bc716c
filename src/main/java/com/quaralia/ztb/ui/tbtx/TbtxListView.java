/*
 * Lists messages page by page and opens one in TbtxDetailView when it is tapped. GetListData
 * starts a Msg_GetListTask with the keyword, the filter key and the current PageIndex. refreshUI
 * takes the reply, rebuilds the filter list behind the right button, and adds the rows to alldata,
 * which the adapter draws. A "more" footer row asks for the next page. Searching or choosing a
 * filter resets PageIndex to 1 and puts the footer back if it was removed.
 */
package com.quaralia.ztb.ui.tbtx;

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

public class TbtxListView extends SuperPhonePage {

	ListView lv;
	ImageView ivQuery;
	EditText et_Condition;
	long getlisttaskid;
	/**
	 * Starts at 1 and grows by one per footer tap. Page 1 replaces alldata; later pages append to
	 * it.
	 */
	int PageIndex = 1;
	int PageSize = 10;
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();
	LVAdapter madapter;
	private LinearLayout foot;
	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();
	/**
	 * Key of the chosen filter, sent as DDLKey. It stays "1" until a choice from ddllist replaces
	 * it.
	 */
	String CurrentDDLKey = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, getIntentViewTitle());
		InitUI();

		GetListData("", CurrentDDLKey);
	}

	void InitUI() {
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		// The footer is added before setAdapter because, on older Android versions, ListView
		// accepted footer views only before an adapter was set.
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);

		getBtRight().setVisibility(View.VISIBLE);
		getBtRight().setText("操作");
	}

	void GetListData(String _KEY, String _dllKey) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		// The list request always uses UseType "001", the same value later passed to
		// TbtxDetailView.
		paras.put("UseType", "001");
		paras.put("KeyWord", _KEY);
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
		paras.put("DDLKey", _dllKey);
		getlisttaskid = new Msg_GetListTask(this, paras).startTask();
	}

	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		foot.setGravity(Gravity.CENTER);
		lv.addFooterView(foot);
		registerForContextMenu(lv);

	}

	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();

				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				// Every valid reply replaces the filter list, and the right button is hidden when
				// that list is empty.
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);

				if (ddllist.size() > 0) {
					getBtRight().setVisibility(View.VISIBLE);
				} else {
					getBtRight().setVisibility(View.GONE);
				}

				// Makes the list visible again after a search hid it.
				lv.setVisibility(View.VISIBLE);
				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList, TbtxMsgModel.class);
				if (temp != null) {
					// Page 1 drops the old rows first. A page shorter than PageSize means there is
					// no more data, so the footer is removed. For example, with PageSize 10 a
					// reply of 7 rows removes the footer, while a reply of 10 rows keeps it.
					if (PageIndex == 1)
						alldata.clear();
					if (temp.size() < PageSize)
						lv.removeFooterView(foot);

					for (TbtxMsgModel model : temp) {
						alldata.add(model);
					}
					madapter.notifyDataSetChanged();
				} else {
					// A reply with no parsable list also removes the footer but keeps the rows
					// already shown.
					lv.removeFooterView(foot);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			// A new search starts again from page 1 and restores the footer if a short page
			// removed it. The list stays hidden until the reply arrives.
			PageIndex = 1;
			if (lv.getFooterViewsCount() == 0)
				addFoot();
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), CurrentDDLKey);
		} else if (v == getBtRight()) {
			// The dialog lists each filter's Value in ddllist order, so the chosen position
			// indexes ddllist directly.
			String[] items = new String[ddllist.size()];
			for (int i = 0; i < ddllist.size(); i++) {
				items[i] = ddllist.get(i).Value;
			}
			new QuickActionDialog(this, v, items, new QuickActionDialog.OnItemClickListener() {

				@Override
				public void onClick(int position) {
					Log.i("pos", ddllist.get(position).Value);
					// The button then shows the chosen filter's text, and its key is used for the
					// following requests.
					getBtRight().setText(ddllist.get(position).Value);
					CurrentDDLKey = ddllist.get(position).key;
					PageIndex = 1;
					if (lv.getFooterViewsCount() == 0)
						addFoot();
					GetListData(et_Condition.getText().toString(), CurrentDDLKey);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits right after the data rows, so its position equals alldata.size(). For
		// example, with 10 rows loaded, a tap at position 10 requests page 2 with the same keyword
		// and filter.
		if (position == alldata.size()) {
			PageIndex++;
			GetListData(et_Condition.getText().toString(), CurrentDDLKey);
		} else {
			Intent mintent = new Intent(this, TbtxDetailView.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("UseType", "001");
			startActivity(mintent);
		}
	}

	/**
	 * Holds a row's views so that a reused row skips the findViewById lookups.
	 */
	class ViewHolder { // 自定义控件集合
		public TextView tvTitle, tvSender, tvTime;
		public ImageView ivStatus, ivAttch;
	}

	class LVAdapter extends BaseAdapter {

		public int getCount() {
			return alldata.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given and reads its holder from the tag. Otherwise it
		 * inflates maillist_ws and stores a new holder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.maillist_ws, null);
				holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) view.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
				holder.ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
				holder.ivAttch = (ImageView) view.findViewById(R.id.ivAttch);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			TbtxMsgModel model = alldata.get(position);

			
			holder.ivStatus.setVisibility(View.VISIBLE);
			// The unread marker is hidden only when HaveRead is exactly "true"; any other value,
			// including null, shows it.
			if ("true".equals(model
							.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}

			holder.tvTitle.setText(model.Subject);
			holder.tvSender.setText(model.Subtitle1);
			holder.tvTime.setText(model.Subtitle2);

			return view;
		}
	}
}
