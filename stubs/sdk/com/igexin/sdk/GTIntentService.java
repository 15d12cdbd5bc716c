// Stand-in for the push SDK's intent service base: the app's push receiver extends it and
// gets the client id and each payload that PushManager starts it with.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service {

	public static final String EXTRA_CLIENT_ID = "clientid";
	public static final String EXTRA_PAYLOAD = "payload";

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, byte[] payload);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String clientid = intent.getStringExtra(EXTRA_CLIENT_ID);
			if (clientid != null) {
				onReceiveClientId(this, clientid);
			}
			byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
			if (payload != null) {
				onReceiveMessageData(this, payload);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
