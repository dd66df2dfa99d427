/*
 * Serializable so loan lists can be passed between screens as intent extras, as
 * AnotherBookActivity reads them. renewItem holds the entry from the loans answer that
 * renewInfo.renew later sends back to renew this book.
 */
package vellario.account;

import java.io.Serializable;

/**
 * 一本借阅的图书：书名、作者、到期日期（"yyyy/M/d,..."，逗号前为年/月/日）、欠费金额（无欠费为""）和续借条目。<br>
 * 历史借阅也用此类，日期为归还日期。未设置的字段为""。
 */
public class BorrowBook implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String title = "";
	private String author = "";
	private String date = "";
	private String money = "";
	private String renewItem = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRenewItem() {
		return renewItem;
	}

	public void setRenewItem(String renewItem) {
		this.renewItem = renewItem;
	}
}
