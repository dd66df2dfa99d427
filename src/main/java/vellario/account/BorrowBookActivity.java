/*
 * Lists the books on loan, received in the launching intent, and renews a chosen set or all of
 * them. Selection mode swaps the header for a bottom bar while the static bookList collects chosen
 * books and changeDel shows their count. A daemon thread sends each book's renew item to
 * renewInfo.renew, retries once after renewInfo.getBooksList when the result is null, and posts
 * what 1 or 2 to the handler, which on the main thread summarises results, writes new due dates
 * into books and leaves selection mode. Logout wipes the saved login and opens LoginActivity.
 */
package vellario.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import vellario.libdata.StreamTool;
import vellario.libdata.renewInfo;
import vellario.libsys.R;

//正在借阅
public class BorrowBookActivity extends Activity {

	private static final String TAG = "BorrowBookActivity";

	private BorrowAdapter adapter = null;// 正在借阅lisetview用的adapter
	private Button btn_logout = null;
	private Button btn_select_borrow = null;
	private Button btn_all_borrow = null;// 全部续借按钮
	private LinearLayout ll_bottom = null;
	private Button btn_bottom_select = null;
	private Button btn_bottom_back = null;
	private ListView lv = null;// 正在借阅listview
	private TextView tv_empty = null;// 没有正在借阅图书时显示的提示
	private LinearLayout ll_header = null;// header
	private ProgressDialog Dialog = null;// 续借进度条
	private String userId;// 登陆成功的userId
	private String password;
	private ArrayList<BorrowBook> books;// 正在借阅数组
	/**
	 * Static, so it outlives any one activity; it is cleared on entering selection mode and after
	 * each renewal, and replaced by a copy of books for renew-all.
	 */
	public static ArrayList<BorrowBook> bookList = new ArrayList<BorrowBook>();// 用于记录选中续借图书的数组
	/**
	 * Static so that the static changeDel can relabel it; it refers to the button of the most
	 * recently created instance.
	 */
	private static Button btn_bottom_borrow = null;// 续借按钮
	private ArrayList<RenewBorrowInfo> rennewBorrowList;

	private Thread BorrowThread = null;

	/**
	 * True only while selection mode is on: set by selectBorrowOnClickListener, cleared in
	 * onCreate and by back_updateView.
	 */
	public static boolean visflag = false;

	/**
	 * Built in onCreate with the no-argument constructor, so messages are handled on the main
	 * thread; the worker posts to it, so it must exist before any renewal thread starts.
	 */
	private Handler handler;// 获取续借操作通过网络返回的数据

	private AlertDialog.Builder resultDialog = null;// 显示续借的结果
	private AlertDialog.Builder logoutDialog = null;// 注销提醒
	private AlertDialog.Builder borrowAllDialog = null;// 全部续借提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrow_book);

		// Reset because the static flag keeps its value from an earlier instance.
		visflag = false;
		// 获取用户登陆时的userId
		userId = getIntent().getStringExtra("userId");
		password = getIntent().getStringExtra("password");

		// books must not be null: showList calls isEmpty on it with no check.
		books = (ArrayList<BorrowBook>) getIntent().getSerializableExtra(
				"bookList");// 获取获得的数据

		tv_empty = (TextView) findViewById(R.id.borrowbook_empty_text);
		ll_header = (LinearLayout) findViewById(R.id.borrowbook_header);
		// 初始化注销按钮
		btn_logout = (Button) findViewById(R.id.borrowbook_logout_btn);
		btn_logout.setOnClickListener(new logoutOnClickListener());
		// 初始化借阅操作按钮
		btn_select_borrow = (Button) findViewById(R.id.borrowbook_select_btn);
		btn_select_borrow
				.setOnClickListener(new selectBorrowOnClickListener());
		// 初始化一键续借按钮
		btn_all_borrow = (Button) findViewById(R.id.borrowbookt_all_btn);
		btn_all_borrow.setOnClickListener(new borrowAllOnClickListener());
		// bottombar上的各个按钮
		ll_bottom = (LinearLayout) findViewById(R.id.borrowbook_bottomBar);
		btn_bottom_borrow = (Button) findViewById(R.id.borrowbook_bottomBorrow);
		btn_bottom_borrow
				.setOnClickListener(new bottomBorrowOnClickListener());
		btn_bottom_select = (Button) findViewById(R.id.borrowbook_bottomSelectAll);
		btn_bottom_select.setOnClickListener(new bottomSelectAll());
		btn_bottom_back = (Button) findViewById(R.id.borrowbook_bottomBack);
		btn_bottom_back.setOnClickListener(new bottomBackOnClickListener());

		lv = (ListView) findViewById(R.id.borrowbook_listview);

		// 进度条初始化
		Dialog = new ProgressDialog(this);

		Dialog.setTitle("吉大掌上图书馆");
		Dialog.setMessage("提交申请中，请稍候...");
		Dialog.setCanceledOnTouchOutside(false);

		// 监听键盘上按钮
		Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					StreamTool.threadCancel = 1;
					// 强制关闭正在续借的线程
					if (BorrowThread != null) {
						// The field is cleared before interrupting so onDestroy does not interrupt
						// the same thread again.
						Thread dummy = BorrowThread;
						BorrowThread = null;
						dummy.interrupt();
					}
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		// 提醒续借结果
		resultDialog = new AlertDialog.Builder(this);
		resultDialog.setTitle("续借结果");
		resultDialog.setPositiveButton("我知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// 注销提醒
		logoutDialog = new AlertDialog.Builder(this);
		logoutDialog.setTitle("提示");
		logoutDialog.setMessage("您确定要注销账户吗？");
		logoutDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 注销账户
						SharedPreferences login = getSharedPreferences("login",
								MODE_PRIVATE);
						// Turns off auto-login and remember-me and blanks the stored id and
						// password; commit writes them synchronously before LoginActivity starts.
						SharedPreferences.Editor editor = login.edit();
						editor.putBoolean("autologin", false);
						editor.putBoolean("remember", false);
						editor.putString("userId", "");
						editor.putString("password", "");
						editor.commit();

						dialog.dismiss();
						// 跳转到登录界面
						Intent i = new Intent(BorrowBookActivity.this,
								LoginActivity.class);
						startActivity(i);
						BorrowBookActivity.this.finish();
					}
				});
		logoutDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// 全部续借提醒
		borrowAllDialog = new AlertDialog.Builder(this);
		borrowAllDialog.setTitle("提示");
		borrowAllDialog.setMessage("确定续借全部吗？");
		borrowAllDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A copy, so clearing bookList after the renewal leaves books intact;
						// renew-all ignores any current selection.
						bookList = new ArrayList<BorrowBook>(books);
						Dialog.show();
						borrowRunnable br = new borrowRunnable();
						BorrowThread = new Thread(br);
						// Kept in BorrowThread so the back key and onDestroy can interrupt it.
						BorrowThread.setDaemon(true);
						BorrowThread.start();
					}
				});
		borrowAllDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// 续借操作handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					/*
					 * 续借完成，汇总续借成功与失败的图书
					 */
					String success = "续借成功的书：\n";
					String fail = " 续借次数达到上限的书：\n";
					// i counts failures, meaning results with an empty due time. With 3 results
					// and 1 empty, i is 1 and both lists get titles; with all 3 empty, i equals
					// the size and success gets 无; with none empty, fail gets 无.
					int i = 0;
					for (RenewBorrowInfo rbi : rennewBorrowList) {
						if (rbi.getTime().equals("")) {
							fail += "\n" + rbi.getTitle() + "\n";
							i++;
						} else {
							success += "\n" + rbi.getTitle() + "\n" + "到期："
									+ rbi.getTime() + "\n";
							// The book the result names (its title and its trimmed author) gets
							// the new due date in place, keeping its author and renew item.
							for (BorrowBook b : books) {
								if (b.getTitle().equals(rbi.getTitle().trim())
										&& b.getAuthor().equals(
										rbi.getAuthor().trim())) {
									b.setDate(rbi.getTime());
								}
							}
						}
					}
					bookList.clear();
					if (rennewBorrowList.size() == i)
						success += "\n无\n";
					if (i == 0)
						fail += "\n无\n";
					String[] array = { success, fail };

					// back_updateView refreshes the old adapter and leaves selection mode, then
					// showList builds a new adapter over books so the changed due dates appear.
					back_updateView();
					showList();

					Dialog.dismiss();
					resultDialog.setItems(array, null);
					resultDialog.show();
					break;
				// On failure no due date changes; the view just leaves selection mode.
				case 2:
					back_updateView();
					Dialog.dismiss();
					Toast.makeText(BorrowBookActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		showList();
	}

	// 友盟API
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

	@Override
	protected void onDestroy() {
		// 结束正在续借的线程
		if (BorrowThread != null) {
			Thread dummy = BorrowThread;
			BorrowThread = null;
			dummy.interrupt();
		}
		Dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Leaves selection mode: clears visflag, redraws rows, restores the header and top buttons,
	 * hides the bottom bar and resets the label to 0. bookList is not emptied here; that happens
	 * on the next entry into selection mode or after a renewal.
	 */
	private void back_updateView() {
		visflag = false;
		adapter.notifyDataSetChanged();
		ll_header.setVisibility(View.VISIBLE);
		btn_logout.setVisibility(View.VISIBLE);
		btn_select_borrow.setVisibility(View.VISIBLE);
		btn_all_borrow.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.GONE);
		btn_bottom_borrow.setText("续借（0）");
	}

	private void select_updateView() {
		ll_header.setVisibility(View.GONE);
		btn_logout.setVisibility(View.INVISIBLE);
		btn_select_borrow.setVisibility(View.GONE);
		btn_all_borrow.setVisibility(View.INVISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the selection size into the renew button, e.g. 2 chosen books give 续借（2）.
	 */
	public static void changeDel() {
		btn_bottom_borrow.setText("续借（" + bookList.size() + "）");
	}

	/**
	 * Marks positions 0 to books.size()-1 unselected in BorrowAdapter's static map, keyed by list
	 * position; does nothing when books is null.
	 */
	private void initDate() {
		if (books != null) {
			for (int i = 0; i < books.size(); i++) {
				BorrowAdapter.getIsSelected().put(i, false);
			}
		}
	}

	// 显示正在借阅列表
	private void showList() {
		// With no loans the header is hidden, the empty text shown and no adapter is created.
		if (books.isEmpty()) {
			ll_header.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
		} else {
			adapter = new BorrowAdapter(BorrowBookActivity.this, books);
			lv.setAdapter(adapter);
		}
	}

	// 注销账户
	public class logoutOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			logoutDialog.show();
		}
	}

	// 进入选择续借模式
	public class selectBorrowOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (books.isEmpty()) {
				Toast.makeText(getApplicationContext(), "没有可续借的记录",
						Toast.LENGTH_SHORT).show();
			} else {
				// Resets the map and bookList before turning visflag on; notifyDataSetInvalidated
				// then makes the list redraw its rows for selection mode.
				initDate();
				bookList.clear();
				visflag = true;
				select_updateView();
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	// 全部续借
	public class borrowAllOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (books.isEmpty()) {
				Toast.makeText(getApplicationContext(), "没有可续借的记录",
						Toast.LENGTH_SHORT).show();
			} else {
				borrowAllDialog.show();
			}
		}
	}

	// 正在续借
	public class borrowRunnable implements Runnable {

		@Override
		public void run() {
			// Renew items are gathered from bookList as it stands when the thread runs, before
			// either clear.
			ArrayList<String> items = new ArrayList<String>();
			for (BorrowBook b : bookList) {
				items.add(b.getRenewItem());
			}
			try {
				// A null result is treated as a timeout: getBooksList is called with the saved
				// password, its return value ignored, then renew runs once more with the same
				// items.
				rennewBorrowList = renewInfo.renew(userId, items);
				if (rennewBorrowList == null) {

					Log.i(TAG, "续借操作超时,正在重新申请");
					// 续借操作超时，重新获取借阅列表后再次续借
					renewInfo.getBooksList(userId, password);
					rennewBorrowList = renewInfo.renew(userId, items);

				}
				Message msg = new Message();
				// what 1 means finished and is read by case 1; what 2 reports an exception, or a
				// retry that was refused as well.
				msg.what = rennewBorrowList != null ? 1 : 2;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			bookList.clear();
		}
	}

	// 退出编辑模式
	public class bottomBackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			back_updateView();
		}
	}

	// 续借按钮
	public class bottomBorrowOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Nothing happens when no book is chosen.
			if (bookList.size() > 0) {
				Dialog.show();
				borrowRunnable br = new borrowRunnable();
				BorrowThread = new Thread(br);
				BorrowThread.setDaemon(true);
				BorrowThread.start();
			}
		}
	}

	// 全选
	public class bottomSelectAll implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Marks every position selected and appends each book not yet in bookList, using
			// BorrowBook.equals through contains; with 4 books of which 1 is already in bookList,
			// 3 are added and the label reads 续借（4）.
			for (int i = 0; i < books.size(); i++) {

				BorrowAdapter.getIsSelected().put(i, true);
				if (!bookList.contains(books.get(i))) {
					bookList.add(books.get(i));
				}
			}
			BorrowBookActivity.changeDel();
			adapter.notifyDataSetChanged();
		}
	}
}
