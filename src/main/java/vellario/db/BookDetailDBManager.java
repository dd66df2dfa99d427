/*
 * Stores and reads BookDetail records in the books table, using isbn13 as the lookup key. add
 * inserts only when find reports no row with that ISBN, and getOne and getAll rebuild BookDetail
 * objects from rows. Author and translator lists are joined into one comma-separated string on
 * write and split on commas on read. Each method opens the database through the helper and keeps
 * the handle in db, which closeDB closes.
 */
package vellario.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vellario.isbn.BookDetail;

public class BookDetailDBManager {
	private BookDetailDBHelper helper;
	/**
	 * Holds the handle opened by the most recent call; closeDB closes only this one.
	 */
	private SQLiteDatabase db;
	
	public BookDetailDBManager(Context context){
		helper = new BookDetailDBHelper(context); 
	}
	/**
	 * True when at least one row has this ISBN; the cursor is closed on both paths.
	 */
	public boolean find(String isbn13){
		db = helper.getReadableDatabase();
		String sql = "SELECT * FROM books WHERE isbn13=?";
		Cursor c = db.rawQuery(sql, new String[]{isbn13});
		if(c.moveToFirst()){
			c.close();
			return true;
		}
		else{
			c.close();
			return false;
		}
	}
	//增加一条记录
	public boolean add(BookDetail book){
		// A book whose ISBN is already stored is not written, and false is returned.
		if(!find(book.getIsbn13())){
			db= helper.getWritableDatabase();
			String author = "";
			if(!book.getAuthor().isEmpty()){
				ArrayList<String> authorList = book.getAuthor();
				for(String temp : authorList){
					author = author + "," + temp;
				}
				// Each name is added with a leading comma, and the first character is then
				// dropped: [A, B] gives ",A,B", then "A,B". An empty list stores "".
				author = author.substring(1);
			}
			else
				author = "";
			String translator = "";
			if(!book.getTranslator().isEmpty()){
				ArrayList<String> translatorList = book.getTranslator();
				for(String temp : translatorList){
					translator = translator + "," + temp;
				}
				translator = translator.substring(1);
			}
			else
				translator = "";
			// Columns are named explicitly so Myid is left for SQLite to assign; the bound values
			// below must stay in this same order.
			String sql = "INSERT INTO books(rating,subtitle,pubdate,image,binding,id,title,author_intro,price,translator," +
					"pages,publisher,isbn13,author,summary) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql,new Object[]{book.getRating(),book.getSubtitle(),book.getPubdate(),book.getImage(),
				book.getBinding(),book.getId(),book.getTitle(),book.getAuthor_intro(),
				book.getPrice(),translator,book.getPages(),book.getPublisher(),book.getIsbn13(),author,book.getSummary()});
			return true;
		}
		else
			return false;
	}
	
	//清空表
	public void deleteAll(){
		db= helper.getWritableDatabase();
		String sql = "DELETE FROM books";
		db.execSQL(sql);
	}
	
	//得到表中行数
	public  long getCount(){
		db= helper.getReadableDatabase();
		String sql = "SELECT COUNT(*) FROM books";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		long count = c.getLong(0);
		c.close();
		return count;
	}
	
	/**
	 * Returns the first row with this ISBN as a BookDetail, or null when there is none.
	 */
	public BookDetail getOne(String isbn13){
		db = helper.getReadableDatabase();
		String sql = "SELECT * FROM books WHERE isbn13=?";
		Cursor c = db.rawQuery(sql, new String[]{isbn13});
		if(c.moveToFirst()){
			BookDetail book =  new BookDetail();
			book.setRating(c.getString(c.getColumnIndex("rating")));
			book.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
			book.setPubdate(c.getString(c.getColumnIndex("pubdate")));
			book.setImage(c.getString(c.getColumnIndex("image")));
			book.setBinding(c.getString(c.getColumnIndex("binding")));
			book.setId(c.getString(c.getColumnIndex("id")));
			book.setTitle(c.getString(c.getColumnIndex("title")));
			book.setAuthor_intro(c.getString(c.getColumnIndex("author_intro")));
			book.setPrice(c.getString(c.getColumnIndex("price")));
			String translator = c.getString(c.getColumnIndex("translator"));
			ArrayList<String> translatorList = new ArrayList<String>();
			// A stored "" becomes an empty list; "A,B" is split into [A, B].
			if(translator.equals("")){
				translatorList.clear();
			}
			else{
				String[] translatorArray = translator.split(",");
				for(String temp : translatorArray){
					translatorList.add(temp);
				}
			}
			book.setTranslator(translatorList);		
			book.setPages(c.getString(c.getColumnIndex("pages")));
			book.setPublisher(c.getString(c.getColumnIndex("publisher")));
			book.setIsbn13(c.getString(c.getColumnIndex("isbn13")));
			String author = c.getString(c.getColumnIndex("author"));
			ArrayList<String> authorList = new ArrayList<String>();
			if(author.equals(""))
				authorList.clear();
			else{
				String[] authorArray = author.split(",");
				for(String temp : authorArray){
					authorList.add(temp);
				}
			}
			book.setAuthor(authorList);
			book.setSummary(c.getString(c.getColumnIndex("summary")));	
			c.close();			
			return book;
		}
		else{
			c.close();			
			return null;
		}
	}
	
	//得到图书信息表中所有数据
	public ArrayList<BookDetail> getAll(){
		// Returns null rather than an empty list when the table has no rows, so callers must check
		// for null.
		if(getCount() != 0){
			String sql = "SELECT * FROM books";
			ArrayList<BookDetail> list = new ArrayList<BookDetail>();
			db = helper.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			BookDetail book = null;
			// The cursor starts before the first row, so moveToNext visits every row, beginning
			// with the first.
			while(c.moveToNext()){
				book = new BookDetail();
				book.setRating(c.getString(c.getColumnIndex("rating")));
				book.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
				book.setPubdate(c.getString(c.getColumnIndex("pubdate")));
				book.setImage(c.getString(c.getColumnIndex("image")));
				book.setBinding(c.getString(c.getColumnIndex("binding")));
				book.setId(c.getString(c.getColumnIndex("id")));
				book.setTitle(c.getString(c.getColumnIndex("title")));
				book.setAuthor_intro(c.getString(c.getColumnIndex("author_intro")));
				book.setPrice(c.getString(c.getColumnIndex("price")));
				String translator = c.getString(c.getColumnIndex("translator"));
				ArrayList<String> translatorList = new ArrayList<String>();
				if(translator.equals("")){
					translatorList.clear();
				}
				else{
					String[] translatorArray = translator.split(",");
					for(String temp : translatorArray){
						translatorList.add(temp);
					}
				}
				book.setTranslator(translatorList);		
				book.setPages(c.getString(c.getColumnIndex("pages")));
				book.setPublisher(c.getString(c.getColumnIndex("publisher")));
				book.setIsbn13(c.getString(c.getColumnIndex("isbn13")));
				String author = c.getString(c.getColumnIndex("author"));
				ArrayList<String> authorList = new ArrayList<String>();
				if(author.equals(""))
					authorList.clear();
				else{
					String[] authorArray = author.split(",");
					for(String temp : authorArray){
						authorList.add(temp);
					}
				}
				book.setAuthor(authorList);
				book.setSummary(c.getString(c.getColumnIndex("summary")));
				list.add(book);
			}
			c.close();	
			return list;
		}
		else
			return null;				
	}

	//关闭数据库
	public void closeDB(){
		// db is null while nothing has been read or written.
		if(db != null)
			db.close();
	}
}
