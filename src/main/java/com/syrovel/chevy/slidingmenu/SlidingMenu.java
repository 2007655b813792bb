/*
 * Slides the content by translating an inner FrameLayout. The menu sits under it at child index 0
 * and is invisible whenever the translation is 0. Programmatic opens and closes animate the
 * translation over 250 ms, while drags set it directly and on release snap to the nearer end.
 * menuShowing records the target state rather than the current position, and a size change
 * reapplies it unless a slide is in progress.
 */
package com.syrovel.chevy.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A screen's content with a menu behind it on the left: the content slides right to show the
 * menu (toggle, showMenu, showContent, or a swipe from its left edge) and leaves behindOffset px
 * of itself in view. A tap or a swipe back on that part closes the menu again.
 */
public class SlidingMenu extends FrameLayout {

	private View menu;
	private final FrameLayout above;
	private int behindOffset;
	private boolean menuShowing;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int marginWidth;
	private float downX, downY;
	private float startOffset;
	/** Whether the current touch may slide the content. */
	private boolean touchAllowed;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The strip along the left edge where a swipe may open the menu is 24 dp wide, for example
		// 72 px at density 3.
		marginWidth = (int) (24 * getResources().getDisplayMetrics().density);
		above = new FrameLayout(context);
		// The content is opaque, so the menu only shows where the content has moved away.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view behind the content. */
	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The right margin keeps the menu out from under the strip of content that stays in view.
		lp.rightMargin = behindOffset;
		addView(view, 0, lp);
		menu.setVisibility(INVISIBLE);
	}

	/** The view that slides over the menu. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** How many px of the content stay in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			LayoutParams lp = (LayoutParams) menu.getLayoutParams();
			lp.rightMargin = offset;
			menu.setLayoutParams(lp);
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	private int menuWidth() {
		// The distance the content travels when open: 1080 px wide with an offset of 216 gives
		// 864. It is clamped to 0 before the first layout, while the width is 0.
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setOffset(float offset) {
		above.setTranslationX(offset);
		// The menu is hidden only at exactly 0, so it shows during any part of a slide.
		if (menu != null)
			menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
	}

	private void slideTo(boolean open) {
		// Set before the animation runs, so isMenuShowing and toggle see the target at once.
		menuShowing = open;
		if (animator != null)
			animator.cancel();
		// Starts from the current translation, so a slide reversed midway or after a drag
		// continues without a jump.
		animator = ValueAnimator.ofFloat(above.getTranslationX(), open ? menuWidth() : 0);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a size change resnaps the content, and only while neither an animation nor a drag
		// controls the translation.
		if (changed && (animator == null || !animator.isRunning()) && !dragging)
			setOffset(menuShowing ? menuWidth() : 0);
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startOffset = above.getTranslationX();
		dragging = false;
		// When closed, only touches within marginWidth of the left edge count; when open, only
		// touches on the visible content strip, at x >= menuWidth().
		touchAllowed = menuShowing ? ev.getX() >= menuWidth() : ev.getX() < marginWidth;
	}

	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		// A drag starts only once horizontal movement passes the touch slop and exceeds vertical
		// movement, so vertical scrolling in the content is left alone.
		if (touchAllowed && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			if (animator != null)
				animator.cancel();
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// With the menu open, the content's visible part only closes it.
			return menuShowing && touchAllowed;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return touchAllowed;
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger from where the touch began and is clamped to
			// 0..menuWidth().
			if (checkDrag(ev))
				setOffset(Math.max(0, Math.min(menuWidth(), startOffset + ev.getX() - downX)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With menuWidth 864 the threshold is 432: a release at 500 px opens the menu and a
			// release at 400 closes it.
			if (dragging)
				slideTo(above.getTranslationX() > menuWidth() / 2);
			else if (menuShowing && touchAllowed)
				showContent();
			dragging = false;
			return true;
		}
		return true;
	}
}
