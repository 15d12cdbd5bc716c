package com.quaralia.ztb.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面用的适配器
 */
public class GVAdapter extends BaseAdapter {
	List<GVIcon> icons = new ArrayList<GVIcon>();// 选项组数据源
	Context mcontext;
	LayoutInflater mlayout;
	String flog = "";

	public GVAdapter(Context con, List<GVIcon> _icons, String flog) {
		this.mcontext = con;
		this.icons = _icons;
		mlayout = LayoutInflater.from(con);
		this.flog = flog;
	}

	@Override
	public int getCount() {
		return icons.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder mholder;
		if (contentView == null) {
			if (flog.equals("center")) {
				contentView = mlayout.inflate(R.layout.iconlayout2, null);
			} else {
				contentView = mlayout.inflate(R.layout.iconlayout, null);
			}

			mholder = new ViewHolder();
			mholder.ivicon = (ImageView) contentView
					.findViewById(R.id.ivIcoImg);
			mholder.tvTitle = (TextView) contentView
					.findViewById(R.id.tvIcoTitle);
			mholder.lin = (LinearLayout) contentView
					.findViewById(R.id.imglayout);
			mholder.tvNumber = (TextView) contentView
					.findViewById(R.id.tv_message_num);
			contentView.setTag(mholder);
		}
		else{
			mholder=(ViewHolder)contentView.getTag();
		}
		GVIcon gv=icons.get(position);
		mholder.ivicon.setImageResource(gv.iconImage);
		mholder.tvTitle.setText(gv.iconTitle);
		if(gv.rightNumber.equals("0")){
			mholder.lin.setVisibility(View.GONE);
		}else{
			mholder.lin.setVisibility(View.VISIBLE);
			mholder.tvNumber.setText(gv.rightNumber);
		}

		return contentView;
	}

	class ViewHolder {
		ImageView ivicon;
		LinearLayout lin;
		TextView tvTitle, tvNumber;
	}
}
