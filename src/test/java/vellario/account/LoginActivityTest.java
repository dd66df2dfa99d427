/*
 * Covers the login screen against the stub server: the empty-field warning, refused and
 * unreachable logins, a login that saves the credentials and opens the loans screen, and an
 * account routed to loan history. The static helpers login, next and waitToast are shared with the
 * other account tests. login only fills the fields and clicks; next then polls until the activity
 * starts another one, because the request runs in the background.
 */
package vellario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import vellario.Wait;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Fills in the login screen and presses login. */
	static LoginActivity login(String id, String password, boolean remember, boolean auto) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_edit_account)).setText(id);
		EditText field = (EditText) a.findViewById(R.id.login_edit_password);
		shadowOf(a).setCurrentFocus(field);
		field.setText(password);
		((CheckBox) a.findViewById(R.id.login_remember_checkbox)).setChecked(remember);
		((CheckBox) a.findViewById(R.id.login_autologin_checkbox)).setChecked(auto);
		a.findViewById(R.id.login_bt_login).performClick();
		return a;
	}

	/**
	 * Returns the first intent a starts and waits up to Wait's limit. The intent is kept from the
	 * read that found it because the shadow removes it.
	 */
	static Intent next(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static void waitToast(String text) throws Exception {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyFieldShowsWarning() {
		LoginActivity a = login("20120101", "", false, false);
		// The warning is checked without waiting, so the empty-field check runs before any
		// request.
		assertEquals(a.getString(R.string.login_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedLoginShowsItsToast() throws Exception {
		login("20120101", "wrong", false, false);
		waitToast("用户名or密码不正确，登录失败");
	}

	@Test
	public void unreachableServerShowsNetworkToast() throws Exception {
		// Stopping the server before the click makes the connection fail, which brings the network
		// toast and not the refusal toast.
		server.stop();
		login("20120101", "101101", false, false);
		waitToast("网络异常，请检查网络环境");
	}

	@Test
	public void loginSavesChoicesOpensLoansAndAutoLogsInNextTime() throws Exception {
		Intent loans = next(login("20120101", "101101", true, true));
		assertEquals(BorrowBookActivity.class.getName(), loans.getComponent().getClassName());
		// The bookList extra carries account 20120101's three loans, in the server's order.
		ArrayList<BorrowBook> books = (ArrayList<BorrowBook>) loans.getSerializableExtra("bookList");
		assertEquals(3, books.size());
		assertEquals("数据结构", books.get(0).getTitle());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
		assertTrue(sp.getBoolean("remember", false) && sp.getBoolean("autologin", false));
		assertEquals("20120101", sp.getString("userId", ""));
		assertEquals("101101", sp.getString("password", ""));

		// the next open logs in by itself
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The saved flags make a fresh LoginActivity log in without any click.
		assertEquals(BorrowBookActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void accountAtItsLimitOpensLoanHistory() throws Exception {
		Intent history = next(login("20120202", "202202", false, false));
		assertEquals(AnotherBookActivity.class.getName(), history.getComponent().getClassName());
		// The history screen gets its list under anotherBookList, not bookList.
		assertEquals(3, ((ArrayList<?>) history.getSerializableExtra("anotherBookList")).size());
		// With remember off, userId has to be stored empty; an absent key would return the default
		// "x".
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("login", 0)
				.getString("userId", "x"));
	}
}
