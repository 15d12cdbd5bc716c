// Stand-in for the push SDK's PushManager: assigns a client id and hands it, and push
// payloads, to the registered intent service. A test plays the push server with deliverPayload.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private final String clientId = UUID.randomUUID().toString().replace("-", "");
	private boolean initialized;
	private Class<? extends GTIntentService> intentService;

	public static PushManager getInstance() {
		return instance;
	}

	/** Starts the app's push service; the client id goes out once an intent service is registered. */
	public void initialize(Context context, Class<?> pushService) {
		initialized = true;
		context.startService(new Intent(context, pushService));
		handOnClientId(context);
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
		intentService = service;
		handOnClientId(context);
	}

	/** As the push server would: starts the registered intent service with the payload (UTF-8). */
	public static boolean deliverPayload(Context context, String payload) {
		if (instance.intentService == null) {
			return false;
		}
		Intent intent = new Intent(context, instance.intentService);
		intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
		context.startService(intent);
		return true;
	}

	private void handOnClientId(Context context) {
		if (initialized && intentService != null) {
			Intent intent = new Intent(context, intentService);
			intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
			context.startService(intent);
		}
	}
}
