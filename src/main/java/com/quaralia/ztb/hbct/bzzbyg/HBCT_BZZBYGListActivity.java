/*
 * Lists messages of UseType 025 page by page and opens one in the detail screen when it is tapped.
 * GetListData sends the keyword and the current PageIndex through Msg_GetListTask. refreshUI
 * parses the MsgList reply into TbtxMsgModel rows, adds them to alldata and refreshes the adapter.
 * A footer row loads the next page and is removed once a page comes back short. The search icon
 * starts over at page 1.
 */
package com.quaralia.ztb.hbct.bzzbyg;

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
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBCT_BZZBYGListActivity extends SuperPhonePage {

	/**
	 * 列表展示的页号
	 */
	int PageIndex = 1;
	/**
	 * 列表展示的页大小
	 */
	int PageSize = 10;
	ListView lv;
	LVAdapter madapter;
	ImageView ivQuery;
	EditText et_Condition;
	private LinearLayout foot;
	/**
	 * Grows across pages and is cleared only when a reply for page 1 arrives.
	 */
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, getIntentViewTitle());
		InitUI();
		// First load uses an empty keyword and DDLKey 1.
		GetListData("", "1");
	}

	void InitUI() {
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		// The footer goes on before setAdapter, because ListView before API 19 only accepts
		// footers added before its adapter is set.
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
	}

	long getlisttaskid;

	void GetListData(String _KEY, String _dllKey) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "025");
		paras.put("KeyWord", _KEY);
		// PageIndex is 1-based and read at this point, so callers must change it before calling:
		// onClick resets it to 1 and a footer tap raises it by one.
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
		paras.put("DDLKey", _dllKey);
		getlisttaskid = new Msg_GetListTask(this, paras).startTask();
	}

	/**
	 * 添加列表的脚视图
	 */
	public void addFoot() {
		// Each call builds a new footer and repoints foot to it, so foot always names the footer
		// that removeFooterView must find.
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);
		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		foot.setGravity(Gravity.CENTER);
		lv.addFooterView(foot);
		registerForContextMenu(lv);

	}

	@Deprecated
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				lv.setVisibility(View.VISIBLE);
				String MsgList = StringHelp.getXMLAttOut(obj.toString(), "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList, TbtxMsgModel.class);
				// 重新刷新数据列表
				if (temp != null) {
					// A page-1 reply replaces the list, and later pages add to it.
					if (PageIndex == 1) {
						alldata.clear();
					}
					// A short page means there is no more data. With PageSize 10, a reply of 7
					// rows removes the footer, while 10 rows keep it, and the next tap may then
					// return none.
					if (temp.size() < PageSize) {
						lv.removeFooterView(foot);
					}
					for (TbtxMsgModel model : temp) {
						alldata.add(model);
					}
					madapter.notifyDataSetChanged();
				} else {
					// A null parse result also removes the footer, so more can't be tapped again.
					lv.removeFooterView(foot);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			// 将页号重置归1
			PageIndex = 1;
			// A footer removed by an earlier short page is put back for the new search.
			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			// 将列表隐藏
			lv.setVisibility(View.INVISIBLE);
			// The list stays hidden until refreshUI makes it visible after a reply that passes
			// validateXML.
			GetListData(et_Condition.getText().toString(), "1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits right after the data rows, so its position equals alldata.size(). With
		// 10 rows, positions 0 to 9 are messages and 10 is the footer.
		if (position == alldata.size()) {
			// 展示下一页数据
			PageIndex++;
			// The next page uses whatever is in the search box at this moment.
			GetListData(et_Condition.getText().toString(), "1");
		} else {
			Intent mintent = new Intent(this, HBCT_BZZBYGDetailActivity.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);
			mintent.putExtra("UseType", "025");
			this.startActivity(mintent);
		}
	}

	/**
	 * getItem and getItemId return fixed values, and rows are read from alldata by position.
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
			ViewHolder holder;
			// Rows are recycled through the ViewHolder kept in the view's tag, so the views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bzjcxlist_adapterview, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
				holder.ivAttch = (ImageView) convertView.findViewById(R.id.ivAttch);
				holder.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) convertView.findViewById(R.id.tvRight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TbtxMsgModel model = alldata.get(position);
			holder.ivStatus.setVisibility(View.VISIBLE);
			// Only the exact text true hides the unread marker. Null or any other value shows it.
			if ("true".equals(model.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}
			holder.tvTitle.setText(model.Subject);
			holder.tvSender.setText(model.Subtitle1);
			holder.tvTime.setText(model.Subtitle2);
			holder.tvLeft.setText(model.Subtitle3);
			holder.tvRight.setText(model.Subtitle4);
			return convertView;
		}

	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
		public TextView tvLeft;
		public TextView tvRight;
		public ImageView ivStatus;
		public ImageView ivAttch;
	}

}
