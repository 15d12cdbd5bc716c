package com.quaralia.ztb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.ui.init.InitUI;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztbhb.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void splashStoresServerAndOpensSignIn() {
		InitUI init = open(InitUI.class, new Intent());
		assertNotNull(init.findViewById(R.id.iv_inits));
		waitFor(() -> shadowOf(init).getNextStartedActivity() != null || init.isFinishing());
		assertTrue(init.isFinishing());
		String url = Des3Util.decryptThreeDESECB(new DBFrameUtil(init).getConfigValue("webserviceurl"));
		assertEquals(init.getString(R.string.app_webservice_dnet), url);
	}

	@Test
	public void signInOpensHome() {
		assertEquals("com.quaralia.ztb.ui.main.MainView", signIn("zhangsan", "123456").getClass().getName());
	}
}
