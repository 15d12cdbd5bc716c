/*
 * Drives the registration screen for one bid section. It loads a payment-method list and the
 * section's details from the server, shows the details as an HTML table in a WebView, and submits
 * contact data, attachments and an approval request. Loading is chained: getCodeItem fills the
 * spinner, its result triggers GetDetail, and that result fills the form, the Special status and
 * the table. Results of the server tasks arrive in refreshUI, told apart by the task id saved when
 * each was started, except the attachment-list check, whose result arrives in refresh.
 */
package com.quaralia.ztb.hbct.tbbm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.MsgContent;
import com.quaralia.ztb.hbct.tbbm.action.MOATBShowFJListAction;
import com.quaralia.ztb.hbct.tbbm.model.HBCT_CodeItemModel;
import com.quaralia.ztb.hbct.tbbm.model.HBCT_TBShowFJModel;
import com.quaralia.ztb.hbct.tbbm.model.MOAEmailAttachModel;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_Msg_GetDetailTask;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_TB_BaoMingTask;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_TB_GetCodeItemTask;
import com.quaralia.ztb.hbct.tbbm.task.HNCT_TB_StartWokFlowTask;
import com.quaralia.ztb.hbct.tbbm.task.MOATBShowFJListTask;
import com.quaralia.ztb.ui.moredetail.MoreDetailView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click listener for its own buttons and as BaseTaskCallBack for the attachment-list
 * task.
 */
public class HBCT_TBBMDetailActivity extends SuperPhonePage implements BaseTask.BaseTaskCallBack {

    private static final int UploadAttchTask_ID = 2;

    /**
     * Id handed to MOATBShowFJListTask and matched in refresh to recognise the attachment-list
     * result.
     */
    private static final int YYAttchTask_ID = 1;

    String MsgGuid = "";

    /**
     * Read from the intent extra named UseType and sent under that key to the code-item, detail
     * and save requests.
     */
    String UserType = "";

    /**
     * Extra HTML opened in MoreDetailView; set only when the detail response has MsgInfoMoreBtn
     * other than "0".
     */
    String MsgContentValue = "";

    EditText lxr;

    EditText lxrdh;

    Spinner sp_bzjjnfs;

    Button btn_more;

    WebView wv;

    Button wybm;

    /**
     * Ids returned by startTask; refreshUI compares each incoming id against these fields to route
     * the result.
     */
    long getdetailtaskid;

    long getcodeitemtaskid;

    String DanWeiType = "";

    List<MsgContent> inboxlist = new ArrayList<MsgContent>();

    /**
     * Payment-method items in the same order as the spinner rows, so a spinner position indexes
     * straight into this list.
     */
    List<HBCT_CodeItemModel> bzjlist = new ArrayList<HBCT_CodeItemModel>();

    long getbaomingtaskid;

    /**
     * Spinner position kept as text; GetBaoMing parses it to pick that item's Value, and "0" picks
     * the first item until the user chooses another.
     */
    String SelectItemNumb = "0";

    /**
     * Intent status: "0" opens announcement mode and "1" registered mode; it also picks the button
     * text and toast after a successful approval request.
     */
    String Status = "0";

    long gettjshenhetaskid;

    /**
     * Special value of the detail row keyed "审核状态:"; "2" and "3" make submitBaoMing refuse to
     * submit.
     */
    String Special = "";

    String TAG = "ddd";

    /**
     * When true, a successful save goes on to the approval request instead of showing the save
     * message.
     */
    boolean isShenHe = false;// 判断当前是否为“提交审核”

    /**
     * Cleared on the first submit; every later submit checks the uploaded attachment list before
     * saving.
     */
    boolean isFirstClick = true;// 判断当前用户是否为第一次点击
    private List<MOAEmailAttachModel> attachList;
    private RelativeLayout rlAttach;
    /**
     * Attachments chosen in MOAAttachUploadActivity; passed to it as the starting selection and
     * replaced by whatever it returns.
     */
    private List<HashMap<String, Object>> addNewAttchList = new ArrayList<>();
    /**
     * Server's attachment list for this section, refilled on each refresh; only whether it is
     * empty is checked.
     */
    private List<HBCT_TBShowFJModel> tbShowFJModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Status = getIntent().getStringExtra("Status");
        // The layout and title are only added for "0" or "1", so callers must pass one of these
        // values for the view lookups below to work.
        if (Status.equals("0")) {
            addContentViewAndTitle(R.layout.hbct_tbbmdetailactivity, "公告中");
            isShenHe = false;
        } else if (Status.equals("1")) {
            addContentViewAndTitle(R.layout.hbct_tbbmdetailactivity, "已报名");
            isShenHe = true;
        }

        lxr = (EditText) findViewById(R.id.lxr);
        lxrdh = (EditText) findViewById(R.id.lxrdh);
        sp_bzjjnfs = (Spinner) findViewById(R.id.sp_bzjjnfs);
        rlAttach = (RelativeLayout) findViewById(R.id.rlAttach);
        rlAttach.setOnClickListener(this);
        tvAddAttachTips = (TextView) findViewById(R.id.tvAddAttachTips);
        wybm = (Button) findViewById(R.id.wybm);
        wybm.setOnClickListener(this);

        MsgGuid = getIntent().getStringExtra("MsgGuid");
        UserType = getIntent().getStringExtra("UseType");

        DanWeiType = getIntent().getStringExtra("DanWeiType");
        // The button text doubles as a state flag: onClick refuses to open the attachment upload
        // while it reads "下一步".
        if (!isShenHe) {
            wybm.setText("下一步");
        } else {
            wybm.setText("提交审核");
        }
        wv = (WebView) findViewById(R.id.bzjcx_wv);

        setWebViewSetting();
        btn_more = (Button) findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        // Starts the load chain; the detail request is only sent once the code items have arrived.
        getCodeItem();

    }

    public void submitBaoMing() {
        // Checks run in order, so an empty contact name is reported before an empty phone, and
        // both before the review status.
        if (lxr.getText().toString().equals("")) {
            ToastUtil.toastShort(this, "请填写联系人！");
        } else if (lxrdh.getText().toString().equals("")) {
            ToastUtil.toastShort(this, "请填写联系人电话！");
        } else if (Special.equals("2")) {
            ToastUtil.toastShort(this, "待审核，无法提交");
        } else if (Special.equals("3")) {
            ToastUtil.toastShort(this, "审核通过，无需重复提交");
        } else {
            // The first tap saves at once; later taps go through getFjListTask, whose result in
            // refresh decides whether to save again.
            if (isFirstClick) {
                isFirstClick = false;
                GetBaoMing();
            } else {
                getFjListTask();
            }
        }
    }

    public void getFjListTask() {
        showDialogMiddle("");
        MOATBShowFJListTask task = new MOATBShowFJListTask(YYAttchTask_ID, this);
        task.LeiXing = DanWeiType;
        task.BiaoDuanGuid = MsgGuid;
        task.UserGuid = Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"));

        task.start();
    }

    public static String getIpAddressString() {
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in interface order; IPv6
                    // addresses are passed over.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // An empty string means no address qualified or the interfaces could not be listed;
        // GetBaoMing treats it as failure.
        return "";
    }

    public void getCodeItem() {
        showDialogMiddle("正在加载...");
        HashMap<String, Object> paras = getPassMap();
        paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
        paras.put("UseType", UserType);
        paras.put("CodeName", "保证金缴纳方式_会员");
        paras.put("DanWeiType", DanWeiType);

        // Validatecode is the MD5 of the decrypted user guid followed directly by the decrypted
        // unit guid, the same value every request here sends.
        paras.put("Validatecode",
                MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
                        + Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
        getcodeitemtaskid = new HNCT_TB_GetCodeItemTask(this, paras).startTask();
    }

    @SuppressWarnings("deprecation")
    public void setWebViewSetting() {
        WebSettings settings = wv.getSettings();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Low, medium and high densities map to CLOSE, MEDIUM and FAR zoom; any other density
        // keeps the WebView's default zoom.
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        // Wide viewport with overview mode lays the page out at its full width and then zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Buttons are told apart by identity against the stored views.
        if (v == btn_more) {
            Intent mintent = new Intent();
            mintent.setClass(this, MoreDetailView.class);
            mintent.putExtra("HTML", MsgContentValue);
            startActivity(mintent);
        } else if (v == wybm) {
            submitBaoMing();// 点击提交

        } else if (v == rlAttach) {//添加附件
            // Before the first save the button still reads "下一步", so uploads are blocked until a
            // save has changed its text.
            if (wybm.getText().toString().equals("下一步")) {
                ToastUtil.toastShort(this, "请先进行下一步操作，在上传附件");
            } else {
                Intent intent = new Intent(getContext(), MOAAttachUploadActivity.class);
                intent.putExtra("viewtitle", "附件");
                // The current selection is sent along so the upload screen starts from it; request
                // code 0 is matched in onActivityResult.
                intent.putExtra("selectedAttach", (Serializable) addNewAttchList);
                intent.putExtra("UserGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid")));
                intent.putExtra("BiaoDuanGuid", MsgGuid);
                intent.putExtra("LeiXing", DanWeiType);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    @Deprecated
    public void refreshUI(long taskId, Object obj) {

        super.refreshUI(taskId, obj);
        // Detail result: fills the contact fields, the spinner, the more button, Special and the
        // HTML table.
        if (taskId == getdetailtaskid) {

            Log.i(TAG, "BS==" + obj);
            String bs = "";
            if (validateXML(obj)) {
                bs = obj.toString();
                String MsgInfoMoreBtn = StringHelp.getXMLAtt(bs, "MsgInfoMoreBtn");// 更多值
                String LianXiRen = StringHelp.getXMLAtt(bs, "LianXiRen");// 联系人
                String LiXiRenTel = StringHelp.getXMLAtt(bs, "LiXiRenTel");// 联系人电话
                String BaoJZJiaoNFS = StringHelp.getXMLAtt(bs, "BaoJZJiaoNFS");// 保证金交纳方式
                lxr.setText(LianXiRen);
                lxrdh.setText(LiXiRenTel);
                // The server value is one-based: "2" selects spinner row 1. The spinner was filled
                // just before, since this request is only sent from the code-item result.
                if (!BaoJZJiaoNFS.equals("")) {
                    int selection = Integer.parseInt(BaoJZJiaoNFS);
                    sp_bzjjnfs.setSelection(selection - 1);
                }

                if (MsgInfoMoreBtn.equals("0")) {
                    btn_more.setVisibility(View.GONE);
                } else {
                    btn_more.setVisibility(View.VISIBLE);
                    MsgContentValue = StringHelp.getXMLAtt(bs, "MsgInfoMoreContent");// 更多内容
                }

                // Rows come from the MsgContentListKV element, parsed into MsgContent key/value
                // items.
                String MsgList = StringHelp.getXMLAttOut(bs, "MsgContentListKV");// 内容，一系列的键值值

                @SuppressWarnings("unchecked")
                List<MsgContent> temp = XMLUtil.DomAnalysis(MsgList, MsgContent.class);// xml解析

                inboxlist.clear();

                // inboxlist is rebuilt from scratch on each load; if several rows carry the review
                // key, the last one sets Special.
                for (MsgContent msg : temp) {
                    inboxlist.add(msg);
                    if (msg.key.equals("审核状态:")) {
                        Special = msg.Special;
                    }
                    Log.i(TAG, msg.toString());
                }
                Log.i(TAG, "special审核状态值=" + Special);

                // The table is built from the same parsed rows, so it shows every row, including
                // the review status.
                String htmlvalue = HtmlValue(temp);

                Log.i(TAG, "htmlvalue==" + htmlvalue);
                wv.reload();
                wv.loadDataWithBaseURL(null, htmlvalue, "text/html", "utf-8", null);
            } else {
                // An invalid detail response closes the screen.
                this.finish();
            }
        } else if (taskId == getcodeitemtaskid) {// 加载<保证金提交方式>下拉框

            // Code-item result: fills the spinner and its backing list in step, then sends the
            // detail request, so every code-item reload also reloads the details.
            if (validateXML(obj)) {
                List<String> list = new ArrayList<String>();
                bzjlist.clear();
                // ----------------------------获取下拉框中的值
                String MsgList = StringHelp.getXMLAttOut(obj.toString(), "MsgContentListKV");
                List<HBCT_CodeItemModel> temp = new ArrayList<HBCT_CodeItemModel>();
                temp.clear();
                temp = XMLUtil.DomAnalysis(MsgList, HBCT_CodeItemModel.class);
                for (HBCT_CodeItemModel item : temp) {
                    bzjlist.add(item);
                    list.add(item.key);
                }
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_bzjjnfs.setAdapter(adapter);
                // Only the position is recorded; the item's Value is looked up from bzjlist when
                // saving.
                sp_bzjjnfs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SelectItemNumb = position + "";

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                // ----------------------------获联系人

                GetDetail();
            }

        } else if (taskId == getbaomingtaskid) {// 确定

            // Save result: in registered mode, or after a later submit that found attachments, it
            // continues with the approval request; otherwise it reloads and renames the button.
            if (validateXML(obj)) {
                if (isShenHe) {
                    GetTiJiaoShenHe();
                } else {
                    ToastUtil.toastShort(this, "保存成功！");
                    // Reloading refreshes Special, so a new review state takes effect on the next
                    // submit.
                    getCodeItem();
                    wybm.setText("我要报名");
                }
            }
        } else if (taskId == gettjshenhetaskid) {
            // Approval result: reloads the screen, then sets the button text and toast from the
            // status the screen was opened with.
            if (validateXML(obj)) {
                getCodeItem();
                if (Status.equals("0"))
                    wybm.setText("我要报名");
                else if (Status.equals("1"))
                    wybm.setText("提交审核");

                if (Status.equals("0"))
                    ToastUtil.toastShort(this, "报名成功！");
                else if (Status.equals("1"))
                    ToastUtil.toastShort(this, "提交审核成功！");
            }
        }
        // Runs for every routed result, including invalid responses, so the loading dialog is
        // dismissed whatever the outcome.
        hideDialogMiddle();

    }

    /**
     * Wraps the rows in a one-table page with an inline style and a viewport allowing zoom from
     * 0.5 to 2.0.
     */
    public String HtmlValue(List<MsgContent> temp) {

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.5,maximum-scale=2.0,user-scalable=true\" />");
        sb.append("<style  type=\"text/css\"> table{border: \"0\"; }  table.cqul td.title{height:38;width:30%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;} table.cqul tr.dbl .title{width:30%;background-color: rgb(242,243,246);}table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}table.cqul tr.dbl .value{width:70%;background-color: rgb(242,243,246);}</style>");
        sb.append("<table class=\"cqul\" cellspacing=\"0\">");
        for (int i = 0; i < temp.size(); i++) {

            sb.append(AddItem(i, temp.get(i)));
        }
        sb.append("</table>");
        sb.append("</html>");
        return sb.toString();
    }

    public String AddItem(int i, MsgContent item) {

        StringBuilder bs = new StringBuilder();

        // Odd indexes get class dbl, which the style shades grey, so rows 0, 1, 2 come out plain,
        // shaded, plain.
        if (i % 2 == 1) {
            bs.append("<tr class=\"dbl\">");
        } else {
            bs.append("<tr>");
        }
        bs.append("<td class=\"title\">");
        bs.append(item.key);
        bs.append("</td>");
        bs.append("<td class=\"value\">");
        bs.append(item.Value);
        bs.append("</td>");
        bs.append("</tr>");

        return bs.toString();

    }

    /**
     * Sends the unit, user type, message guid and unit type; the result arrives in the
     * getdetailtaskid branch of refreshUI.
     */
    void GetDetail() {
        showDialogMiddle("正在加载...");
        HashMap<String, Object> paras = getPassMap();
        paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));// 单位guid
        paras.put("UseType", UserType);
        paras.put("MsgGuid", MsgGuid);
        paras.put("DanWeiType", DanWeiType);
        paras.put("Validatecode",
                MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
                        + Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));

        getdetailtaskid = new HNCT_Msg_GetDetailTask(this, paras).startTask();

    }

    /**
     * Starts the approval workflow for this section with the user and unit guids; the result
     * arrives in the gettjshenhetaskid branch.
     */
    public void GetTiJiaoShenHe() {
        showDialogMiddle("正在加载...");
        HashMap<String, Object> paras = getPassMap();
        paras.put("UserGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid")));
        paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));// 单位guid
        paras.put("DanWeiType", DanWeiType);
        paras.put("BiaoDuanGuid", MsgGuid);
        paras.put("Validatecode",
                MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
                        + Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));

        Log.i(TAG, "DanWeiType=" + DanWeiType);
        Log.i(TAG, "BiaoDuanGuid=" + MsgGuid);

        gettjshenhetaskid = new HNCT_TB_StartWokFlowTask(this, paras).startTask();

    }

    /**
     * Saves contact name, phone, payment method and the device IP; the result arrives in the
     * getbaomingtaskid branch.
     */
    public void GetBaoMing() {

        showDialogMiddle("正在加载...");

        // The address is looked up here to reject a missing IP, and looked up again when the
        // parameters are built.
        if (getIpAddressString().equals("")) {

            ToastUtil.toastShort(this, "获取ip地址失败！");
            hideDialogMiddle();
        } else {
            HashMap<String, Object> paras = getPassMap();

            paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));// 单位guid
            paras.put("UseType", UserType);

            paras.put("IP", getIpAddressString());// ip
            paras.put("MsgGuid", MsgGuid);
            paras.put("DanWeiType", DanWeiType);
            paras.put("LiXiRenTel", lxrdh.getText().toString());// 联系人电话
            paras.put("LianXiRen", lxr.getText().toString());// 联系人
            // Sends the chosen item's Value rather than its shown key; SelectItemNumb must index
            // into bzjlist, so the code items need to have loaded.
            paras.put("BaoJZJiaoNFS", bzjlist.get(Integer.parseInt(SelectItemNumb)).Value);

            paras.put("Validatecode",
                    MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
                            + Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));

            getbaomingtaskid = new HNCT_TB_BaoMingTask(this, paras).startTask();
        }

    }

    private TextView tvAddAttachTips;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the request code used when opening the attachment upload screen; other results and
        // cancelled returns are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                addNewAttchList.clear();
                addNewAttchList.addAll((List<HashMap<String, Object>>) data.getSerializableExtra("selectedAttach"));
                int attachSize = addNewAttchList.size();
                if (attachSize > 0) {
                    // The badge shows the count, for example "3" for three attachments, and hides
                    // when none are selected.
                    tvAddAttachTips.setText(attachSize + "");
                    tvAddAttachTips.setVisibility(View.VISIBLE);
                } else {
                    tvAddAttachTips.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void refresh(int type, Object obj) {
        switch (type) {
            // Attachment-list result: an empty list stops the submit with a prompt, and a
            // non-empty list leads to a save.
            case YYAttchTask_ID:
                tbShowFJModelList.clear();
                tbShowFJModelList.addAll(MOATBShowFJListAction.getFJListInfo(obj));
                if (tbShowFJModelList.size() > 0) {
                    // getFjListTask is only called from submitBaoMing after isFirstClick has been
                    // cleared, so along that path this sets isShenHe and the save goes on to the
                    // approval request.
                    if (isFirstClick) {
                        isFirstClick = false;
                    } else {
                        isShenHe = true;
                    }
                    GetBaoMing();
                } else {
                    ToastUtil.toastShort(this, "请先上传附件!");
                }
                hideDialogMiddle();
                break;
            default:
                break;
        }

    }
}
