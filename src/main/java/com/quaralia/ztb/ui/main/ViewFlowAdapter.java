/*
 * Pages a list of icons into groups of six, one adapter position per page. getView builds a new
 * page layout with that page's icons plus invisible fillers, so every page has six children. Each
 * icon image holds its list index as a tag. One shared touch listener darkens the image while
 * pressed; on release it looks the index up and starts that icon's intent, or shows a toast when
 * the intent is null.
 */
package com.quaralia.ztb.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {
	Context mcontext;
	LayoutInflater mlayout;
	List<GVIcon> icons = new ArrayList<GVIcon>();

	public ViewFlowAdapter(Context con, List<GVIcon> list) {
		mcontext = con;
		icons = list;
		mlayout = LayoutInflater.from(con);
	}

	// Each page shows up to six icons.
	@Override
	public int getCount() {
		int num = icons.size();
		Double total = (double) num;
		Double page = total / 6;
		// Rounds up so a partial page counts: 14 icons give 14/6 ≈ 2.33, so 3 pages, and 0 icons
		// give 0.
		return (int) Math.ceil(page);
	}

	@Override
	public Object getItem(int position) {
		// Returns the page index, not an icon.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new page and new icon views.
		DashboardLayout dl = (DashboardLayout) mlayout.inflate(R.layout.dashboardgroup, null);
		int pageicon;
		// A page is partial only when the icons run out before its end: with 14 icons, page 1 gets
		// 6, while page 2 gets 14 - 12 = 2.
		if ((icons.size() - (position + 1) * 6) < 0) {
			pageicon = icons.size() - (position * 6);
		} else {
			pageicon = 6;
		}
		for (int j = 0; j < pageicon; j++) {
			int iconPosition = position * 6 + j;
			GVIcon gvicon = icons.get(iconPosition);
			View mview = mlayout.inflate(R.layout.iconlayout2, null);
			ViewHolder mholder = new ViewHolder();
			mholder.ivicon = (ImageView) mview.findViewById(R.id.ivIcoImg);
			mholder.tvTitle = (TextView) mview.findViewById(R.id.tvIcoTitle);
			mholder.lin = (LinearLayout) mview.findViewById(R.id.imglayout);
			mholder.tvNumber = (TextView) mview.findViewById(R.id.tv_message_num);
			mholder.ivicon.setImageResource(gvicon.iconImage);
			// The absolute list index, which the touch listener parses back on release.
			mholder.ivicon.setTag(iconPosition);
			mholder.ivicon.setOnTouchListener(onTouchListener);
			mholder.tvTitle.setText(gvicon.iconTitle);
			// A count of "0" hides the badge; any other string is shown as it is.
			if (gvicon.rightNumber.equals("0")) {
				mholder.lin.setVisibility(View.GONE);
			} else {
				mholder.lin.setVisibility(View.VISIBLE);
				mholder.tvNumber.setText(gvicon.rightNumber);
			}
			dl.addView(mview);
		}

		// Fill the rest of a partial page with invisible placeholders.
		if (pageicon < 6) {
			for (int i = 0; i < (6 - pageicon); i++) {
				View btn = new View(mcontext);
				btn.setVisibility(View.INVISIBLE);
				dl.addView(btn);
			}
			return dl;
		} else {
			return dl;
		}

	}
	// Shifts the RGB channels of the icon by the given brightness offset.
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		// Identity matrix with the offset in the last column of each colour row; -80 darkens while
		// pressed and 0 restores the image.
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true for every action keeps the gesture on this view, so no click handling
			// runs.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeLight((ImageView) view, -80);
				break;

			// A cancelled gesture only restores the brightness and launches nothing.
			case MotionEvent.ACTION_CANCEL:
				changeLight((ImageView) view, 0);
				break;
			case MotionEvent.ACTION_UP:
				changeLight((ImageView) view, 0);
				Intent mintent = icons.get(Integer.parseInt(view.getTag()
						.toString())).intent;
				if (mintent == null) {
					ToastUtil.toastShort(mcontext, "功能尚未开通!");
				} else {
					mcontext.startActivity(mintent);
				}

				break;
			}
			return true;
		}
	};
	class ViewHolder {
		ImageView ivicon;
		TextView tvTitle;
		LinearLayout lin;
		TextView tvNumber;
	}

}
