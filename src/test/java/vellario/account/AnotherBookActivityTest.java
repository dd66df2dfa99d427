/*
 * Logs in account 20120202, which the stub server routes to loan history, with remember and
 * autologin on. It opens the history screen from the intent the login produced and checks one
 * row's title, amount owed and date format. It then checks that confirmed logout clears the saved
 * login and returns to the login screen. Every test starts its own stub server and stops it
 * afterwards.
 */
package vellario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class AnotherBookActivityTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void showsHistoryAndLogsOut() throws Exception {
		AnotherBookActivity a = Robolectric.buildActivity(AnotherBookActivity.class,
				LoginActivityTest.next(LoginActivityTest.login("20120202", "202202", true, true))).setup().get();
		// Idling lets the list populate its rows before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		View row = ((ListView) a.findViewById(R.id.anotherbook_listview)).getChildAt(1);
		assertEquals("线性代数", ((TextView) row.findViewById(R.id.another_item_title_text)).getText().toString());
		assertEquals("欠费：1.20", ((TextView) row.findViewById(R.id.another_item_money_text)).getText().toString());
		String date = ((TextView) row.findViewById(R.id.another_item_date_text)).getText().toString();
		// The date depends on the current day, so only its shape is checked: a four-digit year,
		// unpadded month and day, then a comma and more text.
		assertTrue(date.matches("日期：\\d{4}/\\d+/\\d+,.+"));

		a.findViewById(R.id.anotherbook_logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences sp = a.getSharedPreferences("login", 0);
		// Both defaults are true, so the check fails unless both flags are stored as false.
		assertFalse(sp.getBoolean("remember", true) || sp.getBoolean("autologin", true));
		// The defaults are "x", so the joined string is empty only when both keys are stored and
		// empty.
		assertEquals("", sp.getString("userId", "x") + sp.getString("password", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
