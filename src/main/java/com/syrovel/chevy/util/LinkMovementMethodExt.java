/*
 * Intercepts taps on spans of one given class inside a TextView and reports them to a Handler as a
 * message with what 200. Any other touch falls through to normal link handling. On each finger-up
 * the touch point is mapped to a character offset through the text layout. The matched spans are
 * wrapped in a MessageSpan and passed as the message obj.
 */
package com.syrovel.chevy.util;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击文字中指定类型的 span(如图片)时, 发送 what=200, obj=MessageSpan 给 handler; 其他点击按普通链接处理
 */
public class LinkMovementMethodExt extends LinkMovementMethod {

	private final Handler handler;
	private final Class<?> spanClass;

	private LinkMovementMethodExt(Handler handler, Class<?> spanClass) {
		this.handler = handler;
		this.spanClass = spanClass;
	}

	/**
	 * Each call returns a new instance bound to its own handler and span class. Nothing is shared
	 * between TextViews.
	 */
	public static MovementMethod getInstance(Handler handler, Class<?> spanClass) {
		return new LinkMovementMethodExt(handler, spanClass);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Converts the view coordinate into layout coordinates by removing padding and adding
			// scroll. A tap at x 50 with left padding 10 and no scroll lands at x 40 in the text.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// A zero-length range returns every span of the class that covers that character,
				// possibly more than one.
				Object[] spans = buffer.getSpans(off, off, spanClass);
				if (spans.length > 0) {
					MessageSpan ms = new MessageSpan();
					ms.setObj(spans);
					// Only finger-up is examined. Down and move events always go to the
					// superclass, as do ups that hit no matching span.
					Message msg = handler.obtainMessage(200, ms);
					handler.sendMessage(msg);
					return true;
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
