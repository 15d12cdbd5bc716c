/*
 * Splash page that registers the push service and hides the top bar. A Timer then counts down once
 * a second, showing the count in tv on the UI thread. When the count reaches 0, it stores the
 * web-service address from resources, 3DES-encrypted, under "webserviceurl", then opens LoginView
 * and closes itself. It also logs whether the local database file exists and sets the background
 * image after one second. onDestroy cancels the timer, so the countdown cannot navigate after the
 * page is gone.
 */
package com.quaralia.ztb.ui.init;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.phoneutil.Service;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;
import com.getui.demo.DemoIntentService;
import com.getui.demo.DemoPushService;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class InitUI extends SuperPhonePage {

	ImageView iv_inits;
	TextView tv;
	/**
	 * Shared folder paths for downloaded attachments and update packages, built once from the
	 * external storage root.
	 */
	public static String attachdownMainPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "mobileoa" + File.separator + "attachdownload"
			+ File.separator;
	public static String updatenPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "mobileoa" + File.separator + "update" + File.separator;
	/**
	 * Seconds left. The task first runs after 1 s and then every 1 s, so tv shows 4, 3, 2, 1, 0
	 * and navigation happens about 5 s after onCreate.
	 */
	private int recLen = 5;
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// The Timer runs on its own thread, so the view update and navigation are posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recLen--;
					tv.setText("" + recLen);
					if (recLen == 0) {
						timer.cancel();
						String webserviceurl = getResources().getString(R.string.app_webservice_dnet);
						// An empty address only produces a warning; it is still stored and
						// LoginView still opens.
						if (webserviceurl.equals("")) {
							ToastUtil.toastShort(InitUI.this, "未设置接口地址");
						}
						dbUtil.setConfigValue("webserviceurl", Des3Util
								.encryptThreeDESECB(webserviceurl));
						Service.intentViewFinish(InitUI.this, LoginView.class);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.initview, "初始化页");
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),
				DemoIntentService.class);
		getRlTopBar().setVisibility(View.GONE);
		tv = (TextView) findViewById(R.id.tv);
		iv_inits = (ImageView) findViewById(R.id.iv_inits);
		timer.schedule(task, 1000, 1000);
		// This existence check only logs the size or absence; nothing below depends on it.
		String FrameDBPath = "data/data/%s/database/mobileztbdb";
		FrameDBPath = String.format(FrameDBPath, PhoneHelp.getPackageName(this));
		File dbFile = new File(FrameDBPath);
		if (dbFile.exists()) {
			System.out.println("数据库大小：" + dbFile.length());
		} else {
			System.out.println("数据库不存在");
		}
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				iv_inits.setBackground(getResources().getDrawable(R.drawable.initbghebei));
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
