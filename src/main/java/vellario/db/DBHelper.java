/*
 * Opens favorites.db at version 1. SQLiteOpenHelper calls onCreate only when the file is first
 * made; it creates table list with an auto-incrementing id and three text columns for call number,
 * title and copies.
 */
package vellario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏夹数据库：表list保存收藏的检索结果（馆藏号、书名、借阅数目）
 */
public class DBHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME="favorites.db";
	public DBHelper(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="CREATE TABLE IF NOT EXISTS list(id INTEGER PRIMARY KEY AUTOINCREMENT,num TEXT,bookname TEXT,borrow TEXT)";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
