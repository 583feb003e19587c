package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Overlay over a download's cover (the dimming while not finished, the selected mark). It is as
 * wide as its cell and 4:3 tall, the cover's shape, and the cover takes its height.
 */
public class CustomDownloadImg extends ImageView {

	public CustomDownloadImg(Context context) {
		super(context);
	}

	public CustomDownloadImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * 4 / 3);
	}

}
