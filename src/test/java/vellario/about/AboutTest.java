/*
 * Drives the About screen by clicks: the back result, the feedback mail wrapped in a chooser, and
 * a hidden view shown by a run of quick taps. JUnit creates a new instance for each test, so each
 * test gets a fresh activity from the field.
 */
package vellario.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private About about = Robolectric.buildActivity(About.class).setup().get();

	@Test
	public void backFinishesWithOk() {
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
		// Back has to set RESULT_OK before finishing, not just finish.
		assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
	}

	@Test
	public void feedbackMailGoesThroughAChooser() {
		about.findViewById(R.id.sendEmail).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
	}

	@Test
	public void fiveQuickTapsShowTheEggASlowTapRestartsTheCount() throws Exception {
		View show = about.findViewById(R.id.egg_show);
		View hide = about.findViewById(R.id.egg_hide);
		assertEquals(View.INVISIBLE, hide.getVisibility());
		show.performClick();
		show.performClick();
		// The 900 ms pause is longer than the quick-tap window.
		Thread.sleep(900);
		show.performClick(); // slow: the count starts again
		for (int i = 0; i < 4; i++) {
			show.performClick();
		}
		assertEquals(View.INVISIBLE, hide.getVisibility());
		// The slow tap does not count itself, so five further quick taps are needed: four leave
		// the view hidden and the fifth shows it.
		show.performClick();
		assertEquals(View.VISIBLE, hide.getVisibility());

		hide.performClick();
		assertEquals(View.INVISIBLE, hide.getVisibility());
	}
}
