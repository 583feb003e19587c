/*
 * Uses one shared instance, made on first use. On down and up only, it maps the touch to a
 * character offset in the layout. A touch on a clickable span selects that span on down, clicks it
 * on up, and is consumed. Any other touch clears the selection and returns false.
 */
package viva.reader.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理落在链接上的触摸，其余触摸交还给控件，控件自己的点击事件照常响应
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	private static CustomLinkMovementMethod sInstance;

	public static CustomLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new CustomLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			Layout layout = widget.getLayout();
			if (layout != null) {
				// Removes the padding and adds the scroll so the point is in layout coordinates.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
				// getOffsetForHorizontal snaps to the nearest offset, so a touch past a line's end
				// could land on a link that ends the line. The line-right check rejects such
				// touches.
				if (links.length != 0 && x <= layout.getLineRight(line)) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					}
					return true;
				}
			}
			Selection.removeSelection(buffer);
		}
		return false;
	}
}
