/*
 * Gives each test a fresh backend on port 18080, plus helpers that open pages, follow the pages
 * they start, tap views and wait for asynchronous work by idling the main looper. Tests usually
 * call signIn, then openIcon, then read lists with titles. stopServer waits for leftover work
 * before stopping the backend.
 */
package com.quaralia.ztb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.quaralia.ztb.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.ui.login.LoginView;
import com.quaralia.ztbhb.R;
import android.widget.EditText;

import standin.StandInServer;

/** Starts the backend stand-in for each test and drives the app's pages and tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;
	/**
	 * Threads alive before the test started, which waitForTasks ignores.
	 */
	private Set<Thread> before;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(18080);
		// The snapshot is taken after the backend starts, so the backend's own threads are
		// excluded too.
		before = Thread.getAllStackTraces().keySet();
	}

	/**
	 * Waits for the threads the test started and runs what they hand to the main thread. The app's own threads (tasks,
	 * uploads, downloads, log writers, the splash timer) carry the JVM's default names.
	 */
	@After
	public void stopServer() {
		try {
			waitForTasks();
		} finally {
			// Runs even when waiting fails, so the port is free for the next test.
			server.stop();
		}
	}

	/**
	 * Waits until no new thread named Thread-N or Timer-N is alive and the looper has nothing
	 * queued, failing after 15 seconds as waitFor does.
	 */
	protected void waitForTasks() {
		// threads first: one that posts and then ends between the two checks leaves no work behind
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().matches("(Thread|Timer)-\\d+"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds (tasks answer from their own threads). */
	protected void waitFor(BooleanSupplier condition) {
		// The condition is checked after every idle pass, 20 ms apart; after 15 seconds the test
		// fails.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the page that the given one started last. */
	protected Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started page can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			fail("no page started");
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return open(cls, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected void click(View v) {
		v.performClick();
		// Idling right after the click runs what the click posted, but not what background threads
		// post later; use waitFor for those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the splash stores before sign-in opens. */
	protected void storeServerSetting() {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		// Stores the app_webservice_dnet address, Triple-DES encrypted, under the webserviceurl
		// config key.
		new DBFrameUtil(c).setConfigValue("webserviceurl", Des3Util.encryptThreeDESECB(c.getString(R.string.app_webservice_dnet)));
	}

	/** Signs in through the sign-in page and returns the page it opens (the home screen). */
	protected Activity signIn(String loginId, String password) {
		storeServerSetting();
		LoginView login = open(LoginView.class, new Intent());
		((EditText) login.findViewById(R.id.etLoginId)).setText(loginId);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		click(login.findViewById(R.id.btLogin));
		// Sign-in finishes itself once the answer arrives, so isFinishing marks the point where
		// its next page has been started.
		waitFor(login::isFinishing);
		return follow(login);
	}

	protected void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first view of this class in the tree under v, or null. */
	protected static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		// Searches depth first in child order, and the root itself counts.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Taps the home icon with the given title and opens the page it starts. */
	protected Activity openIcon(Activity home, String title) {
		ArrayList<View> found = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v.getId() == R.id.tvIcoTitle && title.contentEquals(((TextView) v).getText())) {
				// Climbs from the matching title to the nearest ancestor that holds the icon
				// image, then sends ACTION_UP to that image. Every matching title is tapped this
				// way, and the page started last is then followed.
				while (v.findViewById(R.id.ivIcoImg) == null)
					v = (View) v.getParent();
				v.findViewById(R.id.ivIcoImg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		return follow(home);
	}

	/** Titles of the list's data rows. */
	protected static List<String> titles(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		// Footer rows are left out: with 10 rows and a footer, the adapter counts 11 and this
		// returns 10.
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++)
			out.add(((TextView) a.getView(i, null, lv).findViewById(R.id.tvTitle)).getText().toString());
		return out;
	}
}
