/*
 * Tests the scan history screen, which shows stored books three to a row. scanned fills the
 * database and gives cached covers to the first books. row asks the adapter for a view directly,
 * so off-screen rows and reused views can be checked. The tests cover covered and uncovered books,
 * empty rows, reuse of old views, and clearing, which must empty both the database and the cover
 * cache.
 */
package vellario.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vellario.db.BookDetailDBManager;
import vellario.imageLoader.FileUtil;
import vellario.isbn.BookDetail;
import vellario.isbn.BookDetailActivity;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/** Saves n books; those below covered get a cached cover. */
	static void scanned(int n, int covered) throws Exception {
		BookDetailDBManager db = new BookDetailDBManager(RuntimeEnvironment.getApplication());
		for (int i = 0; i < n; i++) {
			BookDetail b = new BookDetail();
			// The ISBN is "97870000000" followed by 10+i, so book 1 is 9787000000011.
			b.setIsbn13("97870000000" + (10 + i));
			b.setTitle("书" + i);
			b.setImage("http://img.douban.example/h" + i + ".png");
			db.add(b);
			if (i < covered) {
				// The copy goes to the file FileUtil.getCacheFile maps the image URL to, so the
				// activity finds the cover without downloading it. Files.copy throws if that file
				// already exists.
				Files.copy(Paths.get("stubs/data/cover_1040011.png"),
						FileUtil.getCacheFile(RuntimeEnvironment.getApplication(), b.getImage()).toPath());
			}
		}
		db.closeDB();
	}

	static View row(HistoryActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.history_list);
		// A null convertView makes the adapter inflate a new row.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void coversThreeToARowTitlesWhereUncachedTapOpensBookAndClearEmptiesAll() throws Exception {
		scanned(4, 3);
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// Four books still give four rows, the minimum shown by the other test.
		assertEquals(4, ((ListView) a.findViewById(R.id.history_list)).getAdapter().getCount());
		View first = row(a, 0);
		for (int id : new int[] { R.id.history_item1, R.id.history_item2, R.id.history_item3 }) {
			assertNotNull(((ImageView) first.findViewById(id)).getDrawable());
		}
		// When all three books in a row have covers, the title text is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.history_text1).getVisibility());
		View second = row(a, 1);
		assertEquals("书3", ((TextView) second.findViewById(R.id.history_text1)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.history_text1).getVisibility());
		// Row 1 holds only book 3, which has no cover: its title shows and the unused second slot
		// is invisible.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.history_item2).getVisibility());
		View hidden = row(a, 2);
		// Row 2 holds no books at all.
		assertEquals(View.INVISIBLE, hidden.findViewById(R.id.history_item1).getVisibility());

		// The second slot of the first row is book 1.
		first.findViewById(R.id.history_item2).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("EAN_13", open.getStringExtra("barcodeFormat"));
		assertEquals("9787000000011", open.getStringExtra("barcode"));

		// a reused row sets all its slots again
		ListView list = (ListView) a.findViewById(R.id.history_list);
		// Reusing row 2's empty view for row 0 makes the third slot visible again, and reusing row
		// 1's view hides the title text.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, hidden, list).findViewById(R.id.history_item3)
				.getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, second, list).findViewById(R.id.history_text1)
				.getVisibility());
		// Reusing the first row for row 1 sets a drawable with a null bitmap, so the old cover
		// does not stay shown.
		assertNull(((BitmapDrawable) ((ImageView) list.getAdapter().getView(1, first, list)
				.findViewById(R.id.history_item1)).getDrawable()).getBitmap());

		// This view is taken before clearing so that reusing it afterwards checks that an emptied
		// row hides its slot and title.
		View stale = row(a, 1);
		a.findViewById(R.id.history_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("记录已清空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new BookDetailDBManager(a).getCount());
		// The bookPics cover cache is emptied too.
		assertEquals(0, FileUtil.getDiskCacheDir(a, "bookPics").listFiles().length);
		View cleared = list.getAdapter().getView(1, stale, list);
		assertEquals(View.INVISIBLE, cleared.findViewById(R.id.history_item1).getVisibility());
		assertEquals(View.GONE, cleared.findViewById(R.id.history_text1).getVisibility());
	}

	@Test
	public void rowsAreThirdsRoundedUpAtLeastFour() throws Exception {
		// 13 books need 13/3 rounded up, which is 5 rows. Fewer books still give 4 rows, as four
		// books do in the first test.
		scanned(13, 0);
		ListAdapter adapter = ((ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get()
				.findViewById(R.id.history_list)).getAdapter();
		assertEquals(5, adapter.getCount());
	}
}
