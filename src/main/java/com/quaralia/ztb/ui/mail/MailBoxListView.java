package com.quaralia.ztb.ui.mail;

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
import com.quaralia.ztb.ui.tbtx.TbtxDetailView;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 内部邮件列表
 */
public class MailBoxListView extends SuperPhonePage {
	EditText et_Condition;
	ListView lv;
	ImageView ivQuery;
	LVAdapter madapter;
	int PageIndex=1,PageSize=10;
	long getlisttaskid;
	List<TbtxMsgModel> alldata=new ArrayList<TbtxMsgModel>();
	List<DDLInfo> ddllist=new ArrayList<DDLInfo>();
	private LinearLayout foot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentViewAndTitle(R.layout.mailboxlistview, "系统消息");
		lv=(ListView)findViewById(R.id.lv);
		ivQuery=(ImageView)findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		et_Condition=(EditText)findViewById(R.id.etCondition);
		madapter=new LVAdapter();
		addFoot();
		lv.setAdapter(madapter);
		lv.setOnItemClickListener(this);
		GetListData("","1");
	}
	   void GetListData(String _KEY,String _dllKey)
	   {
		   showDialogMiddle("加载数据中...");
			HashMap<String, Object> paras =getPassMap();
			paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
			paras.put("UseType","000");//000 表示站内信
			paras.put("KeyWord",_KEY);//待处理的关键字
			paras.put("CurrentPageIndex",PageIndex);
			paras.put("PageSize",PageSize);//每页的行数
			paras.put("Validatecode",MD5Util.MD5Encode((Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))+Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")))));// md5(列表用户guid+单位guid)
			paras.put("DDLKey",_dllKey);//过滤下拉列表的内容
			getlisttaskid = new Msg_GetListTask(this,paras).startTask();
	   }
		/**
		 * 在listview最下面添加“更多”的界面
		 */
		public void addFoot(){
			TextView load_bt=new TextView(this);
			load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			load_bt.setPadding(0, 3, 0, 3);
			load_bt.setText("更多...");
			load_bt.setGravity(Gravity.CENTER);
			foot=new LinearLayout(this);
			foot.addView(load_bt,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			foot.setGravity(Gravity.CENTER);
			lv.addFooterView(foot);  
			registerForContextMenu(lv);
		}
		@Override
		public void onClick(View v) {
			super.onClick(v);
			if(v==ivQuery)
			{
				PageIndex=1;
				if(lv.getFooterViewsCount()==0)
				{
					addFoot();
				}
				this.lv.setVisibility(View.INVISIBLE);
				GetListData(et_Condition.getText().toString(),"1");
			}
			else
			{
				getBtRight();
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			super.onItemClick(parent, view, position, id);
			if(position==alldata.size()){
				PageIndex=PageIndex+1;
				GetListData(et_Condition.getText().toString(),"1");
			}else{
				Intent mintent=new Intent(this,TbtxDetailView.class);
				mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
				mintent.putExtra("UseType","000");
				this.startActivity(mintent);
			}
		}
	
	@Deprecated
	@Override
	   public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if(taskId==getlisttaskid)
		{
			Log.i("BS", String.valueOf(obj));
			if(this.validateXML(obj)){
				this.lv.setVisibility(View.VISIBLE);
				String bs=obj.toString();
				String dllvalue=StringHelp.getXMLAttOut(bs,"DDLList");
					ddllist=XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
					if(ddllist.size()>0){
							this.getBtRight().setText(ddllist.get(0).Value);
							this.getBtRight().setVisibility(View.VISIBLE);
					}
				String MsgList=StringHelp.getXMLAttOut(bs,"MsgList");
				List<TbtxMsgModel> temp=XMLUtil.DomAnalysis(MsgList, TbtxMsgModel.class);
				if(PageIndex==1)    alldata.clear();
				if(temp.size()<PageSize){
					this.lv.removeFooterView(foot);//说明是最后一页
				}
				if(temp.size()!=0)
				{
					for(TbtxMsgModel msg:temp)
					{
						alldata.add(msg);
					}
					madapter.notifyDataSetChanged();
				}
				}
		}
	}
	class LVAdapter extends BaseAdapter
	   {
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
	         LayoutInflater mInflater =LayoutInflater.from(getContext());
	         ViewHolder holder;
	         if (convertView == null)
	         {
	            holder = new ViewHolder();
	            convertView= mInflater.inflate(R.layout.maillist_ws, null);
	            holder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
	            holder.tvSender=(TextView)convertView.findViewById(R.id.tvSender);
	            holder.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
	            holder.ivStatus=(ImageView)convertView.findViewById(R.id.ivStatus);
	            holder.ivAttch=(ImageView)convertView.findViewById(R.id.ivAttch);
	            convertView.setTag(holder);
	         } else
	         {
	            holder = (ViewHolder) convertView.getTag();
	         }
	         TbtxMsgModel msg=alldata.get(position);
	         holder.ivStatus.setVisibility(View.VISIBLE);
	         if("true".equals(msg.HaveRead)){
		         holder.ivStatus.setVisibility(View.INVISIBLE);
	         }else{
		         holder.ivStatus.setVisibility(View.VISIBLE);
	         }
	         holder.tvTitle.setText(msg.Subject);
	         holder.tvSender.setText(msg.Subtitle1);
	         holder.tvTime.setText(msg.Subtitle2);
	         return convertView;
	      }
	   }
	   class ViewHolder
	   {
		  public TextView tvTitle,tvSender,tvTime;
		  public ImageView ivStatus,ivAttch;
	   }

}
