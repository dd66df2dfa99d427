/*
 * InitData and turnPage both build an address and pass it to getPage. getPage reads the answer and
 * replaces the static set number and hit count from its first line. turnPage therefore pages
 * through whichever search ran last. A request that fails before the head line is read leaves the
 * previous values in place.
 */
package vellario.libdata;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Catalogue search on the library's server. The server keeps each result set under a set number;
 * the last search's set number and hit count are kept here so that its pages can be fetched.
 * Each answer is a line "set number, hit count" and one line per record (call number, title,
 * copies held, copies on loan), tab-separated, at most 20 records a page.
 */
public class lib {
	private static final String SERVER = "http://library.example/opac/";
	private static String setNumber = null;
	private static String searchNum = "0";

	/**
	 * Searches the catalogue and returns the first page of the result, empty when nothing matches.
	 * way is the "^"-separated search route, lib "ALL" or a document type.
	 */
	public static ArrayList<HashMap<String, String>> InitData(String way, String lib, String keyWords) throws Exception {
		// Each parameter is URL-encoded as UTF-8, so "^", spaces and Chinese keywords survive the
		// query string.
		return getPage(SERVER + "search?way=" + URLEncoder.encode(way, "UTF-8") + "&lib="
				+ URLEncoder.encode(lib, "UTF-8") + "&keywords=" + URLEncoder.encode(keyWords, "UTF-8"));
	}

	/** Hit count of the last search, as text. */
	public static String getSearchNum() {
		return searchNum;
	}

	/**
	 * Returns the page of the last search that action names: "JUMP^21" is the page from record 21 on.
	 */
	public static ArrayList<HashMap<String, String>> turnPage(String action) throws Exception {
		// Takes everything after the first "^"; without one indexOf gives -1 and the whole action
		// is used, so "21" alone also gives start 21.
		String start = action.substring(action.indexOf('^') + 1);
		// setNumber is null until a search has succeeded, so InitData has to run before any
		// turnPage.
		return getPage(SERVER + "page?set=" + setNumber + "&start=" + start);
	}

	private static ArrayList<HashMap<String, String>> getPage(String address) throws Exception {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		try {
			// Splitting the head on tabs gives the set number at index 0 and the hit count at
			// index 1.
			String[] head = reader.readLine().split("\t");
			setNumber = head[0];
			searchNum = head[1];
			String line;
			// Every line after the head is a record until the stream ends; an answer with only the
			// head gives an empty list.
			while ((line = reader.readLine()) != null) {
				String[] record = line.split("\t");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("book_num", record[0]);
				map.put("book_title", record[1]);
				// Copies held and on loan become one label, e.g. fields 3 and 1 give 馆藏3 借出1.
				map.put("book_borrow", "馆藏" + record[2] + " 借出" + record[3]);
				list.add(map);
			}
		} finally {
			// Runs even when a record line is malformed and parsing throws.
			reader.close();
			conn.disconnect();
		}
		return list;
	}
}
