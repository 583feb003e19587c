/*
 * Turns web addresses in the text into coloured clickable spans when enabled, and hands a tapped
 * address to the listener. A span's onClick sets mUrlClicked, which makes the next performClick
 * swallow the view's own click and clear the flag.
 */
package viva.reader.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * 识别文字中的网址：开启后网址可点击，点击交给 OnUrlClickListener，不再触发控件自身的点击
 */
public class HttpTextView extends TextView {

	public interface OnUrlClickListener {
		void OnUrlClick(View v, String text);
	}

	private boolean mOpenRegionUrl = false;
	private boolean mUrlClicked = false;
	private OnUrlClickListener mUrlClickListener;

	public HttpTextView(Context context) {
		super(context);
	}

	public HttpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenRegionUrl(boolean open) {
		mOpenRegionUrl = open;
	}

	public void setUrlClickListener(OnUrlClickListener listener) {
		mUrlClickListener = listener;
	}

	public void setUrlText(String text) {
		if (!mOpenRegionUrl || text == null) {
			setText(text);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		// Each Patterns.WEB_URL match gets its own span, which keeps the matched text so the
		// listener receives that address and not the whole text.
		while (matcher.find()) {
			final String url = matcher.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					mUrlClicked = true;
					if (mUrlClickListener != null) {
						mUrlClickListener.OnUrlClick(widget, url);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}

	@Override
	public boolean performClick() {
		// 刚点过网址时不再响应控件的点击
		if (mUrlClicked) {
			// Only one click is swallowed per address tap; clearing the flag lets later taps on
			// the view through.
			mUrlClicked = false;
			return true;
		}
		return super.performClick();
	}
}
