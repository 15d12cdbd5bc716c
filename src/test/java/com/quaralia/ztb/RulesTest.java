/*
 * Checks that a sign-in request left unanswered shows 网络超时 and keeps the sign-in page open.
 */
package com.quaralia.ztb;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztbhb.R;

import org.junit.Test;

/** The rule the jobs rest on when the backend does not answer. */
public class RulesTest extends AppTestBase {

	@Test
	public void unansweredRequestShowsNetworkTimeout() {
		// Stopping the backend first leaves the request with no answer.
		server.stop();
		storeServerSetting();
		LoginView login = open(LoginView.class, new Intent());
		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		click(login.findViewById(R.id.btLogin));
		waitToast("网络超时");
		assertFalse(login.isFinishing());
		// A new backend is started before the test ends, because stopServer stops it again after
		// the test.
		server = standin.StandInServer.start(18080);
	}
}
