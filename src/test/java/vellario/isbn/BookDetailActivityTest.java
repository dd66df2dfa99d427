/*
 * Robolectric tests that drive the book-detail screen from a scanned code through lookup, display,
 * local storage, cover loading, net prices and the title-bar actions, against a stub server
 * started fresh for each test. The helpers build the activity with the barcode format and code as
 * intent extras, wait for the details scroll view to show, and read the text and visibility of
 * views by id. Tests that need the offline or failed-network branches call down part way through.
 * Data fetched while the server was up, such as the saved book, is then expected back without it.
 */
package vellario.isbn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.covics.zxingscanner.ScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import vellario.Wait;
import vellario.db.BookDetailDBManager;
import vellario.imageLoader.FileUtil;
import vellario.libsys.R;
import vellario.list.ListPageActivity;
import vellario.main.MainActivity;
import vellario.widget.LargePicDialog;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
	/**
	 * Three ISBN-13 codes the stub answers for: a fully described book, one with several empty
	 * fields and no rating, and one with no cover image.
	 */
	static final String JAVA = "9787111213826", DS = "9787302356288", NOCOVER = "9787544253994";
	StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Stops the server part way through a test to reach the offline branches; nulling the field
	 * keeps stop from acting on it again.
	 */
	void down() {
		server.stop();
		server = null;
	}

	/**
	 * Runs create, start and resume with the two extras the screen reads; it returns as soon as
	 * setup ends, so a lookup may still be running.
	 */
	static BookDetailActivity open(String format, String code) {
		Intent i = new Intent().putExtra("barcodeFormat", format).putExtra("barcode", code);
		return Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
	}

	/**
	 * Only for codes the lookup accepts; it returns once the details scroll view is visible, which
	 * happens after a successful fetch or a read from the local store.
	 */
	static BookDetailActivity loaded(String code) throws Exception {
		final BookDetailActivity a = open("EAN_13", code);
		Wait.until(() -> shown(a, R.id.bookdetail_sv));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * A negative group picks a direct child of the action bar at index; otherwise index counts
	 * inside the child group at position group. As used below, (2, 1) shares, (2, 0) scans again
	 * and (-1, 0) goes home.
	 */
	static void clickAction(Activity a, int group, int index) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.bookdetail_actionbar);
		View v = group < 0 ? bar.getChildAt(index) : ((ViewGroup) bar.getChildAt(group)).getChildAt(index);
		v.performClick();
	}

	@Test
	public void scanOpensDetailsWithTheBarcode() {
		// Calls the scanner's decode listener directly in place of a camera decode; the capture
		// screen must pass format and code on and finish itself.
		Activity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		((ScannerView) a.findViewById(R.id.scanner_view)).getOnDecodeListener().onDecodeCompletion("EAN_13", JAVA, null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("EAN_13", next.getStringExtra("barcodeFormat"));
		assertEquals(JAVA, next.getStringExtra("barcode"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fetchedBookIsShownSavedAndReadBackWithoutServer() throws Exception {
		BookDetailActivity a = loaded(JAVA);
		assertFalse(shown(a, R.id.bookdetail_progress));
		assertEquals("程序设计思想", text(a, R.id.bookdetail_title));
		assertEquals("豆瓣评分：9.1", text(a, R.id.bookdetail_average));
		assertEquals("副标题：第4版", text(a, R.id.bookdetail_subtitle));
		assertEquals("作者：[美] 艾伦·贝克", text(a, R.id.bookdetail_author));
		assertEquals("译者：陈明,李华", text(a, R.id.bookdetail_translator));
		assertEquals("出版社：机械工业出版社", text(a, R.id.bookdetail_publisher));
		assertEquals("出版年：2007-6", text(a, R.id.bookdetail_pubdate));
		assertEquals("页数：880", text(a, R.id.bookdetail_pages));
		assertEquals("定价：108.00元", text(a, R.id.bookdetail_price));
		assertEquals("装帧：平装", text(a, R.id.bookdetail_binding));
		assertEquals("ISBN：" + JAVA, text(a, R.id.bookdetail_isbn13));
		// Summary and author intro are checked by prefix only, since each label is followed by a
		// newline and then the full text.
		assertTrue(text(a, R.id.bookdetail_summary).startsWith("内容简介：\n从对象讲起"));
		assertTrue(text(a, R.id.bookdetail_author_intro).startsWith("作者简介：\n艾伦·贝克"));
		assertTrue(shown(a, R.id.bookdetail_divider1) && shown(a, R.id.bookdetail_divider2));

		// With the server down the second open shows the details at once, with no wait, so the
		// book must come from the store written by the first fetch; rating, translators and year
		// show those fields survived storage.
		down();
		BookDetailActivity again = open("EAN_13", JAVA);
		assertTrue(shown(again, R.id.bookdetail_sv));
		assertEquals("豆瓣评分：9.1", text(again, R.id.bookdetail_average));
		assertEquals("译者：陈明,李华", text(again, R.id.bookdetail_translator));
		assertEquals("出版年：2007-6", text(again, R.id.bookdetail_pubdate));
	}

	@Test
	public void emptyFieldsAreHiddenAndUnratedIsStoredAsEmpty() throws Exception {
		BookDetailActivity a = loaded(DS);
		assertEquals("作者：王强,张丽", text(a, R.id.bookdetail_author));
		// Every field the stub leaves empty for this book has its view hidden, the second divider
		// included.
		for (int id : new int[] { R.id.bookdetail_average, R.id.bookdetail_subtitle, R.id.bookdetail_translator,
				R.id.bookdetail_binding, R.id.bookdetail_author_intro, R.id.bookdetail_divider2 }) {
			assertFalse(shown(a, id));
		}
		// An unrated book is stored with an empty rating string, and reopening it from the store
		// still hides the rating.
		assertEquals("", new BookDetailDBManager(a).getOne(DS).getRating());
		assertFalse(shown(open("EAN_13", DS), R.id.bookdetail_average));
	}

	@Test
	public void onlyEan13CodesStartingWith978AreLookedUp() {
		// Two rejections: a QR code even though it carries a valid ISBN, and an EAN-13 that does
		// not start with 978; neither starts a lookup, so neither progress nor details show.
		for (String[] code : new String[][] { { "QR_CODE", JAVA }, { "EAN_13", "6901234567892" } }) {
			BookDetailActivity a = open(code[0], code[1]);
			assertEquals("扫码格式不正确，请确认此条形码为图书条形码！", text(a, R.id.bookdetail_tv_noexist));
			assertFalse(shown(a, R.id.bookdetail_sv) || shown(a, R.id.bookdetail_progress));
		}
	}

	@Test
	public void unknownBookAndUnreachableService() throws Exception {
		// A 978 code the stub does not know gives the not-found message; after the server stops, a
		// known code gives the network-error text and a connection toast instead.
		final BookDetailActivity a = open("EAN_13", "9780000000002");
		Wait.until(() -> shown(a, R.id.bookdetail_tv_noexist));
		assertEquals("此书不存在，请确认该条形码是图书的isbn码！", text(a, R.id.bookdetail_tv_noexist));

		down();
		final BookDetailActivity b = open("EAN_13", JAVA);
		Wait.until(() -> shown(b, R.id.bookdetail_tv_noexist));
		assertEquals("网络异常，请检查网络", text(b, R.id.bookdetail_tv_noexist));
		assertFalse(shown(b, R.id.bookdetail_sv));
		assertEquals("联网失败，请检查网络连接状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coverIsCachedShownEnlargedAndShared() throws Exception {
		BookDetailActivity a = open("EAN_13", JAVA);
		// Waits for the static CheckTools.picReady flag, after which the cover is expected in the
		// image cache under its URL.
		Wait.until(() -> CheckTools.picReady);
		assertTrue(FileUtil.getCacheFile(a, "http://img.douban.example/cover_1040011.png").exists());
		View pic = a.findViewById(R.id.bookdetail_bookpic);
		// A loaded cover enables the picture and its tip, and a click opens the enlarged
		// LargePicDialog.
		assertTrue(pic.isEnabled() && shown(a, R.id.bookdetail_picTip));
		pic.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LargePicDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Sharing wraps a send intent in a chooser whose text names the book's title.
		clickAction(a, 2, 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("分享图书《程序设计思想》"));
	}

	@Test
	public void missingCoverKeepsTheDefaultAndSharingOff() throws Exception {
		BookDetailActivity a = loaded(NOCOVER);
		// A failed cover gives no event to wait for, so the test sleeps and then drains the main
		// looper to let any late load land before checking that nothing changed.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CheckTools.picReady);
		assertFalse(a.findViewById(R.id.bookdetail_bookpic).isEnabled());
		assertFalse(shown(a, R.id.bookdetail_picTip));
		assertFalse(FileUtil.getCacheFile(a, "http://img.douban.example/cover_3060077.png").exists());
		// Without a cover, share only toasts and starts no activity.
		clickAction(a, 2, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法获取图片，不能进行分享！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void netPricesListShopsSayNoneOrOfferRetry() throws Exception {
		BookDetailActivity a = loaded(JAVA);
		// The price button hides while loading; the result lists each shop and its price on its
		// own pair of lines, and the price progress is hidden afterwards.
		a.findViewById(R.id.bookdetail_getPrice).performClick();
		assertFalse(shown(a, R.id.bookdetail_getPrice));
		Wait.until(() -> text(a, R.id.bookdetail_textPirce).length() > 0);
		assertEquals("以下网店有售 当当网:\n (¥79.70)\n 卓越亚马逊:\n (¥81.00)\n", text(a, R.id.bookdetail_textPirce));
		assertFalse(shown(a, R.id.bookdetail_Price_progress));

		BookDetailActivity b = loaded(DS);
		b.findViewById(R.id.bookdetail_getPrice).performClick();
		Wait.until(() -> text(b, R.id.bookdetail_textPirce).length() > 0);
		assertEquals("所有网店无货，试查看其它版本", text(b, R.id.bookdetail_textPirce));

		BookDetailActivity c = loaded(NOCOVER);
		// The server stops after the book has loaded but before the price request, so only the
		// price fetch fails and the button returns with a retry label.
		down();
		c.findViewById(R.id.bookdetail_getPrice).performClick();
		Wait.until(() -> shown(c, R.id.bookdetail_getPrice));
		assertEquals("加载失败，请重新加载", text(c, R.id.bookdetail_getPrice));
	}

	@Test
	public void libraryButtonSearchesByIsbnAndTitleBarActionsWork() throws Exception {
		BookDetailActivity a = loaded(JAVA);
		// The library button opens the list page with the ISBN as keywords; home then opens
		// MainActivity, and scan-again opens CaptureActivity and finishes this screen.
		a.findViewById(R.id.bookdetail_getjlu).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(ListPageActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(JAVA, search.getStringExtra("KeyWords"));

		clickAction(a, -1, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		clickAction(a, 2, 0);
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
