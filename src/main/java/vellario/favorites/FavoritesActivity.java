/*
 * Shows the books stored by DBManager in a list backed by FavAdapter, and offers two ways to
 * remove them: a confirm dialog that deletes every loaded book, and a selection mode with a bottom
 * bar for select-all, delete and back. Selection state lives in static members: visflag marks the
 * mode, bookList holds the chosen books, and FavAdapter.getIsSelected() maps list positions to
 * checked flags. changeDel is static so code outside an instance can relabel the delete button.
 * showList reloads from the database and builds a new adapter each time.
 */
package vellario.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import vellario.db.Book;
import vellario.db.DBManager;
import vellario.libsys.R;

/**
 * Class: 收藏夹操作类
 * Function： 收藏夹的显示，以及删除，清空操作。
 */
public class FavoritesActivity extends Activity {

	/**
	 * Falls back to finishing with RESULT_OK and hands back the intent this screen was
	 * started with.
	 */
	private Button f_back = null;
	private Intent intent = null;
	private ListView lv1 = null;
	private TextView tv = null;
	private LinearLayout ll_bottom = null;
	private Button btn_bottom_select = null;
	/**
	 * Static so the static changeDel can reach it; it holds the button of whichever instance last
	 * ran onCreate.
	 */
	private static Button btn_bottom_del = null;
	private Button btn_bottom_back = null;
	private Button btn_select_del = null;
	private Button btn_all_del = null;

	private DBManager dbManager = null;
	private ArrayList<Book> books = null;
	private FavAdapter adapter = null;
	/**
	 * True only between selectDelOnClickListener and back_updateView; public static, so it
	 * outlives any one activity instance.
	 */
	public static boolean visflag = false;
	/**
	 * Books picked for deletion; shared statically, so it is cleared before each selection session
	 * starts.
	 */
	public static ArrayList<Book> bookList = new ArrayList<Book>();
	AlertDialog.Builder builder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here because the static flag keeps its value from a previous instance.
		visflag = false;
		setContentView(R.layout.favorites);

		intent = getIntent();
		f_back = (Button) findViewById(R.id.favorites_back);
		f_back.setOnClickListener(new f_backOnClickListener());

		/*
		 * textview，显示是否为空
		 */
		tv = (TextView) findViewById(R.id.favorites_null);
		/*
		 * 选择删除时出现的底部bar
		 */
		ll_bottom = (LinearLayout) findViewById(R.id.bottomBar);
		btn_bottom_del = (Button) findViewById(R.id.bottomDelete);
		btn_bottom_del.setOnClickListener(new bottomDel());
		btn_bottom_select = (Button) findViewById(R.id.bottomSelectAll);
		btn_bottom_select.setOnClickListener(new bottomSelectAll());
		btn_bottom_back = (Button) findViewById(R.id.bottomBack);
		btn_bottom_back.setOnClickListener(new bottomBack());

		/*
		 * 选择删除按钮、删除所有按钮
		 */
		btn_select_del = (Button) findViewById(R.id.favorites_bt_select_del);
		btn_select_del.setOnClickListener(new selectDelOnClickListener());
		btn_all_del = (Button) findViewById(R.id.favorites_bt_all_del);
		btn_all_del.setOnClickListener(new allDelOnClickListener());

		/*
		 * 联系SQLite，初始化ListView,builder用来全部清空数据库提示
		 */
		dbManager = new DBManager(this);
		builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定清空所有记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// books is non-null here, because the dialog is shown only after
				// allDelOnClickListener has checked it.
				dbManager.deleteSome(books);
				Toast.makeText(getApplicationContext(), "收藏夹已清空", Toast.LENGTH_SHORT).show();
				books.clear();
				adapter.notifyDataSetInvalidated();
				// Reloads from the database; if getAllBook now returns null, the empty label is
				// shown and the old adapter stays attached.
				showList();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		lv1 = (ListView) findViewById(R.id.favorites_listview1);
		showList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		if (books != null) {
			for (int i = 0; i < books.size(); i++) {
				// Only keys 0..size-1 are reset to false; keys at higher positions keep their old
				// values.
				FavAdapter.getIsSelected().put(i, false);
			}
		}

	}

	/**
	 * 动态刷新删除按钮
	 */
	public static void changeDel() {
		// With three books selected, the label reads 删除（3）.
		btn_bottom_del.setText("删除（" + bookList.size() + "）");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDB();
	}

	/**
	 * 显示收藏的图书	
	 */
	private void showList() {
		books = dbManager.getAllBook();
		// Only null counts as empty; a non-null empty list hides the label and gets an adapter
		// with no rows.
		if (books == null) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			adapter = new FavAdapter(FavoritesActivity.this, books);
			lv1.setAdapter(adapter);
		}
	}

	/** 选择删除、全部删除的选择界面 */
	private void select_updateView() {
		f_back.setVisibility(View.INVISIBLE);
		btn_select_del.setVisibility(View.GONE);
		btn_all_del.setVisibility(View.INVISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
	}

	/** 选择删除、全部删除还原界面 */
	private void back_updateView() {
		visflag = false;
		adapter.notifyDataSetChanged();
		f_back.setVisibility(View.VISIBLE);
		btn_select_del.setVisibility(View.VISIBLE);
		btn_all_del.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.GONE);
		btn_bottom_del.setText("删除（0）");
	}

	/** 清空图书 */
	public class allDelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (books == null) {
				Toast.makeText(getApplicationContext(), "没有可删除的记录", Toast.LENGTH_SHORT).show();
			} else {
				builder.show();
			}
		}
	}

	/** 选择删除 */
	public class selectDelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (books == null) {
				Toast.makeText(getApplicationContext(), "没有可删除的记录", Toast.LENGTH_SHORT).show();
			} else {
				// All flags are cleared before the mode is switched on, so no stale checks show
				// when the rows redraw.
				initDate();
				bookList.clear();
				visflag = true;
				select_updateView();
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/** 返回图标 */
	public class f_backOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/** 返回图标 */
	public class bottomBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			back_updateView();
		}
	}

	/** 选择全部 */
	public class bottomSelectAll implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each position is marked, and each book is added once; contains keeps a book that was
			// already chosen by hand from being added twice.
			for (int i = 0; i < books.size(); i++) {
				FavAdapter.getIsSelected().put(i, true);
				if (!bookList.contains(books.get(i))) {
					bookList.add(books.get(i));
				}
			}
			changeDel();
			adapter.notifyDataSetChanged();
		}
	}

	/** 删除选中 */
	public class bottomDel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (bookList.size() > 0) {
				dbManager.deleteSome(bookList);
				for (int i = 0; i < bookList.size(); i++) {
					// Books are removed by object, not by position, so the loop still works after
					// earlier removals shift the indexes.
					if (books.contains(bookList.get(i))) {
						books.remove(bookList.get(i));
					}
				}
				bookList.clear();
				adapter.notifyDataSetChanged();
				// Once the last book is gone, the view leaves selection mode and reloads, which
				// shows the empty label if the database returns null.
				if (books.size() == 0) {
					Toast.makeText(getApplicationContext(), "收藏夹已清空", Toast.LENGTH_SHORT).show();
					back_updateView();
					showList();
				}
				// Positions shift after removal, so every remaining position is unchecked and the
				// button goes back to 删除（0）.
				initDate();
				changeDel();
			}
		}
	}

}
