/*
 * Binds the saved favourites to rows and, in selection mode, keeps FavoritesActivity.bookList, the
 * books picked for deletion, in step with the check boxes. The two view types make the list hand
 * back only item1 rows to item1 positions and item2 rows to item2 positions. getView relies on
 * that, because it reuses convertView without checking which layout it has. Every click also calls
 * FavoritesActivity.changeDel.
 */
package vellario.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vellario.db.Book;
import vellario.libsys.R;

/**
 * 收藏夹列表的适配器：平时显示favorites_item1，选择删除时（FavoritesActivity.visflag）显示带复选框的
 * favorites_item2，勾选状态按位置记在isSelected中。
 */
public class FavAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Book> books;
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public FavAdapter(Context context, ArrayList<Book> books) {
		this.books = books;
		this.mInflater = LayoutInflater.from(context);
		// Replaced on every construction, so a new adapter starts with all rows unchecked even
		// though the field is static and shared.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < books.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return books.size();
	}

	public Object getItem(int position) {
		return books.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns: 0 for plain rows, 1 for rows with a
		// check box.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type follows the global visflag, so rows switch layout only when the list redraws
		// them after visflag changes.
		return FavoritesActivity.visflag ? 1 : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Book book = books.get(position);
		if (FavoritesActivity.visflag) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorites_item2, null);
			}
			((TextView) convertView.findViewById(R.id.favorites_num2)).setText(book.num);
			((TextView) convertView.findViewById(R.id.favorites_bookname2)).setText(book.bookname);
			((TextView) convertView.findViewById(R.id.favorites_borrow2)).setText(book.borrow);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.favorites_checkbox);
			// A missing entry reads as unchecked; resetting the box from the map keeps a recycled
			// row from showing its previous position's state.
			checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener runs after the click has toggled the box, so isChecked is
					// already the new state.
					isSelected.put(position, checkBox.isChecked());
					if (checkBox.isChecked()) {
						// The contains check keeps repeated ticks from adding the same book twice.
						if (!FavoritesActivity.bookList.contains(book)) {
							FavoritesActivity.bookList.add(book);
						}
					} else {
						FavoritesActivity.bookList.remove(book);
					}
					FavoritesActivity.changeDel();
				}
			});
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorites_item1, null);
			}
			((TextView) convertView.findViewById(R.id.favorites_num1)).setText(book.num);
			((TextView) convertView.findViewById(R.id.favorites_bookname1)).setText(book.bookname);
			((TextView) convertView.findViewById(R.id.favorites_borrow1)).setText(book.borrow);
		}
		return convertView;
	}
}
