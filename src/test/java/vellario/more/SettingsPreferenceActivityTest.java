/*
 * Robolectric tests of the settings screen, where the book reminder depends on the autologin flag
 * in the login shared preferences. Without autologin the reminder switch stays off, its dependent
 * items stay disabled and a dialog offers the login screen. With it, each switch enables its own
 * items, and turning the reminder off disables them again. Each test opens the screen fresh, and
 * tap clicks the preference's list row so the screen's real click handling runs.
 */
package vellario.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vellario.account.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceActivityTest {
	private SettingsPreferenceActivity settings;

	private void open() {
		settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		// Drains the main looper so the preference list is built before any row is looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference's row in the list, as a user would. */
	private void tap(String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, since adapter items are the Preference objects themselves; a
			// key with no row fails with an AssertionError naming it.
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(key);
	}

	private boolean enabled(String key) {
		return settings.findPreference(key).isEnabled();
	}

	@Test
	public void reminderRefusedWithoutAutoLogin() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("set_day", "7").commit();
		open();
		// A stored set_day of 7 shows as one week ahead, and the ring summary shows the default.
		assertEquals("当前设置:提前一周", settings.findPreference("set_day").getSummary().toString());
		assertEquals("默认", settings.findPreference("set_ring").getSummary().toString());
		// Without autologin every dependent item starts disabled.
		assertFalse(enabled("set_day") || enabled("open_ring") || enabled("set_ring")
				|| enabled("open_vibrator") || enabled("update_only_wifi"));

		tap("start_book_remind");
		assertFalse(((CheckBoxPreference) settings.findPreference("start_book_remind")).isChecked());
		assertFalse(enabled("set_day"));
		// Confirming the refusal dialog leads to the login screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchesEnableTheirItemsWithAutoLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putBoolean("autologin", true).commit();
		open();
		tap("start_book_remind");
		assertTrue(((CheckBoxPreference) settings.findPreference("start_book_remind")).isChecked());
		assertTrue(enabled("set_day") && enabled("open_ring") && enabled("open_vibrator"));
		// The ring picker stays disabled until open_ring is ticked.
		assertFalse(enabled("set_ring"));
		tap("open_ring");
		assertTrue(enabled("set_ring"));
		tap("start_update_remind");
		// update_only_wifi follows start_update_remind, and turning the book reminder off later
		// leaves it alone.
		assertTrue(enabled("update_only_wifi"));

		tap("start_book_remind");
		assertFalse(enabled("set_day") || enabled("open_ring") || enabled("set_ring")
				|| enabled("open_vibrator"));
	}
}
