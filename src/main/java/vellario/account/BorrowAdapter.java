/*
 * Binds the current loans to rows and, in renewal mode, keeps BorrowBookActivity.bookList, the
 * books chosen for renewal, in step with the check boxes. Each click updates both the static
 * isSelected map and that list, then calls BorrowBookActivity.changeDel. Check state is looked up
 * by row position on every getView, so it survives row recycling.
 */
package vellario.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vellario.libsys.R;

/**
 * 正在借阅列表的adapter：每行显示书名和到期日期，选择续借模式（BorrowBookActivity.visflag）下显示复选框。
 */
public class BorrowAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BorrowBook> list;
	/* 各行是否选中，按行号记录 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public BorrowAdapter(Context context, ArrayList<BorrowBook> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.borrow_item, null);
		}
		holder.tv_title = (TextView) convertView.findViewById(R.id.borrow_item_title_text);
		holder.tv_date = (TextView) convertView.findViewById(R.id.borrow_item_date_text);
		holder.cb = (CheckBox) convertView.findViewById(R.id.borrow_item_checkbox);
		final BorrowBook book = list.get(position);
		holder.tv_title.setText(book.getTitle());
		holder.tv_date.setText("到期：" + book.getDate());
		if (BorrowBookActivity.visflag) {
			holder.cb.setVisibility(View.VISIBLE);
		} else {
			holder.cb.setVisibility(View.GONE);
		}
		// A missing entry counts as unchecked; the box of a recycled row must be set here or it
		// would keep the state of the row it came from.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		holder.cb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 勾选时加入待续借列表，取消勾选时移出
				boolean checked = ((CheckBox) v).isChecked();
				// Keyed by position, so the state belongs to the row index, not to the book.
				isSelected.put(position, checked);
				if (checked) {
					// contains and remove use equals, which BorrowBook does not override, so they
					// match this same object; the check keeps repeated ticks from adding it twice.
					if (!BorrowBookActivity.bookList.contains(book)) {
						BorrowBookActivity.bookList.add(book);
					}
				} else {
					BorrowBookActivity.bookList.remove(book);
				}
				BorrowBookActivity.changeDel();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_date;
		CheckBox cb;
	}
}
