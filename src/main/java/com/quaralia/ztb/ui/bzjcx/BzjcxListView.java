/*
 * Shows a paged, searchable message list: GetListData sends a request for one page using the
 * current PageIndex, and refreshUI appends or replaces rows in alldata and refreshes the adapter.
 * A footer row labelled 更多... acts as the load-more control; tapping it increments PageIndex and
 * requests the next page, while the search icon resets to page 1. Tapping a data row opens
 * BzjcxDetailView for that message's guid.
 */
package com.quaralia.ztb.ui.bzjcx;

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

public class BzjcxListView extends SuperPhonePage {

	
	/**
	 * 1-based page number sent as CurrentPageIndex; page 1 replies replace the list, later ones
	 * append.
	 */
	int PageIndex=1;
	/**
	 * Rows requested per page; a reply shorter than this is taken as the last page.
	 */
	int PageSize=10;

	EditText et_Condition;
	ImageView ivQuery;
	ListView lv;
	private LinearLayout foot;
	LVAdapter madapter;
    List<TbtxMsgModel> alldata=new ArrayList<TbtxMsgModel>();
    List<DDLInfo> ddllist=new ArrayList<DDLInfo>();
	long getlisttaskid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.mailboxlistview,this.getIntentViewTitle());
        InitUI();
        GetListData("","1");

    }
    void InitUI()
    {
    	lv = (ListView) findViewById(R.id.lv);
    	
    	ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition = (EditText) findViewById(R.id.etCondition);
    	madapter=new LVAdapter();
		addFoot();
        lv.setAdapter(madapter);
        lv.setOnItemClickListener(this);

    }

    /**
     * Shows a loading dialog, then builds the request from the shared parameter map with use type
     * 003, the keyword, paging values and a validation code; the returned task id is kept so
     * refreshUI can match the reply.
     */
    void GetListData(String _KEY,String _dllKey)
    {

		showDialogMiddle("加载数据中...");
    	HashMap<String,Object> paras=this.getPassMap();
    	paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
    	paras.put("UseType", "003");
    	paras.put("KeyWord",_KEY);
    	paras.put("CurrentPageIndex", PageIndex);
    	paras.put("PageSize", PageSize);
    	paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))+Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
    	paras.put("DDLKey", _dllKey);
    	
    	getlisttaskid= new Msg_GetListTask(this, paras).startTask();
    }
	
	public void addFoot() {

		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setPadding(0, 3, 0, 3);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);

		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		foot.setGravity(android.view.Gravity.CENTER);
		// The footer sits after the data rows, so its adapter position equals alldata.size(),
		// which onItemClick uses to detect a load-more tap.
		lv.addFooterView(foot); // 设置列表底部
		this.registerForContextMenu(lv);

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
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bzjcxlist_adapterview, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) convertView.findViewById(R.id.tvRight);
				holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
				holder.ivAttch = (ImageView) convertView.findViewById(R.id.ivAttch);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TbtxMsgModel msg=alldata.get(position);
			holder.ivStatus.setVisibility(View.VISIBLE);
			// The unread marker is hidden only when HaveRead is exactly the string true; any other
			// value, including null, leaves it visible.
			if("true".equals(msg.HaveRead)) {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			}  else {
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
	class ViewHolder {

		public ImageView ivStatus;
		public ImageView ivAttch;
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
		public TextView tvLeft;
		public TextView tvRight;

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			PageIndex=1;
			// A new search starts from page 1 and restores the footer if an earlier short page
			// removed it; the list stays hidden until a valid reply makes it visible again.
			if(lv.getFooterViewsCount()==0)	addFoot();
			lv.setVisibility(View.INVISIBLE);
			GetListData(et_Condition.getText().toString(),"1");
			
		}
	}
	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if(taskId == getlisttaskid)
		{
			Log.i("BS", String.valueOf(obj));
			if(this.validateXML(obj))
			{
				lv.setVisibility(View.VISIBLE);
				String bs=obj.toString();
				String dllvalue=StringHelp.getXMLAttOut(bs, "DDLList");
				ddllist=XMLUtil.DomAnalysis(dllvalue,DDLInfo.class);
				// The first DDLList entry's Value becomes the text of the right title button.
				if(ddllist.size()>0)
				{
					this.getBtRight().setText(ddllist.get(0).Value);
					this.getBtRight().setVisibility(View.VISIBLE);
				}
				String MsgList=StringHelp.getXMLAttOut(bs, "MsgList");
				List<TbtxMsgModel> temp=XMLUtil.DomAnalysis(MsgList, TbtxMsgModel.class);
				if(temp!=null)
				{
					if(PageIndex==1)
					{
						alldata.clear();
					}
					// Example: 23 matches arrive as pages of 10, 10 and 3; only the third is
					// shorter than PageSize, so the footer is removed then. With exactly 20
					// matches the footer stays until a third request returns fewer than 10 rows.
					if(temp.size()<PageSize)
					{
						lv.removeFooterView(foot);
					}
					for(TbtxMsgModel msg:temp)
					{
						alldata.add(msg);
					}
					madapter.notifyDataSetChanged();
				}
				else
				{
					// A missing message list also ends paging by dropping the footer.
					lv.removeFooterView(foot);
				}
				
			}
			
			
		}
		
		
	}
	
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Load more keeps the current search text so the next page matches the same query.
		if(position==alldata.size())
		{
			PageIndex++;
			GetListData(et_Condition.getText().toString(),"1");
		}
		else
		{
			Intent mintent=new Intent(this, BzjcxDetailView.class);
			mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
			// The detail page receives the same use type 003 that this list sends with its
			// requests.
			mintent.putExtra("UserType", "003");
			startActivity(mintent);
			
		}
	}
	

}
