/*
 * Feeds the six home tiles from two parallel arrays: imageIds gives the icon and texts the label
 * at the same index. Both arrays must keep the same length and order, since getCount uses only
 * imageIds. Each tile's views are looked up once and cached in an ImgTextWrapper tag.
 */
package vellario.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vellario.libsys.R;

/**
 * Adapter of the home grid. The item order must match the click switch in MainActivity: 0 account,
 * 1 search, 2 favorites, 3 capture, 4 history, 5 more.
 */
public class ImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private int[] imageIds = { R.drawable.home_account, R.drawable.home_search,
			R.drawable.home_favorite, R.drawable.home_isbn,
			R.drawable.home_record, R.drawable.home_more };
	private String[] texts = { "我的帐户", "馆藏查询", "我的收藏", "条码扫描", "扫描记录", "更多" };

	public ImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the tile's label, not its icon.
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImgTextWrapper wrapper;
		if (convertView == null) {
			// Inflating with the parent and false gives the tile the grid's layout params without
			// attaching it, since the grid adds it itself.
			convertView = inflater.inflate(R.layout.main_item, parent, false);
			wrapper = new ImgTextWrapper();
			wrapper.imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
			wrapper.textView = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(wrapper);
		} else {
			// A recycled view already carries its wrapper, so the findViewById lookups are
			// skipped.
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		wrapper.imageView.setImageResource(imageIds[position]);
		wrapper.textView.setText(texts[position]);
		return convertView;
	}
}
