/*
 * Lists messages page by page, with a keyword search and a filter menu supplied by the server.
 * GetListData sends one paged Msg_GetListTask request using PageIndex, PageSize and CurrentDDLKey.
 * refreshUI merges each reply into alldata, rebuilds the filter list ddllist, and removes the
 * load-more footer once a short page arrives. Search, filter choice and footer clicks each reset
 * or advance PageIndex before calling GetListData again. Tapping a row opens WddyDetailView with
 * that message's identifiers, and LVAdapter draws alldata, reusing row views through ViewHolder.
 */
package com.quaralia.ztb.ui.wddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.LinearLayout.LayoutParams;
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

public class WddyListView extends SuperPhonePage {
	ListView lv;
	LVAdapter madapter;
	ImageView ivQuery;
	EditText et_Condition;// 搜索框

	/**
	 * Overwritten by every request, so refreshUI handles only the reply that matches the most
	 * recently started request.
	 */
	long getlisttaskid;

	/**
	 * 1-based page number sent as CurrentPageIndex; a new search or filter resets it to 1, and the
	 * footer advances it.
	 */
	int PageIndex = 1;
	int PageSize = 10;
	List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();
	List<DDLInfo> ddllist = new ArrayList<DDLInfo>();
	/**
	 * Filter key sent as DDLKey; it starts at "1" before any filter list has been received.
	 */
	String CurrentDDLKey = "1";
	
	/**
	 * Load-more row placed after the items, so its list position equals alldata.size().
	 */
	private LinearLayout foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailboxlistview, getIntentViewTitle());
		InitUI();
		// The first request uses an empty keyword and page 1.
		GetListData("", CurrentDDLKey);
	}

	void InitUI() {
		lv = (ListView) findViewById(R.id.lv);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
		madapter = new LVAdapter();
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
		getBtRight().setVisibility(View.VISIBLE);
		getBtRight().setText("操作");
	}
	
	 void GetListData(String _KEY, String _dllKey) {
			showDialogMiddle("加载数据中...");
			HashMap<String, Object> paras= getPassMap();
			
			paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil
					.getConfigValue("danweiguid")));
			paras.put("UseType", "002");
			paras.put("KeyWord", _KEY);
			paras.put("CurrentPageIndex", PageIndex);
			paras.put("PageSize", PageSize);
			// Validatecode is the MD5 of the decrypted userguid joined with the decrypted
			// danweiguid, the same scheme the detail page uses.
			paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
					.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
					+ Des3Util.decryptThreeDESECB(dbUtil
							.getConfigValue("danweiguid"))));
			paras.put("DDLKey", _dllKey);		
			getlisttaskid = new Msg_GetListTask(this, paras).startTask();
		}

	/**
	 * Also called after a removal by the search and filter handlers, which check
	 * getFooterViewsCount first so the footer is never added twice.
	 */
	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);
		foot = new LinearLayout(this);
		foot.addView(load_bt, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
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
				// 获取筛选条件
				String bs = obj.toString();
				String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
				// The filter list is replaced on every reply, and the right button is shown only
				// when the list is non-empty.
				ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
				if (ddllist.size() > 0) {
					getBtRight().setVisibility(View.VISIBLE);
				} else {
					getBtRight().setVisibility(View.GONE);
				}
				// Undoes the INVISIBLE state set by a search click.
				lv.setVisibility(View.VISIBLE);

				String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList,
						TbtxMsgModel.class);
				if (temp != null) {
					// Page 1 replaces the list; later pages append to it.
					if (PageIndex == 1) {
						alldata.clear();
					}
					// A short page means there is no more data. With PageSize 10, a reply of 7
					// items removes the footer, while exactly 10 keeps it and the next tap asks
					// for the following page.
					if (temp.size() < PageSize) {
						lv.removeFooterView(foot);
					}
					for (TbtxMsgModel msg : temp) {
						alldata.add(msg);
					}
					madapter.notifyDataSetChanged();
				} else {
					// A null parse result also removes the footer, which ends paging.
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
			// A previous short page may have removed the footer, so it is restored to let paging
			// resume for the new query.
			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(), CurrentDDLKey);
		} else if (v == getBtRight()) {
			// Menu labels are the Value of each filter entry in server order, so a chosen position
			// indexes ddllist directly.
			String[] items = new String[ddllist.size()];
			for (int i = 0; i < ddllist.size(); i++) {
				items[i] = ddllist.get(i).Value;
			}
			new QuickActionDialog(this, v, items, new QuickActionDialog.OnItemClickListener() {
				
				@Override
				public void onClick(int position) {
					Log.i("pos",
							ddllist.get(position).Value);
					// The entry keyed "6" opens WddySetView instead of filtering. Any other entry
					// becomes the current filter, updates the button label and reloads from page 1
					// with the current keyword.
					if (ddllist.get(position).key
							.equals("6")) {
						Intent mintent = new Intent();
						mintent.setClass(WddyListView.this,
								WddySetView.class);
						startActivity(mintent);
					} else {
						getBtRight().setText(
								ddllist.get(position).Value);
						CurrentDDLKey = ddllist
								.get(position).key;
						PageIndex = 1;
						if (lv.getFooterViewsCount() == 0)
							addFoot();
						GetListData(et_Condition.getText().toString(), CurrentDDLKey);
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// With no header views, the footer sits at position alldata.size(). For example, 10 items
		// put the footer at 10, which fetches the next page, while positions 0 to 9 open that
		// item.
		if (position == alldata.size()) {
			PageIndex++;
			GetListData(et_Condition.getText().toString(), CurrentDDLKey);
		} else {
			Intent mintent = new Intent(this, WddyDetailView.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			// UserType is fixed to "002", the same value this list sends as UseType.
			mintent.putExtra("UserType", "002");
			mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);
			// Subtitle3 is forwarded as Extension; the adapter also uses it to choose the title
			// prefix.
			mintent.putExtra("Extension", alldata.get(position).Subtitle3);
			startActivity(mintent);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(WddyListView.this.getContext());
			ViewHolder holder = null;

			// A row is inflated once and tagged with its holder, and recycled rows reuse that
			// holder so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.maillist_ws, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView
						.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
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
			// Comparing from the literal makes a null HaveRead count as unread, leaving the status
			// icon visible.
			if ("true".equals(model.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.VISIBLE);
			}
			holder.tvSender.setText(model.Subtitle1);
			holder.tvTime.setText(model.Subtitle2);
			// Subtitle3 selects a coloured one-character prefix: red for ZBGG, blue for ZBGS and
			// green for anything else.
			if (model.Subtitle3.equals("ZBGG")) {
				holder.tvTitle.setText(Html
						.fromHtml("<font color=\"#FF0000\">招</font><font color=\"#000000\">"
								+ model.Subject + "</font>"));
			} else if (model.Subtitle3.equals("ZBGS")) {
				holder.tvTitle.setText(Html
						.fromHtml("<font color=\"#0000FF\">中</font><font color=\"#000000\">"
								+ model.Subject + "</font>"));
			} else {
				holder.tvTitle.setText(Html
						.fromHtml("<font color=\"#008000\">预</font><font color=\"#000000\">"
								+ model.Subject + "</font>"));
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView looks them up only when the row is first inflated.
	 */
	class ViewHolder {
		public TextView tvTitle, tvSender, tvTime;
		public ImageView ivStatus, ivAttch;

	}
}
