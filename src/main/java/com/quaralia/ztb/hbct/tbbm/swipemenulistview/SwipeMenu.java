package com.quaralia.ztb.hbct.tbbm.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator puts behind one row of a SwipeMenuListView.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
