/*
 * Contract for a screen hosting a SlidingMenu: it supplies the view placed behind the content,
 * exposes the menu, and switches between content, main menu and secondary menu.
 */
package com.syrovel.chevy.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.syrovel.chevy.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean b);

}
