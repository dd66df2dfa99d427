/*
 * Tests the catalogue search in lib against the stub server, with no Android runtime. InitData
 * takes a search way, a document type and keywords and returns rows keyed by book_num, book_title
 * and book_borrow. getSearchNum then reports that search's hit count as a string. turnPage fetches
 * a page of the last search InitData made, so calls must come in that order. An unreachable server
 * surfaces as IOException.
 */
package vellario.libdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StubServer;

public class libTest {
	/**
	 * Any-word search way; its caret-separated parts are passed as they stand.
	 */
	private static final String ANY = "GENERAL^SUBJECT^GENERAL^^词组短语";
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Joins the rows' call numbers with single spaces, giving an empty string for no rows, so a
	 * whole page compares in one assertion.
	 */
	private static String nums(ArrayList<HashMap<String, String>> rows) {
		StringBuilder s = new StringBuilder();
		for (HashMap<String, String> row : rows) {
			s.append(row.get("book_num")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void searchesTheFieldTheWayNamesWithinTheDocumentType() throws Exception {
		// Matching depends on the way: Stevens hits two books as author but none as title, and
		// each case's keywords label its failure message.
		String[][] cases = { // way, document type, keywords, call numbers found
				{ "AU^AUTHOR^AUTHORS^Author Processing^著者", "ALL", "Stevens", "TP316.81/S73 TP393.04/S73" },
				{ "TI^TITLE^SERIES^Title Processing^题名", "ALL", "stevens", "" },
				{ "TI^TITLE^SERIES^Title Processing^题名", "ALL", "程序设计 思想", "TP312/B15" },
				{ "SU^SUBJECT^SUBJECTS^^主题", "ALL", "算法", "TP301.6/C72 TP311.12/S43 TP301.6/W27" },
				{ "SER^SERIES^SERIES^Title Processing^丛书", "ALL", "图灵", "TP312PY/L97 TP312C++/L76 TP311.12/S43 TP393.092/Z56" },
				{ "PER^PERTITLE^SERIES^Title Processing^期刊题名", "ALL", "学报", "TP3/J56 TP31/R89 G25/Z66" },
				{ ANY, "ALL", "9787111213826", "TP312/B15" },
				{ ANY, "中文期刊", "计算机", "TP3/J56 TP31/R89 TP3/J57" },
				{ ANY, "学位论文", "网络", "TP393/W36" } };
		for (String[] c : cases) {
			ArrayList<HashMap<String, String>> rows = lib.InitData(c[0], c[1], c[2]);
			assertEquals(c[2], c[3], nums(rows));
			// With results that fit on one page, the count equals the rows returned; the next test
			// shows it does not once there are more pages.
			assertEquals(String.valueOf(rows.size()), lib.getSearchNum());
		}
		HashMap<String, String> row = lib.InitData(ANY, "ALL", "9787111213826").get(0);
		assertEquals("程序设计思想（第4版）", row.get("book_title"));
		assertEquals("馆藏5 借出3", row.get("book_borrow"));
	}

	@Test
	public void pagesThroughTheLastResultSet() throws Exception {
		ArrayList<HashMap<String, String>> first = lib.InitData(ANY, "ALL", "计算机");
		// 41 hits at 20 a page: JUMP^21 returns the second full page and JUMP^41 the one remaining
		// row, so the number counts records from 1, not pages.
		assertEquals(20, first.size());
		assertEquals("41", lib.getSearchNum());
		ArrayList<HashMap<String, String>> second = lib.turnPage("JUMP^21");
		assertEquals(20, second.size());
		assertEquals("TP311.5/F79", second.get(0).get("book_num"));
		assertEquals("TP393/W36", nums(lib.turnPage("JUMP^41")));
		assertEquals(nums(first), nums(lib.turnPage("JUMP^1")));
		assertEquals("41", lib.getSearchNum());

		// A new InitData replaces the result set turnPage reads from.
		lib.InitData(ANY, "ALL", "stevens");
		assertEquals("TP316.81/S73 TP393.04/S73", nums(lib.turnPage("JUMP^1")));
	}

	@Test
	public void noHitGivesAnEmptyPage() throws Exception {
		assertTrue(lib.InitData(ANY, "ALL", "没有这样的书").isEmpty());
		assertEquals("0", lib.getSearchNum());
	}

	@Test(expected = java.io.IOException.class)
	public void unreachableServerThrows() throws Exception {
		server.stop();
		lib.InitData(ANY, "ALL", "计算机");
	}
}
