/*
 * Robolectric tests of the More screen's rows. tap clicks a row and returns the next started
 * intent, or null when the row starts nothing and toasts or opens a dialog instead. Since the
 * screen is built in a field initialiser, every test method gets a new activity. The update row is
 * driven by the update.version system property, cleared in finally. Clearing the cache asks first
 * and only empties favourites after the positive button and a looper drain.
 */
package vellario.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vellario.about.About;
import vellario.db.Book;
import vellario.db.DBManager;
import vellario.help.HelpActivity;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * A field initialiser, so a new screen is built for every test instance.
	 */
	private MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

	private Intent tap(int row) {
		more.findViewById(row).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void rowsDoWhatTheySay() {
		assertEquals(SettingsPreferenceActivity.class.getName(),
				tap(R.id.more_remind).getComponent().getClassName());
		// Binding and recommend start nothing; recommend only toasts that the feature is in
		// progress.
		assertNull(tap(R.id.more_binding));
		Intent share = tap(R.id.more_share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text carries version 2.1.
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("2.1版"));
		assertNull(tap(R.id.more_recommend));
		assertEquals("功能正在开发中。。。", ShadowToast.getTextOfLatestToast());
		assertEquals(About.class.getName(), tap(R.id.more_about).getComponent().getClassName());
		Intent help = tap(R.id.more_help);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("isFromMore", false));
		assertNull(tap(R.id.more_checkUpdate));
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		Intent feedback = tap(R.id.more_feedback);
		assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
		Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void checkUpdateShowsTheNewerVersionOnly() {
		try {
			// update.version equal to the current 2.1 still counts as no update and opens no
			// dialog; only a higher version shows one.
			System.setProperty("update.version", "2.1");
			assertNull(tap(R.id.more_checkUpdate));
			assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			System.setProperty("update.version", "2.2");
			tap(R.id.more_checkUpdate);
			assertEquals("最新版本：2.2",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			System.clearProperty("update.version");
		}
	}

	@Test
	public void clearCacheAsksThenEmptiesFavourites() {
		DBManager favourites = new DBManager(more);
		favourites.add(new Book("TP311/1", "Java", "3"));
		// The row opens a confirmation dialog instead of an intent, and favourites keep their one
		// row until it is confirmed.
		assertNull(tap(R.id.more_clearCache));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清空缓存", shadowOf(dialog).getTitle().toString());
		assertEquals(1, favourites.getCount());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so work triggered by the click has run before the count and toast
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, favourites.getCount());
		assertEquals("已清空缓存", ShadowToast.getTextOfLatestToast());
	}
}
