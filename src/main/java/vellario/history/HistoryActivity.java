/*
 * Shows browsing history from BookDetailDBManager as a grid of three covers per row, with each
 * cover decoded from a local cache file and the title shown when no file exists. The list is
 * reloaded in every onResume, so it stays current after returning from the detail screen. Tapping
 * a cover starts BookDetailActivity with the book's ISBN-13 sent as an EAN_13 barcode. Clearing
 * asks for confirmation, then deletes all records and the SD cache. The screen finishes itself in
 * onStart when MyApplication.isProgramExit is set.
 */
package vellario.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import vellario.db.BookDetailDBManager;
import vellario.imageLoader.FileUtil;
import vellario.isbn.BookDetail;
import vellario.isbn.BookDetailActivity;
import vellario.isbn.CacheClearHelper;
import vellario.libsys.R;
import vellario.myApplication.MyApplication;

public class HistoryActivity extends Activity {

	private Button btn_back = null, btn_clear = null;
	private ArrayList<BookDetail> books = null;
	private Intent intent = null;
	private ListView list = null;
	private LayoutInflater mInflater;
	private BookDetailDBManager dbManager = null;
	private shelfAdapter adapter = null;
	private Bitmap bitmap = null;
	private File cacheFile = null;
	private AlertDialog.Builder builder = null;

	/*
	 * 查看浏览历史，操作数据库
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		// One intent is shared by every cover; each click overwrites its extras before starting
		// the activity.
		intent = new Intent(this, BookDetailActivity.class);

		btn_back = (Button) findViewById(R.id.history_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_clear = (Button) findViewById(R.id.history_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (books == null || books.isEmpty()) {
					Toast.makeText(getApplicationContext(), "没有可删除的记录", Toast.LENGTH_SHORT).show();
				} else {
					builder.show();
				}
			}
		});

		list = (ListView) findViewById(R.id.history_list);

		dbManager = new BookDetailDBManager(this);

		builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定清空所有记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Records and cached cover files are removed together, then the in-memory list is
				// emptied so the grid drops back to four blank rows.
				dbManager.deleteAll();
				CacheClearHelper.clearSdCache(HistoryActivity.this);
				Toast.makeText(getApplicationContext(), "记录已清空", Toast.LENGTH_SHORT).show();
				books.clear();
				adapter.notifyDataSetInvalidated();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on each start, so the screen closes when it comes back into view after the
		// app-wide exit flag has been set.
		if (MyApplication.isProgramExit) {
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up books viewed on the detail screen since the last visit.
		showList();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDB();
	}

	/**
	 * 显示浏览历史列表
	 */
	private void showList() {
		books = dbManager.getAll();
		dbManager.closeDB();
		adapter = new shelfAdapter();
		list.setAdapter(adapter);
		// The adapter is set even when books is null, so the grid still shows four blank
		// placeholder rows.
		if (books == null) {
			Toast.makeText(this, "记录为空", Toast.LENGTH_SHORT).show();
		}
	}

	public class shelfAdapter extends BaseAdapter {

		public shelfAdapter() {
			mInflater = LayoutInflater.from(HistoryActivity.this);
		}

		@Override
		public int getCount() {
			int num;
			/*
			 * 没有数据的返回4（占位），否则的话3个一行的列表设置
			 */
			if (books == null) {
				num = 4;
			} else {
				// Rows equal the number of books divided by three, rounded up, with a minimum of
				// four; 7 books gives ceil(2.33)=3, which is raised to 4, and 14 books gives 5.
				num = (int) Math.ceil((double) books.size() / 3);
				if (num < 4) {
					num = 4;
				}
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			// A row stands for up to three books, so no single item is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.history_item, null);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.history_item1);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.history_item2);
				holder.iv3 = (ImageView) convertView.findViewById(R.id.history_item3);
				holder.tv1 = (TextView) convertView.findViewById(R.id.history_text1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.history_text2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.history_text3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A reused row starts over: each cover empty and shown, each title hidden.
			holder.iv1.setImageBitmap(null);
			holder.iv2.setImageBitmap(null);
			holder.iv3.setImageBitmap(null);
			holder.iv1.setVisibility(View.VISIBLE);
			holder.iv2.setVisibility(View.VISIBLE);
			holder.iv3.setVisibility(View.VISIBLE);
			holder.tv1.setVisibility(View.GONE);
			holder.tv2.setVisibility(View.GONE);
			holder.tv3.setVisibility(View.GONE);
			/*
			 * 这里就是没有图片设置空标题，有图片就刷新图片
			 */
			if (books != null) {
				// Row p shows books 3p, 3p+1 and 3p+2; with 5 books, row 1 fills covers from
				// indexes 3 and 4 and hides the third cover.
				if (position * 3 < books.size()) {
					cacheFile = FileUtil.getCacheFile(HistoryActivity.this, books.get(position * 3).getImage());
					// The cache file name comes from the book's image value; when no file exists,
					// the title is shown instead and the cover is still clickable.
					if (cacheFile.exists()) {
						bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
						holder.iv1.setImageBitmap(bitmap);
					} else {
						holder.tv1.setVisibility(View.VISIBLE);
						holder.tv1.setText(books.get(position * 3).getTitle());
					}
					holder.iv1.setOnClickListener(new bookListener(books.get(position * 3).getIsbn13()));
					if (position * 3 + 1 < books.size()) {
						cacheFile = FileUtil.getCacheFile(HistoryActivity.this, books.get(position * 3 + 1).getImage());
						if (cacheFile.exists()) {
							bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
							holder.iv2.setImageBitmap(bitmap);
						} else {
							holder.tv2.setVisibility(View.VISIBLE);
							holder.tv2.setText(books.get(position * 3 + 1).getTitle());
						}
						holder.iv2.setOnClickListener(new bookListener(books.get(position * 3 + 1).getIsbn13()));
						if (position * 3 + 2 < books.size()) {
							cacheFile = FileUtil.getCacheFile(HistoryActivity.this, books.get(position * 3 + 2)
									.getImage());
							if (cacheFile.exists()) {
								bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
								holder.iv3.setImageBitmap(bitmap);
							} else {
								holder.tv3.setVisibility(View.VISIBLE);
								holder.tv3.setText(books.get(position * 3 + 2).getTitle());
							}
							holder.iv3.setOnClickListener(new bookListener(books.get(position * 3 + 2).getIsbn13()));
						} else {
							// INVISIBLE rather than GONE keeps the slot's space, so a short last
							// row stays aligned with full rows.
							holder.iv3.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.iv2.setVisibility(View.INVISIBLE);
						holder.iv3.setVisibility(View.INVISIBLE);
					}
				} else {
					// Placeholder rows past the data, added by the minimum of four in getCount.
					holder.iv1.setVisibility(View.INVISIBLE);
					holder.iv2.setVisibility(View.INVISIBLE);
					holder.iv3.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.iv1.setVisibility(View.INVISIBLE);
				holder.iv2.setVisibility(View.INVISIBLE);
				holder.iv3.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv1, iv2, iv3;
			public TextView tv1, tv2, tv3;
		}

		/**
		 * 根据isbn显示图书信息
		 */
		public class bookListener implements View.OnClickListener {

			private String isbn;

			/**
			 * Each listener keeps its own ISBN, so a recycled row gets a fresh listener for the
			 * book now shown in that slot.
			 */
			public bookListener(String isbn) {
				this.isbn = isbn;
			}

			@Override
			public void onClick(View v) {
				intent.putExtra("barcodeFormat", "EAN_13");
				intent.putExtra("barcode", isbn);
				startActivity(intent);
			}

		}
	}
}
