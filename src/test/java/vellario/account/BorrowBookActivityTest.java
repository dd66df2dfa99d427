/*
 * Exercises the current-loans screen against the stub server: due dates, select mode with per-row
 * and select-all renewal, renew-all behind a confirmation, recovery from an ended session, and
 * logout. Each test logs in through LoginActivityTest.login with remember on and autologin off,
 * then builds the activity from the resulting intent. Renewal runs off the main thread, and its
 * result dialog lists renewed books first and refused ones second. restart swaps the server's
 * account data, which also ends the activity's session.
 */
package vellario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import vellario.Wait;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class BorrowBookActivityTest {
	private StubServer server;
	private BorrowBookActivity a;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void open(String id, String password) throws Exception {
		// Each call replaces a, so a second open in one test works on a new activity.
		a = Robolectric.buildActivity(BorrowBookActivity.class,
				LoginActivityTest.next(LoginActivityTest.login(id, password, true, false))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i as "title|due date text". */
	private String row(int i) {
		// Idling first applies list updates posted after a click or a finished renewal.
		shadowOf(Looper.getMainLooper()).idle();
		View row = ((ListView) a.findViewById(R.id.borrowbook_listview)).getChildAt(i);
		return ((TextView) row.findViewById(R.id.borrow_item_title_text)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.borrow_item_date_text)).getText();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The result dialog's two lists: renewed books, books at their renewal limit. */
	private String[] result() throws Exception {
		// The result dialog is matched by title because the latest dialog may still be the
		// confirmation. Items 0 and 1 are read by position.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "续借结果".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		return new String[] { items.getItem(0).toString(), items.getItem(1).toString() };
	}

	private static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Produces the app's display form, year first with unpadded month and day.
		return new SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(c.getTime());
	}

	/** Presses a button, then the confirmation dialog's 确定. */
	private void confirm(int button) {
		click(button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsLoansWithDueDatesOrTheEmptyText() throws Exception {
		open("20120101", "101101");
		// Account 20120101's loans fall due in 1 and 12 days. Without the trailing comma, a due
		// date ending in day 1 would also match one ending in day 12.
		assertTrue(row(0).startsWith("数据结构|到期：" + inDays(1) + ","));
		assertTrue(row(2).startsWith("操作系统概念|到期：" + inDays(12) + ","));
		assertEquals(View.GONE, a.findViewById(R.id.borrowbook_empty_text).getVisibility());

		open("20120303", "303303");
		assertEquals(View.VISIBLE, a.findViewById(R.id.borrowbook_empty_text).getVisibility());
		// Keeping the login dialog lets assertSame prove that renew-all with nothing renewable
		// shows only a toast and no confirmation.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		click(R.id.borrowbookt_all_btn);
		assertEquals("没有可续借的记录", ShadowToast.getTextOfLatestToast());
		assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Restarts the server, which ends every session, with these account lines. */
	private void restart(String... accounts) throws Exception {
		// Lines use the server's pipe-separated format: an account line with id and password, then
		// loan lines whose fifth field is the due date as "+n" days from today.
		Path data = Files.createTempFile("accounts", ".txt");
		Files.write(data, Arrays.asList(accounts), StandardCharsets.UTF_8);
		server.stop();
		// The property is set only while start runs, so any later start falls back to the default
		// data.
		System.setProperty("accounts.data", data.toString());
		server = StubServer.start();
		System.clearProperty("accounts.data");
	}

	@Test
	public void renewalDatesOnlyTheNamedLoanOfAnAuthorWithTwo() throws Exception {
		// Both loans have the same author, and renewing the second must change only that row: 红楼梦
		// keeps its 3-day due date.
		restart("account | 20130101 | 131313 | 10", "loan | K0001 | 红楼梦 | 曹雪芹 | +3 | 0 |",
				"loan | K0002 | 石头记 | 曹雪芹 | +8 | 0 |");
		open("20130101", "131313");
		click(R.id.borrowbook_select_btn);
		((ListView) a.findViewById(R.id.borrowbook_listview)).getChildAt(1).findViewById(R.id.borrow_item_checkbox)
				.performClick();
		click(R.id.borrowbook_bottomBorrow);
		assertTrue(result()[0].contains("石头记\n到期：" + inDays(30)));
		assertTrue(row(0).startsWith("红楼梦|到期：" + inDays(3) + ","));
		assertTrue(row(1).startsWith("石头记|到期：" + inDays(30) + ","));

		// Clearing the recorded dialogs makes result wait for the new result dialog rather than
		// return the previous one at once.
		ShadowAlertDialog.reset();
		confirm(R.id.borrowbookt_all_btn);
		String renewed = result()[0];
		assertTrue(renewed.contains("红楼梦\n到期：" + inDays(30)));
		assertTrue(renewed.contains("石头记\n到期：" + inDays(30)));
	}

	@Test
	public void selectModeSelectAllAndRenewSelected() throws Exception {
		open("20120101", "101101");
		click(R.id.borrowbook_select_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.borrowbook_bottomBar).getVisibility());
		click(R.id.borrowbook_bottomSelectAll);
		Button renew = (Button) a.findViewById(R.id.borrowbook_bottomBorrow);
		// The button shows the selected count in parentheses, so select-all over three loans reads
		// 3.
		assertEquals("续借（3）", renew.getText().toString());
		click(R.id.borrowbook_bottomBack);
		assertEquals(View.GONE, a.findViewById(R.id.borrowbook_bottomBar).getVisibility());

		// Re-entering select mode starts with nothing selected: one tick reads 1, not 2.
		click(R.id.borrowbook_select_btn);
		View box = ((ListView) a.findViewById(R.id.borrowbook_listview)).getChildAt(0)
				.findViewById(R.id.borrow_item_checkbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		assertEquals("续借（1）", renew.getText().toString());
		click(R.id.borrowbook_bottomBorrow);
		String[] result = result();
		assertTrue(result[0].contains("数据结构\n到期：" + inDays(30)));
		assertFalse(result[0].contains("算法导论"));
		// The refused list shows 无 when nothing is refused.
		assertTrue(result[1].contains("无"));
		assertTrue(row(0).startsWith("数据结构|到期：" + inDays(30)));
	}

	@Test
	public void renewAllAfterConfirmationReportsRenewedAndRefused() throws Exception {
		open("20120101", "101101");
		confirm(R.id.borrowbookt_all_btn);
		String[] result = result();
		assertTrue(result[0].contains("数据结构\n到期：" + inDays(30)));
		assertTrue(result[0].contains("算法导论\n到期：" + inDays(30)));
		// The server refuses 操作系统概念, so it is in the second list only.
		assertFalse(result[0].contains("操作系统概念"));
		assertTrue(result[1].contains("操作系统概念"));
	}

	@Test
	public void expiredSessionIsLoggedInAgainAndRetried() throws Exception {
		open("20120101", "101101");
		// the same reader logs in from another client, which ends this client's session
		HttpURLConnection other = (HttpURLConnection) new URL("http://library.example/account/login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write("userId=20120101&password=101101".getBytes("UTF-8"));
		// A 200 means the server took the new login, so this activity's session is stale and its
		// renewal must log in again with the saved credentials.
		assertEquals(200, other.getResponseCode());
		confirm(R.id.borrowbookt_all_btn);
		assertTrue(result()[0].contains("数据结构\n到期：" + inDays(30)));
	}

	@Test
	public void renewalRefusedAgainAfterTheRetryReportsANetworkError() throws Exception {
		open("20120101", "101101");
		// the session ends and the password has since changed, so logging in again is refused
		restart("account | 20120101 | 202202 | 10", "loan | J0001 | 数据结构 | 严蔚敏 | +1 | 0 |");
		confirm(R.id.borrowbookt_all_btn);
		// Waits because the failed retry is reported from a background request.
		Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// The row keeps its old 1-day due date because nothing was renewed.
		assertTrue(row(0).startsWith("数据结构|到期：" + inDays(1) + ","));
	}

	@Test
	public void logoutAfterConfirmationClearsLoginAndOpensLogin() throws Exception {
		open("20120101", "101101");
		confirm(R.id.borrowbook_logout_btn);
		SharedPreferences sp = a.getSharedPreferences("login", 0);
		assertFalse(sp.getBoolean("remember", true));
		assertEquals("", sp.getString("userId", "x") + sp.getString("password", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
