/*
 * Replaces Robolectric's implicit service check so that it applies only when the app's target SDK
 * is 21 or above, matching the platform rule.
 */
package com.quaralia.ztb;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; Android refuses them only from target SDK 21 on.
 * The app targets 20 and starts MainService by its action, as a device allows.
 */
@Implements(className = "android.app.ContextImpl")
public class ImplicitServiceShadow extends ShadowContextImpl {
	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		// With target 20 the check is skipped, and the implicit intent is accepted.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
