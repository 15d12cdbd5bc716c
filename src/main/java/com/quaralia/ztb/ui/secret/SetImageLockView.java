/*
 * Screen for creating or changing the pattern lock. A completed pattern is kept in PassWord, and
 * Save encrypts it into the "imagepass" setting that LockView checks, then returns RESULT_OK.
 * Started with the "flog" extra set to "update", it first asks for the old pattern and hides
 * Replay and Save until that pattern matches.
 */
package com.quaralia.ztb.ui.secret;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.LocusPassWordView;
import com.quaralia.ztb.ui.grzx.PassWordManagementView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

public class SetImageLockView extends SuperPhonePage{
	LocusPassWordView mloc;
	Button btn_replay, btn_save;
	/**
	 * True while the old pattern still has to be confirmed; RefreshBtns hides both buttons while
	 * it is set.
	 */
	Boolean IsUpdata=false;
	String PassWord="";
	@Override
	public void onClick(View v) {
		// Lets the base page handle its own views first.
		super.onClick(v);
		if (v == btn_replay) {
			mloc.clearPassword();
		}else if (v==btn_save) {
			if (PassWord.equals("")) {
				ToastUtil.toastShort(this, "密码不能为空!");
			}else {
				mloc.resetPassWord(PassWord);
				mloc.clearPassword();
				// dbUtil comes from the base page, and Des3Util is the same cipher LockView
				// decrypts with.
				dbUtil.setConfigValue("imagepass", Des3Util.encryptThreeDESECB(PassWord));
				Intent mintent=new Intent(this, PassWordManagementView.class);
				setResult(RESULT_OK, mintent);
				finish();
			}
			
			
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.setimagelockview, "创建密码");	
		mloc=(LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		mloc.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				if (password.equals("")) {
					mloc.clearPassword();
					ToastUtil.toastShort(SetImageLockView.this, "密码太短，至少5个！");
				} else {
					// This also runs in update mode, so the old pattern entered for checking fills
					// PassWord until a new one is drawn.
					PassWord=password;
				}
				// When changing the pattern, the old one has to be entered first.
				if (IsUpdata) {
					String dbpw = dbUtil.getConfigValue("imagepass");
					// With no stored pattern there is nothing to confirm, so update mode ends.
					if (dbpw.equals("")) {
						IsUpdata=false;
					} else {
						dbpw = Des3Util.decryptThreeDESECB(dbpw);
					}
					if (password.equals(dbpw)) {
						IsUpdata=false;
						mloc.clearPassword();
					}else {
						ToastUtil.toastLong(SetImageLockView.this, "原密码不对!");
						mloc.clearPassword();
					}
				}
				// Runs after every pattern, so the buttons appear as soon as the old pattern is
				// confirmed.
				RefreshBtns();
			}
		});
		btn_replay=(Button) findViewById(R.id.btn_setimageloc_replay);
		btn_save=(Button) findViewById(R.id.btn_setimageloc_save);
		btn_replay.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		String mflog=getIntent().getStringExtra("flog");
		if (mflog.equals("update")) {
			IsUpdata=true;
			ToastUtil.toastShort(this, "请输入原密码!");
		} else {
			IsUpdata=false;
		}
		RefreshBtns();
	}
	void RefreshBtns() {
		if (IsUpdata) {
			btn_replay.setVisibility(View.INVISIBLE);
			btn_save.setVisibility(View.INVISIBLE);
		} else {
			btn_replay.setVisibility(View.VISIBLE);
			btn_save.setVisibility(View.VISIBLE);
		}
	}
}
