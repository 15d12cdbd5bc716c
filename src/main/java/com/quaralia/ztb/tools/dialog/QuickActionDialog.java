/*
 * Builds and immediately shows a QuickAction popup anchored to the given view, adding one action
 * item per title; tapping an item passes its index to the listener and then dismisses the popup.
 */
package com.quaralia.ztb.tools.dialog;

import android.content.Context;
import android.view.View;

import com.quaralia.ztbhb.R;

public class QuickActionDialog {
	
	
	public QuickActionDialog(Context con,View v,int[] icons,String[] titles,final OnItemClickListener listener)
	{
		final QuickAction qa=new QuickAction(v);
		// Icons are used only when there is exactly one per title; otherwise every item falls back
		// to the same placeholder drawable.
		if(icons!=null&&icons.length!=titles.length) icons=null;
		for(int i = 0;i < titles.length;i++)
		{
			final int mi=i;
				ActionItem ai = new ActionItem();	 
				ai.setTitle(titles[i]);
				if(icons!=null)
				{
					ai.setIcon(con.getResources().getDrawable(icons[i]));
				}
				else
				{
					ai.setIcon(con.getResources().getDrawable(R.drawable.img_null_48));
				}
				
				ai.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onClick(mi);
						qa.dismiss();
					}
				});
				qa.addActionItem(ai);
		}
		qa.show();
		
	}
	public QuickActionDialog(Context con,View v,String[] titles,final OnItemClickListener listener)
	{
		this(con, v, null, titles, listener);
	}


	
	public interface OnItemClickListener {

		public abstract void onClick(int position);
	}
}
