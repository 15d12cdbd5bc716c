/*
 * Personal-center page showing the user's display name, user name and head image, with entries for
 * profile editing, password management, update check, feedback, a guide and logout. Clicks are
 * dispatched in onClick. The update check and feedback go out as tasks whose ids are kept, so
 * refreshUI can tell the two replies apart. A new head photo is taken straight into HeadImagePath,
 * and onActivityResult hands that file to ChangeHeadIconView; onResume reloads names and image so
 * changes made elsewhere show on return.
 */
package com.quaralia.ztb.ui.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.net.ThinkAndroidDownLoader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.bizlogic.grxx.task.Handle_ReturnMsgTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.update.UpdateTask;
import com.quaralia.ztb.service.Utils;
import com.quaralia.ztb.ui.filechoose.FileChooseView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztb.ui.xxxg.ChangeHeadIconView;
import com.quaralia.ztbhb.R;

import java.io.File;
import java.util.HashMap;

/**
 *
 * 用户信息
 *
 */

public class ShowUserInfoView extends SuperPhonePage {
    RelativeLayout rel_grxx, rel_mmgl, rel_rjgx, rel_yhfk, rel_guid;
    LinearLayout lin_updateinfo;
    TextView tv_userdisname, tv_username;
    Button btn_outsign;
    ImageView iv_head;
    /**
     * Task ids returned by startTask for the update check and the feedback request; refreshUI
     * compares each incoming id against them.
     */
    long updatetaskid, addfktaskid;

    /**
     * Request code for the camera intent, checked again in onActivityResult.
     */
    final int SysCamelFlog = 12333;
    /**
     * Set to 1 just before the camera is launched and back to 0 in onResume, so onStop can tell a
     * stop caused by that launch from any other stop.
     */
    int IntentSysCamelFlog = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.showuserinfoview, "个人中心");
        InitUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop caused by the camera launch sets the inherited isLoact field to false; other
        // stops leave it unchanged.
        if (IntentSysCamelFlog == 1) {
            isLoact = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume rather than once in onCreate, so values saved by other pages
        // are shown when the user comes back.
        tv_userdisname.setText(dbUtil.getConfigValue("UserPetName"));
        tv_username.setText(dbUtil.getConfigValue("UserName"));
        // 设置头像
        File imfile = new File(HeadImagePath);
        if (imfile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, which is one sixteenth of the pixels:
            // a 2000x1600 photo loads as 500x400. If the file is missing, the image view keeps
            // whatever it showed before.
            opts.inSampleSize = 4;
            Bitmap bit = BitmapFactory.decodeFile(HeadImagePath, opts);
            iv_head.setImageBitmap(bit);
        }
        IntentSysCamelFlog = 0;
    }

    /** 加载UI */
    void InitUI() {
        lin_updateinfo = (LinearLayout) findViewById(R.id.lin_updateinfo);
        rel_grxx = (RelativeLayout) findViewById(R.id.grzx_center_grxx_rel);
        rel_mmgl = (RelativeLayout) findViewById(R.id.grzx_center_mmgl_rel);
        rel_rjgx = (RelativeLayout) findViewById(R.id.grzx_center_rjgx_rel);
        rel_yhfk = (RelativeLayout) findViewById(R.id.grzx_center_yhgl_rel);
        rel_guid = (RelativeLayout) findViewById(R.id.grzx_center_syzn_rel);
        btn_outsign = (Button) findViewById(R.id.grzx_out_btn);
        tv_userdisname = (TextView) findViewById(R.id.grzx_userdisname_tv);
        tv_username = (TextView) findViewById(R.id.grzx_username_tv);
        iv_head = (ImageView) findViewById(R.id.grzx_headicon_iv);
        rel_grxx.setOnClickListener(this);
        rel_mmgl.setOnClickListener(this);
        rel_rjgx.setOnClickListener(this);
        rel_yhfk.setOnClickListener(this);
        lin_updateinfo.setOnClickListener(this);
        btn_outsign.setOnClickListener(this);
        rel_guid.setOnClickListener(this);
        iv_head.setOnClickListener(this);
    }

    /**
     * 添加反馈
     * 
     * @param feedback
     */
    void AddFeedBack(String feedback) {
        // Signed like the password change: Validatecode is the MD5 of the decrypted userguid
        // followed by the decrypted danweiguid.
        HashMap<String, Object> params = getPassMap();
        params.put("UserReturnMsg", feedback);
        String idString = Des3Util.decryptThreeDESECB(dbUtil
                .getConfigValue("userguid"));
        String danweiString = Des3Util.decryptThreeDESECB(dbUtil
                .getConfigValue("danweiguid"));
        params.put("Validatecode", MD5Util.MD5Encode(idString + danweiString));
        addfktaskid = new Handle_ReturnMsgTask(this, params).startTask();
    }

    /** 退出登录确认 */
    @Override
    public void QuitApp() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您是否要退出登陆？")
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Push work is stopped and the bind flag is cleared before OutSignApp
                        // runs.
                        PushManager.stopWork(getApplicationContext());
                        Utils.setBind(ShowUserInfoView.this, false);
                        OutSignApp();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /** 检查更新 */
    public void CheckForUpdate() {
        showTopProgressBar();
        HashMap<String, Object> params = getPassMap();
        // Here Validatecode is the MD5 of the version name followed by InfoArea; for example,
        // version "2.1" and area "X" give the MD5 of "2.1X". PhoneSytem is always sent as "1".
        String InfoArea = getResources().getString(R.string.InfoArea);
        String SostwareVersion = PhoneHelp.getVersionName(this);
        params.put("SoftwareVersion", SostwareVersion);
        params.put("InfoArea", InfoArea);
        params.put("PhoneSytem", "1");
        params.put("Validatecode",
                MD5Util.MD5Encode(SostwareVersion + InfoArea));
        updatetaskid = new UpdateTask(this, params).startTask();
    }

    @Override
    @Deprecated
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        if (taskId == updatetaskid) {
            if (validateXML(obj)) {
                String bs = obj.toString();
                String UpdateVersion = StringHelp.getXMLAtt(bs, "UpdateVersion");
                String UpdateInstruction = StringHelp.getXMLAtt(bs,
                        "UpdateInstruction");
                final String UpdateLink = StringHelp.getXMLAtt(bs,
                        "UpdateLink");
                String NeedUpdate = StringHelp.getXMLAtt(bs, "NeedUpdate");
                // NeedUpdate "0" only shows a toast, "1" offers an optional download, and "2"
                // shows a dialog with only a confirm button. Any other value, or a reply that
                // validateXML rejects, shows nothing.
                if (NeedUpdate.equals("0")) {
                    ToastUtil.toastShort(this, "已是最新版，无更新!");
                } else if (NeedUpdate.equals("1")) {
                    showYesOrNoDialog("软件更新：" + UpdateVersion, "更新内容："
                            + UpdateInstruction, UpdateLink);
                } else if (NeedUpdate.equals("2")) {
                    showYesDialog("软件更新：" + UpdateVersion, "更新内容："
                            + UpdateInstruction, UpdateLink);
                }

            }
        } else if (addfktaskid == taskId) {
            // The raw reply is logged under the tag FeedBack before the success toast.
            if (validateXML(obj)) {
                Log.i("FeedBack", obj.toString());
                ToastUtil.toastShort(this, "反馈成功!谢谢你的反馈！");
            } else {
                ToastUtil.toastWorning(this, "反馈失败!");
            }
        }
    }

    /**
     * Dialog with a single button that passes downloadurl and UpdateApkPath to
     * ThinkAndroidDownLoader and starts it. Touching outside does not close it, but its cancelable
     * setting stays at the default.
     */
    public void showYesDialog(String title, String msg, final String downloadurl) {
        AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
        normalDia.setTitle(title);
        normalDia.setMessage(msg);
        normalDia.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ThinkAndroidDownLoader(ShowUserInfoView.this,
                                downloadurl, UpdateApkPath).start();
                    }
                });
        AlertDialog dialog = normalDia.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same download on confirm. The cancel button has an empty handler and relies on AlertDialog
     * closing itself after any button click.
     */
    public void showYesOrNoDialog(String title, String msg,
            final String downloadurl) {
        AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
        normalDia.setTitle(title);
        normalDia.setMessage(msg);
        normalDia.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ThinkAndroidDownLoader(ShowUserInfoView.this,
                                downloadurl, UpdateApkPath).start();
                    }
                });
        normalDia.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDia.create().show();
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // rel_grxx and lin_updateinfo both open UpdateUserInfoView; every other view maps to a
        // single action.
        if (v == btn_outsign) {
            QuitApp();
        } else if (v == rel_grxx) {
            Intent mintent = new Intent(this, UpdateUserInfoView.class);
            startActivity(mintent);
        } else if (v == rel_mmgl) {
            Intent mintent = new Intent(this, PassWordManagementView.class);
            startActivity(mintent);
        } else if (v == rel_rjgx) {
            CheckForUpdate();
        } else if (v == rel_yhfk) {
            View view = getInflater()
                    .inflate(R.layout.mail_add_feedback, null);
            final EditText et = (EditText) view
                    .findViewById(R.id.mail_add_feedback_content);
            // The add action sits on the negative button and cancel on the positive one. Blank or
            // space-only text is refused with a toast, and nothing is sent.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("处理意见添加").setView(view)
                    .setNegativeButton("添加", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String fkinfo = et.getText().toString().trim();
                            if (fkinfo.equals("")) {
                                ToastUtil
                                        .toastShort(ShowUserInfoView.this,
                                                "意见不能为空!");
                            } else {
                                AddFeedBack(fkinfo);
                            }
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }

        else if (v == iv_head) {
            String[] options = { "来自文件", "拍照", "取消" };
            // Menu indexes follow the options array: 0 opens FileChooseView with this class name
            // under request code 1003, 1 starts the camera, and 2 closes the menu.
            AlertUtil.showAlertMenu(this, "操作", options,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(
                                        ShowUserInfoView.this,
                                        FileChooseView.class);
                                intent.putExtra("EnterClassName", getClass()
                                        .getName()); // 进入文件夹选择界面
                                // onActivityResult below acts only on the camera request, so a
                                // result for 1003 reaches only super.onActivityResult.
                                startActivityForResult(intent, 1003);
                            } else if (which == 1) {
                                callSystemCamera();
                            } else if (which == 2) {
                                dialog.dismiss();
                            }
                        }
                    });

        }

        else if (v == lin_updateinfo) {
            Intent mintent = new Intent(this, UpdateUserInfoView.class);
            startActivity(mintent);
        }

        else if (v == rel_guid) {
            Intent mintent = new Intent(this, UserGuidView.class);
            startActivity(mintent);
        }

    }

    /** 用系统照相 */
    private void callSystemCamera() {
        // Set before startActivityForResult so the flag is already 1 when onStop runs for the
        // camera.
        IntentSysCamelFlog = 1;
        String filename = HeadImagePath;
        File imagefile = new File(filename);
        // 确保头像所在目录存在
        if (!imagefile.exists() && imagefile.getParentFile() != null) {
            imagefile.getParentFile().mkdirs();
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT asks the camera to save the full photo at this file URI instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagefile));
        startActivityForResult(intent, SysCamelFlog);
    }

    /**
     * 拍照返回后进入头像裁剪
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture does nothing. On RESULT_OK, the photo path and this class name go to
        // ChangeHeadIconView, which is started without waiting for a result.
        if (requestCode == SysCamelFlog && Activity.RESULT_OK == resultCode) {
            Intent mintent = new Intent(this, ChangeHeadIconView.class);
            mintent.putExtra("path", HeadImagePath);
            mintent.putExtra("EnterClassName", getClass().getName());
            startActivity(mintent);
        }

    }

}
