/*
 * Login page that first asks the server whether this app version needs an update, then signs the
 * user in. CheckForUpdate disables the login button until UpdateTask answers, and refreshUI tells
 * the two replies apart by the task ids saved from startTask. A successful login writes the
 * profile, encrypted guids, password and checkbox choices to the config store, saves the head
 * image, and opens MainView with the reply's NewAppMsgList. Auto-login can start from onResume or
 * from the update reply, and a forced update keeps the button disabled. Editing the login id
 * clears the password.
 */
package com.quaralia.ztb.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.ThinkAndroidDownLoader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.login.task.LoginTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.update.UpdateTask;
import com.quaralia.ztb.service.MainService;
import com.quaralia.ztb.ui.main.MainView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.HashMap;

public class LoginView extends SuperPhonePage implements TextWatcher {


	private TextView tvVersion;
	private Button btLogin;
	private CheckBox cbRempsw;
	private CheckBox cbAutoLogin;
	private TextView tvFindKey;
	private AutoCompleteTextView etLoginId;
	private EditText etPassword;
	private long checkLoginTaskId;
	private long updatetaskid;
	/**
	 * Sent as PhoneType in every login request.
	 */
	public String PhoneType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isLogin is reset to "0" on creation and on every resume; only a successful login reply
		// sets it to "1".
		dbUtil.setConfigValue("isLogin", "0");
		addContentViewAndTitle(R.layout.loginview, "登录");
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		getIvLeft().setVisibility(View.GONE);
		btLogin = (Button) findViewById(R.id.btLogin);
		btLogin.setOnClickListener(this);
		cbRempsw = (CheckBox) findViewById(R.id.cbRempsw);
		cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
		etLoginId = (AutoCompleteTextView) findViewById(R.id.etLoginId);
		etLoginId.addTextChangedListener(this);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvVersion.setText("版本:" + PhoneHelp.getVersionName(this));
		tvFindKey = (TextView) findViewById(R.id.tv_findkey);
		tvFindKey.setOnClickListener(this);
		CheckForUpdate();
	}

	public void CheckForUpdate() {
		showTopProgressBar();
		// 检查更新返回前不登录
		btLogin.setEnabled(false);
		HashMap<String, Object> params = getPassMap();
		String InfoArea = getResources().getString(R.string.InfoArea);
		String SostwareVersion = PhoneHelp.getVersionName(this);
		params.put("SoftwareVersion", SostwareVersion);
		params.put("InfoArea", InfoArea);
		params.put("PhoneSytem", "1");
		// Validatecode is the MD5 of the version name followed by the InfoArea text; for example,
		// version "2.1" and area "X" hash "2.1X".
		params.put("Validatecode", MD5Util.MD5Encode(SostwareVersion + InfoArea));
		updatetaskid = new UpdateTask(this, params).startTask();

	}

	@Override
	protected void onResume() {
		super.onResume();
		dbUtil.setConfigValue("isLogin", "0");
		// This setText fires afterTextChanged, which clears the password, so the remembered
		// password must be filled in after this line.
		etLoginId.setText(dbUtil.getConfigValue("loginid"));
		if (dbUtil.getConfigValue("rempass").equals("1")) {
			String upw = Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("Password"));
			etPassword.setText(upw);
			cbRempsw.setChecked(true);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.autocompleteview_list_item, dbUtil.getLoginHistoryInfo());
		etLoginId.setAdapter(adapter);
		// On first start, onResume runs while the update check is still pending, so the button is
		// disabled and login is skipped here; the update reply then starts auto-login itself.
		if (dbUtil.getConfigValue("autologin").equals("1"))
		{
			cbAutoLogin.setChecked(true);
			if (btLogin.isEnabled())
				login();
		} else {
			cbAutoLogin.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btLogin) {
			login();
		} else if (v == tvFindKey) {
			ToastUtil.toastShort(this, "功能尚未开通!");
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the service's check loop, marks the user logged out, stops MainService and
		// ends the process with System.exit, so super.onKeyDown is not reached for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			MainService.isCheckTreadRun = false;
			dbUtil.setConfigValue("isLogin", "0");
			Intent intent = new Intent(MainService.ServiceName);
			stopService(intent);
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login() {
		// Blank or whitespace-only input only shows a warning and sends no request; non-blank
		// values are sent untrimmed.
		if (etLoginId.getText().toString().trim().length() == 0
				|| etPassword.getText().toString().trim().length() == 0) {
			ToastUtil.toastWorning(this, "用户名和密码不能为空！");
		} else {
			showDialogMiddle("正在验证身份...");
			HashMap<String, Object> params = getPassMap();
			String LoginID = etLoginId.getText().toString();
			String Password = etPassword.getText().toString();
			params.put("LoginID", LoginID);
			params.put("Password", Password);
			params.put("PhoneType", PhoneType);
			params.put("ClientID", dbUtil.getConfigValue("ClientID"));
			params.put("DeviceId", PhoneHelp.getDeviceId(this));
			params.put("OSVersion", Build.VERSION.RELEASE);
			params.put("SoftwareVersion", PhoneHelp.getVersionName(this));
			params.put("ManuFacturer", "Test");
			params.put("InfoArea", getResources().getString(R.string.InfoArea));
			// Validatecode is the MD5 of the login id followed by the password, exactly as typed.
			params.put("Validatecode", MD5Util.MD5Encode(LoginID + Password));
			checkLoginTaskId = new LoginTask(this, params).startTask();
		}
	}


	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == checkLoginTaskId) {
			if (validateXML(obj)) {
				String bs = obj.toString();
				// UserLogin and most profile fields are read from the InfoArea section, while
				// UserGuid is read from the whole reply.
				String InfoArea = StringHelp.getXMLAttOut(bs, "InfoArea");
				String UserLogin = StringHelp.getXMLAtt(InfoArea, "UserLogin");
				if (UserLogin.equalsIgnoreCase("True")) {
					// This local DBFrameUtil shadows the inherited dbUtil for the rest of the
					// success branch.
					DBFrameUtil dbUtil = new DBFrameUtil(this);
					dbUtil.setConfigValue("isLogin", "1");
					dbUtil.updateLoginHistory(etLoginId.getText().toString().trim());
					String UserGuid = StringHelp.getXMLAtt(bs, "UserGuid");
					dbUtil.setConfigValue("userguid", Des3Util.encryptThreeDESECB(UserGuid));
					String DanWeiGuid = StringHelp.getXMLAtt(InfoArea, "DanWeiGuid");
					dbUtil.setConfigValue("danweiguid", Des3Util.encryptThreeDESECB(DanWeiGuid));
					String DanWeiName = StringHelp.getXMLAtt(InfoArea, "DanWeiName");
					dbUtil.setConfigValue("danweiname", DanWeiName);
					String UserPetName = StringHelp.getXMLAtt(InfoArea, "UserPetName");
					dbUtil.setConfigValue("UserPetName", UserPetName);
					String UserPhoneNo = StringHelp.getXMLAtt(InfoArea, "UserPhoneNo");
					dbUtil.setConfigValue("UserPhoneNo", UserPhoneNo);
					String UserName = StringHelp.getXMLAtt(InfoArea, "UserName");
					dbUtil.setConfigValue("UserName", UserName);
					String UserIdCard = StringHelp.getXMLAtt(InfoArea, "UserIdCard");
					dbUtil
							.setConfigValue("UserIdCard", Des3Util
									.encryptThreeDESECB(UserIdCard));
					String UserEmail = StringHelp.getXMLAtt(InfoArea, "UserEmail");
					dbUtil.setConfigValue("UserEmail", UserEmail);
					String UserheadBase64 = StringHelp.getXMLAtt(InfoArea, "UserheadBase64");
					// The head image is saved and its path stored only when the reply carries
					// Base64 data; otherwise the earlier path stays.
					if (!UserheadBase64.equals("")) {
						IOHelp.saveFile(Base64.decode(UserheadBase64, Base64.DEFAULT),
								HeadImagePath);
						dbUtil.setConfigValue("UserheadImagePath", HeadImagePath);
					}
					dbUtil.setConfigValue("loginid", etLoginId.getText().toString());
					dbUtil.setConfigValue("Password", Des3Util.encryptThreeDESECB(etPassword
							.getText().toString()));

					// These flags are read by onResume on later visits to refill the password and
					// decide on auto-login.
					if (cbRempsw.isChecked()) {
						dbUtil.setConfigValue("rempass", "1");
					} else {
						dbUtil.setConfigValue("rempass", "0");
					}
					if (cbAutoLogin.isChecked()) {
						dbUtil.setConfigValue("autologin", "1");
					} else {
						dbUtil.setConfigValue("autologin", "0");
					}
					
					String NewAppMsgList = StringHelp.getXMLAttOut(bs, "NewAppMsgList");
					Log.i("NewAppMsgList", NewAppMsgList);
					Intent mintent = new Intent(this, MainView.class);
					mintent.putExtra("AppMsg", NewAppMsgList);
					startActivity(mintent);
					finish();
				} else {
					ToastUtil.toastWorning(this, "用户名或密码错误!");
				}
				
			}
		} else if (taskId == updatetaskid) {
			// The button is re-enabled as soon as the update reply arrives, valid or not; only
			// NeedUpdate "2" disables it again.
			btLogin.setEnabled(true);
			if (validateXML(obj)) {
				String bs = obj.toString();
				Log.i("BS", bs);
				String UpdateVersion = StringHelp.getXMLAtt(bs, "UpdateVersion");
				String UpdateInstruction = StringHelp.getXMLAtt(bs, "UpdateInstruction");
				String UpdateLink = StringHelp.getXMLAtt(bs, "UpdateLink");
				// NeedUpdate "0" means no update, "1" shows an optional dialog, and "2" forces the
				// update. Auto-login proceeds for any value except "2", so with "1" the login can
				// start while the dialog is open.
				String NeedUpdate = StringHelp.getXMLAtt(bs, "NeedUpdate");
				// 自动登录等检查更新返回，强制更新时不登录
				if (!NeedUpdate.equals("2") && dbUtil.getConfigValue("autologin").equals("1"))
					login();
				if (NeedUpdate.equals("0")) {
					return;
				} else if (NeedUpdate.equals("1")) {
					showYesOrNoDialog("软件更新：" + UpdateVersion, "更新内容：" + UpdateInstruction, UpdateLink);
				} else if (NeedUpdate.equals("2")) {
					btLogin.setEnabled(false);
					showYesDialog("强制软件更新：" + UpdateVersion, "更新内容：" + UpdateInstruction, UpdateLink);
				}
			}
		}
	}

	/**
	 * Forced-update dialog: it cannot be cancelled by back or an outside touch, and its only
	 * button downloads downloadurl to UpdateApkPath, leaving login disabled.
	 */
	public void showYesDialog(String title, String msg, final String downloadurl) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setTitle(title);
		normalDia.setCancelable(false);
		normalDia.setOnKeyListener(null);
		normalDia.setMessage(msg);
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ThinkAndroidDownLoader(LoginView.this, downloadurl, UpdateApkPath).start();
			}
		});
		AlertDialog dialog = normalDia.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Optional-update dialog: cancel just closes it and leaves the login button usable.
	 */
	public void showYesOrNoDialog(String title, String msg, final String downloadurl) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setTitle(title);
		normalDia.setMessage(msg);
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ThinkAndroidDownLoader(LoginView.this, downloadurl, UpdateApkPath).start();
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		normalDia.create().show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any change to the login id, including the setText in onResume or picking a history
		// entry, empties the password field.
		etPassword.setText("");

	}
}
