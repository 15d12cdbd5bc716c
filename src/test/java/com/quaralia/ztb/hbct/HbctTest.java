package com.quaralia.ztb.hbct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.ztb.AppTestBase;
import com.quaralia.ztb.hbct.tbbm.HBCT_TBBMListActivity;
import com.quaralia.ztbhb.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HbctTest extends AppTestBase {

	/** Taps the home icon with the given title and opens the page it starts. */
	Activity openIcon(Activity home, String title) {
		ArrayList<View> found = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (v.findViewById(R.id.ivIcoImg) == null)
			v = (View) v.getParent();
		v.findViewById(R.id.ivIcoImg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return follow(home);
	}

	/** Titles of the list's data rows. */
	static List<String> titles(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++)
			out.add(((TextView) a.getView(i, null, lv).findViewById(R.id.tvTitle)).getText().toString());
		return out;
	}

	HBCT_TBBMListActivity openList() {
		return (HBCT_TBBMListActivity) openIcon(signIn("zhangsan", "123456"), "投标报名");
	}

	@Test
	public void listTabsSearchPagingAndFilter() {
		HBCT_TBBMListActivity list = openList();
		ListView lv = list.findViewById(R.id.lv);
		waitFor(() -> titles(lv).size() == 10);
		assertEquals("石家庄市第三中学教学楼建设施工标段", titles(lv).get(0));
		lv.performItemClick(null, 10, 0);
		waitFor(() -> titles(lv).size() == 12);
		assertEquals(0, lv.getFooterViewsCount());

		click(list.getBtRight());
		ViewGroup menu = (ViewGroup) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		click(menu.getChildAt(2));
		waitFor(() -> titles(lv).size() == 3);
		assertEquals("政府采购", list.getBtRight().getText().toString());

		((EditText) list.findViewById(R.id.etCondition)).setText("承德");
		click(list.findViewById(R.id.ivQuery));
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("承德市学校课桌椅采购施工标段"), titles(lv));

		click(list.findViewById(R.id.ybm));
		waitFor(() -> titles(lv).size() == 1);
		assertEquals("定州市医院医疗设备采购施工标段", titles(lv).get(0));
		click(list.findViewById(R.id.ggz));
		waitFor(() -> titles(lv).size() == 3);
	}
}
