/*
 * Calls must come in order: onCreate builds the SlidingMenu, setBehindContentView and
 * registerAboveContentView fill it, and onPostCreate swaps it into the view tree in place of the
 * content view. The layout params passed to the two register calls are ignored. The show and
 * toggle calls forward to the SlidingMenu.
 */
package com.syrovel.chevy.slidingmenu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syrovel.chevy.slidingmenu.SlidingMenu;

/**
 * Does the SlidingActivityBase work for an activity: it keeps the behind (menu) view in a
 * SlidingMenu from setBehindContentView on, and in onPostCreate puts the registered content view
 * into that SlidingMenu in the content view's place.
 */
public class SlidingActivityHelper {

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View viewAbove;

	public SlidingActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(activity);
	}

	/** Moves the content view into the SlidingMenu; call it from the activity's onPostCreate. */
	public void onPostCreate(Bundle savedInstanceState) {
		// Returns early when no content view was registered or the menu is already attached, so a
		// second call changes nothing.
		if (viewAbove == null || slidingMenu.getParent() != null)
			return;
		ViewGroup parent = (ViewGroup) viewAbove.getParent();
		// Reusing the index keeps the sliding menu where the content sat among its siblings.
		int index = parent.indexOfChild(viewAbove);
		parent.removeView(viewAbove);
		slidingMenu.setContent(viewAbove);
		parent.addView(slidingMenu, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The activity's content view, set with setContentView. */
	public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
		viewAbove = v;
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		slidingMenu.setMenu(v);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** There is no menu on the right: nothing to show. */
	public void showSecondaryMenu() {
	}

	/** The screens have no action bar: the menu always slides the content only. */
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
