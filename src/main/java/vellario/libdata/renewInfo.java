/*
 * Every request goes through open, which attaches the saved session cookie, then post for form
 * bodies and read for the answer lines. getBooksList and getAnotherBooks first call login, which
 * replaces sessionId from the Set-Cookie header. renew only reuses that session, so it needs a
 * login earlier in this process. sessionId is static, so renew runs under whichever login came
 * last.
 */
package vellario.libdata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import vellario.account.BorrowBook;
import vellario.account.RenewBorrowInfo;

/**
 * 图书馆账户操作：登录、当前借阅、历史借阅与续借。<br>
 * 每次登录得到的会话保存在sessionId中，续借时使用；服务器在同一读者再次登录或长时间未操作后使会话失效，
 * 此时renew返回null，调用者重新登录后再续借。网络不通时各方法抛出异常。
 */
public class renewInfo {
	private static final String ACCOUNT_URL = "http://library.example/account/";
	private static final int TIMEOUT = 10000;
	/* 最近一次登录的会话，如"JSESSIONID=..." */
	private static String sessionId = null;

	/**
	 * 登录并获取当前借阅
	 * 
	 * @return 借阅列表；登录被拒绝时为null；借阅数量达到上限时只含一本书名为"cannot_borrow"的书
	 */
	public static ArrayList<BorrowBook> getBooksList(String userId, String password) throws Exception {
		if (!login(userId, password)) {
			return null;
		}
		// The first line of the loans answer is either "cannot_borrow" or a head line; loan rows
		// start at index 1.
		ArrayList<String> lines = read(open("loans"));
		ArrayList<BorrowBook> books = new ArrayList<BorrowBook>();
		if (lines.get(0).equals("cannot_borrow")) {
			BorrowBook book = new BorrowBook();
			book.setTitle("cannot_borrow");
			books.add(book);
			return books;
		}
		for (int i = 1; i < lines.size(); i++) {
			// Limit -1 keeps trailing empty fields: a row ending in a tab still splits into five
			// fields and f[4] is "", where the default split would drop it.
			String[] f = lines.get(i).split("\t", -1);
			BorrowBook book = new BorrowBook();
			book.setRenewItem(f[0]);
			book.setTitle(f[1]);
			book.setAuthor(f[2]);
			book.setDate(f[3]);
			book.setMoney(f[4]);
			books.add(book);
		}
		return books;
	}

	/**
	 * 登录并获取历史借阅（书名、归还日期、欠费）
	 * 
	 * @return 历史借阅列表；登录被拒绝时为null
	 */
	public static ArrayList<BorrowBook> getAnotherBooks(String userId, String password) throws Exception {
		if (!login(userId, password)) {
			return null;
		}
		ArrayList<BorrowBook> books = new ArrayList<BorrowBook>();
		// The history answer has no head line; every line is one book.
		for (String line : read(open("history"))) {
			String[] f = line.split("\t", -1);
			BorrowBook book = new BorrowBook();
			book.setTitle(f[0]);
			book.setDate(f[1]);
			book.setMoney(f[2]);
			books.add(book);
		}
		return books;
	}

	/**
	 * 用最近一次登录的会话续借
	 * 
	 * @param items
	 *            要续借图书的续借条目
	 * @return 每本书的续借结果，续借次数达到上限的书时间为""；会话失效时为null
	 */
	public static ArrayList<RenewBorrowInfo> renew(String userId, ArrayList<String> items) throws Exception {
		// Each item is sent as its own repeated parameter, e.g. items A and B give
		// userId=...&item=A&item=B.
		String form = "userId=" + URLEncoder.encode(userId, "UTF-8");
		for (String item : items) {
			form += "&item=" + URLEncoder.encode(item, "UTF-8");
		}
		HttpURLConnection conn = open("renew");
		post(conn, form);
		// getResponseCode sends the request after the body written by post; 401 means the session
		// has ended.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			return null;
		}
		ArrayList<RenewBorrowInfo> result = new ArrayList<RenewBorrowInfo>();
		for (String line : read(conn)) {
			String[] f = line.split("\t", -1);
			result.add(new RenewBorrowInfo(f[0], f[1], f[2]));
		}
		return result;
	}

	/* 登录成功时保存会话并返回true，用户名或密码错误时返回false */
	private static boolean login(String userId, String password) throws IOException {
		// open attaches the previous cookie if there is one; the server answers with a new one
		// that replaces it.
		HttpURLConnection conn = open("login");
		post(conn, "userId=" + URLEncoder.encode(userId, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8"));
		int code = conn.getResponseCode();
		// 用户在登录进度框按了返回键：放弃本次登录
		if (StreamTool.threadCancel == 1) {
			throw new IOException("login cancelled");
		}
		if (code == HttpURLConnection.HTTP_FORBIDDEN) {
			return false;
		}
		// Reading the body makes any error status other than 403 throw here, since getInputStream
		// fails on error codes, before the cookie is taken.
		read(conn);
		// Keeps only the name=value part before the first ";", e.g. "JSESSIONID=abc; Path=/" gives
		// "JSESSIONID=abc".
		sessionId = conn.getHeaderField("Set-Cookie").split(";")[0];
		return true;
	}

	private static HttpURLConnection open(String page) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ACCOUNT_URL + page).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// No cookie is sent before the first login.
		if (sessionId != null) {
			conn.setRequestProperty("Cookie", sessionId);
		}
		return conn;
	}

	private static void post(HttpURLConnection conn, String form) throws IOException {
		// Must run before getResponseCode or getInputStream, because the method and body cannot
		// change once the request is sent.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// Written as UTF-8 to match the UTF-8 URL encoding of the values.
		out.write(form.getBytes("UTF-8"));
		out.close();
	}

	/* 逐行读取服务器的应答，非200应答时抛出IOException */
	private static ArrayList<String> read(HttpURLConnection conn) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		ArrayList<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		reader.close();
		return lines;
	}
}
