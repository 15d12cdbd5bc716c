package com.quaralia.ztb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.zbtx.model.DDLInfo;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztbhb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules the jobs rest on: reading answers, the parameter cipher, and a backend that does not answer. */
public class RulesTest extends AppTestBase {

	@Test
	public void unansweredRequestShowsNetworkTimeout() {
		server.stop();
		storeServerSetting();
		LoginView login = open(LoginView.class, new Intent());
		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		click(login.findViewById(R.id.btLogin));
		waitFor(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		server = standin.StandInServer.start(18080);
	}

	@Test
	public void answersAreReadByTag() {
		String xml = "<DATA><Status>True</Status><DDLList><DDL><key>2</key><Value>工程</Value></DDL></DDLList>"
				+ "<DDLList><DDL><key>3</key><Value>采购</Value></DDL></DDLList><Status>False</Status></DATA>";
		assertEquals("True", StringHelp.getXMLAtt(xml, "Status"));
		assertEquals("", StringHelp.getXMLAtt(xml, "Missing"));
		String both = StringHelp.getXMLAttOut(xml, "DDLList");
		assertTrue(both.startsWith("<DDLList>") && both.endsWith("</DDLList>") && both.contains("采购"));
		assertEquals("", StringHelp.getXMLAttOut(xml, "Missing"));
		List<DDLInfo> list = XMLUtil.DomAnalysis("<list>" + both + "</list>", DDLInfo.class);
		assertEquals(2, list.size());
		list = XMLUtil.DomAnalysis(StringHelp.getXMLAttOut(xml.replace("</DDLList><DDLList>", ""), "DDLList"), DDLInfo.class);
		assertEquals("3", list.get(1).key);
		assertEquals("采购", list.get(1).Value);
		assertEquals(0, XMLUtil.DomAnalysis("", DDLInfo.class).size());
		assertEquals(0, XMLUtil.DomAnalysis("<DDLList><DDL>", DDLInfo.class).size());
	}

	@Test
	public void parameterCipherRoundTripsAndLeavesEmptyEmpty() {
		String secret = Des3Util.encryptThreeDESECB("张三 zhangsan 123456");
		assertFalse(secret.contains("zhangsan"));
		assertEquals("张三 zhangsan 123456", Des3Util.decryptThreeDESECB(secret));
		assertEquals("", Des3Util.encryptThreeDESECB(""));
		assertEquals("", Des3Util.decryptThreeDESECB(""));
		assertEquals("", Des3Util.decryptThreeDESECB("not a cipher text"));
	}
}
