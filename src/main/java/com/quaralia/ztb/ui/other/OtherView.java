/*
 * Screen that only shows the otherview layout, titled with the title its starting intent carries.
 */
package com.quaralia.ztb.ui.other;

import android.os.Bundle;

import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

public class OtherView extends SuperPhonePage {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.otherview, getIntentViewTitle());
	}
}
