/*
 * Runs the app once, from the launcher screen through sign-in, and prints each screen it reaches.
 * main runs this class under JUnit. The test follows each started activity with next, fills in the
 * account and prints titles and visible texts. The process exits with 0 on success, or with 1
 * after printing each failure's trace.
 */
package com.quaralia.ztb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.ztb.ui.init.InitUI;
import com.quaralia.ztbhb.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (Robolectric) from the launcher against the running backend stand-in, signs in and
 * prints the screen it reaches. Run it as the README says; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	public static void main(String[] args) {
		// the run happens in Robolectric's own class loader, so the account goes there as system properties
		if (args.length == 2) {
			// Both arguments or none: with any other count, the test falls back to its built-in
			// account.
			System.setProperty("app.login", args[0]);
			System.setProperty("app.password", args[1]);
		}
		Result r = JUnitCore.runClasses(AppHost.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// InitUI must start another page on its own; next waits for it and opens it, and the
		// sign-in fields are looked up on that page.
		Activity page = Robolectric.buildActivity(InitUI.class, new Intent()).setup().get();
		page = next(page);
		print(page);
		((EditText) page.findViewById(R.id.etLoginId)).setText(System.getProperty("app.login", "zhangsan"));
		((EditText) page.findViewById(R.id.etPassword)).setText(System.getProperty("app.password", "123456"));
		page.findViewById(R.id.btLogin).performClick();
		page = next(page);
		print(page);
	}

	private static Activity next(Activity from) throws Exception {
		// Polls for up to 20 seconds, running queued main-thread work every 50 ms. On timeout, the
		// error names the page and the latest toast text, which is null if no toast was shown.
		long end = System.currentTimeMillis() + 20000;
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the page " + from.getClass().getSimpleName() + " opened nothing; "
						+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The started intent's component names the page. That page is built and set up like the
		// first one, then the looper is idled once so its start-up work runs.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity page = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static void print(Activity page) {
		System.out.println("== " + page.getClass().getSimpleName() + ": " + ((TextView) page.findViewById(R.id.tvTitle)).getText());
		StringBuilder sb = new StringBuilder();
		texts(page.findViewById(R.id.llContent), sb);
		System.out.println(sb.toString().trim());
	}

	private static void texts(View v, StringBuilder sb) {
		// INVISIBLE and GONE views are skipped with their whole subtree, and only non-empty texts
		// are printed, each in brackets.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
