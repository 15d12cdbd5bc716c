package com.quaralia.ztb.ui.grzx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.ui.xxxg.ChangeHeadIconView;
import com.quaralia.ztbhb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PersonalCentreTest extends AppTestBase {
	Activity main, centre;
	DBFrameUtil db;

	@Before
	public void openCentre() {
		main = signIn("zhangsan", "123456");
		centre = follow(tapCentre(main));
		db = new DBFrameUtil(centre);
	}

	/** Taps 个人中心 in the home screen's dock. */
	public static Activity tapCentre(Activity main) {
		GridView dock = find(main.getWindow().getDecorView(), GridView.class);
		dock.performItemClick(dock.getChildAt(0), 0, 0);
		return main;
	}

	@Test
	public void profileLoadsRefusesLongNicknameAndSaves() {
		click(centre.findViewById(R.id.grzx_center_grxx_rel));
		UpdateUserInfoView page = (UpdateUserInfoView) follow(centre);
		EditText pet = page.findViewById(R.id.updateinfo_displayname_et);
		assertEquals("小张", pet.getText().toString());
		assertEquals("130102198001011234", ((EditText) page.findViewById(R.id.updateinfo_cardid_et)).getText().toString());
		assertFalse(page.findViewById(R.id.updateinfo_telephone_et).isEnabled());
		pet.setText("一二三四五六七八九十一");
		click(page.getBtRight());
		waitToast("昵称不得超过10个字");
		pet.setText("老张");
		((EditText) page.findViewById(R.id.updateinfo_mail_et)).setText("lz@example.com");
		click(page.getBtRight());
		waitFor(page::isFinishing);
		assertEquals("老张", db.getConfigValue("UserPetName"));
		db.setConfigValue("UserPetName", "");
		db.setConfigValue("UserEmail", "");
		signIn("zhangsan", "123456");
		assertEquals("老张", db.getConfigValue("UserPetName"));
		assertEquals("lz@example.com", db.getConfigValue("UserEmail"));
	}

	@Test
	public void passwordChangeRefusesBadInputAndNeedsNewPasswordNextSignIn() {
		click(centre.findViewById(R.id.grzx_center_mmgl_rel));
		Activity mgmt = follow(centre);
		click(mgmt.findViewById(R.id.pwmanagerment_set_rel));
		PassWordSetView page = (PassWordSetView) follow(mgmt);
		EditText old = page.findViewById(R.id.updateinfo_old_et), n1 = page.findViewById(R.id.updateinfo_new1_et),
				n2 = page.findViewById(R.id.updateinfo_new2_et);
		View sure = page.findViewById(R.id.passwordset_makesure_btn);
		old.setText("654321");
		click(sure);
		assertEquals("旧密码不对!", ShadowToast.getTextOfLatestToast());
		old.setText("123456");
		click(sure);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		n1.setText("abc123");
		n2.setText("abc124");
		click(sure);
		assertEquals("两次密码不同!", ShadowToast.getTextOfLatestToast());
		n2.setText("abc123");
		click(sure);
		waitFor(page::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		storeServerSetting();
		com.quaralia.ztb.ui.login.LoginView login = open(com.quaralia.ztb.ui.login.LoginView.class, new Intent());
		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		click(login.findViewById(R.id.btLogin));
		waitToast("用户名或密码错误!");
		assertEquals("com.quaralia.ztb.ui.main.MainView", signIn("zhangsan", "abc123").getClass().getName());
	}

	@Test
	public void feedbackRefusesEmptyAndIsSent() {
		click(centre.findViewById(R.id.grzx_center_yhgl_rel));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("意见不能为空!", ShadowToast.getTextOfLatestToast());
		click(centre.findViewById(R.id.grzx_center_yhgl_rel));
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.mail_add_feedback_content)).setText("列表加载慢");
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		waitToast("反馈成功!谢谢你的反馈！");
		assertEquals("[列表加载慢]", server.feedbacks().toString());
	}

	@Test
	public void updateCheckSaysLatestOrOffersUpdate() {
		click(centre.findViewById(R.id.grzx_center_rjgx_rel));
		waitToast("已是最新版，无更新!");
		shadowOf(centre.getPackageManager()).getInternalMutablePackageInfo(centre.getPackageName()).versionName = "0.95";
		click(centre.findViewById(R.id.grzx_center_rjgx_rel));
		waitFor(() -> "软件更新：1.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("更新内容：优化投标报名流程；修复已知问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void signOutReturnsToSignIn() {
		click(centre.findViewById(R.id.grzx_out_btn));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("com.quaralia.ztb.ui.login.LoginView",
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing() && main.isFinishing());
		assertEquals("0", db.getConfigValue("isLogin"));
	}

	@Test
	public void userGuidePagesThroughThreePictures() {
		click(centre.findViewById(R.id.grzx_center_syzn_rel));
		Activity guide = follow(centre);
		org.taptwo.android.widget.ViewFlow flow = guide.findViewById(R.id.userguid_viewflow);
		assertEquals(3, flow.getChildCount());
		for (int page : new int[] { 1, 2, 2 }) {
			swipeLeft(flow);
			assertEquals(page, flow.getSelectedItemPosition());
		}
	}

	@Test
	public void headPictureFromFileOrCameraIsCroppedUploadedAndShown() throws Exception {
		String head = ((ShowUserInfoView) centre).HeadImagePath;
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		writePng(photo, 400, 300);
		android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		org.robolectric.Robolectric.buildContentProvider(MediaScan.class).create(media);
		click(centre.findViewById(R.id.grzx_headicon_iv));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(new File(head)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(new File(head).delete());
		writePng(new File(head), 400, 300);
		shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(head, shadowOf(centre).getNextStartedActivity().getStringExtra("path"));

		click(centre.findViewById(R.id.grzx_headicon_iv));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity chooser = follow(centre);
		ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
		@SuppressWarnings("unchecked") int at = ((ArrayAdapter<String>) list.getAdapter()).getPosition("photo.png");
		list.performItemClick(null, at, at);
		ChangeHeadIconView crop = (ChangeHeadIconView) follow(chooser);
		// a pinch whose fingers start close together, then spread
		View iv0 = crop.findViewById(R.id.iv);
		iv0.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		iv0.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 105));
		iv0.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
		iv0.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		click(crop.findViewById(R.id.xxxg_changeheadicon_btn));
		waitFor(crop::isFinishing);
		byte[] sent = Files.readAllBytes(new File(head).toPath());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(sent, 0, sent.length, o);
		assertTrue(o.outWidth > 4 && o.outWidth == o.outHeight);
		new File(head).delete();
		openCentre();
		assertArrayEquals(sent, Files.readAllBytes(new File(head).toPath()));
		ImageView iv = centre.findViewById(R.id.grzx_headicon_iv);
		assertEquals(o.outWidth / 4, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	/** The media provider's scan_file, which Android calls for a file:// camera output (targetSdk < 30). */
	public static class MediaScan extends android.content.ContentProvider {
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** One event with a pointer at each x, all at y 100. */
	static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xs[i];
			pc[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void writePng(File f, int w, int h) throws Exception {
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
	}

			void swipeLeft(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		int w = v.getWidth(), y = v.getHeight() / 2;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_MOVE, w * 0.1f, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}
}
