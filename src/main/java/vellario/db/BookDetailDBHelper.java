/*
 * Creates the books table in detailBook.db, with an integer key Myid and fifteen TEXT columns for
 * book details. Each column fragment is kept in its own string and appended after the key.
 */
package vellario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookDetailDBHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME="detailBook.db";
	/**
	 * Every fragment starts with a comma, so concatenating them after "Myid INTEGER PRIMARY KEY"
	 * yields a valid column list; the concatenation order in onCreate sets the column order.
	 */
	private String id = ",id TEXT";//图书ID
	private String title = ",title TEXT"; //图书主标题
	private String subtitle = ",subtitle TEXT"; //副标题
	private String isbn13 = ",isbn13 TEXT";//图书ISBN
	private String image = ",image TEXT";//图书封面
	private String summary = ",summary TEXT";//图书内容简介
	private String author_intro = ",author_intro TEXT";//图书作者简介
	private String publisher = ",publisher TEXT";//图书出版社
	private String pubdate = ",pubdate TEXT";//图书出版时间
	private String pages = ",pages TEXT";//图书页码
	private String binding = ",binding TEXT";//图书装订方式
	private String price = ",price TEXT";//图书价格
	private String rating = ",rating TEXT";//图书评价
	private String author = ",author TEXT";//图书作者
	private String translator = ",translator TEXT";//图书译者
	public BookDetailDBHelper(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Myid INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit it get a value
		// assigned; IF NOT EXISTS lets the statement run again without error.
		String sql="CREATE TABLE IF NOT EXISTS books(Myid INTEGER PRIMARY KEY"+rating+subtitle+pubdate+image+
				binding+id+title+author_intro+price+translator+pages+publisher+isbn13+author+summary+")";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}	
}
