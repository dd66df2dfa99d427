/*
 * One bar per anchor: the constructor inflates the quickbar layout into a focusable popup, and
 * addActionItem and setAnimStyle only record settings. show turns the items into views and
 * measures the content. It then works out the window position, the arrow offset and the animation
 * style before opening the window. The window closes on a touch outside it or through
 * dismissWindow.
 */
package vellario.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import vellario.libsys.R;

/**
 * A bar of action items in a popup window beside its anchor view: above the anchor when there is
 * more room above it, otherwise below, with an arrow pointing at the anchor.
 */
public class QuickActionBar {
	/**
	 * Values for setAnimStyle; animation maps each to a style resource, and any value other than
	 * left or right falls through to the centre styles.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	/** Grows from the side of the screen the anchor is on. */
	public static final int ANIM_AUTO = 4;

	private View anchor;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View root;
	private ImageView arrowUp, arrowDown;
	private ViewGroup tracks;
	private ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
	private int animStyle = ANIM_AUTO;

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.quickbar, null);
		arrowUp = (ImageView) root.findViewById(R.id.quickbar_arrow_up);
		arrowDown = (ImageView) root.findViewById(R.id.quickbar_arrow_down);
		tracks = (ViewGroup) root.findViewById(R.id.quickbar_tracks);
		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the bar close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		// Focusable lets the popup take the Back key and outside touches to close itself.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		actionList.add(action);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		for (int i = 0; i < actionList.size(); i++) {
			ActionItem action = actionList.get(i);
			// Inflated with tracks as parent only to get its layout params, then added in list
			// order.
			View item = inflater.inflate(R.layout.action_item, tracks, false);
			((ImageView) item.findViewById(R.id.action_item_icon)).setImageDrawable(action.getIcon());
			((TextView) item.findViewById(R.id.action_item_title)).setText(action.getTitle());
			item.setOnClickListener(action.getClickListener());
			tracks.addView(item);
		}

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
		// Above when there is more room above the anchor: on a 1920 px high screen an anchor from
		// 1500 to 1600 has 1500 above and 320 below, so the bar goes above.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;

		ImageView arrow = onTop ? arrowDown : arrowUp;
		(onTop ? arrowUp : arrowDown).setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
		// Measured before showing so the size is known for placement; AT_MOST lets the content
		// wrap but never exceed the screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		// Centres the bar on the anchor, then clamps it to the screen: screen 1080, bar 600,
		// anchor centre 1000 gives 700, clamped to 480.
		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		// Above, the bar's bottom edge meets the anchor top; below, its top edge meets the anchor
		// bottom.
		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		// Moves the arrow under the anchor centre within the bar; in the example with a 40 px
		// arrow, 1000 - 480 - 20 = 500, inside the limit 600 - 40 = 560.
		params.leftMargin = Math.max(0, Math.min(anchorRect.centerX() - xPos - arrow.getMeasuredWidth() / 2,
				rootWidth - arrow.getMeasuredWidth()));
		arrow.setLayoutParams(params);

		window.setAnimationStyle(animation(screenWidth, anchorRect.centerX(), onTop));
		// With NO_GRAVITY, xPos and yPos place the window's top left corner.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * ANIM_AUTO picks by anchor centre on a 1080 px screen: up to 270 grows from the left, 810 and
	 * over from the right, centre otherwise; onTop picks the pop-up or pop-down style.
	 */
	private int animation(int screenWidth, int anchorX, boolean onTop) {
		int style = animStyle;
		if (style == ANIM_AUTO) {
			if (anchorX <= screenWidth / 4) {
				style = ANIM_GROW_FROM_LEFT;
			} else if (anchorX >= screenWidth * 3 / 4) {
				style = ANIM_GROW_FROM_RIGHT;
			} else {
				style = ANIM_GROW_FROM_CENTER;
			}
		}
		switch (style) {
		case ANIM_GROW_FROM_LEFT:
			return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
		case ANIM_GROW_FROM_RIGHT:
			return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
		default:
			return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		}
	}

	public void dismissWindow() {
		window.dismiss();
	}
}
