/*
 * Fetches a book's JSON by ISBN and maps it onto BookDetail with Gson. A 404 becomes null and any
 * other non-200 code an IOException, so callers can tell an unknown ISBN from a failed request.
 */
package vellario.isbn;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebServiceUtil {

	private static final String BOOK_URL = "http://api.douban.com/v2/book/isbn/";

	/**
	 * 根据isbn从豆瓣获取图书详细信息，豆瓣没有此书时返回null；联网失败时抛出异常
	 */
	public static BookDetail getBookDetail(String isbn) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BOOK_URL + isbn).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			Gson gson = new Gson();
			// The whole body is collected before decoding as UTF-8, so multi-byte characters split
			// across two buffer reads stay intact.
			JsonObject json = gson.fromJson(out.toString("UTF-8"), JsonObject.class);
			// 评分保留为json文本，由BookDetailActivity解析
			JsonElement rating = json.remove("rating");
			BookDetail bd = gson.fromJson(json, BookDetail.class);
			if (rating != null) {
				bd.setRating(rating.toString());
			}
			return bd;
		} finally {
			// Runs on every path, including the early null return and a thrown error.
			conn.disconnect();
		}
	}
}
