/*
 * Shows a paged list of messages of use type 023 fetched from the server, and opens a detail
 * screen for a tapped row or for a new entry. GetListData sends a request through
 * HNCT_Msg_GetListTask and records its task id. refreshUI handles only the response with that id:
 * it parses MsgList into TbtxMsgModel rows, appends them to alldata and refreshes LVAdapter. The
 * "更多..." footer drives paging: tapping it increments PageIndex and requests the next page, while
 * the query button goes back to page 1. The footer is removed when a page returns fewer than
 * PageSize rows and is re-added when more rows may follow.
 */
package com.quaralia.ztb.hbct.wyxf;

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
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.TbtxMsgModel;
import com.quaralia.ztb.bizlogic.zbtx.model.DDLInfo;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_Msg_GetListTask;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBCT_WYXFListActivity extends SuperPhonePage {

  /**
   * 1-based page number sent as CurrentPageIndex. The query button resets it to 1 and a footer tap
   * increments it. A response for page 1 replaces alldata instead of appending to it.
   */
  int PageIndex = 1;
  /**
   * Rows requested per page; a response with fewer rows than this is taken as the last page and
   * removes the footer.
   */
  int PageSize = 10;
  /**
   * Rows from every page loaded so far, in arrival order; the adapter reads straight from this
   * list, so each change is followed by notifyDataSetChanged.
   */
  List<TbtxMsgModel> alldata = new ArrayList<TbtxMsgModel>();
  /**
   * Replaced with the DDLList entries parsed from each list response.
   */
  List<DDLInfo> ddllist = new ArrayList<DDLInfo>();

  /**
   * Sent as DDLKey by the initial load and by the query button.
   */
  String CurrentDDLKey = "1";
  String Status = "0";
  private LinearLayout foot;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addContentViewAndTitle(R.layout.hbct_wyxflistactivity, "我要续费");
    // InitUI must run first, because refreshUI writes to lv and madapter, which InitUI creates.
    InitUI();
    GetListData("", CurrentDDLKey);
  }

  ListView lv;
  ImageView ivQuery;
  EditText et_Condition;

  void InitUI() {
    lv = (ListView) findViewById(R.id.lv);
    ivQuery = (ImageView) findViewById(R.id.ivQuery);
    ivQuery.setOnClickListener(this);
    et_Condition = (EditText) findViewById(R.id.etCondition);

    madapter = new LVAdapter();
    // The footer is added before setAdapter because ListView before API level 19 accepts footer
    // views only before an adapter is set.
    addFoot();
    lv.setAdapter(madapter);
    lv.setOnItemClickListener(this);

    getBtRight().setVisibility(View.VISIBLE);
    getBtRight().setText("新增");
  }

  /**
   * Id of the latest list request; each GetListData call overwrites it, so refreshUI ignores the
   * response to any earlier request.
   */
  long getlisttaskid;

  void GetListData(String _KEY, String _dllKey) {
    showDialogMiddle("加载数据中...");

    HashMap<String, Object> paras = getPassMap();
    paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
    paras.put("UseType", "023");
    paras.put("KeyWord", _KEY);
    paras.put("CurrentPageIndex", PageIndex);
    paras.put("PageSize", PageSize);
    paras.put("Status", Status);
    // Validatecode is the MD5 of the decrypted userguid and danweiguid config values, concatenated
    // in that order.
    paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
        + Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
    paras.put("DDLKey", _dllKey);

    getlisttaskid = new HNCT_Msg_GetListTask(this, paras).startTask();
  }

  /**
   * 添加“更多...”底部加载项
   */
  public void addFoot() {
    TextView load_bt = new TextView(this);
    load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    load_bt.setPadding(0, 3, 0, 3);
    load_bt.setText("更多...");
    load_bt.setGravity(Gravity.CENTER);

    // Each call builds a new footer and stores it in foot, so removeFooterView always targets the
    // most recent one.
    foot = new LinearLayout(this);
    foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    foot.setGravity(Gravity.CENTER);

    lv.addFooterView(foot);
    registerForContextMenu(lv);
  }

  /**
   * 处理列表请求结果
   */
  @Override
  @Deprecated
  public void refreshUI(long taskId, Object obj) {
    super.refreshUI(taskId, obj);
    if (taskId == getlisttaskid) {
      Log.i("BS", String.valueOf(obj));

      // On a failed check the method returns before touching the list, so after a query the list
      // stays hidden.
      if (!validateXML(obj)) {
        return;
      }

      String bs = obj.toString();
      String dllvalue = StringHelp.getXMLAttOut(bs, "DDLList");
      ddllist = XMLUtil.DomAnalysis(dllvalue, DDLInfo.class);
      int ll = ddllist.size();
      // Undoes the INVISIBLE set by the query button now that a valid response has arrived.
      lv.setVisibility(View.VISIBLE);

      String MsgList = StringHelp.getXMLAttOut(bs, "MsgList");
      List<TbtxMsgModel> temp = XMLUtil.DomAnalysis(MsgList, TbtxMsgModel.class);
      if (temp != null) {
        // A page-1 response replaces the old rows; the clear happens only when the parsed list is
        // non-null, so a failed parse keeps what was shown.
        if (PageIndex == 1) {
          alldata.clear();
        }
        // Example with PageSize 10: 7 rows means no further page, so the footer goes. Exactly 10
        // rows keeps the footer, or re-adds it if an earlier short page removed it.
        if (temp.size() < PageSize) {
          lv.removeFooterView(foot);
        } else {
          if (lv.getFooterViewsCount() == 0) {
            addFoot();
          }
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

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v == ivQuery) {
      PageIndex = 1;
      if (lv.getFooterViewsCount() == 0) {
        addFoot();
      }
      // The list stays hidden until refreshUI shows it again for the new result.
      lv.setVisibility(View.INVISIBLE);
      GetListData(et_Condition.getText().toString(), CurrentDDLKey);
    } else if (v == getBtRight()) {
      // Opens the detail screen with only UseType, without MsgGuid or DanWeiType.
      Intent intent = new Intent(this, HBCT_WYXFDetailActivity.class);
      intent.putExtra("UseType", "023");
      startActivity(intent);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    super.onItemClick(parent, view, position, id);
    // The footer sits right after the data rows, so its position equals alldata.size(): with 10
    // rows, positions 0–9 are rows and 10 is the footer.
    if (position == alldata.size()) {
      PageIndex++;
      // The next page keeps the current search text and sends DDLKey "1".
      GetListData(et_Condition.getText().toString(), "1");
    } else {
      Intent mintent = new Intent(this, HBCT_WYXFDetailActivity.class);
      mintent.putExtra("MsgGuid", alldata.get(position).MsgGuid);
      mintent.putExtra("UseType", "023");
      mintent.putExtra("DanWeiType", alldata.get(position).DanWeiType);
      startActivity(mintent);
    }
  }

  LVAdapter madapter;

  /**
   * Supplies alldata rows to the ListView; getCount leaves out the footer because ListView adds it
   * itself.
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
      // Rows are inflated once and then reused; the ViewHolder kept in the tag saves repeated
      // findViewById calls.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.maillist_ws, null);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
        holder.ivAttch = (ImageView) convertView.findViewById(R.id.ivAttch);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      TbtxMsgModel item = alldata.get(position);

      holder.ivStatus.setVisibility(View.VISIBLE);
      // Only the exact string "true" hides the unread marker; any other value, including null,
      // shows it.
      if ("true".equals(item.HaveRead)) {
        holder.ivStatus.setVisibility(View.INVISIBLE);
      } else {
        holder.ivStatus.setVisibility(View.VISIBLE);
      }

      holder.tvTitle.setText(item.Subject);
      holder.tvSender.setText(item.Subtitle1);
      holder.tvTime.setText(item.Subtitle2);

      return convertView;
    }
  }

  class ViewHolder {
    public TextView tvTitle;
    public TextView tvSender;
    public ImageView ivStatus;
    public ImageView ivAttch;
    public TextView tvTime;
  }
}
