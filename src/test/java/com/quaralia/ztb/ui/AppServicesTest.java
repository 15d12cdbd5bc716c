/*
 * Robolectric tests that run the app's background services end to end: push client registration
 * and push messages, crash reporting, the push binding tasks, and the window and skin setup every
 * page gets. Each test drives activities through the base class helpers (open, follow, click,
 * waitFor, signIn) and then checks what the test server recorded: logins, error reports and push
 * registrations. Robolectric only queues services the app starts, so runPushReceiver must be
 * called after any step that should reach the push intent service. Global state the app reads at
 * page creation (the default uncaught handler, the build manufacturer, the static skin map) is set
 * before the page is built.
 */
package com.quaralia.ztb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.getui.demo.DemoIntentService;
import com.igexin.sdk.PushManager;
import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.service.Task_BindBDPush;
import com.quaralia.ztb.service.Task_RegistBDPushInfo;
import com.quaralia.ztb.service.Utils;
import com.quaralia.ztb.ui.init.InitUI;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztb.ui.main.MainView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztb.ui.tbtx.TbtxDetailView;
import com.quaralia.ztbhb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AppServicesTest extends AppTestBase {
	/**
	 * The Robolectric application, used for config access, the started-service queue and the
	 * notification manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Drains the whole started-service queue; only intents whose component is DemoIntentService
	 * are built and run, and all others are dropped. An implicit intent has no component, hence
	 * the null check. With nothing queued it does nothing.
	 */
	private void runPushReceiver() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (DemoIntentService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()))
				Robolectric.buildService(DemoIntentService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void pushClientIdReachesSignInAndPayloadNotifiesMessage() {
		// ClientID is only in the config once the queued push service has run, so runPushReceiver
		// must sit between opening InitUI and reading the value.
		InitUI init = open(InitUI.class, new Intent());
		runPushReceiver();
		String clientId = new DBFrameUtil(app).getConfigValue("ClientID");
		assertFalse(clientId.isEmpty());
		// InitUI finishes itself once it has started the login page; follow returns the page it
		// started.
		waitFor(init::isFinishing);
		LoginView login = (LoginView) follow(init);
		((android.widget.EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((android.widget.EditText) login.findViewById(R.id.etPassword)).setText("123456");
		click(login.findViewById(R.id.btLogin));
		waitFor(login::isFinishing);
		// The server records each login as user|clientId, so this fails unless the client id from
		// start-up is sent with the sign-in.
		assertEquals(Arrays.asList("zhangsan|" + clientId), server.logins());

		// The payload's Content becomes the notification text and UseType 001 selects the detail
		// page; the receiver must run again before any notification is posted.
		assertTrue(PushManager.deliverPayload(app,
				"<Content>开标提醒：第三中学教学楼</Content><MessageGuid>m001-01</MessageGuid><UseType>001</UseType><Type>3</Type>"));
		runPushReceiver();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("您收到新的投标提醒", shadowOf(n).getContentTitle().toString());
		assertEquals("开标提醒：第三中学教学楼", shadowOf(n).getContentText().toString());
		// The saved intent inside the notification's PendingIntent is opened directly, which is
		// how the test follows a tap on the notification.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TbtxDetailView.class.getName(), opens.getComponent().getClassName());
		TbtxDetailView detail = open(TbtxDetailView.class, opens);
		WebView wv = detail.findViewById(R.id.web);
		// The detail page loads its HTML after it opens, so the test waits before reading the
		// WebView.
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("石家庄市第三中学教学楼建设开标提醒"));
	}

	/**
	 * Throws from a new thread so the default uncaught handler fires, and join makes sure it has.
	 * reports is the count expected after this crash, so crashOn(page, 2) waits for two reports
	 * and returns get(1). The page is used only for its name in the message.
	 */
	private String crashOn(Activity page, int reports) throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom on " + page.getClass().getSimpleName());
		});
		t.start();
		t.join();
		waitFor(() -> server.errorReports().size() == reports);
		return server.errorReports().get(reports - 1);
	}

	@Test
	public void uncaughtExceptionOnPageIsReportedAsBaseErrInfo() throws Exception {
		// reports made before the previous handler ends the app, on a device whose name has spaces
		List<Integer> handedOn = new java.util.ArrayList<Integer>();
		// Set before any page opens so the app's handler finds it as the previous one. It records
		// the report count at each call, so the expected [1, 2] shows each report reached the
		// server before the call was passed on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(server.errorReports().size()));
		// A manufacturer name containing a space must not break the report.
		ShadowBuild.setManufacturer("Acme Mobile");
		try {
			storeServerSetting();
			LoginView login = open(LoginView.class, new Intent());
			// The expected class is the page class, not the exception type.
			assertTrue(crashOn(login, 1).startsWith("<message>boom on LoginView</message><class>" + LoginView.class.getName() + "</class><stack>"));
			Activity home = signIn("zhangsan", "123456");
			assertTrue(crashOn(home, 2).startsWith("<message>boom on MainView</message><class>" + MainView.class.getName() + "</class><stack>"));
			assertEquals(Arrays.asList(1, 2), handedOn);
		} finally {
			// Cleared so the handler and its list do not leak into later tests.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void pushRegistrationTasksRegisterOverSoapAndSetBindFlag() {
		MainView home = (MainView) signIn("zhangsan", "123456");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("userguid", "user-zhangsan");
		p.put("channelid", "channel-1");
		p.put("userid", "bd-1");
		p.put("context", home);
		// Both tasks share the same parameter map; each adds what the next task needs.
		new Task_RegistBDPushInfo(home, p).startTask();
		// KEY_BIND turning true is the only signal that the task has finished.
		waitFor(() -> prefs.getBoolean(Utils.KEY_BIND, false));
		// Without clearing the flag, the next wait would pass at once on the first task's result.
		Utils.setBind(home, false);
		p.put("channelid", "channel-2");
		p.put("url", home.getString(R.string.Epoint_MobileManager_URL));
		new Task_BindBDPush(home, p).startTask();
		waitFor(() -> prefs.getBoolean(Utils.KEY_BIND, false));
		// The server records each registration as userguid|channelid|userid, in call order.
		assertEquals(Arrays.asList("user-zhangsan|channel-1|bd-1", "user-zhangsan|channel-2|bd-1"), server.pushRegistrations());
	}

	@Test
	public void basePageAppliesFullScreenSettingAndSkin() {
		DBFrameUtil db = new DBFrameUtil(app);
		// Stored before the page is built, since the page reads it during setup.
		db.setConfigValue("isFullScreen", "1");
		// skinRes is a static field; a fresh empty map keeps entries from earlier tests out of the
		// skin lookup.
		SuperPhonePage.skinRes = new HashMap<String, Integer>();
		storeServerSetting();
		ActivityController<LoginView> c = Robolectric.buildActivity(LoginView.class).setup();
		LoginView page = c.get();
		assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The expected result is the blue skin background, with blue then stored as skinName.
		assertEquals(R.drawable.skin_blue_bg, shadowOf(page.getLlContent().getBackground()).getCreatedFromResId());
		assertEquals("blue", db.getConfigValue("skinName"));
		db.setConfigValue("isFullScreen", "0");
		// Only pause and resume run, so the page must read isFullScreen again on resume for the
		// flag to clear.
		c.pause().resume();
		assertFalse((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
