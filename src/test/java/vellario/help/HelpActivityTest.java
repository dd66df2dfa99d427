/*
 * Tests the help screen's start button in two cases. Opened on its own, it records first-start
 * state and the version, then opens the home screen. Opened through the more screen's help entry,
 * it only finishes. The second test builds HelpActivity from the intent MoreActivity started, so
 * that intent decides which case runs.
 */
package vellario.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellario.libsys.R;
import vellario.main.MainActivity;
import vellario.more.MoreActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	/**
	 * Robolectric resets preferences between tests, so contains returning false proves the second
	 * case wrote nothing.
	 */
	private final SharedPreferences versionInfo = RuntimeEnvironment.getApplication()
			.getSharedPreferences("versionInfo", Context.MODE_PRIVATE);

	@Test
	public void startFromSplashRecordsVersionAndOpensHome() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.help_startBtn).performClick();

		assertFalse(versionInfo.getBoolean("FirstStart", true));
		// The version is stored as the string 2.1.
		assertEquals("2.1", versionInfo.getString("version", null));
		assertEquals(MainActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void startFromMoreOnlyCloses() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_help).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		help.findViewById(R.id.help_startBtn).performClick();

		assertTrue(help.isFinishing());
		assertNull(shadowOf(help).getNextStartedActivity());
		assertFalse(versionInfo.contains("FirstStart"));
	}
}
