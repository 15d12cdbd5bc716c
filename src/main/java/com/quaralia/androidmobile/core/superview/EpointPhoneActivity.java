/*
 * Base Activity for the app's pages. The subclass builds the frame layout and passes its views in
 * through the setters, then calls addContentViewAndTitle to inflate its page layout into the
 * content container. showDialogMiddle and showTopProgressBar signal work in progress. refreshUI,
 * the callback an EpointTask calls with its result, hides both indicators, so an override that
 * skips super leaves them showing. onCreate records the application Context in AppUtil, which the
 * database and storage helpers read.
 */
package com.quaralia.androidmobile.core.superview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.core.app.AppUtil;

/**
 * Stands in for the framework's base page: keeps the frame views the subclass hands it, puts
 * page layouts into llContent, shows the wait dialog and top progress bar, and takes task results.
 */
public class EpointPhoneActivity extends Activity implements EpointActivityBase, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Frame views handed in by the subclass through the setters; each stays null until set.
	 */
	private ViewGroup llContent;
	private TextView tvTitle;
	private ImageButton ivLeft;
	private ImageButton ivRight;
	private LayoutInflater inflater;
	private RelativeLayout rlTopBar;
	private ProgressBar pbGress;
	private Button btRight;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every page records the application Context, so AppUtil is filled as soon as any page is
		// created.
		AppUtil.setApplicationContext(getApplicationContext());
	}

	/** Inflates layoutId into llContent and sets the title. */
	public void addContentViewAndTitle(int layoutId, String title) {
		// With attachToRoot true the inflated views are added to llContent; setInflater and
		// setLlContent must run first.
		getInflater().inflate(layoutId, llContent, true);
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void showDialogMiddle(String msg) {
		// One dialog is reused for the page's lifetime; a second call only changes the message of
		// the dialog already made.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			// Outside taps don't dismiss it, but Back still can, because the dialog stays
			// cancelable.
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	public void hideDialogMiddle() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void showTopProgressBar() {
		if (pbGress != null)
			pbGress.setVisibility(View.VISIBLE);
	}

	/** Task results arrive here; the wait dialog and progress bar are hidden first. */
	@Override
	public void refreshUI(long taskId, Object obj) {
		// Runs for every task result, so a page running two tasks hides the indicators as soon as
		// the first one finishes.
		hideDialogMiddle();
		if (pbGress != null)
			pbGress.setVisibility(View.GONE);
	}

	/** The left icon goes back. */
	@Override
	public void onClick(View v) {
		// Only the left icon is handled, and only when the page has been set as that button's
		// click listener.
		if (v == ivLeft)
			finish();
	}

	/**
	 * Empty, so a page registered as an item listener must override this to react to taps.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The Activity itself, for code that needs a Context from the page.
	 */
	public Context getContext() {
		return this;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ViewGroup getLlContent() {
		return llContent;
	}

	public void setLlContent(ViewGroup llContent) {
		this.llContent = llContent;
	}

	/** Nothing reads the scroll container, so it is not kept. */
	public void setScContent(ViewGroup scContent) {
	}

	public void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public ImageButton getIvLeft() {
		return ivLeft;
	}

	public void setIvLeft(ImageButton ivLeft) {
		this.ivLeft = ivLeft;
	}

	public ImageButton getIvRight() {
		return ivRight;
	}

	public void setIvRight(ImageButton ivRight) {
		this.ivRight = ivRight;
	}

	public RelativeLayout getRlTopBar() {
		return rlTopBar;
	}

	public void setRlTopBar(RelativeLayout rlTopBar) {
		this.rlTopBar = rlTopBar;
	}

	public void setPbGress(ProgressBar pbGress) {
		this.pbGress = pbGress;
	}

	public Button getBtRight() {
		return btRight;
	}

	public void setBtRight(Button btRight) {
		this.btRight = btRight;
	}
}
