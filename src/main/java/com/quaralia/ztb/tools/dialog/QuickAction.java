/*
 * Shows a white popup below the anchor view, holding a vertical column of text rows, one per
 * ActionItem added. The constructor builds the column and the window. addActionItem appends rows.
 * show and dismiss open and close the window.
 */
package com.quaralia.ztb.tools.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup anchored below a view that lists its ActionItems; a tap runs the item's listener.
 */
public class QuickAction {
	private View anchor;
	private PopupWindow window;
	private LinearLayout track;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		Context con = anchor.getContext();
		track = new LinearLayout(con);
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.WHITE);
		// The last argument makes the window focusable, so it takes key events such as Back while
		// it is open.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside the popup close it
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		Context con = anchor.getContext();
		// Ten density-independent pixels in screen pixels. At density 2.0, pad is 20, so each row
		// gets 20 px of padding (40 on the right), with the icon 20 px left of the title.
		int pad = (int) (10 * con.getResources().getDisplayMetrics().density);
		TextView tv = new TextView(con);
		tv.setText(item.getTitle());
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(pad, pad, pad * 2, pad);
		tv.setCompoundDrawablePadding(pad);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		tv.setOnClickListener(item.getListener());
		track.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
