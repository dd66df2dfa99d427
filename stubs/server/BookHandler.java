/*
 * Stand-in for the book service (api.douban.com's book records by ISBN, m.douban.com's price pages
 * and the covers' image host), serving the books of stubs/data/books.txt (format at its top).
 *   /v2/book/isbn/<isbn>   the book's record as JSON, 404 for an unknown ISBN
 *   /book/subject/<id>/    the book's price page (HTML; its first div of class itm lists the shops)
 *   /<name>.png            a cover named by some book's image URL, read from the data file's folder
 */
package server;

import static server.StubServer.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookHandler implements HttpHandler {
	private static final String[] TEXT_FIELDS = { "id", "title", "subtitle", "publisher", "pubdate", "pages",
			"price", "binding", "isbn13", "summary", "author_intro", "image" };

	private final Path booksFile;

	public BookHandler(Path booksFile) {
		this.booksFile = booksFile;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		List<Map<String, List<String>>> books = readBooks();
		if (path.startsWith("/v2/book/isbn/")) {
			Map<String, List<String>> book = find(books, "isbn13", path.substring("/v2/book/isbn/".length()));
			if (book == null) {
				send(ex, 404, "application/json", "{\"msg\":\"book_not_found\",\"code\":6000}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", toJson(book).toString().getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.startsWith("/book/subject/")) {
			Map<String, List<String>> book = find(books, "id", path.substring("/book/subject/".length()).replace("/", ""));
			if (book == null) {
				send(ex, 404, "text/html", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/html; charset=utf-8", pricePage(book).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			String name = path.substring(path.lastIndexOf('/') + 1);
			Path cover = booksFile.toAbsolutePath().getParent().resolve(name);
			boolean named = false;
			for (Map<String, List<String>> book : books) {
				named |= !name.isEmpty() && text(book, "image").endsWith("/" + name);
			}
			if (named && Files.isRegularFile(cover)) {
				send(ex, 200, "image/png", Files.readAllBytes(cover));
			} else {
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private JsonObject toJson(Map<String, List<String>> book) {
		JsonObject json = new JsonObject();
		for (String field : TEXT_FIELDS) {
			json.addProperty(field, text(book, field));
		}
		json.add("author", array(book, "author"));
		json.add("translator", array(book, "translator"));
		JsonObject rating = new JsonObject();
		rating.addProperty("max", 10);
		rating.addProperty("numRaters", Integer.parseInt(text(book, "raters").isEmpty() ? "0" : text(book, "raters")));
		rating.addProperty("average", text(book, "average").isEmpty() ? "0.0" : text(book, "average"));
		rating.addProperty("min", 0);
		json.add("rating", rating);
		return json;
	}

	private String pricePage(Map<String, List<String>> book) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(text(book, "title"))).append("</title></head><body>\n<div class=\"itm\">");
		List<String> shops = values(book, "shop");
		if (shops.isEmpty()) {
			html.append("暂无网店报价");
		} else {
			html.append("以下网店有售");
			for (String shop : shops) {
				int colon = shop.lastIndexOf(':');
				html.append("<p>").append(escape(shop.substring(0, colon).trim())).append(": (")
						.append(escape(shop.substring(colon + 1).trim())).append(")</p>");
			}
		}
		html.append("</div>\n<div class=\"itm\">").append(escape(text(book, "title"))).append(" / ")
				.append(escape(text(book, "publisher"))).append("</div>\n</body></html>");
		return html.toString();
	}

	private List<Map<String, List<String>>> readBooks() throws IOException {
		List<Map<String, List<String>>> books = new ArrayList<Map<String, List<String>>>();
		Map<String, List<String>> book = null;
		for (String line : Files.readAllLines(booksFile, StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				continue;
			}
			if (line.trim().isEmpty()) {
				book = null;
				continue;
			}
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			if (book == null) {
				book = new LinkedHashMap<String, List<String>>();
				books.add(book);
			}
			String key = line.substring(0, colon).trim();
			if (!book.containsKey(key)) {
				book.put(key, new ArrayList<String>());
			}
			book.get(key).add(line.substring(colon + 1).trim());
		}
		return books;
	}

	private static Map<String, List<String>> find(List<Map<String, List<String>>> books, String field, String value) {
		for (Map<String, List<String>> book : books) {
			if (text(book, field).equals(value)) {
				return book;
			}
		}
		return null;
	}

	private static List<String> values(Map<String, List<String>> book, String field) {
		List<String> values = book.get(field);
		return values == null ? new ArrayList<String>() : values;
	}

	private static String text(Map<String, List<String>> book, String field) {
		List<String> values = values(book, field);
		return values.isEmpty() ? "" : values.get(0);
	}

	private static JsonArray array(Map<String, List<String>> book, String field) {
		JsonArray array = new JsonArray();
		for (String value : values(book, field)) {
			array.add(value);
		}
		return array;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
