/*
 * Checks the favorites screen over DBManager. Select mode deletes the ticked books under a button
 * labelled with the tick count, select-all removes the rest, and clear-all deletes only after the
 * dialog's positive button. Each test first stores three books, one with an apostrophe in its call
 * number. It also clears the static FavoritesActivity.bookList so an earlier test's entries do not
 * reach the new activity.
 */
package vellario.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vellario.db.Book;
import vellario.db.DBManager;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
	private DBManager db;
	private FavoritesActivity a;

	@Before
	public void store() {
		db = new DBManager(RuntimeEnvironment.getApplication());
		db.add(new Book("TP312/B15", "程序设计思想（第4版）", "馆藏5 借出3"));
		db.add(new Book("TP303/B77", "深入理解计算机系统", "馆藏4 借出4"));
		db.add(new Book("O'1", "撇号", "馆藏1 借出0"));
		// A call number already stored is rejected and the count stays at 3.
		assertFalse(db.add(new Book("TP303/B77", "重复", "")));
		FavoritesActivity.bookList.clear();
		a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
	}

	/**
	 * ListView creates its children only during layout, so every read lays it out at 480 by 800
	 * again to see current rows.
	 */
	private ListView list() {
		ListView list = (ListView) a.findViewById(R.id.favorites_listview1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void selectModeDeletesTheTickedBooks() {
		assertEquals(3, list().getChildCount());
		click(R.id.favorites_bt_select_del);
		assertEquals(View.VISIBLE, shown(R.id.bottomBar));
		list().getChildAt(0).findViewById(R.id.favorites_checkbox).performClick();
		assertEquals("删除（1）", text(R.id.bottomDelete));
		click(R.id.bottomDelete);
		assertEquals(2, db.getCount());
		// After a delete the label drops to 0 and the first remaining row is unticked, so the
		// selection is cleared, not moved to the next book.
		assertEquals("删除（0）", text(R.id.bottomDelete));
		assertFalse(((CheckBox) list().getChildAt(0).findViewById(R.id.favorites_checkbox)).isChecked());

		click(R.id.bottomSelectAll);
		assertEquals("删除（2）", text(R.id.bottomDelete));
		click(R.id.bottomDelete);
		// getAllBook returns null, not an empty list, once nothing is stored.
		assertNull(db.getAllBook());
		assertEquals("收藏夹已清空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, shown(R.id.favorites_null));
		// Emptying the list also leaves select mode.
		assertEquals(View.GONE, shown(R.id.bottomBar));
	}

	@Test
	public void clearAllAsksFirst() {
		click(R.id.favorites_bt_all_del);
		// The negative button keeps all three books.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, db.getCount());
		click(R.id.favorites_bt_all_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getCount());
		assertEquals(View.VISIBLE, shown(R.id.favorites_null));
		assertEquals(0, list().getChildCount());
	}
}
