/*
 * Pattern-lock screen. A completed pattern is compared with the stored one, decrypted from the
 * "imagepass" setting. A match, or an empty setting, just closes the screen. Wrong patterns are
 * counted, and past the limit the remembered login is cleared and the login screen opened. The
 * forget button takes the same route after wiping the lock and stored password, while Back asks
 * whether to exit through FrameParam.
 */
package com.quaralia.ztb.ui.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.ztb.application.FrameParam;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.LocusPassWordView;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztbhb.R;

public class LockView extends Activity implements View.OnClickListener {
	LocusPassWordView mloc;
	Button btn;
	AlertDialog dialog;
	/**
	 * Starts at 1 and rises by one per wrong pattern; after five misses it is 6, so the sixth
	 * completed pattern goes to login without being compared.
	 */
	int LocNumber = 1;
	public DBFrameUtil dbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbUtil = new DBFrameUtil(this);
		// Registers this activity with the shared FrameParam instance whose exit the Back dialog
		// calls.
		FrameParam.getInstance_2().addActivity(this);
		setContentView(R.layout.lockview);
		btn = (Button) this.findViewById(R.id.btn_forgetpass);
		btn.setOnClickListener(this);
		mloc = (LocusPassWordView) this.findViewById(R.id.mLocusPassWordView);
		mloc.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				String dbpw = dbUtil.getConfigValue("imagepass");
				// An empty setting means no pattern is stored, so any pattern unlocks.
				if (dbpw.equals("")) {
					LockView.this.finish();
				} else {
					dbpw = Des3Util.decryptThreeDESECB(dbpw);
					// Too many failed attempts: drop the remembered login and go back to the login screen.
					if (LockView.this.LocNumber > 5) {
						dbUtil.setConfigValue("rempass", "0");
						Intent mintnet = new Intent(LockView.this,
								LoginView.class);
						LockView.this.startActivity(mintnet);
						LockView.this.finish();
						return;
					}
					if (password.equals(dbpw)) {
						LockView.this.finish();
					} else {
						LocNumber++;
						// Clears the drawn pattern so the next attempt starts empty.
						mloc.clearPassword();
						ToastUtil.toastLong(LockView.this, "密码错误！");
					}

				}

			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the lock screen open; only the dialog's confirm button leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
			normalDia.setTitle("确定是否退出?");

			normalDia.setPositiveButton("确定",

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					FrameParam.getInstance_2().exit();
				}
			});

			normalDia.setNegativeButton("取消",

			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			});
			normalDia.create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == btn) {
			ShowForgetKeyDialog();
		}

	}

	public void ShowForgetKeyDialog() {
		View viewDia;
		Button btn_cancel, btn_sure;

		AlertDialog.Builder customDia = new AlertDialog.Builder(this);
		viewDia = LayoutInflater.from(this).inflate(R.layout.forgetkeydialog,
				null);
		customDia.setView(viewDia);
		btn_cancel = (Button) viewDia.findViewById(R.id.btn_cancel);
		btn_sure = (Button) viewDia.findViewById(R.id.btn_sure);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the dialog field at click time; it is assigned at the end of this method,
				// before the dialog is shown.
				dialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear the pattern lock and stored credentials, then require a fresh login.
				dbUtil.setConfigValue("runimagepass", "0");
				dbUtil.setConfigValue("imagepass", "");
				dbUtil.setConfigValue("Password", "");
				dbUtil.setConfigValue("rempass", "0");
				Intent mintnet = new Intent(LockView.this, LoginView.class);
				LockView.this.startActivity(mintnet);
				LockView.this.finish();
			}
		});
		// Kept in the field so the cancel button can dismiss it, since the layout's own buttons do
		// not close the dialog.
		dialog = customDia.create();
		dialog.show();
	}

}
