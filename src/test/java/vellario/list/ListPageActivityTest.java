/*
 * Robolectric tests of the search result list: paging by menu, the jump dialog's bounds, retry
 * after a failed load, backing out of a page load, and the quick action bar that adds a row to
 * favourites. Each test opens the list with the same any-word way and document type and waits for
 * the title, which shows current page over page count. Tests wait for the activity's loading
 * threads to end and then drain the main looper, so late results have arrived before anything is
 * checked. Network failures come from pointing the http.proxyPort system property at a port with
 * no listener, or at a socket the test answers by hand, with the old value put back afterwards.
 */
package vellario.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import vellario.Wait;
import vellario.db.Book;
import vellario.db.DBManager;
import vellario.libsys.R;
import vellario.myApplication.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ListPageActivityTest {
	private StubServer server;
	private ListPageActivity a;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		// The exit test sets this static flag, so it is reset on both sides of every test.
		MyApplication.isProgramExit = false;
	}

	@After
	public void stop() {
		server.stop();
		MyApplication.isProgramExit = false;
	}

	private void open(String words) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListPageActivity.class)
				.putExtra("Way", "GENERAL^SUBJECT^GENERAL^^词组短语").putExtra("Lib", "ALL")
				.putExtra("KeyWords", words).putExtra("Selected", "任意词");
		a = Robolectric.buildActivity(ListPageActivity.class, i).setup().get();
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.listview);
	}

	private void waitTitle(final String title) throws Exception {
		// The title reads current page over page count, such as "1 / 3".
		Wait.until(() -> title.equals(((TextView) a.findViewById(R.id.list_title_text)).getText().toString()));
	}

	private String row(int i) {
		// Adapter items are the HashMap rows the search returned.
		return ((HashMap<?, ?>) list().getAdapter().getItem(i)).get("book_num").toString();
	}

	private void visible(final int id) throws Exception {
		Wait.until(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/** Backs out of the progress dialog, as the user's back key does. */
	private static void back() {
		// The latest dialog here is the progress dialog shown while a page loads, so the back key
		// backs out of that flip.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void showsPagesAndMovesBetweenThem() throws Exception {
		open("计算机");
		// 41 hits at 20 a page give pages 1 to 3, the last holding a single row.
		waitTitle("1 / 3");
		assertEquals(20, list().getAdapter().getCount());
		assertEquals("任意词\"计算机\"查到41条", ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(R.id.list_menu_nextpage);
		waitTitle("2 / 3");
		assertEquals("TP311.5/F79", row(0));
		shadowOf(a).clickMenuItem(R.id.list_menu_lastpage);
		waitTitle("1 / 3");
		assertEquals("TP312/B15", row(0));

		// the jump dialog keeps its number within 1..3
		shadowOf(a).clickMenuItem(R.id.list_menu_flippage);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) d.findViewById(R.id.flip_dialog_edit);
		// Minus at 1 stays at 1.
		d.findViewById(R.id.flip_dialog_btnMinus).performClick();
		assertEquals("1", edit.getText().toString());
		// a pasted number too long for an int is cut back, digit by digit, into the range
		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, "12345678901"));
		edit.onTextContextMenuItem(android.R.id.paste);
		assertEquals("1", edit.getText().toString());
		// Plus three times from 1 stops at the page count, 3; inserting a 0 after it would make
		// 30, past the last page, so the field keeps 3.
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.flip_dialog_btnPlus).performClick();
		}
		assertEquals("3", edit.getText().toString());
		edit.setSelection(1);
		edit.getText().insert(1, "0");
		assertEquals("3", edit.getText().toString());
		d.findViewById(R.id.flip_dialog_btnOk).performClick();
		waitTitle("3 / 3");
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("TP393/W36", row(0));
		// Lets the jump's load end before exiting, so no load is running when the activity
		// finishes.
		Wait.untilThreadsEnd(ListPageActivity.class);

		// Confirming exit sets the static exit flag and finishes the activity.
		shadowOf(a).clickMenuItem(R.id.list_menu_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyApplication.isProgramExit);
		assertTrue(a.isFinishing());
	}

	/** Whether the menu offers previous, next and jump, as "true true true". */
	private String paging() {
		// The PopupMenu only supplies an empty Menu to inflate into; running create and prepare
		// shows which paging items the activity enables in its present state.
		Menu menu = new PopupMenu(a, list()).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.list_menu_lastpage).isEnabled() + " "
				+ menu.findItem(R.id.list_menu_nextpage).isEnabled() + " "
				+ menu.findItem(R.id.list_menu_flippage).isEnabled();
	}

	@Test
	public void noHitShowsTheNoResultTextAndNoPaging() throws Exception {
		open("没有这样的书");
		visible(R.id.list_no_result);
		assertEquals("false false false", paging());
	}

	@Test
	public void refreshAfterAFailedFlipRestoresThatPage() throws Exception {
		open("计算机");
		waitTitle("1 / 3");
		String port = System.getProperty("http.proxyPort");
		// Binds a free loopback port and closes it, leaving nothing listening there, so the next
		// request cannot connect.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		shadowOf(a).clickMenuItem(R.id.list_menu_nextpage);
		visible(R.id.load_failed);
		// The proxy is restored before refresh, which must retry the failed page 2 rather than
		// page 1 and enable all paging again.
		System.setProperty("http.proxyPort", port);
		a.findViewById(R.id.load_failed_refresh).performClick();
		waitTitle("2 / 3");
		assertEquals("TP311.5/F79", row(0));
		assertEquals("true true true", paging());
	}

	@Test
	public void flipBackedOutOfKeepsTheShownPageForTheNextFlip() throws Exception {
		open("计算机");
		waitTitle("1 / 3");
		shadowOf(a).clickMenuItem(R.id.list_menu_nextpage);
		// Backs out at once; after threads end and the looper drains, the next flip must still go
		// to page 2.
		back();
		Wait.untilThreadsEnd(ListPageActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(a).clickMenuItem(R.id.list_menu_nextpage);
		waitTitle("2 / 3");
		assertEquals("TP311.5/F79", row(0));
	}

	@Test
	public void lateResultOfABackedOutFlipIsNotShownForTheNextFlip() throws Exception {
		open("计算机");
		waitTitle("1 / 3");
		String port = System.getProperty("http.proxyPort");
		// This socket accepts the first flip's request and holds it unanswered until the test
		// writes a reply.
		try (ServerSocket slow = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			shadowOf(a).clickMenuItem(R.id.list_menu_nextpage);
			Socket first = slow.accept();
			System.setProperty("http.proxyPort", port);
			// With the first request still open, back out and flip again through the real proxy;
			// that flip lands on page 3.
			back();
			shadowOf(a).clickMenuItem(R.id.list_menu_nextpage);
			waitTitle("3 / 3");
			// The held request now gets a late one-row reply; after threads end and the looper
			// drains, page 3 and its row must still be shown.
			byte[] page = "1\t41\nTP000/X1\t旧页\t1\t0\n".getBytes(StandardCharsets.UTF_8);
			first.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			first.getOutputStream().write(page);
			first.close();
		}
		Wait.untilThreadsEnd(ListPageActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3 / 3", ((TextView) a.findViewById(R.id.list_title_text)).getText().toString());
		assertEquals("TP393/W36", row(0));
	}

	@Test
	public void unreachableServerShowsLoadFailedAndRefreshRetries() throws Exception {
		// The server is down before the first load, so it fails; a fresh server lets refresh load
		// page 1 with 20 rows.
		server.stop();
		open("计算机");
		visible(R.id.load_failed);
		server = StubServer.start();
		a.findViewById(R.id.load_failed_refresh).performClick();
		waitTitle("1 / 3");
		assertEquals(20, list().getAdapter().getCount());
	}

	@Test
	public void quickActionBarAddsToFavouritesOnce() throws Exception {
		open("stevens");
		Wait.until(() -> list().getAdapter() != null);
		// Lays the list out at 480 by 800 so it has row views; getChildAt(0) below needs them.
		list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list().layout(0, 0, 480, 800);
		String[] toasts = { "添加成功", "收藏夹已有此条目" };
		// The first add toasts success and the second reports the row already in favourites,
		// leaving the call number stored once.
		for (String toast : toasts) {
			assertEquals(toast, action(0));
		}
		DBManager db = new DBManager(a);
		assertTrue(db.find(new Book("TP316.81/S73", null, null)));
		db.closeDB();
		assertEquals("取消", action(1));
	}

	/** Opens the first row's quick action bar, clicks item i and returns its title. */
	private String action(int i) {
		list().getChildAt(0).findViewById(R.id.list_item_imagebtn).performClick();
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		View item = ((ViewGroup) bar.getContentView().findViewById(R.id.quickbar_tracks)).getChildAt(i);
		item.performClick();
		assertFalse(bar.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 is checked by its toast, others by their own title; every click must also close
		// the bar.
		return i == 0 ? ShadowToast.getTextOfLatestToast()
				: ((TextView) item.findViewById(R.id.action_item_title)).getText().toString();
	}
}
