/*
 * An empty Service: onBind returns null, so no client can bind to it and it can only run as a
 * started service.
 */
package com.getui.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's push service, started by the push SDK's PushManager.initialize.
 */
public class DemoPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
