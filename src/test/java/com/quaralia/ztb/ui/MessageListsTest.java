/*
 * Tests for the message list screens behind the home icons and for subscription settings. A
 * typical test opens a list (first page of ten rows), taps the 更多 footer until the short last page
 * arrives, searches for the one 保定 message, opens its detail and checks the HTML its WebView
 * shows, and sometimes opens the full text too. Every step that calls the server shows a loading
 * dialog, so loaded must follow it before any rows are read. Filters are chosen from a popup
 * opened by the page's right title button, and one entry of that popup opens the subscription
 * settings instead.
 */
package com.quaralia.ztb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.superview.EpointPhoneActivity;
import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.ui.wddy.WddySetView;
import com.quaralia.ztbhb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageListsTest extends AppTestBase {
	/**
	 * The signed-in home page, set before each test; every list is opened from it.
	 */
	private Activity home;

	@Before
	public void home() {
		home = signIn("zhangsan", "123456");
	}

	/**
	 * Lists the view and all its descendants depth first, parents before children.
	 */
	private static List<View> views(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(views(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private void loaded() {
		// Reads the latest dialog, so it must only follow an action that shows the loading dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the home icon with this title; the page it opens has loaded its first page (10 rows, newest first). */
	private Activity open(String module) {
		Activity a = openIcon(home, module);
		loaded();
		assertEquals(10, rows(a).size());
		assertTrue(rows(a).get(0).contains("石家庄市第三中学"));
		return a;
	}

	private ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.lv);
	}

	private List<String> rows(Activity a) {
		// A hidden list counts as no rows, as after a filter that matches nothing.
		return lv(a).getVisibility() == View.VISIBLE ? titles(lv(a)) : new ArrayList<String>();
	}

	/** Taps 更多...: the rest up to total comes, all different, and the footer goes with the short page. */
	private Activity more(Activity a, int total) {
		assertEquals(1, lv(a).getFooterViewsCount());
		// The footer sits just after the last row, so with 10 rows position 10 is clicked.
		lv(a).performItemClick(null, rows(a).size(), 0);
		loaded();
		// The distinct count catches a page that came back twice.
		assertEquals(total, new HashSet<String>(rows(a)).size());
		assertEquals(total, rows(a).size());
		// A page shorter than a full one removes the footer.
		assertEquals(0, lv(a).getFooterViewsCount());
		return a;
	}

	/** Searches 保定 (its one message), then opens it. */
	private Activity search(Activity a) {
		((EditText) a.findViewById(R.id.etCondition)).setText("保定");
		// A search replaces the rows with one result and a short page, so no footer remains.
		click(a.findViewById(R.id.ivQuery));
		loaded();
		assertEquals(1, rows(a).size());
		assertTrue(rows(a).get(0).contains("保定"));
		assertEquals(0, lv(a).getFooterViewsCount());
		lv(a).performItemClick(null, 0, 0);
		return follow(a);
	}

	private void filter(Activity a, String value) {
		// The right title button opens the filter popup; its entries are matched by exact text,
		// anywhere in the popup's view tree.
		click(((EpointPhoneActivity) a).getBtRight());
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (View v : views(box))
			if (v instanceof TextView && value.contentEquals(((TextView) v).getText())) {
				click(v);
				return;
			}
		// Reached only when no entry matched the text.
		fail("no filter " + value);
	}

	/** The HTML the page's WebView shows, once loaded. */
	private String web(Activity a) {
		WebView wv = null;
		// Keeps the last WebView in tree order.
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof WebView)
				wv = (WebView) v;
		// A final copy is needed for the lambda below.
		final WebView w = wv;
		waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	private void shows(String html, String... parts) {
		for (String p : parts)
			assertTrue(p + " in " + html, html.contains(p));
	}

	/** Detail with the 更多 button: it opens MoreDetailView with the full text. */
	private void moreDetail(Activity d, String part) {
		View b = d.findViewById(R.id.btn_more);
		// Only details with more text show this button; noMore checks the opposite.
		assertEquals(View.VISIBLE, b.getVisibility());
		click(b);
		shows(web(follow(d)), part);
	}

	private void noMore(Activity d) {
		assertEquals(View.GONE, d.findViewById(R.id.btn_more).getVisibility());
	}

	@Test
	public void mailBox000() {
		// Eleven messages means one extra row after the first page of ten.
		shows(web(search(more(open("系统消息"), 11))), "保定市供水管网改造相关事项提醒", "发送人:系统管理员");
	}

	@Test
	public void tbtx001WithFilter() {
		Activity a = more(open("投标提醒"), 13);
		shows(web(search(a)), "保定市供水管网改造开标提醒", "招标人:保定市水务集团", "标段编号:BD-2024-002");
		filter(a, "政府采购"); // the box still holds 保定
		loaded();
		// The filter keeps the search text, and no 政府采购 message matches 保定.
		assertEquals(0, rows(a).size());
		((EditText) a.findViewById(R.id.etCondition)).setText("");
		filter(a, "全部"); // after short pages, 更多 comes back
		loaded();
		more(a, 13);
		filter(a, "政府采购");
		loaded();
		// 4 of the 13 messages match the filter, and the button text shows the filter in use.
		assertEquals(4, rows(a).size());
		for (String t : rows(a))
			assertTrue(t, t.contains("采购"));
		assertEquals("政府采购", ((EpointPhoneActivity) a).getBtRight().getText().toString());
	}

	@Test
	public void wddy002WithFilter() {
		Activity a = more(open("我的订阅"), 11);
		// Rows of this list start with 招 before the title.
		assertTrue(rows(a).get(0).startsWith("招石家庄"));
		Activity d = search(a);
		shows(web(d), "公告名称:", "保定市供水管网改造招标公告", "发布单位:", "保定市水务集团");
		moreDetail(d, "<h3>保定市供水管网改造招标公告</h3>");
		((EditText) a.findViewById(R.id.etCondition)).setText("");
		filter(a, "政府采购");
		loaded();
		assertEquals(3, rows(a).size());
		for (String t : rows(a))
			assertTrue(t, t.contains("采购"));
	}

	@Test
	public void bzjcx003() {
		Activity d = search(more(open("保证金查询"), 11));
		shows(web(d), "标段名称:", "保定市供水管网改造保证金", "缴纳金额:", "6万元", "已到账");
		moreDetail(d, "<p>保证金6万元已到账，开标后五个工作日内退还。</p>");
	}

	@Test
	public void zjdq004() {
		Activity d = search(more(open("专家抽取"), 11));
		shows(web(d), "保定市供水管网改造评标专家抽取", "专家人数:", "7人");
		moreDetail(d, "<p>抽取专家7人，名单在开标前保密。</p>");
	}

	@Test
	public void zbggtzs005FilterPages() {
		Activity a = open("公告通知");
		// Filtering before paging: the eleven rows must all come from the chosen kind.
		filter(a, "工程建设");
		loaded();
		more(a, 11);
		for (String t : rows(a))
			assertFalse(t, t.contains("采购"));
		Activity d = search(a);
		shows(web(d), "保定市供水管网改造中标通知书", "招标人:", "保定市水务集团");
		noMore(d);
	}

	@Test
	public void zbgg006() {
		Activity d = search(more(open("招标公告"), 12));
		shows(web(d), "保定市供水管网改造招标公告", "项目地点:", "保定市");
		moreDetail(d, "<h3>保定市供水管网改造招标公告</h3>");
	}

	@Test
	public void zbhx007() {
		Activity d = search(more(open("中标候选"), 11));
		shows(web(d), "保定市供水管网改造中标候选人公示", "第一候选人:", "河北第2建筑公司", "157万元");
		moreDetail(d, "<h3>保定市供水管网改造中标候选人公示</h3>");
	}

	@Test
	public void zbgs008() {
		Activity d = search(more(open("中标公示"), 11));
		shows(web(d), "保定市供水管网改造中标结果公示", "中标人:", "河北第3建筑公司", "141万元");
		noMore(d);
	}

	@Test
	public void wdcj020() {
		Activity d = search(more(open("我的成交"), 11));
		shows(web(d), "保定市供水管网改造", "成交金额:", "113万元", "已签订");
		moreDetail(d, "<h3>保定市供水管网改造成交</h3>");
	}

	@Test
	public void wdjy021() {
		Activity d = search(more(open("我的交易"), 11));
		shows(web(d), "保定市供水管网改造", "交易阶段:", "投标", "99万元");
		moreDetail(d, "<h3>保定市供水管网改造</h3>");
	}

	@Test
	public void bzzbyg025() {
		Activity d = search(more(open("招标预告"), 11));
		shows(web(d), "<h3>保定市供水管网改造招标计划</h3>", "保定市水务集团公告全文");
		moreDetail(d, "<h3>保定市供水管网改造招标计划</h3>");
	}

	@Test
	public void commonList099FilterPages() {
		Activity a = open("政策法规");
		filter(a, "工程建设");
		loaded();
		more(a, 11);
		for (String t : rows(a))
			assertFalse(t, t.contains("采购"));
		Activity d = search(a);
		shows(web(d), "关于保定市供水管网改造的政策解读", "发布单位:", "河北省公共资源交易中心");
		moreDetail(d, "<h3>关于保定市供水管网改造的政策解读</h3>");

		// no answer from the server: the list and the detail say so
		server.stop();
		click(a.findViewById(R.id.ivQuery));
		waitToast("网络超时");
		// Cleared so the second wait cannot pass on the first toast.
		ShadowToast.reset();
		lv(a).performItemClick(null, 0, 0);
		follow(a);
		waitToast("网络超时");
	}

	/**
	 * Asks the adapter for each item view rather than reading the grid's children, so the result
	 * does not depend on which items the grid has laid out.
	 */
	private List<String> keywords(Activity s) {
		AdapterView<?> gv = (AdapterView<?>) s.findViewById(R.id.gv_wddy_dy);
		List<String> k = new ArrayList<String>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			k.add(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tv_keyword)).getText().toString());
		return k;
	}

	private Activity settings(Activity list) {
		// 订阅设置 is an entry in the filter popup, but it opens WddySetView instead of filtering.
		filter(list, "订阅设置");
		Activity s = follow(list);
		assertTrue(s instanceof WddySetView);
		loaded();
		return s;
	}

	private void add(Activity s, String word, String toast) {
		((EditText) s.findViewById(R.id.et_wddy_keyword)).setText(word);
		click(s.findViewById(R.id.ib_wddy_add));
		// A null toast skips the check, for words that should be accepted.
		if (toast != null)
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscriptionSettingsLoadEditSave() {
		Activity list = open("我的订阅");
		Activity s = settings(list);
		// A fresh account has no keywords, a value of 500 and both kinds checked.
		assertEquals(List.of(), keywords(s));
		assertEquals("500", ((EditText) s.findViewById(R.id.et_wddy_pay)).getText().toString());
		assertTrue(((CheckBox) s.findViewById(R.id.cb_gcjs)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.cb_zfcg)).isChecked());
		add(s, "", "关键词不能为空!");
		add(s, "道路", null);
		add(s, "学校", null);
		add(s, "桥梁", null);
		add(s, "医院", null);
		add(s, "水利", null);
		// Five keywords is the limit, so the sixth is refused.
		add(s, "港口", "关键词不能超过5个!");
		assertEquals(List.of("道路", "学校", "桥梁", "医院", "水利"), keywords(s));
		((AdapterView<?>) s.findViewById(R.id.gv_wddy_dy)).performItemClick(null, 0, 0);
		// Tapping a keyword removes it, here the first one.
		assertEquals(List.of("学校", "桥梁", "医院", "水利"), keywords(s));
		((EditText) s.findViewById(R.id.et_wddy_pay)).setText("800");
		// A click turns the checkbox off; the right title button then saves and closes the page.
		click(s.findViewById(R.id.cb_zfcg));
		click(((EpointPhoneActivity) s).getBtRight());
		waitFor(s::isFinishing);
		assertEquals("订阅成功!", ShadowToast.getTextOfLatestToast());
		Activity again = settings(list);
		// Reopening the settings shows what was saved, not the defaults.
		assertEquals(List.of("学校", "桥梁", "医院", "水利"), keywords(again));
		assertEquals("800", ((EditText) again.findViewById(R.id.et_wddy_pay)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_gcjs)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_zfcg)).isChecked());
		click(list.findViewById(R.id.ivQuery)); // 我的订阅 now follows the saved keywords and kinds
		loaded();
		// Each expected row matches one saved keyword (医院, 桥梁).
		assertEquals(List.of("招邯郸市人民医院门诊楼装修招标公告", "招邢台市桥梁加固工程招标公告"), rows(list));
	}
}
