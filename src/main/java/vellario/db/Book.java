/*
 * Plain holder for a book's number, name and borrow count; toString returns only num.
 */
package vellario.db;

public class Book {
	public String num;//书籍馆藏号
	public String bookname;//书籍名称
	public String borrow;//借阅数目
	
	public Book(){
	}
	public Book(String num, String bookname, String borrow){
		this.num = num;
		this.bookname = bookname;
		this.borrow = borrow;
	}
	@Override
	public String toString(){
		return this.num;
	}
}
