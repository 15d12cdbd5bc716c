/*
 * Holds the icon, title and click listener of one popup row; QuickAction.addActionItem reads them
 * once, when it builds the row.
 */
package com.quaralia.ztb.tools.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction popup: icon, title and click listener.
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	/**
	 * Handed to the row's TextView as it is, so setting a new listener here does not reach a row
	 * that was already added.
	 */
	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
