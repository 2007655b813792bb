/*
 * A ListView subclass with the two standard constructors, so it can be built in code or inflated
 * from XML; it adds no behaviour.
 */
package com.syrovel.chevy.widgets.sectionlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list that shows a SectionedBaseAdapter: section headers and their rows.
 */
public class FlowHeaderListView extends ListView {

	public FlowHeaderListView(Context context) {
		super(context);
	}

	public FlowHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
