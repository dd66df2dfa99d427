/*
 * Fetches a book's mobile page by id, takes the text of the first div with class itm, and returns
 * it from the store-listing marker on, ending a line after each ':' or ')'; without the marker it
 * returns a fixed out-of-stock message.
 */
package vellario.BookPrice;

import java.io.IOException;

import org.jsoup.Jsoup;

public class BookPirce {
	public static String getPriceInfo(String bookId) throws IOException {
		String link = "http://m.douban.com/book/subject/" + bookId + "/";
		String temp = Jsoup.connect(link).timeout(30000).get()
				.select("div[class=itm]").get(0).text();
		int index = temp.indexOf("以下网店有售");
		if (index != -1) {
			String temp1 = temp.substring(index);
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < temp1.length(); i++) {
				sb.append(temp1.charAt(i));
				if (temp1.charAt(i) == ':' || temp1.charAt(i) == ')') {
					sb.append('\n');
				}
			}
			return new String(sb);
		} else {
			return new String("所有网店无货，试查看其它版本");
		}
	}
}
