/*
 * Maps a page position to its title string.
 */
package com.syrovel.chevy.widgets.viewflow;

/**
 * Gives the title of each page; implemented by pager adapters shown under a TabPageIndicator.
 */
public interface TitleProvider {

	public String getTitle(int position);

}
