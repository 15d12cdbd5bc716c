/*
 * Shows the signed-in user's profile values from the local config store in editable fields.
 * Pressing the title bar's right button sends the edits to the server through Handle_UserInfoTask.
 * The values are written back to the config store only after that task's reply passes validateXML,
 * and then the page closes. onCreate must call InitUI before InitData, because InitData fills the
 * views that InitUI looks up. The ID card number is kept 3DES-encrypted in the store and shown
 * decrypted.
 */
package com.quaralia.ztb.ui.grzx;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.ztb.bizlogic.grxx.task.Handle_UserInfoTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.HashMap;

public class UpdateUserInfoView extends SuperPhonePage {
	/**
	 * Id returned by startTask for the pending save, so refreshUI reacts only to this page's own
	 * update reply; it stays zero until the first save.
	 */
	long updatetasdkid;
	EditText et_cardid, et_mail, et_username, et_displayname, et_phone;
	TextView tv_loginid;
	RelativeLayout rel_phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.updateuserinfoview, "个人信息");
		getBtRight().setVisibility(View.VISIBLE);
		getBtRight().setText("保存");
		InitUI();
		InitData();
	}

	void InitData() {
		tv_loginid.setText(dbUtil.getConfigValue("loginid"));
		String display = dbUtil.getConfigValue("UserPetName");
		et_displayname.setText(display);
		String PhoneNumber = dbUtil.getConfigValue("UserPhoneNo");
		// A stored phone number locks the field and tints its row; an empty one leaves the field
		// open for entry.
		if (!PhoneNumber.equals("")) {
			et_phone.setEnabled(false);
			rel_phonenumber
					.setBackgroundColor(getResources().getColor(R.color.grxx_update_blue_bg));
		} else {
			et_phone.setEnabled(true);
		}
		et_phone.setText(PhoneNumber);
		String username = dbUtil.getConfigValue("UserName");
		et_username.setText(username);
		String cardid = dbUtil.getConfigValue("UserIdCard");
		et_cardid.setText(Des3Util.decryptThreeDESECB(cardid));
		String mail = dbUtil.getConfigValue("UserEmail");
		et_mail.setText(mail);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == getBtRight()) {
			// Counts characters, so an 11-character nickname stops here with a toast and no
			// request is sent.
			if (et_displayname.getText().length() > 10) {
				ToastUtil.toastShort(this, "昵称不得超过10个字");
				return;
			}
			showDialogMiddle("正在修改...");
			HashMap<String, Object> paras = getPassMap();
			paras.put("UserPetName", et_displayname.getText());
			paras.put("UserPhoneNo", et_phone.getText());
			paras.put("UserName", et_username.getText());
			paras.put("UserIdCard", et_cardid.getText());
			paras.put("UserEmail", et_mail.getText());
			// Validatecode is the MD5 of the decrypted user guid followed by the decrypted unit
			// guid, both stored encrypted by LoginView after a successful login.
			paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil
					.getConfigValue("userguid"))
					+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
			updatetasdkid = new Handle_UserInfoTask(this, paras).startTask();
		}
	}

	@Deprecated
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == updatetasdkid && validateXML(obj)) {
			Log.i("UPDATE", obj.toString());
			// Values come from the fields as they are at reply time, not from the server reply.
			dbUtil.setConfigValue("UserPetName", et_displayname.getText().toString());
			dbUtil.setConfigValue("UserPhoneNo", et_phone.getText().toString());
			dbUtil.setConfigValue("UserName", et_username.getText().toString());
			// The card id is re-encrypted so that InitData can decrypt it the same way next time.
			dbUtil.setConfigValue("UserIdCard", Des3Util.encryptThreeDESECB(et_cardid.getText()
					.toString()));
			dbUtil.setConfigValue("UserEmail", et_mail.getText().toString());
			finish();
		}
	}

	void InitUI() {
		rel_phonenumber = (RelativeLayout) findViewById(R.id.rel_phone_bg);
		tv_loginid = (TextView) findViewById(R.id.tv_updateuserinfo_loginid);
		et_phone = (EditText) findViewById(R.id.updateinfo_telephone_et);
		et_username = (EditText) findViewById(R.id.updateinfo_username_et);
		et_displayname = (EditText) findViewById(R.id.updateinfo_displayname_et);
		et_cardid = (EditText) findViewById(R.id.updateinfo_cardid_et);
		et_mail = (EditText) findViewById(R.id.updateinfo_mail_et);
	}
}
