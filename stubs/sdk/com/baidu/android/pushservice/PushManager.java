// Stand-in for the second push SDK's PushManager: only stopWork, which the app calls on sign-out.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** Nothing runs here, so there is nothing to stop. */
	public static void stopWork(Context context) {
	}
}
