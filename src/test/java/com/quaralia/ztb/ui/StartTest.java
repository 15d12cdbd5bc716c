package com.quaralia.ztb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.ui.init.InitUI;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztb.ui.main.MainView;
import com.quaralia.ztbhb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StartTest extends AppTestBase {

	@Test
	public void splashStoresServerAndOpensSignIn() {
		InitUI init = open(InitUI.class, new Intent());
		assertNotNull(init.findViewById(R.id.iv_inits));
		waitFor(() -> shadowOf(init).getNextStartedActivity() != null || init.isFinishing());
		assertTrue(init.isFinishing());
		String url = Des3Util.decryptThreeDESECB(new DBFrameUtil(init).getConfigValue("webserviceurl"));
		assertEquals(init.getString(R.string.app_webservice_dnet), url);

		// back before the countdown ends: sign-in does not open
		ActivityController<InitUI> left = Robolectric.buildActivity(InitUI.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		waitForTasks();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	private LoginView openSignIn(String version) {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionName = version;
		storeServerSetting();
		LoginView login = open(LoginView.class, new Intent());
		waitFor(() -> login.findViewById(R.id.pbGress).getVisibility() == View.GONE);
		return login;
	}

	@Test
	public void updateCheckOffersOrForcesNewVersionAndDownloadsIt() throws Exception {
		openSignIn("1.0");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		LoginView login = openSignIn("0.9.5");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新：1.0", shadowOf(offer).getTitle().toString());
		assertNotNull(offer.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(login.findViewById(R.id.btLogin).isEnabled());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		login = openSignIn("0.8");
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("强制软件更新：1.0", shadowOf(forced).getTitle().toString());
		assertFalse(login.findViewById(R.id.btLogin).isEnabled());
		assertFalse(shadowOf(forced).isCancelable());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginView page = login;
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(login.UpdateApkPath);
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("stand-in update package, version 1.0"));
	}

	@Test
	public void signInRefusesEmptyAndWrongThenStoresProfile() {
		LoginView login = openSignIn("1.0");
		EditText id = login.findViewById(R.id.etLoginId), pw = login.findViewById(R.id.etPassword);
		click(login.findViewById(R.id.btLogin));
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		id.setText("zhangsan");
		pw.setText("wrong");
		click(login.findViewById(R.id.btLogin));
		waitToast("用户名或密码错误!");
		assertFalse(login.isFinishing());
		pw.setText("123456");
		click(login.findViewById(R.id.btLogin));
		waitFor(login::isFinishing);
		assertTrue(follow(login) instanceof MainView);
		DBFrameUtil db = new DBFrameUtil(login);
		assertEquals("user-zhangsan", Des3Util.decryptThreeDESECB(db.getUserGuid()));
		assertEquals("dw-hbjs", Des3Util.decryptThreeDESECB(db.getConfigValue("danweiguid")));
		assertEquals("张三|小张|13800000001|zhangsan@example.com", db.getConfigValue("UserName") + "|"
				+ db.getConfigValue("UserPetName") + "|" + db.getConfigValue("UserPhoneNo") + "|" + db.getConfigValue("UserEmail"));
		assertEquals("1", db.getConfigValue("isLogin"));
		assertTrue(new File(db.getConfigValue("UserheadImagePath")).length() > 0);
	}

	@Test
	public void rememberedPasswordSignsInAutomaticallyAndIdOffersHistory() {
		signIn("lisi", "abc888");
		LoginView login = openSignIn("1.0");
		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		click(login.findViewById(R.id.cbRempsw));
		click(login.findViewById(R.id.cbAutoLogin));
		click(login.findViewById(R.id.btLogin));
		waitFor(login::isFinishing);

		LoginView back = open(LoginView.class, new Intent());
		assertEquals("123456", ((EditText) back.findViewById(R.id.etPassword)).getText().toString());
		assertTrue(((CheckBox) back.findViewById(R.id.cbRempsw)).isChecked());
		waitFor(back::isFinishing);
		assertTrue(follow(back) instanceof MainView);
		assertEquals(2, server.logins().stream().filter("zhangsan|"::equals).count());
		ListAdapter history = ((AutoCompleteTextView) back.findViewById(R.id.etLoginId)).getAdapter();
		assertEquals(2, history.getCount());
		assertTrue("lisi".equals(history.getItem(0)) && "zhangsan".equals(history.getItem(1)));

		// a forced update stops the automatic sign-in
		LoginView forced = openSignIn("0.8");
		waitForTasks();
		assertEquals(3, server.logins().size());
		assertFalse(forced.isFinishing());
	}
}
