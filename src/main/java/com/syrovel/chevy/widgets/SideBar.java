/*
 * An index bar with "热" and then A to Z, drawn in equal-height rows. Touching or dragging over a
 * row selects that row's label and looks it up among the sections of the attached list's adapter.
 * If a section's name matches, the list jumps to that section's first position. While the finger
 * is down the bar is tinted, and it consumes the whole gesture.
 */
package com.syrovel.chevy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Vertical index bar ("热" for the hot cities, then A-Z) beside a list whose adapter is a
 * SectionIndexer: touching or sliding over a letter scrolls the list to that letter's section.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView listView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean pressed;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF555555);
		paint.setTextAlign(Paint.Align.CENTER);
		// Scaled density makes the label size follow the user's font-size setting as well as the
		// screen density.
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed)
			canvas.drawColor(0x40000000);
		float each = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Places each baseline half a row plus half the text size below the row's top, which
			// roughly centres the label. With 20 px rows and 22 px text, the first baseline is at
			// 21 and the second at 41.
			canvas.drawText(LETTERS[i], getWidth() / 2f, each * i + (each + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			invalidate();
			return true;
		}
		pressed = true;
		invalidate();
		// Maps the touch height to a row: y 100 on a 540 px bar gives 100/540×27 = 5, which is
		// "E". A drag above the top truncates toward zero and still selects "热", while a drag
		// below the bottom is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index >= 0 && index < LETTERS.length)
			scrollTo(LETTERS[index]);
		return true;
	}

	private void scrollTo(String letter) {
		if (listView == null)
			return;
		ListAdapter adapter = listView.getAdapter();
		if (!(adapter instanceof SectionIndexer))
			return;
		SectionIndexer indexer = (SectionIndexer) adapter;
		// getSections first: the adapter builds its section maps there.
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// Labels are matched to section names ignoring case. A label with no matching section
			// leaves the list where it is.
			if (sections[i] != null && letter.equalsIgnoreCase(sections[i].toString())) {
				listView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
