/*
 * Plain holder that QuickActionBar reads when it builds the bar: the icon and title fill the item
 * layout and the listener is set on the whole item view. Fields start null, and a null listener
 * leaves the item with no click action.
 */
package vellario.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickActionBar: its title, icon and what a click on it does.
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getClickListener() {
		return listener;
	}
}
