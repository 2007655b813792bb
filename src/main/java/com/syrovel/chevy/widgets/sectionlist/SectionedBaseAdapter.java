/*
 * Flattens sections into one list for BaseAdapter. Every flat position is resolved by locate,
 * which walks the sections from the first one each time, so each lookup costs time proportional to
 * the number of sections. Headers map to position -1 in their section; they are disabled and have
 * no item (null) and an id of 0. Item rows are dispatched to the per-section abstract methods.
 */
package com.syrovel.chevy.widgets.sectionlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a list made of sections: each section is one header row followed by its item rows.
 * Subclasses answer per section; this class maps the flat list positions onto them.
 */
public abstract class SectionedBaseAdapter<T> extends BaseAdapter {

	/**
	 * The context is not stored.
	 */
	public SectionedBaseAdapter(Context context) {
	}

	public abstract T getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract ViewGroup getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** The header's view type, counted from 0 among the header types. */
	public abstract int getSectionHeaderViewType(int section);

	/**
	 * Section and position inside it of a flat list position; position -1 is the section's
	 * header.
	 */
	private int[] locate(int flatPosition) {
		int start = 0;
		int sections = getSectionCount();
		for (int section = 0; section < sections; section++) {
			// Example: with sections of 2 and 3 items, flat 0 is the first section's header, flat
			// 1 and 2 are its items, and flat 3 is the second section's header. locate(4) skips
			// the first section (end 3), then finds the second one (end 7) and returns item 4 - 3
			// - 1 = 0.
			int end = start + 1 + getCountForSection(section);
			if (flatPosition < end)
				return new int[] { section, flatPosition - start - 1 };
			start = end;
		}
		return new int[] { sections - 1, flatPosition - start };
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++)
			count += 1 + getCountForSection(section);
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? 0 : getItemId(at[0], at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getItemView(at[0], at[1], convertView, parent);
	}

	/** Item rows are type 0, headers 1 + their header type. */
	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		// Example: a header whose header type is 0 gets view type 1; every item row gets view type
		// 0.
		return at[1] < 0 ? 1 + getSectionHeaderViewType(at[0]) : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Because headers report 1 + their header type, subclasses must return 0 from
		// getSectionHeaderViewType to stay below this count.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be clicked or selected.
		return locate(position)[1] >= 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row.
		return false;
	}
}
