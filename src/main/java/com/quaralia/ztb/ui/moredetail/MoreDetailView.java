/*
 * Shows the HTML extra in a full-size WebView after StringHelp.XMLSwitchedOrigion has processed
 * it; a missing extra is treated as empty text.
 */
package com.quaralia.ztb.ui.moredetail;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

/**
 * 更多详细信息：在 WebView 中显示 "HTML" 传入的内容
 */
public class MoreDetailView extends SuperPhonePage {
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvTitle)).setText("详细信息");

		wv = new WebView(this);
		WebSettings settings = wv.getSettings();
		// A wide viewport with overview mode lays the page out at its own width and zooms out to
		// fit the screen; built-in zoom lets the user zoom back in.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		getLlContent().addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		String html = getIntent().getStringExtra("HTML");
		wv.loadDataWithBaseURL(null, StringHelp.XMLSwitchedOrigion(html == null ? "" : html), "text/html", "utf-8", null);
	}
}
