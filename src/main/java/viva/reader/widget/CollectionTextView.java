package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.reader.R;

/**
 * The collect button of a feed row: "收藏", or "已收藏" in the selected state once the item is
 * collected.
 */
public class CollectionTextView extends TextView {

	public CollectionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCollect(boolean collect) {
		setSelected(collect);
		setText(collect ? R.string.feed_collected : R.string.feed_collect);
	}
}
