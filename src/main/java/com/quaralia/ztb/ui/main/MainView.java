/*
 * Builds the home screen from the AppMsg extra. The XML is parsed into NewAppMsgList modules, and
 * each enabled one becomes an icon whose intent makeIcon picks by AppUseNo. The icons page through
 * a ViewFlow with a circle indicator under it. Below sits a grid of two fixed dock entries, which
 * start their icons' intents when tapped.
 */
package com.quaralia.ztb.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.login.model.NewAppMsgList;
import com.quaralia.ztb.hbct.bzzbyg.HBCT_BZZBYGListActivity;
import com.quaralia.ztb.hbct.tbbm.HBCT_TBBMListActivity;
import com.quaralia.ztb.hbct.wyxf.HBCT_WYXFListActivity;
import com.quaralia.ztb.hbct.zbggtzs.HBCT_ZBGGTZSListActivity;
import com.quaralia.ztb.ui.bzjcx.BzjcxListView;
import com.quaralia.ztb.ui.commonlist.CommonDetailActivity;
import com.quaralia.ztb.ui.commonlist.CommontListActivity;
import com.quaralia.ztb.ui.grzx.ShowUserInfoView;
import com.quaralia.ztb.ui.mail.MailBoxListView;
import com.quaralia.ztb.ui.other.OtherView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztb.ui.tbtx.TbtxListView;
import com.quaralia.ztb.ui.wdcj.WdcjListView;
import com.quaralia.ztb.ui.wddy.WddyListView;
import com.quaralia.ztb.ui.wdjy.WdjyListView;
import com.quaralia.ztb.ui.zbgg.ZbggListView;
import com.quaralia.ztb.ui.zbgs.ZbgsListView;
import com.quaralia.ztb.ui.zbhx.ZbhxListView;
import com.quaralia.ztb.ui.zjdq.ZjdqListView;
import com.quaralia.ztbhb.R;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面: one icon per enabled module of the "AppMsg" extra (the NewAppMsgList block of the login
 * answer), six to a page, and a dock with 个人中心 and 其他.
 */
public class MainView extends SuperPhonePage {
	/**
	 * Home icons for the enabled modules, in the order the parsed XML lists them.
	 */
	List<GVIcon> icons = new ArrayList<GVIcon>();
	List<GVIcon> dockIcons = new ArrayList<GVIcon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvTitle)).setText("首页");
		getIvLeft().setVisibility(View.GONE);

		String appMsg = getIntent().getStringExtra("AppMsg");
		// A missing extra is parsed as empty text.
		List<NewAppMsgList> modules = XMLUtil.DomAnalysis(appMsg == null ? "" : appMsg, NewAppMsgList.class);
		for (NewAppMsgList m : modules) {
			// Enable must be "1" or "true" in any case; any other value, null included, leaves the
			// module off the home screen.
			if ("1".equals(m.Enable) || "true".equalsIgnoreCase(m.Enable)) {
				icons.add(makeIcon(m));
			}
		}
		dockIcons.add(new GVIcon(this, R.drawable.img_null_48, "个人中心", ShowUserInfoView.class, null, noBadge()));
		dockIcons.add(new GVIcon(this, R.drawable.img_null_48, "其他", OtherView.class, null, noBadge()));

		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		ViewFlow viewflow = new ViewFlow(this);
		// Height 0 with weight 1 gives the pages whatever height the indicator and dock leave.
		box.addView(viewflow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		CircleFlowIndicator indic = new CircleFlowIndicator(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		box.addView(indic, lp);
		GridView gv = new GridView(this);
		// One column per dock entry keeps both entries in a single row.
		gv.setNumColumns(dockIcons.size());
		box.addView(gv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		getLlContent().addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		viewflow.setFlowIndicator(indic);
		viewflow.setAdapter(new ViewFlowAdapter(this, icons));
		gv.setAdapter(new GVAdapter(this, dockIcons, "dock"));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Starts the intent held by the tapped dock icon; the position indexes dockIcons.
				startActivity(dockIcons.get(position).intent);
			}
		});
	}

	/** The module's screen follows AppUseNo; a module without a code has none (功能尚未开通). */
	GVIcon makeIcon(NewAppMsgList m) {
		// A null code counts as empty and yields no screen. A code matching none listed, such as
		// 012, opens CommontListActivity, and 005 opens HBCT_ZBGGTZSListActivity. Both carry the
		// code as UseType and CommonDetailActivity's name as detailActivity, while the listed
		// codes add no extras.
		String no = m.AppUseNo == null ? "" : m.AppUseNo;
		Intent intent = new Intent();
		Class<?> view;
		if (no.equals("")) view = null;
		else if (no.equals("000")) view = MailBoxListView.class;
		else if (no.equals("001")) view = TbtxListView.class;
		else if (no.equals("002")) view = WddyListView.class;
		else if (no.equals("003")) view = BzjcxListView.class;
		else if (no.equals("004")) view = ZjdqListView.class;
		else if (no.equals("006")) view = ZbggListView.class;
		else if (no.equals("007")) view = ZbhxListView.class;
		else if (no.equals("008")) view = ZbgsListView.class;
		else if (no.equals("020")) view = WdcjListView.class;
		else if (no.equals("021")) view = WdjyListView.class;
		else if (no.equals("023")) view = HBCT_WYXFListActivity.class;
		else if (no.equals("024")) view = HBCT_TBBMListActivity.class;
		else if (no.equals("025")) view = HBCT_BZZBYGListActivity.class;
		else {
			// the generic lists read the UseType and the detail screen to open
			view = no.equals("005") ? HBCT_ZBGGTZSListActivity.class : CommontListActivity.class;
			intent.putExtra("UseType", no);
			intent.putExtra("detailActivity", CommonDetailActivity.class.getName());
		}
		return new GVIcon(this, R.drawable.img_null_48, m.AnotherName, view, intent, m);
	}

	/**
	 * Dock entries have no module of their own, so each gets a blank one whose AppNoReadNo is "0".
	 */
	NewAppMsgList noBadge() {
		NewAppMsgList m = new NewAppMsgList();
		m.AppNoReadNo = "0";
		return m;
	}

	/** Back asks before quitting the app. */
	@Override
	public void onBackPressed() {
		// Cancel has no listener, so it only closes the dialog and the home screen stays.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您是否要退出应用？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QuitApp();
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
