package com.quaralia.ztb.ui.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.ui.grzx.PassWordManagementView;
import com.quaralia.ztb.ui.grzx.PersonalCentreTest;
import com.quaralia.ztb.ui.grzx.ShowUserInfoView;
import com.quaralia.ztbhb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PatternLockTest extends AppTestBase {
	ActivityController<ShowUserInfoView> centre;
	DBFrameUtil db;

	@Before
	public void openCentre() {
		Activity main = PersonalCentreTest.tapCentre(signIn("zhangsan", "123456"));
		centre = Robolectric.buildActivity(ShowUserInfoView.class, shadowOf(main).getNextStartedActivity()).setup();
		db = new DBFrameUtil(main);
	}

	PassWordManagementView management() {
		click(centre.get().findViewById(R.id.grzx_center_mmgl_rel));
		return (PassWordManagementView) follow(centre.get());
	}

	/** Taps 设置图形密码 and answers the password dialog. */
	void askPattern(PassWordManagementView page, String password) {
		click(page.findViewById(R.id.pwmangager_imagepass_rel));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.mail_add_feedback_content)).setText(password);
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
	}

	SetImageLockView setPage(PassWordManagementView page) {
		Intent i = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("create", i.getStringExtra("flog"));
		return open(SetImageLockView.class, i);
	}

	void save(PassWordManagementView page, SetImageLockView set) {
		click(set.findViewById(R.id.btn_setimageloc_save));
		assertTrue(set.isFinishing());
		shadowOf(page).receiveResult(new Intent(page, SetImageLockView.class), shadowOf(set).getResultCode(),
				shadowOf(set).getResultIntent());
	}

	void setPattern(String password, int... points) {
		PassWordManagementView page = management();
		click(page.findViewById(R.id.switch_img_password));
		askPattern(page, password);
		SetImageLockView set = setPage(page);
		draw(set.findViewById(R.id.mLocusPassWordView), points);
		save(page, set);
	}

	/** Draws through the 3x3 points numbered 1..9 row by row. */
	static void draw(View v, int... points) {
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f, x = 0, y = 0;
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < points.length; k++) {
			x = (v.getWidth() - 3 * cell) / 2 + cell * ((points[k] - 1) % 3 + 0.5f);
			y = (v.getHeight() - 3 * cell) / 2 + cell * ((points[k] - 1) / 3 + 0.5f);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, x, y, 0));
	}

	LockView lockAfterBackground() {
		ActivityManager am = (ActivityManager) centre.get().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(centre.get().getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(p));
		centre.pause().stop();
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		centre.restart().resume();
		return (LockView) follow(centre.get());
	}

	@Test
	public void switchingOnAsksPasswordAndSavesPatternOfFivePoints() {
		PassWordManagementView page = management();
		Switch sw = page.findViewById(R.id.switch_img_password);
		View row = page.findViewById(R.id.pwmangager_imagepass_rel);
		assertFalse(sw.isChecked());
		assertEquals(View.GONE, row.getVisibility());
		click(sw);
		assertEquals(View.VISIBLE, row.getVisibility());
		askPattern(page, "654321");
		assertEquals("密码不正确!", ShadowToast.getTextOfLatestToast());
		askPattern(page, "123456");
		SetImageLockView set = setPage(page);
		View loc = set.findViewById(R.id.mLocusPassWordView);
		draw(loc, 1, 2, 3, 6);
		assertEquals("密码太短，至少5个！", ShadowToast.getTextOfLatestToast());
		click(set.findViewById(R.id.btn_setimageloc_save));
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		draw(loc, 1, 2, 3, 6, 9);
		save(page, set);
		assertEquals("12369", Des3Util.decryptThreeDESECB(db.getConfigValue("imagepass")));
		assertEquals("1", db.getConfigValue("runimagepass"));
		PassWordManagementView again = management();
		assertTrue(((Switch) again.findViewById(R.id.switch_img_password)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.pwmangager_imagepass_rel).getVisibility());
		assertEquals("12369", Des3Util.decryptThreeDESECB(db.getConfigValue("imagepass")));
		click(again.findViewById(R.id.switch_img_password));
		assertEquals(View.GONE, again.findViewById(R.id.pwmangager_imagepass_rel).getVisibility());
		assertEquals("0", db.getConfigValue("runimagepass"));
		assertEquals("", db.getConfigValue("imagepass"));
	}

	@Test
	public void lockOnReturnAcceptsPatternAndSendsToSignInAfterTooManyWrong() {
		setPattern("123456", 1, 4, 7, 8, 9);
		LockView lock = lockAfterBackground();
		View loc = lock.findViewById(R.id.mLocusPassWordView);
		draw(loc, 1, 2, 3, 6, 9);
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		draw(loc, 1, 4, 7, 8, 9);
		assertTrue(lock.isFinishing());
		db.setConfigValue("rempass", "1");
		lock = lockAfterBackground();
		loc = lock.findViewById(R.id.mLocusPassWordView);
		for (int i = 0; i < 5; i++) {
			draw(loc, 1, 2, 3, 6, 9);
			assertFalse(lock.isFinishing());
		}
		draw(loc, 1, 2, 3, 6, 9);
		assertTrue(lock.isFinishing());
		assertEquals("com.quaralia.ztb.ui.login.LoginView", shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", db.getConfigValue("rempass"));
	}

	@Test
	public void forgottenPatternClearsLockAndPassword() {
		setPattern("123456", 1, 4, 7, 8, 9);
		LockView lock = lockAfterBackground();
		click(lock.findViewById(R.id.btn_forgetpass));
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure));
		assertTrue(lock.isFinishing());
		assertEquals("com.quaralia.ztb.ui.login.LoginView", shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", db.getConfigValue("runimagepass"));
		assertEquals("", db.getConfigValue("imagepass"));
		assertEquals("", db.getConfigValue("Password"));
	}

	@Test
	public void backOnLockAsksToQuitAndDoesNotUnlock() {
		setPattern("123456", 1, 4, 7, 8, 9);
		LockView lock = lockAfterBackground();
		back(lock);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(lock.isFinishing());
		back(lock);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(lock.isFinishing() && centre.get().isFinishing());
	}

	void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
