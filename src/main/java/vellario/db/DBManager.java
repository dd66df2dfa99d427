/*
 * Keeps Book rows in the list table through DBHelper, matching rows by num. add and delete call
 * find first, so duplicates are not inserted and a missing row returns false. deleteSome checks
 * that every book is present, then removes them all with one statement built by sqlFunc.
 */
package vellario.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		helper = new DBHelper(context); 
	}
	
	//得到表中行数
	public  long getCount(){
		db= helper.getReadableDatabase();
		String sql = "SELECT COUNT(*) FROM list";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		long count = c.getLong(0);
		c.close();
		return count;
	}
	
	//查找一条记录，相同即为在数据库中
	public boolean find(Book book){
		db = helper.getReadableDatabase();
		String sql = "SELECT * FROM list WHERE num=?";
		Cursor c = db.rawQuery(sql, new String[]{book.num});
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
	public boolean add(Book book){
		if(!find(book)){
			db= helper.getWritableDatabase();
			String sql = "INSERT INTO list(num,bookname,borrow) VALUES(?,?,?)";
			db.execSQL(sql,new Object[]{book.num,book.bookname,book.borrow});
			return true;
		}
		else
			return false;
	}
	
	//删除一条记录
	public boolean delete(Book book){
		if(find(book)){
			db= helper.getWritableDatabase();
			String sql = "DELETE FROM list WHERE num=?";
			db.execSQL(sql,new Object[]{book.num});
			return true;
		}
		else
			return false;
	}
		
	//拼接删除多条记录的SQL语句，单引号转义
	public String sqlFunc(ArrayList<Book> bookList){
		int size = bookList.size();
		// Each num is quoted inline with single quotes doubled: O'K becomes 'O''K'. For nums a and
		// b this builds DELETE FROM list WHERE num='a' OR num='b'. get(0) is read unchecked, so
		// the list must be non-empty.
		String sql = "DELETE FROM list WHERE num="+"'"+String.valueOf(bookList.get(0).num).replace("'", "''")+"'";
		for(int i=1;i<size;i++){
			sql = sql + " OR num="+"'"+String.valueOf(bookList.get(i).num).replace("'", "''")+"'";
		}
		return sql;
	}
	
	//删除多条记录
	public boolean deleteSome(ArrayList<Book> bookList){
		// An empty list returns false before sqlFunc is reached, and a single book goes through
		// delete.
		if(bookList.isEmpty())
			return false;
		else if(bookList.size() == 1){
			return delete(bookList.get(0));
		}
		else{
			// All or nothing: if any book is missing, nothing is deleted and false is returned.
			for(int i=0;i<bookList.size();i++){
				if(!find(bookList.get(i))){
					return false;
				}
			}
			db= helper.getWritableDatabase();
			String sql = sqlFunc(bookList);
			db.execSQL(sql);
			return true;
		}
	}
	
	//删除所有记录
	public void deleteAll(){
		db= helper.getWritableDatabase();
		String sql = "DELETE FROM list";
		db.execSQL(sql);
	}
	
	//得到书籍表所有记录
	public ArrayList<Book> getAllBook(){
		// Returns null rather than an empty list for an empty table.
		if(getCount() != 0){
			String sql = "SELECT * FROM list";
			ArrayList<Book> list = new ArrayList<Book>();
			db = helper.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			Book book = null;
			while(c.moveToNext()){
				book = new Book();
				book.num=c.getString(c.getColumnIndex("num"));
				book.bookname=c.getString(c.getColumnIndex("bookname"));
				book.borrow=c.getString(c.getColumnIndex("borrow"));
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
		db.close();
	}
}
