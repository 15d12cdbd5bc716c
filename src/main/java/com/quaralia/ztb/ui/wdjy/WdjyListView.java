/*
 * Shows a paged, searchable list of messages and opens a detail page for a tapped row. GetListData
 * requests one page using PageIndex and PageSize. refreshUI parses the reply's MsgList into
 * TbtxMsgModel objects, replacing alldata on page 1 and appending on later pages. A footer row
 * labelled "more" sits after the data rows: tapping it fetches the next page, and it is removed
 * once a page comes back short. The query button resets to page 1 and restores the footer, so
 * PageIndex, alldata and the footer's presence are the shared state that every path keeps
 * consistent.
 */
package com.quaralia.ztb.ui.wdjy;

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
import com.quaralia.ztb.ui.commonlist.CommonDetailActivity;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * @Description: 列表页面
 */
public class WdjyListView extends SuperPhonePage {
	/**
	 * All pages loaded so far, in arrival order; LVAdapter and onItemClick index into it.
	 */
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();

	ListView lv;
	LVAdapter madapter;

	ImageView ivQuery;
	EditText et_Condition;

	/**
	 * PageIndex counts from 1; PageSize is both the requested page length and the threshold that
	 * marks the last page.
	 */
	int PageIndex = 1;
	int PageSize = 10;
	private LinearLayout foot;

	long getlisttaskid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, getIntentViewTitle());

		InitUI();
		// The first load uses an empty keyword and DDLKey "1".
		GetListData("", "1");
	}

	void InitUI() {
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);

		et_Condition = (EditText) findViewById(R.id.etCondition);

		madapter = new LVAdapter();

		// Added before setAdapter so the list starts with its footer row.
		addFoot();

		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * @Description:获取列表
	 * @param _KEY
	 *            关键词
	 * @param _dllKey
	 *            查询方式
	 */
	void GetListData(String _KEY, String _dllKey) {
		showDialogMiddle("加载数据中...");
		HashMap<String, Object> paras = this.getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", "021");
		paras.put("KeyWord", _KEY);
		// Callers set PageIndex before calling, since the request reads it here.
		paras.put("CurrentPageIndex", PageIndex);
		paras.put("PageSize", PageSize);
		paras.put("Validatecode", MD5Util.MD5Encode(new StringBuilder().append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))).append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))).toString()));
		paras.put("DDLKey", _dllKey);

		getlisttaskid = new Msg_GetListTask(this, paras).startTask();
	}

	/**
	 * @desc 添加更多
	 */
	public void addFoot() {
		// The footer comes after all data rows, so its position equals alldata.size(), and
		// onItemClick uses that to tell it apart.
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);// 居中显示
		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		foot.setGravity(Gravity.CENTER);
		lv.addFooterView(foot);
		registerForContextMenu(lv);
	}

	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getlisttaskid) {// 获取列表
			Log.i("BS", String.valueOf(obj));
			if (this.validateXML(obj)) {
				lv.setVisibility(View.VISIBLE);

				// The MsgList element is parsed into models; a null result means nothing could be
				// read, and the footer is removed.
				String InnerView = StringHelp.getXMLAttOut(obj.toString(), "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(InnerView, TbtxMsgModel.class);

				if (temp != null) {
					// Page 1 replaces earlier results, covering both the first load and a new
					// search; later pages are appended.
					if (PageIndex == 1)
						alldata.clear();

					// A short page marks the end: with PageSize 10, a reply of 7 items removes the
					// footer, so no further page can be requested.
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
			// The list is hidden until refreshUI gets a valid reply and shows it again; the footer
			// is re-added if an earlier short page removed it.
			PageIndex = 1;
			if (lv.getFooterViewsCount() == 0)
				addFoot();

			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), "1");
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// With 10 loaded rows, positions 0 to 9 are messages and 10 is the footer, which
		// increments PageIndex and fetches the next page to append.
		if (position == alldata.size()) {
			PageIndex++;
			// The keyword is re-read from the field, so text edited since the last query is used
			// for the next page.
			GetListData(et_Condition.getText().toString(), "1");
		} else {
			// 跳转
			Intent mintent = new Intent(this, CommonDetailActivity.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);
			// Passes the same UseType value that the list request sends.
			mintent.putExtra("UseType", "021");
			startActivity(mintent);
		}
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

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			// Rows are recycled: a new row caches its child views in a ViewHolder stored as its
			// tag, and a reused row reads them back.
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

			TbtxMsgModel msg = alldata.get(position);
			// 信息是否已读,制定图标
			holder.ivStatus.setVisibility(View.VISIBLE);
			if ("true".equals(msg.HaveRead)) {// 已读则隐藏
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}

			holder.tvTitle.setText(msg.Subject); // 标题
			holder.tvSender.setText(msg.Subtitle1);
			holder.tvTime.setText(msg.Subtitle2);

			holder.tvLeft.setText(msg.Subtitle3);
			holder.tvRight.setText(msg.Subtitle4);

			return convertView;
		}
	}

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
