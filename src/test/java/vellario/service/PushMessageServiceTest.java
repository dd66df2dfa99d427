/*
 * Runs PushMessageService against StubServer, which is started before and stopped after each test,
 * and checks the due-date notification it posts under id 1817. The helper remind writes the
 * reminder switch, the reminder window in days and the stored login, clears old notifications and
 * starts the service once. It then waits until the service stops itself, checks the notification's
 * fixed fields and returns its text. The tests cover a switched-off reminder, one-day and
 * fourteen-day windows, and readers at the borrowing limit.
 */
package vellario.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import vellario.Wait;
import vellario.account.LoginActivity;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Saves the settings and login, runs the service once and returns its notification's text, or null. */
	private String remind(boolean on, String days, String id, String password) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_book_remind", on)
				.putString("set_day", days).commit();
		app.getSharedPreferences("login", 0).edit().putString("userId", id).putString("password", password).commit();
		// Cancelling everything first keeps a notification left by an earlier call in the same
		// test from being taken for this run's.
		nm.cancelAll();
		final PushMessageService s = Robolectric.buildService(PushMessageService.class, new Intent()).create()
				.startCommand(0, 1).get();
		// Waiting until the service has stopped itself means its run is over before the
		// notification is read; reading earlier could find none.
		Wait.until(() -> shadowOf(s).isStoppedBySelf());
		Notification n = shadowOf(nm).getNotification(1817);
		// null covers both a switched-off reminder and a run that found nothing to report, so the
		// fixed-field checks apply only to a posted notification.
		if (n == null) {
			return null;
		}
		assertEquals("到期提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// the fields set before the title and text stay
		assertEquals("图书到期提醒|" + R.drawable.a + "|" + Color.BLUE, n.tickerText + "|" + n.icon + "|" + n.ledARGB);
		// Masking with FLAG_AUTO_CANCEL checks only that bit, whatever other flags are set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void remindsOfLoansDueSoonAndFined() throws Exception {
		assertEquals("您有1本书即将到期;1本书已欠费", remind(true, "1", "20120101", "101101"));
	}

	@Test
	public void nothingWhenRemindersAreOff() throws Exception {
		assertNull(remind(false, "1", "20120101", "101101"));
	}

	@Test
	public void dateWindowAndFineCount() throws Exception {
		// Widening the window from 1 to 14 days raises the due-soon count for the same reader from
		// 1 to 2; the fine count stays 1.
		assertEquals("您有2本书即将到期;1本书已欠费", remind(true, "14", "20120101", "101101"));
		// at the borrowing limit the loan history is checked: returned books, one with a fine
		assertEquals("您有1本书已欠费", remind(true, "14", "20120202", "202202"));
		// The third reader gives no notification at all with the same fourteen-day window.
		assertNull(remind(true, "14", "20120303", "303303"));
	}
}
