/*
 * Immutable row that renewInfo.renew builds from one tab-separated answer line, taking title,
 * author and time in that field order.
 */
package vellario.account;

/**
 * 一本书的续借结果：书名、作者和新的到期时间（续借次数达到上限时为""）。
 */
public class RenewBorrowInfo {
	private String title;
	private String author;
	private String time;

	public RenewBorrowInfo(String title, String author, String time) {
		this.title = title;
		this.author = author;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getTime() {
		return time;
	}
}
