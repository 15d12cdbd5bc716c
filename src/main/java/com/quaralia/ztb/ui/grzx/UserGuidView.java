/*
 * Shows a swipeable guide of three fixed images. ViewFlowAdapter serves one ImageView per position
 * from imgs, ViewFlow pages through them, and CircleFlowIndicator marks the current page.
 */
package com.quaralia.ztb.ui.grzx;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class UserGuidView extends SuperPhonePage {
	/**
	 * Array order is page order, and getCount follows its length, so each drawable added here
	 * becomes one more page.
	 */
	int imgs[] = new int[] { R.drawable.userguid_mainview, R.drawable.userguid_mymail,
			R.drawable.userguid_detail };
	ViewFlowAdapter madapter = new ViewFlowAdapter();
	ViewFlow viewflow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.userguid, "使用指南");
		viewflow = (ViewFlow) findViewById(R.id.userguid_viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.userguid_indicator);
		viewflow.setFlowIndicator(indic);
		madapter.notifyDataSetChanged();
		viewflow.setAdapter(madapter);
	}

	class ViewFlowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is never reused.
			ImageView iv = new ImageView(UserGuidView.this);
			iv.setImageResource(imgs[position]);
			return iv;
		}
	}

}
