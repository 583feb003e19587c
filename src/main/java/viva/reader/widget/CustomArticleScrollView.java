package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The article page's scroll view. The screen holding it hears its scrolling when it implements
 * OnScrollChangedListener.
 */
public class CustomArticleScrollView extends CustomScrollView {

	public CustomArticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof OnScrollChangedListener) {
			setOnScrollChangedListener((OnScrollChangedListener) context);
		}
	}
}
