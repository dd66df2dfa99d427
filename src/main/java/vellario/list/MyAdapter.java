/*
 * Adapts a list of string maps to rows of a ListView, one row per map, showing its book_num,
 * book_title and book_borrow values beside an image button. Tapping the button rebuilds two action
 * items for that row and shows them in a QuickActionBar anchored to the button. The favorite item
 * builds a Book from the row, passes it to DBManager.add, shows a toast chosen by the result,
 * closes the database and dismisses the bar. The bar and both items are fields that each tap
 * replaces, so every dismiss acts on the most recently shown bar.
 */
package vellario.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import vellario.db.Book;
import vellario.db.DBManager;
import vellario.libsys.R;
import vellario.widget.ActionItem;
import vellario.widget.QuickActionBar;

public class MyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	private DBManager dbManager = null;
	private String book_num = null, book_title = null, book_borrow = null;
	private QuickActionBar actionBar = null;
	private ActionItem action_fav = null, action_cancel = null;

	public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		// One DBManager serves the whole adapter, and closeDB is called after each add.
		dbManager = new DBManager(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A recycled row view is reused, and list_item is inflated only when none is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
		}
		holder.tv_list_num = (TextView) convertView.findViewById(R.id.list_num);
		holder.tv_list_bookname = (TextView) convertView.findViewById(R.id.list_bookname);
		holder.tv_list_borrow = (TextView) convertView.findViewById(R.id.list_borrow);
		holder.ib_list_imagebtn = (ImageButton) convertView.findViewById(R.id.list_item_imagebtn);
		// These fields are overwritten on every call, so they hold only the values of the row
		// drawn last; the favorite click reads the list by position instead.
		book_num = list.get(position).get("book_num");
		book_title = list.get(position).get("book_title");
		book_borrow = list.get(position).get("book_borrow");

		holder.tv_list_num.setText(book_num);
		holder.tv_list_bookname.setText(book_title);
		holder.tv_list_borrow.setText(book_borrow);
		// Each call sets a new listener, so a recycled view acts on the position of the row it now
		// shows.
		holder.ib_list_imagebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setActionBar(position);
				actionBar = new QuickActionBar(v);
				actionBar.addActionItem(action_fav);
				actionBar.addActionItem(action_cancel);
				actionBar.setAnimStyle(QuickActionBar.ANIM_AUTO);
				actionBar.show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_list_num;
		TextView tv_list_bookname;
		TextView tv_list_borrow;
		ImageButton ib_list_imagebtn;
	}

	/**
	 * The position is captured in the favorite listener, so the Book is built from the row that
	 * was tapped.
	 */
	private void setActionBar(final int position) {
		action_fav = new ActionItem();
		action_fav.setTitle("收藏");
		action_fav.setIcon(context.getResources().getDrawable(R.drawable.action_fav));
		action_fav.setClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Book book = new Book(list.get(position).get("book_num"), list.get(position).get("book_title"),
						list.get(position).get("book_borrow"));
				// The boolean returned by add picks which of the two toasts is shown.
				if (dbManager.add(book)) {
					Toast.makeText(context.getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context.getApplicationContext(), "收藏夹已有此条目", Toast.LENGTH_SHORT).show();
				}
				dbManager.closeDB();
				// Closes whichever bar the latest tap assigned to the field.
				actionBar.dismissWindow();
			}
		});
		action_cancel = new ActionItem();
		action_cancel.setTitle("取消");
		action_cancel.setIcon(context.getResources().getDrawable(R.drawable.action_cancel));
		action_cancel.setClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionBar.dismissWindow();
			}
		});
	}

}
