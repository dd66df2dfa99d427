/*
 * Round-trips book details through BookDetailDBManager in the Robolectric application's database:
 * a full record with author and translator lists, and a record holding only an ISBN. The lists
 * come back equal and in order, and missing lists come back empty, not null.
 */
package vellario.db;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellario.isbn.BookDetail;

@RunWith(RobolectricTestRunner.class)
public class BookDetailDBManagerTest {
	@Test
	public void bookRoundTripsWithAuthorsAndTranslators() {
		BookDetailDBManager db = new BookDetailDBManager(RuntimeEnvironment.getApplication());
		BookDetail b = new BookDetail();
		b.setIsbn13("9787111213826");
		b.setId("1040011");
		b.setTitle("程序设计思想");
		b.setRating("9.1");
		b.setAuthor(new ArrayList<String>(Arrays.asList("甲", "乙")));
		b.setTranslator(new ArrayList<String>(Arrays.asList("丙")));
		b.setPages("880");
		b.setImage("http://img.douban.example/a.png");
		assertTrue(db.add(b));
		// A second add with the same ISBN returns false, which is why the final count is 2.
		assertFalse(db.add(b));
		BookDetail none = new BookDetail();
		none.setIsbn13("9787302356288");
		db.add(none);

		BookDetail read = db.getOne("9787111213826");
		assertEquals(Arrays.asList("甲", "乙"), read.getAuthor());
		assertEquals(Arrays.asList("丙"), read.getTranslator());
		// The trailing "|" with nothing after it shows that an unset subtitle reads back as an
		// empty string.
		assertEquals("程序设计思想|9.1|880|1040011|http://img.douban.example/a.png|", read.getTitle() + "|" + read.getRating()
				+ "|" + read.getPages() + "|" + read.getId() + "|" + read.getImage() + "|" + read.getSubtitle());
		assertTrue(db.getOne("9787302356288").getAuthor().isEmpty());
		assertTrue(db.getOne("9787302356288").getTranslator().isEmpty());
		// An ISBN never stored gives null.
		assertNull(db.getOne("9780000000002"));
		assertEquals(2, db.getCount());
	}
}
