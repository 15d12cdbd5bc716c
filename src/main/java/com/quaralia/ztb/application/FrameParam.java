package com.quaralia.ztb.application;

import android.app.Activity;

import com.quaralia.ztb.ui.login.LoginView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open pages so sign-out and quit can close them.
 */
public class FrameParam {
	private static FrameParam instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized FrameParam getInstance_2() {
		if (instance == null) {
			instance = new FrameParam();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// pages already closed are dropped
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	/**
	 * 退出登录：关闭除登录页以外的所有页面（登录页刚由调用者打开）
	 */
	public void OutSign() {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (!(activity instanceof LoginView)) {
				activity.finish();
				it.remove();
			}
		}
	}

	/**
	 * 退出应用：关闭所有页面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
