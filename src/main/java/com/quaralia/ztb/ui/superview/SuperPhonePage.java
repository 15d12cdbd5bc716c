/*
 * Provides the shared base activity for the app's pages. onCreate wires the common frame layout,
 * top bar buttons and progress bar, loads the static skin map once, starts the background service
 * and registers the page with FrameParam. onStop sets isLoact when the screen is off or the app
 * has left the foreground, and onResume then opens LockView if the stored "runimagepass" setting
 * is "1". Subclasses build request maps with getPassMap and check server replies with validateXML
 * inside refreshUI. OutSignApp and QuitApp end the session, and both reset the stored "isLogin"
 * value.
 */
package com.quaralia.ztb.ui.superview;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointPhoneActivity;
import com.quaralia.androidmobile.core.xml.ResourcesXmlTool;
import com.quaralia.ztb.application.FrameParam;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.expection.CrashHandler;
import com.quaralia.ztb.service.MainService;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztb.ui.secret.LockView;
import com.quaralia.ztbhb.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SuperPhonePage extends EpointPhoneActivity {
	/**
	 * 换肤配置
	 */
	public static HashMap<String, Integer> skinRes = new HashMap<String, Integer>();

	public DBFrameUtil dbUtil;
	public String RootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EpointZTB"
			+ File.separator;// 根目录
	public String HeadImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "EpointZTB" + File.separator + "Head" + File.separator + "userimage.png";// 头像目录
	public String UpdateApkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "EpointZTB" + File.separator + "update" + File.separator + "update.apk";// 更新文件目录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.epointsuperlayout);

		// These setters hand the layout's views to the base class. The click listeners on ivLeft,
		// ivRight and btRight send taps to this activity's onClick, which subclasses override.
		setLlContent((ViewGroup) findViewById(R.id.llContent));
		setScContent((ViewGroup) findViewById(R.id.scContent));
		setTvTitle((TextView) findViewById(R.id.tvTitle));
		setIvLeft((ImageButton) findViewById(R.id.ivLeft));
		setIvRight((ImageButton) findViewById(R.id.ivRight));

		setInflater(LayoutInflater.from(this));
		getIvLeft().setOnClickListener(this);
		getIvRight().setOnClickListener(this);

		setRlTopBar((RelativeLayout) findViewById(R.id.rlTopBar));

		setPbGress((ProgressBar) findViewById(R.id.pbGress));

		setBtRight((Button) findViewById(R.id.btRight));
		getBtRight().setOnClickListener(this);

		dbUtil = new DBFrameUtil(this);

		// This is skipped when another page has already filled the static map, so the skin
		// configuration is read once per process unless skinRes is replaced.
		if (skinRes.get("bg") == null) {
			initSkin();
		}
		getLlContent().setBackgroundResource(skinRes.get("bg"));

		// The service is started on every page creation and is stopped only in QuitApp.
		Intent intent = new Intent(MainService.ServiceName);
		startService(intent);
		// Registering here lets FrameParam's OutSign and exit act on every open page.
		FrameParam.getInstance_2().addActivity(this);
	}

	/**
	 * CheckScreen and onStop set this flag; onResume clears it right after launching LockView.
	 */
	public boolean isLoact = false;

	// 检查屏幕是否被锁定
	public void CheckScreen() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// This only ever sets the flag, so a lit screen leaves an earlier true value in place.
		if (!pm.isScreenOn()) {
			isLoact = true;
		}
	}

	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		// A null process list is treated as not being in the foreground.
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// Matches this app's own process by package name and requires IMPORTANCE_FOREGROUND;
			// any lower importance returns false.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Checking at stop time catches both a screen that was turned off and a switch to another
		// app.
		CheckScreen();
		if (!isAppOnForeground()) {
			isLoact = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setScreenMode();
		// Both the stored setting "1" and a flag set during onStop are needed. The flag is cleared
		// after the launch, so the lock page opens once per stop.
		if (dbUtil.getConfigValue("runimagepass").equals("1") && isLoact) {
			Log.i(this.getClass().getName(), "Loc");
			Intent mintent = new Intent(this, LockView.class);
			startActivity(mintent);
			isLoact = false;
		}

	}

	/**
	 * 方法名称 : OutSignApp(退出登录，跳转到登录页面)
	 */
	public void OutSignApp() {
		// LoginView is started before FrameParam.OutSign runs.
		Intent mintent = new Intent(this, LoginView.class);
		startActivity(mintent);
		FrameParam.getInstance_2().OutSign();
		dbUtil.setConfigValue("isLogin", "0");
	}

	/**
	 * 
	 * 方法名称 : QuitApp(退出应用，停止服务，关闭所有页面)
	 */
	public void QuitApp() {
		// The service's check-thread flag is cleared before the service is stopped.
		MainService.isCheckTreadRun = false;
		dbUtil.setConfigValue("isLogin", "0");
		Intent intent = new Intent(MainService.ServiceName);
		stopService(intent);
		FrameParam.getInstance_2().exit();
	}

	/**
	 * 方法名称 : getIntentViewTitle(获取当前View的Title)
	 * 
	 * @return
	 */
	public String getIntentViewTitle() {
		String passTitle = getIntent().getStringExtra("viewtitle");
		if (passTitle == null) {
			passTitle = "";
		}
		return passTitle;
	}

	/**
	 * 
	 * 方法名称 : validateXML(验证XML正确性)
	 * 
	 * @param bs
	 * @return
	 */
	public boolean validateXML(Object bs) {
		// A null reply is reported to the user as a network timeout.
		if (bs == null) {
			ToastUtil.toastWorning(this, "网络超时");
			return false;
		} else {
			String xml = bs.toString();
			// Reads the Status attribute nested inside ReturnInfo. Any value other than a
			// case-insensitive "true" counts as a failure, and the Description text is shown
			// instead.
			String ReturnInfoxml = StringHelp.getXMLAtt(xml, "ReturnInfo");// 一级XMLAtt
			if (StringHelp.getXMLAtt(ReturnInfoxml, "Status").equalsIgnoreCase("true")) {// 二级XMLAtt
																							// 状态
				return true;
			} else {
				String des = StringHelp.getXMLAtt(xml, "Description");// 说明
				System.out.println(StringHelp.getXMLAtt(xml, "Description"));
				// For this one message the page also closes itself; any other description is only
				// shown as a warning.
				if (des.contains("当前的待办事宜已经办理过了")) {
					ToastUtil.toastWorning(this, "当前的待办事宜已经办理过了");
					SuperPhonePage.this.finish();
				} else
					ToastUtil.toastWorning(this, des);
				return false;
			}
		}

	}

	/**
	 * 方法名称 : setScreenMode(根据配置的参数值进行全屏和不全屏显示)
	 */
	public void setScreenMode() {
		String isfullscreen_db = dbUtil.getConfigValue("isFullScreen");
		String isfullscreen = "";
		// An empty stored value counts as "0", so full screen is off by default.
		if (isfullscreen_db.equals(""))
			isfullscreen = "0";
		else
			isfullscreen = isfullscreen_db;
		if (isfullscreen.equals("1")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// setFlags changes only the bits inside the mask. With FLAG_FULLSCREEN as the mask,
			// this call clears full screen, and the FORCE_NOT_FULLSCREEN bit stays unset.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public HashMap<String, Object> getPassMap() {
		// Builds the common request parameters. The stored GUIDs are decrypted with Des3Util and
		// added only when non-empty, while wcfurl, the context and apkType "1" are always present.
		HashMap<String, Object> param = new HashMap<String, Object>();

		if (!dbUtil.getUserGuid().equals(""))
			param.put("UserGuid", Des3Util.decryptThreeDESECB(dbUtil.getUserGuid()));
		if (!dbUtil.getConfigValue("danweiguid").equals(""))
			param.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		param.put("wcfurl", Des3Util.decryptThreeDESECB(dbUtil.getWCFUrl().toString()));
		param.put("context", this);
		param.put("apkType", "1");
		return param;
	}

	/**
	 * 初始化换肤
	 */
	@SuppressWarnings("unchecked")
	private void initSkin() {
		// 当前的换肤主题
		String skinName = dbUtil.getConfigValue("skinName");
		// When no skin is stored, the default skin name is saved so that later pages read the same
		// value.
		if (skinName == null || "".equals(skinName)) {
			// 使用默认皮肤
			skinName = getString(R.string.skin_default);
			dbUtil.setConfigValue("skinName", skinName);
		}
		// Replaces the static map for all pages, built from the skin name and the two XML
		// resources.
		skinRes = ResourcesXmlTool.readSkinConfigure(this, skinName, R.xml.skin_config,
				R.xml.skin_blue);
	}

	/**
	 * 重新启动当前Activity
	 */
	public void reStartActivity() {
		// Launching a fresh instance of the same class and then finishing this one recreates the
		// page through onCreate.
		Intent intent = new Intent(this, this.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intent);
		// 结束原来的Activity
		this.finish();
	}

}
