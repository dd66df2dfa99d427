/*
 * Stand-in for the account side of the library's server (host library.example, paths /account/...):
 * reader login, current loans, renewal and loan history, for the readers of stubs/data/accounts.txt
 * (format at that file's top). Answers are UTF-8 text, one record a line, fields tab-separated:
 *   POST /account/login    userId, password -> 200 with cookie JSESSIONID, or 403
 *   GET  /account/loans    "ok" or "cannot_borrow" (loans at the borrowing limit), then for "ok"
 *                          one loan a line: barcode, title, author, due date, fine
 *   GET  /account/history  one returned book a line: title, return date, fine
 *   POST /account/renew    userId, item (barcodes) -> one line a named loan: title, author, new due
 *                          date, or an empty date when the loan has been renewed MAX_RENEWALS times
 * A reader has one session: a later login of the same reader ends the earlier one, and a session
 * idle for SESSION_IDLE_MS ends too. Requests with no live session (or, for renew, a session of
 * another reader) get 401. Dates are written yyyy/M/d,weekday. Changes live in memory only.
 */
package server;

import static server.StubServer.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountHandler implements HttpHandler {
	private static final int MAX_RENEWALS = 2;
	private static final int RENEW_DAYS = 30;
	private static final long SESSION_IDLE_MS = 20 * 60 * 1000L;

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();

	private static class Account {
		String id, password;
		int limit;
		List<Loan> loans = new ArrayList<Loan>();
		List<String[]> history = new ArrayList<String[]>();
	}

	private static class Loan {
		String item, title, author, fine;
		Calendar due;
		int renewals;
	}

	private static class Session {
		Account account;
		long lastUse;
	}

	public AccountHandler(Path accountsFile) throws IOException {
		Account account = null;
		for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s*\\|\\s*", -1);
			if (f[0].equals("account")) {
				account = new Account();
				account.id = f[1];
				account.password = f[2];
				account.limit = Integer.parseInt(f[3]);
				accounts.put(account.id, account);
			} else if (f[0].equals("loan")) {
				Loan loan = new Loan();
				loan.item = f[1];
				loan.title = f[2];
				loan.author = f[3];
				loan.due = day(f[4]);
				loan.renewals = Integer.parseInt(f[5]);
				loan.fine = f[6];
				account.loans.add(loan);
			} else if (f[0].equals("history")) {
				account.history.add(new String[] { f[1], text(day(f[2])), f[3] });
			}
		}
	}

	/** yyyy-MM-dd, or +N / -N days from today. */
	private static Calendar day(String s) {
		Calendar c = Calendar.getInstance();
		if (s.startsWith("+") || s.startsWith("-")) {
			c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s.replace("+", "")));
		} else {
			String[] ymd = s.split("-");
			c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		}
		return c;
	}

	private static String text(Calendar c) {
		return new SimpleDateFormat("yyyy/M/d,EEE", Locale.CHINA).format(c.getTime());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> form = form(ex);
		if (path.equals("/account/login") && ex.getRequestMethod().equals("POST")) {
			Account account = accounts.get(first(form, "userId"));
			if (account == null || !account.password.equals(first(form, "password"))) {
				send(ex, 403, "refused\n");
				return;
			}
			for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
				if (it.next().account == account) {
					it.remove();
				}
			}
			String token = new java.math.BigInteger(128, random).toString(16);
			Session session = new Session();
			session.account = account;
			session.lastUse = System.currentTimeMillis();
			sessions.put(token, session);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/account");
			send(ex, 200, "ok\n");
			return;
		}
		Session session = session(ex);
		if (session == null) {
			send(ex, 401, "session expired\n");
			return;
		}
		Account account = session.account;
		StringBuilder out = new StringBuilder();
		if (path.equals("/account/loans")) {
			if (account.loans.size() >= account.limit) {
				out.append("cannot_borrow\n");
			} else {
				out.append("ok\n");
				for (Loan loan : account.loans) {
					out.append(loan.item).append('\t').append(loan.title).append('\t').append(loan.author)
							.append('\t').append(text(loan.due)).append('\t').append(loan.fine).append('\n');
				}
			}
		} else if (path.equals("/account/history")) {
			for (String[] h : account.history) {
				out.append(h[0]).append('\t').append(h[1]).append('\t').append(h[2]).append('\n');
			}
		} else if (path.equals("/account/renew") && ex.getRequestMethod().equals("POST")) {
			if (!account.id.equals(first(form, "userId"))) {
				send(ex, 401, "session expired\n");
				return;
			}
			List<String> items = form.containsKey("item") ? form.get("item") : new ArrayList<String>();
			for (Loan loan : account.loans) {
				if (!items.contains(loan.item)) {
					continue;
				}
				String due = "";
				if (loan.renewals < MAX_RENEWALS) {
					loan.renewals++;
					loan.due = day("+" + RENEW_DAYS);
					due = text(loan.due);
				}
				out.append(loan.title).append('\t').append(loan.author).append('\t').append(due).append('\n');
			}
		} else {
			send(ex, 404, "not found\n");
			return;
		}
		send(ex, 200, out.toString());
	}

	/** The live session the request's JSESSIONID cookie names, or null. */
	private Session session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || cookie.indexOf("JSESSIONID=") < 0) {
			return null;
		}
		String token = cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0].trim();
		Session session = sessions.get(token);
		long now = System.currentTimeMillis();
		if (session != null && now - session.lastUse > SESSION_IDLE_MS) {
			sessions.remove(token);
			return null;
		}
		if (session != null) {
			session.lastUse = now;
		}
		return session;
	}

	/** Parameters of the query and of a form-encoded body. */
	private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
		Map<String, List<String>> form = new HashMap<String, List<String>>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		String all = (query == null ? "" : query + "&") + new String(body.toByteArray(), StandardCharsets.UTF_8);
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
			if (!form.containsKey(key)) {
				form.put(key, new ArrayList<String>());
			}
			form.get(key).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String first(Map<String, List<String>> form, String key) {
		return form.containsKey(key) ? form.get(key).get(0) : null;
	}
}
