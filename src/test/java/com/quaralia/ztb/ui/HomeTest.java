/*
 * Tests for the home screen after sign-in: the module icons, where each one leads, the bottom dock
 * and the exit prompt. Module icons sit in a ViewFlow of DashboardLayout pages of six slots each,
 * so icon n is slot n % 6 on page n / 6; the tests walk them in that order. Expected titles, badge
 * counts and target classes come from the test server's data for the signed-in user.
 */
package com.quaralia.ztb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.ui.main.DashboardLayout;
import com.quaralia.ztb.ui.main.MainView;
import com.quaralia.ztbhb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {
	/**
	 * Set by signInToHome before each test, so every test starts on a fresh home page.
	 */
	private MainView home;

	@Before
	public void signInToHome() {
		home = (MainView) signIn("zhangsan", "123456");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down and then an up event at (0, 0) at the same instant, so the icon image is driven
	 * through its touch handling rather than performClick.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void homeShowsEnabledModulesSixToAPageWithBadges() {
		ViewFlow flow = find(home.getWindow().getDecorView(), ViewFlow.class);
		// Sixteen modules need three pages of six slots; the last two slots are left over.
		assertEquals(3, flow.getChildCount());
		List<String> icons = new ArrayList<String>();
		for (int p = 0; p < 3; p++) {
			DashboardLayout page = (DashboardLayout) flow.getChildAt(p);
			assertEquals(6, page.getChildCount());
			for (int i = 0; i < 6; i++) {
				View icon = page.getChildAt(i);
				// Leftover slots have no title view and are INVISIBLE, which keeps the grid
				// positions fixed.
				if (icon.findViewById(R.id.tvIcoTitle) == null) {
					assertEquals(View.INVISIBLE, icon.getVisibility());
					continue;
				}
				// A badge counts only when imglayout is visible; its number is then joined to the
				// title, so 投标提醒 with 11 becomes 投标提醒11.
				boolean badge = icon.findViewById(R.id.imglayout).getVisibility() == View.VISIBLE;
				icons.add(text(icon, R.id.tvIcoTitle) + (badge ? text(icon, R.id.tv_message_num) : ""));
			}
		}
		assertEquals("[系统消息9, 投标提醒11, 我的订阅9, 保证金查询9, 专家抽取9, 公告通知10, 招标公告10, 中标候选9, 中标公示9, "
				+ "我的成交9, 我的交易9, 我要续费1, 投标报名12, 招标预告9, 政策法规9, 在线咨询]", icons.toString());
	}

	@Test
	public void eachIconOpensItsScreenAndTheDockItsPages() {
		// Indexed like the icons; names are relative to com.quaralia.ztb., and null marks an icon
		// that should open nothing.
		String[] screens = { "ui.mail.MailBoxListView", "ui.tbtx.TbtxListView", "ui.wddy.WddyListView",
				"ui.bzjcx.BzjcxListView", "ui.zjdq.ZjdqListView", "hbct.zbggtzs.HBCT_ZBGGTZSListActivity",
				"ui.zbgg.ZbggListView", "ui.zbhx.ZbhxListView", "ui.zbgs.ZbgsListView", "ui.wdcj.WdcjListView",
				"ui.wdjy.WdjyListView", "hbct.wyxf.HBCT_WYXFListActivity", "hbct.tbbm.HBCT_TBBMListActivity",
				"hbct.bzzbyg.HBCT_BZZBYGListActivity", "ui.commonlist.CommontListActivity", null };
		ViewFlow flow = find(home.getWindow().getDecorView(), ViewFlow.class);
		for (int n = 0; n < screens.length; n++) {
			// For example n = 7 gives page 1, slot 1.
			View icon = ((ViewGroup) flow.getChildAt(n / 6)).getChildAt(n % 6);
			touch(icon.findViewById(R.id.ivIcoImg));
			Intent started = shadowOf(home).getNextStartedActivity();
			if (screens[n] == null) {
				assertNull(started);
				// An icon with no screen starts no activity and shows this toast instead.
				assertEquals("功能尚未开通!", ShadowToast.getTextOfLatestToast());
				continue;
			}
			assertEquals("com.quaralia.ztb." + screens[n], started.getComponent().getClassName());
			assertEquals(text(icon, R.id.tvIcoTitle), started.getStringExtra("viewtitle"));
			// Icons 5 and 14 open shared list screens, which also need the UseType and the detail
			// screen to use.
			if (n == 5 || n == 14) {
				assertEquals(n == 5 ? "005" : "099", started.getStringExtra("UseType"));
				assertEquals("com.quaralia.ztb.ui.commonlist.CommonDetailActivity", started.getStringExtra("detailActivity"));
			}
		}
		GridView dock = find(home.getWindow().getDecorView(), GridView.class);
		// Each entry is the item title followed by the class name after the 17-character
		// com.quaralia.ztb. prefix.
		String[] dockScreens = { "个人中心ui.grzx.ShowUserInfoView", "其他ui.other.OtherView" };
		for (int i = 0; i < 2; i++) {
			View item = dock.getChildAt(i);
			// The dock reacts to item clicks, with position and id both equal to the index.
			dock.performItemClick(item, i, i);
			assertEquals(dockScreens[i], text(item, R.id.tvIcoTitle)
					+ shadowOf(home).getNextStartedActivity().getComponent().getClassName().substring(17));
		}
	}

	@Test
	public void backAsksBeforeQuitting() {
		// The first back press only shows the dialog; the negative button must leave the page
		// running.
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否要退出应用？", shadowOf(ask).getMessage().toString());
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(home.isFinishing());
		// Confirming the exit also clears the stored login flag.
		assertEquals("0", home.dbUtil.getConfigValue("isLogin"));
	}
}
