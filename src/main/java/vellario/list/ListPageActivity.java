package vellario.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import vellario.about.About;
import vellario.favorites.FavoritesActivity;
import vellario.libdata.StreamTool;
import vellario.libdata.lib;
import vellario.libsys.R;
import vellario.myApplication.MyApplication;
import vellario.widget.ExitMessage;

/**
 * Shows one page of search results loaded on a worker thread. page is 1-based; -1 marks a failed
 * or timed-out load, which disables paging in the menu.
 */
public class ListPageActivity extends Activity {
	String Way = null;
	String Lib = null;
	String KeyWords = null;
	String selected = null;
	private Button btn_back = null, btn_check = null, btn_refresh = null;
	private Intent intent = null;
	private LinearLayout ll_load_failed = null;
	private ListView lv_list = null;
	private ArrayList<HashMap<String, String>> list = null;
	private ProgressDialog Dialog = null;
	private MyAdapter mAdapter = null;
	private TextView tv_show_nothing = null, tv_list_title_text = null;
	int totalPage = 0;
	int page = 1;
	int lastpage = 1;
	int errorPage = 0;
	Handler mHandler = null;
	ExitMessage exitMessage = null;
	private AlertDialog.Builder builder = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		btn_back = (Button) this.findViewById(R.id.list_bt_back);
		btn_check = (Button) this.findViewById(R.id.load_failed_check);
		btn_refresh = (Button) this.findViewById(R.id.load_failed_refresh);
		ll_load_failed = (LinearLayout) this.findViewById(R.id.load_failed);
		lv_list = (ListView) this.findViewById(R.id.listview);
		tv_show_nothing = (TextView) this.findViewById(R.id.list_no_result);
		tv_list_title_text = (TextView) this.findViewById(R.id.list_title_text);

		btn_back.setOnClickListener(new BackOnClickListener());
		btn_check.setOnClickListener(new CheckOnClickListener());
		btn_refresh.setOnClickListener(new RefreshOnClickListener());

		intent = this.getIntent();
		Way = intent.getStringExtra("Way");
		Lib = intent.getStringExtra("Lib");
		KeyWords = intent.getStringExtra("KeyWords");
		selected = intent.getStringExtra("Selected");
		Dialog = new ProgressDialog(this);
		Dialog.setTitle(this.getString(R.string.Dialog_title));
		Dialog.setMessage(this.getString(R.string.Dialog_message));
		Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					// Flag checked by flipPageHandler to drop a result that arrives after the user
					// backed out of the dialog. Returning false lets the dialog's default back
					// handling run too.
					StreamTool.threadCancel = 1;
					Dialog.hide();
				}
				return false;
			}
		});
		getDataHandler();
	}

	@Override
	protected void onStart() {
		MyApplication mApp = (MyApplication) getApplication();
		// Closes this screen once the application reports exit, so returning here does not show it
		// again.
		if (mApp.isExit())
			this.finish();
		super.onStart();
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

	@Override
	protected void onDestroy() {
		// Dismissing keeps the progress window from outliving the activity.
		Dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Runs the initial search and resets to page 1. Must be called on the UI thread: the Handler
	 * created here binds to the calling thread's looper and updates views.
	 */
	public void getDataHandler() {
		page = 1;
		Dialog.show();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 results ready, 2 empty result, 3 exception while loading.
				if (msg.what == 1) {
					lv_list.setAdapter(mAdapter);
					Dialog.hide();
					// Assumes 20 results per page, and getSearchNum must parse as an integer.
					// Example: 45 hits gives ceil(2.25) = 3 pages.
					totalPage = (int) Math.ceil(Integer.parseInt(lib.getSearchNum()) / 20.0);
					// Keywords starting with "978" get neither the page title nor the hit-count
					// toast.
					if (!KeyWords.startsWith("978")) {
						String tip = selected + "\"" + KeyWords + "\"" + "查到" + lib.getSearchNum() + "条";
						String pageinfo = page + " / " + totalPage;
						tv_list_title_text.setText(pageinfo);
						Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 2) {
					Dialog.hide();
					tv_show_nothing.setVisibility(View.VISIBLE);
				} else if (msg.what == 3) {
					Dialog.hide();
					ll_load_failed.setVisibility(View.VISIBLE);
				}
			}
		};
		Thread mThread = new Thread() {
			@Override
			public void run() {
				// Each return ends the worker right after its one message is sent.
				try {
					connect();
					if (!setListView(mHandler))
						return;
				} catch (Exception e) {
					Log.e("ListPageActivity", e.toString());
					e.printStackTrace();
					Message m3 = new Message();
					m3.what = 3;
					mHandler.sendMessage(m3);
					// Returns here so the success message below is never sent after a failure.
					return;

				}
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
			}
		};
		mThread.start();
	}

	private void connect() throws Exception {
		list = lib.InitData(Way, Lib, KeyWords);
	}

	private boolean setListView(Handler handler) {
		// On an empty result only 2 is sent to handler and no adapter is built; false tells the
		// worker that no success message follows.
		if (list.isEmpty()) {
			Message m2 = new Message();
			m2.what = 2;
			handler.sendMessage(m2);
			return false;
		}
		mAdapter = new MyAdapter(this.getApplicationContext(), list);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.list_menu_lastpage).setEnabled(true);
		menu.findItem(R.id.list_menu_nextpage).setEnabled(true);
		menu.findItem(R.id.list_menu_flippage).setEnabled(true);
		// The non-short-circuit | evaluates both sides. At most one page (0 when nothing was loaded)
		// or a failed load (-1) disables all paging items.
		if (totalPage <= 1 | page == -1) {
			menu.findItem(R.id.list_menu_lastpage).setEnabled(false);
			menu.findItem(R.id.list_menu_nextpage).setEnabled(false);
			menu.findItem(R.id.list_menu_flippage).setEnabled(false);
		} else if (page == 1) {
			menu.findItem(R.id.list_menu_lastpage).setEnabled(false);
		} else if (page == totalPage) {
			menu.findItem(R.id.list_menu_nextpage).setEnabled(false);
		} else {
			menu.findItem(R.id.list_menu_lastpage).setEnabled(true);
			menu.findItem(R.id.list_menu_nextpage).setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String action = null;
		switch (item.getItemId()) {
		case R.id.list_menu_lastpage:
			// page moves before the request. A cancelled result returns it to lastpage, and a
			// failure sets it to -1.
			page--;
			if (page == 1) {
				action = "JUMP^1";
			} else {
				// The trailing "1" is appended as text, not added: page 3 gives "JUMP^" + 4 + "1"
				// = "JUMP^41". Page 1 is special-cased because the formula would give "JUMP^01".
				action = "JUMP^" + (page - 1) * 2 + "1";
			}
			flipPageHandler(action);
			break;
		case R.id.list_menu_flippage:
			new FlipDialog(this).show();
			break;
		case R.id.list_menu_nextpage:
			page++;
			action = "JUMP^" + (page - 1) * 2 + "1";
			flipPageHandler(action);
			break;
		case R.id.list_menu_myfavorites:
			Intent f_intent = new Intent();
			f_intent.setClass(this, FavoritesActivity.class);
			this.startActivity(f_intent);
			break;
		case R.id.list_menu_about:
			Intent a_intent = new Intent();
			a_intent.setClass(this, About.class);
			this.startActivity(a_intent);
			break;
		case R.id.list_menu_exit:
			exitMessage = new ExitMessage(this, (MyApplication) getApplication());
			builder = exitMessage.showExitMessage();
			builder.create().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void flipPageHandler(final String action) {
		// Cleared before each flip so an earlier back press does not suppress this result.
		StreamTool.threadCancel = 0;
		Dialog.show();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A result of a flip that a later flip has replaced is dropped.
				if (this != mHandler)
					return;
				if (msg.what == 1) {
					// When cancelled, the new list is not shown and page returns to lastpage, the
					// last page actually displayed.
					if (StreamTool.threadCancel != 1) {
						lastpage = page;
						String pageinfo = page + " / " + totalPage;
						tv_list_title_text.setText(pageinfo);
						lv_list.setAdapter((MyAdapter) msg.obj);
						errorPage = 0;
					} else {
						page = lastpage;
					}
					Dialog.hide();
				} else if (msg.what == 2) {
					Dialog.hide();
					if (StreamTool.threadCancel == 1) {
						// A cancelled flip, however far it jumped, returns to lastpage.
						page = lastpage;
					} else {
						// Otherwise an empty page is treated as a timeout, and -1 disables paging
						// until a new search.
						page = -1;
						lv_list.setVisibility(View.GONE);
						tv_show_nothing.setVisibility(View.VISIBLE);
						tv_show_nothing.setText("操作超时，请返回查询界面！");
					}
				} else if (msg.what == 3) {
					// The list shows no rows for the failed page.
					lv_list.setAdapter(null);
					Dialog.hide();
					// remember the failed page so that refresh can retry it
					errorPage = page;
					page = -1;
					ll_load_failed.setVisibility(View.VISIBLE);
				}
			}
		};
		Thread mThread = new Thread() {
			// This flip's own handler, so its result never reaches a later flip's.
			private final Handler handler = mHandler;

			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, String>> result = lib.turnPage(action);
					// One flip at a time sets list and mAdapter, so a cancelled flip still running
					// never mixes its page into a later one; the adapter travels with the message.
					synchronized (ListPageActivity.this) {
						list = result;
						if (!setListView(handler))
							return;
						Message m1 = new Message();
						m1.what = 1;
						m1.obj = mAdapter;
						handler.sendMessage(m1);
					}
				} catch (Exception e) {
					Log.e("flipPage", e.toString());
					e.printStackTrace();
					Message m3 = new Message();
					m3.what = 3;
					handler.sendMessage(m3);
				}
			}
		};
		mThread.start();
	}

	/**
	 * Gives legacy icon menu item views a near-opaque black background by hooking inflation. An
	 * inflater accepts only one factory, so this must run once, before the menu is inflated.
	 * Returning null leaves every other view to default inflation.
	 */
	protected void setMenuBackground() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name, null, attrs);
						// The background is set in a posted task, after createView has returned
						// and the view has been handed to the menu.
						new Handler().post(new Runnable() {

							public void run() {
								view.setBackgroundColor(Color.argb(250, 0, 0, 0));
							}
						});
						return view;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});
	}

	public class BackOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Returns the launching intent unchanged as the result.
			ListPageActivity.this.setResult(RESULT_OK, intent);
			ListPageActivity.this.finish();
		}
	}

	public class CheckOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	public class RefreshOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			String action = null;
			ll_load_failed.setVisibility(View.GONE);
			// A nonzero errorPage means a page flip failed, so that page is retried with the same
			// action format, and page is restored to it. Otherwise the initial search failed and is
			// rerun. errorPage returns to 0 after the next successful flip.
			if (errorPage != 0) {
				page = errorPage;
				if (errorPage == 1) {
					action = "JUMP^1";
				} else {
					action = "JUMP^" + (errorPage - 1) * 2 + "1";
				}
				flipPageHandler(action);
			} else {
				getDataHandler();
			}
		}
	}

	/**
	 * Page-jump dialog. The text watcher and the minus/plus buttons hold input to 1..totalPage.
	 */
	public class FlipDialog extends Dialog {
		private String title = "请输入跳转的页面";
		private TextView tV;
		private EditText eT;
		private Button btnMinus, btnPlus, btnOk, btnCancel;
		private int f_page;

		public FlipDialog(Context context) {
			super(context, R.style.CustomDialog);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.flip_dialog);
			setTitle(title);
			tV = (TextView) findViewById(R.id.flip_dialog_text);
			eT = (EditText) findViewById(R.id.flip_dialog_edit);
			btnMinus = (Button) findViewById(R.id.flip_dialog_btnMinus);
			btnPlus = (Button) findViewById(R.id.flip_dialog_btnPlus);
			btnOk = (Button) findViewById(R.id.flip_dialog_btnOk);
			btnCancel = (Button) findViewById(R.id.flip_dialog_btnCancel);
			tV.setText("输入范围：1~" + totalPage);
			// Starts at the current page. Pressing Ok on the same number sends no request.
			eT.setText(String.valueOf(page));
			btnMinus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String text = eT.getText().toString();
					if (!text.equals("")) {
						f_page = Integer.parseInt(text);
						if (f_page > 1) {
							f_page = f_page - 1;
							eT.setText(String.valueOf(f_page));
							// Selecting the whole number lets the next keystroke replace it.
							eT.setSelection(0, String.valueOf(f_page).length());
						}
					}
				}
			});
			btnPlus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String text = eT.getText().toString();
					if (!text.equals("")) {
						f_page = Integer.parseInt(text);
						if (f_page < totalPage) {
							f_page = f_page + 1;
							eT.setText(String.valueOf(f_page));
							eT.setSelection(0, String.valueOf(f_page).length());
						}
					}
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String action = null;
					String text = eT.getText().toString();
					if (text == null || text.trim().equals("")) {
						Toast.makeText(getContext(), "请输入", Toast.LENGTH_SHORT).show();
					} else {
						final int page1 = Integer.parseInt(text);
						FlipDialog.this.dismiss();
						if (page1 == page) {
							Toast.makeText(getApplicationContext(), "当前已在第" + page + "页", Toast.LENGTH_SHORT).show();
						} else {
							// page is updated before the request; a later failure sets it to -1
							// and a cancel returns it to lastpage.
							page = page1;
							if (page == 1) {
								action = "JUMP^1";
							} else {
								action = "JUMP^" + (page - 1) * 2 + "1";
							}
							flipPageHandler(action);
						}
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlipDialog.this.dismiss();
				}
			});
			eT.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int index = eT.getSelectionStart();
					String str = s.toString();
					// Deletes the character just typed when the number exceeds totalPage or is 0.
					// Example: with totalPage 12, typing "3" after "1" removes the "3". The
					// deletion re-runs this watcher on the shorter text. Ten or more digits, as a pasted
					// number may have, exceed any totalPage and are not parsed.
					if (!str.equals("")&&(str.length() > 9 || Integer.parseInt(str) > totalPage || Integer.parseInt(str) == 0)) {
						eT.getText().delete(index - 1, index);
					}
				}
			});

		}
	}
}
