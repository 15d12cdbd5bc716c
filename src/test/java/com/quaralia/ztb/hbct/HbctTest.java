/*
 * Tests the 投标报名 sign-up module and the 我要续费 renewal module from the home screen, each against a
 * freshly started backend. Every test signs in, opens the module by its icon title and waits with
 * waitFor, since lists, details and uploads answer on background threads. The helpers here tap
 * menu entries, create files of a set size, and open a row's detail only once it has loaded.
 */
package com.quaralia.ztb.hbct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.hbct.tbbm.HBCT_TBBMDetailActivity;
import com.quaralia.ztb.hbct.tbbm.HBCT_TBBMListActivity;
import com.quaralia.ztb.hbct.tbbm.MOAAttachUploadActivity;
import com.quaralia.ztb.hbct.wyxf.HBCT_WYXFDetailActivity;
import com.quaralia.ztb.hbct.wyxf.HBCT_WYXFListActivity;
import com.quaralia.ztb.ui.filechoose.FileChooseView;
import com.quaralia.ztbhb.R;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class HbctTest extends AppTestBase {

	HBCT_TBBMListActivity openList() {
		// The cast expects the 投标报名 icon to open HBCT_TBBMListActivity.
		return (HBCT_TBBMListActivity) openIcon(signIn("zhangsan", "123456"), "投标报名");
	}

	@Test
	public void listTabsSearchPagingAndFilter() {
		HBCT_TBBMListActivity list = openList();
		ListView lv = list.findViewById(R.id.lv);
		// A page holds 10 rows, with the footer at position 10. Tapping the footer loads the next
		// page, and with 12 rows in all the footer goes away.
		waitFor(() -> titles(lv).size() == 10);
		assertEquals("石家庄市第三中学教学楼建设施工标段", titles(lv).get(0));
		lv.performItemClick(null, 10, 0);
		waitFor(() -> titles(lv).size() == 12);
		assertEquals(0, lv.getFooterViewsCount());
		// back from a detail, the list starts again at its first page
		openDetail(list, 12, "石家庄市第三中学教学楼建设施工标段").finish();
		// Restarting the list reloads page one: 10 rows, the footer back, and no row repeated from
		// the earlier pages.
		new Instrumentation().callActivityOnRestart(list);
		waitFor(() -> titles(lv).size() == 10 && lv.getFooterViewsCount() == 1);
		assertEquals(10, new HashSet<String>(titles(lv)).size());

		click(list.getBtRight());
		// The right button opens a popup menu. Entry 2 picks a type, which becomes the button's
		// text and reloads the list.
		ViewGroup menu = (ViewGroup) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		click(menu.getChildAt(2));
		waitFor(() -> titles(lv).size() == 3);
		assertEquals("政府采购", list.getBtRight().getText().toString());

		((EditText) list.findViewById(R.id.etCondition)).setText("承德");
		// The list shows again once the query's answer has arrived.
		click(list.findViewById(R.id.ivQuery));
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("承德市学校课桌椅采购施工标段"), titles(lv));

		// performClick does not idle the looper, so the layout below runs while the tab's request
		// is still out.
		list.findViewById(R.id.ybm).performClick();
		// a layout pass before the tab's answer
		lv.layout(0, 0, 480, 800);
		waitFor(() -> titles(lv).size() == 1);
		assertEquals("定州市医院医疗设备采购施工标段", titles(lv).get(0));
		click(list.findViewById(R.id.ggz));
		waitFor(() -> titles(lv).size() == 3);
	}

	String page(WebView wv) {
		// Call only after something was loaded; before that, getLastLoadDataWithBaseURL gives
		// null.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches texts containing the string, ignoring case, and the first
		// match is clicked.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
	}

	/** Picks a local file through the screen's 增加 > 本地文件 menu. */
	void addFile(MOAAttachUploadActivity att, File f) {
		click(att.getBtRight());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地文件");
		// The test answers the chooser itself with a path extra, the way FileChooseView returns it
		// when no EnterClassName is set, so the chooser never runs.
		Intent chooser = shadowOf(att).getNextStartedActivityForResult().intent;
		assertEquals(FileChooseView.class.getName(), chooser.getComponent().getClassName());
		shadowOf(att).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
	}

	File file(String name, long size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// setLength gives the file exactly this size, zero-filled where it grows; an existing
			// file of the same name is resized.
			r.setLength(size);
		}
		return f;
	}

	/** Opens the row's detail once its code items and detail have loaded (each shows the page's dialog again). */
	HBCT_TBBMDetailActivity openDetail(HBCT_TBBMListActivity list, int count, String title) {
		ListView lv = list.findViewById(R.id.lv);
		waitFor(() -> titles(lv).size() == count);
		// Tapping by title keeps the test independent of row order; the WebView's first load marks
		// the detail as ready.
		lv.performItemClick(null, titles(lv).indexOf(title), 0);
		HBCT_TBBMDetailActivity d = (HBCT_TBBMDetailActivity) follow(list);
		waitFor(() -> shadowOf((WebView) d.findViewById(R.id.bzjcx_wv)).getLastLoadDataWithBaseURL() != null);
		return d;
	}

	@Test
	public void detailSavesThenSubmitsForReviewOnceAttached() throws Exception {
		HBCT_TBBMListActivity list = openList();
		HBCT_TBBMDetailActivity d = openDetail(list, 10, "保定市供水管网改造施工标段");
		WebView wv = d.findViewById(R.id.bzjcx_wv);
		Spinner sp = d.findViewById(R.id.sp_bzjjnfs);
		// A row not signed up yet; its spinner holds three entries, with 电汇 at index 1.
		assertTrue(page(wv).contains("未报名"));
		assertEquals(3, sp.getAdapter().getCount());
		assertEquals("电汇", sp.getAdapter().getItem(1));
		sp.setSelection(1);
		Button bt = d.findViewById(R.id.wybm);
		EditText lxr = d.findViewById(R.id.lxr), tel = d.findViewById(R.id.lxrdh);
		// Before a save, the button reads 下一步 and checks the contact first, then the phone,
		// showing each toast at once without a request.
		assertEquals("下一步", bt.getText().toString());
		click(bt);
		assertEquals("请填写联系人！", ShadowToast.getTextOfLatestToast());
		lxr.setText("李工");
		click(bt);
		assertEquals("请填写联系人电话！", ShadowToast.getTextOfLatestToast());
		tel.setText("13900001111");
		click(bt);
		// Saving updates the state shown on the page, renames the button to 我要报名 and keeps the
		// chosen spinner entry.
		waitFor(() -> page(wv).contains("已保存，未提交审核"));
		assertEquals("我要报名", bt.getText().toString());
		assertEquals(1, sp.getSelectedItemPosition());

		// Submitting needs at least one uploaded attachment; the attach page queues the file, and
		// its upload button sends it.
		click(bt);
		waitToast("请先上传附件!");
		click(d.findViewById(R.id.rlAttach));
		MOAAttachUploadActivity att = (MOAAttachUploadActivity) follow(d);
		addFile(att, file("资质.pdf", 1000));
		click(att.findViewById(R.id.scButton));
		ListView yy = att.findViewById(R.id.yylv);
		waitFor(() -> yy.getAdapter().getCount() == 1);

		click(bt);
		// A submitted sign-up waits for review, and any further submit is refused with a toast.
		waitFor(() -> page(wv).contains("待审核"));
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		click(bt);
		assertEquals("待审核，无法提交", ShadowToast.getTextOfLatestToast());

		// On the ybm tab, a reviewed row comes back with its contact fields filled and refuses
		// another submit.
		click(list.findViewById(R.id.ybm));
		HBCT_TBBMDetailActivity passed = openDetail(list, 3, "辛集市农贸市场改造施工标段");
		assertEquals("张三", ((EditText) passed.findViewById(R.id.lxr)).getText().toString());
		assertEquals("13800000001", ((EditText) passed.findViewById(R.id.lxrdh)).getText().toString());
		click(passed.findViewById(R.id.wybm));
		assertEquals("审核通过，无需重复提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void attachmentsListAddDeleteUploadAndOpen() throws Exception {
		HBCT_TBBMListActivity list = openList();
		click(list.findViewById(R.id.ybm));
		HBCT_TBBMDetailActivity d = openDetail(list, 2, "辛集市农贸市场改造施工标段");
		click(d.findViewById(R.id.rlAttach));
		MOAAttachUploadActivity att = (MOAAttachUploadActivity) follow(d);
		ListView xz = att.findViewById(R.id.xzlv), yy = att.findViewById(R.id.yylv);
		// yylv lists the files already uploaded, and xzlv the files queued on this page.
		waitFor(() -> yy.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("营业执照.txt"), names(yy));

		// a gallery that gives no file path
		click(att.getBtRight());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
		Uri photo = Uri.parse("content://gallery/photos/1");
		// The cursor offers only a display name and no file path, so the picked picture cannot be
		// found.
		shadowOf(att.getContentResolver()).setCursor(photo, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnCount() { return 1; }
			public String getColumnName(int i) { return "_display_name"; }
			public String getString(int i) { return "1.jpg"; }
			public void close() { }
		});
		shadowOf(att).receiveResult(shadowOf(att).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("您选择的图片不存在", ShadowToast.getTextOfLatestToast());

		// The limit is 5 MiB: 5 × 1024 × 1024 + 1 = 5242881 bytes is refused and never queued.
		addFile(att, file("big.pdf", 5 * 1024 * 1024 + 1));
		assertEquals("请选择小于5M的文件!", ShadowToast.getTextOfLatestToast());
		addFile(att, file("a.txt", 10));
		addFile(att, file("b.txt", 20));
		assertEquals(Arrays.asList("a.txt", "b.txt"), names(xz));
		View row = xz.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f, w = xz.getWidth();
		// Swiping the first row left by 280 px from its right end, then tapping that end, removes
		// the row and leaves b.txt.
		xz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 20, y, 0));
		xz.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w - 300, y, 0));
		xz.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w - 300, y, 0));
		xz.dispatchTouchEvent(MotionEvent.obtain(30, 30, MotionEvent.ACTION_DOWN, w - 20, y, 0));
		xz.dispatchTouchEvent(MotionEvent.obtain(30, 40, MotionEvent.ACTION_UP, w - 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("b.txt"), names(xz));

		click(att.findViewById(R.id.scButton));
		// Uploading sends every queued file, adds them after the file already uploaded, and
		// empties the queue.
		waitFor(() -> yy.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("营业执照.txt", "b.txt"), names(yy));
		assertEquals(0, xz.getAdapter().getCount());

		yy.performItemClick(null, 0, 0);
		Intent[] view = new Intent[1];
		// Each getNextStartedActivity call removes an intent, so the loop skips other started
		// pages until the ACTION_VIEW one for the downloaded copy appears.
		waitFor(() -> (view[0] = shadowOf(att).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
		File got = new File(view[0].getData().getPath());
		assertEquals("营业执照.txt", got.getName());
		// The downloaded copy holds the text the backend serves for this attachment, read as
		// UTF-8.
		assertEquals("华北建设工程有限公司 营业执照副本（样本）", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Reads tvFileName from every adapter row; unlike titles, no footer rows are subtracted.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvFileName)).getText().toString());
		return out;
	}

	HBCT_WYXFDetailActivity openOrder(HBCT_WYXFListActivity list, int position) {
		((ListView) list.findViewById(R.id.lv)).performItemClick(null, position, 0);
		HBCT_WYXFDetailActivity d = (HBCT_WYXFDetailActivity) follow(list);
		// The detail counts as loaded once the year spinner has an adapter.
		waitFor(() -> ((Spinner) d.findViewById(R.id.spyear)).getAdapter() != null);
		return d;
	}

	@Test
	public void renewalSavesYearsAndPayEndsUnpaid() {
		HBCT_WYXFListActivity list = (HBCT_WYXFListActivity) openIcon(signIn("zhangsan", "123456"), "我要续费");
		ListView lv = list.findViewById(R.id.lv);
		waitFor(() -> titles(lv).size() == 2);
		assertEquals(Arrays.asList("会员续费（1年）", "会员续费（2年）"), titles(lv));
		HBCT_WYXFDetailActivity paid = openOrder(list, 1);
		// The second order is paid, with its second year choice saved, and the backend refuses
		// changes to it.
		assertEquals(1, ((Spinner) paid.findViewById(R.id.spyear)).getSelectedItemPosition());
		click(paid.findViewById(R.id.bt_tj));
		waitToast("该订单已支付，不能修改");

		HBCT_WYXFDetailActivity d = openOrder(list, 0);
		Spinner sp = d.findViewById(R.id.spyear);
		WebView wv = d.findViewById(R.id.bzjcx_wv);
		assertEquals(0, sp.getSelectedItemPosition());
		assertTrue(page(wv).contains("2025-07-01至2026-06-30"));
		// Choosing entry 2 and saving moves the end of the period shown on the page, and a toast
		// confirms the save.
		sp.setSelection(2);
		click(d.findViewById(R.id.bt_bc));
		waitFor(() -> page(wv).contains("2025-07-01至2028-06-30"));
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

		HBCT_WYXFDetailActivity again = openOrder(list, 0);
		// Reopening shows the saved choice; paying then ends in a 支付失败 alert that stays open.
		assertEquals(2, ((Spinner) again.findViewById(R.id.spyear)).getSelectedItemPosition());
		click(again.findViewById(R.id.bt_tj));
		waitFor(() -> "支付失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void renewalListPagesAndSearches() {
		HBCT_WYXFListActivity list = (HBCT_WYXFListActivity) openIcon(signIn("lisi", "abc888"), "我要续费");
		ListView lv = list.findViewById(R.id.lv);
		// The second account has 13 orders: first 10 with a footer, then all 13 without one.
		// Searching 2年 returns three rows that fit one page, so there is no footer.
		waitFor(() -> titles(lv).size() == 10);
		assertEquals(1, lv.getFooterViewsCount());
		lv.performItemClick(null, 10, 0);
		waitFor(() -> titles(lv).size() == 13);
		assertEquals(0, lv.getFooterViewsCount());
		((EditText) list.findViewById(R.id.etCondition)).setText("2年");
		click(list.findViewById(R.id.ivQuery));
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("会员续费（2年）", "会员续费（2年）", "会员续费（2年）"), titles(lv));
		assertEquals(0, lv.getFooterViewsCount());
	}
}
