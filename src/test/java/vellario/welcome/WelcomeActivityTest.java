/*
 * Checks WelcomeActivity, the splash screen. It shows the app's version and starts a service.
 * After its timer it opens HelpActivity on a first start or when the stored version is older, and
 * MainActivity otherwise, finishing itself either way. Each splash gets a versionInfo preferences
 * file written just before it is built, and next waits for the screen it starts and for its
 * finish. A second test recreates a splash and then passes WelcomeActivity to
 * Wait.untilThreadsEnd.
 */
package vellario.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellario.Wait;
import vellario.help.HelpActivity;
import vellario.libsys.R;
import vellario.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** Starts a splash with versionInfo holding the given version, or nothing for a first start. */
	private Activity splash(String version) {
		// An editor applies clear() before its puts on commit, so a null version leaves
		// versionInfo empty, which the test treats as a first start.
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("versionInfo", Context.MODE_PRIVATE).edit().clear();
		if (version != null) {
			editor.putBoolean("FirstStart", false).putString("version", version);
		}
		editor.commit();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private static String next(final Activity splash) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it saw, since a lambda may only
		// read effectively final locals. Polling is needed because the next screen comes from the
		// splash's timer, not at once.
		Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Wait.until(() -> splash.isFinishing());
		return next[0].getComponent().getClassName();
	}

	@Test
	public void showsVersionThenOpensHelpOnFirstStartOrNewerVersionElseHome() throws Exception {
		// Each splash reads versionInfo in onCreate, so the three timers run side by side.
		Activity first = splash(null);
		// The first assertion shows the app's version is 2.1, so "2.1" is the same version and
		// "1.0" an older one, which leads to HelpActivity.
		Activity same = splash("2.1");
		Activity older = splash("1.0");
		assertEquals("当前版本：2.1",
				((TextView) first.findViewById(R.id.welcome_version_text)).getText().toString());
		assertTrue(shadowOf(first).getNextStartedService() != null);

		assertEquals(HelpActivity.class.getName(), next(first));
		assertEquals(MainActivity.class.getName(), next(same));
		assertEquals(HelpActivity.class.getName(), next(older));
	}

	@Test
	public void aSplashRecreatedWhilePausedLeavesNoTimerRunning() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup().recreate();
		Wait.untilThreadsEnd(WelcomeActivity.class);
	}
}
