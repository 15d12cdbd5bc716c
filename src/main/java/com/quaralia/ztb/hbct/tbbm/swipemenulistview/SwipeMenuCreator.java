/*
 * Single-method callback that is handed a SwipeMenu through create; what it adds or changes is
 * left to each implementation.
 */
package com.quaralia.ztb.hbct.tbbm.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
