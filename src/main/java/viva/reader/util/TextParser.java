package viva.reader.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

/**
 * Builds a text out of pieces, each with its own size in pixels and colour, and sets it on a
 * text view.
 */
public class TextParser {

	/** Style of a piece drawn raised, like an exponent. */
	private static final int STYLE_SUPERSCRIPT = 2;

	private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

	/**
	 * style 2 raises the piece; any other value leaves it on the line.
	 */
	public void append(String text, int size, int color, int style) {
		int start = mBuilder.length();
		mBuilder.append(text);
		int end = mBuilder.length();
		mBuilder.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (style == STYLE_SUPERSCRIPT) {
			mBuilder.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public void parse(TextView view) {
		view.setText(mBuilder);
	}
}
