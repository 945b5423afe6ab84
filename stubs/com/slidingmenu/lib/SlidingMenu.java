// Stand-in for the SlidingMenu library: a menu shown over the left part of the activity's content.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The menu is always the last (topmost) child; the activity's content sits below it. */
public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(int layoutResId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setBackgroundColor(0xFF2B2B2B);
		menu.setClickable(true); // taps on the menu's empty parts do not reach the content below
		menu.setVisibility(GONE);
		addView(menu, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5,
				LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Call after the activity's setContentView. */
	public void attachToActivity(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		root.removeView(content);
		addView(content, 0);
		root.addView(this);
	}

	public void showMenu() {
		// Shows the menu at once by visibility, without the slide animation that the library's
		// showMenu runs.
		getChildAt(getChildCount() - 1).setVisibility(VISIBLE);
	}

	public void showContent() {
		getChildAt(getChildCount() - 1).setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing()) showContent(); else showMenu();
	}

	public boolean isMenuShowing() {
		return getChildAt(getChildCount() - 1).getVisibility() == VISIBLE;
	}
}
