/*
 * Draws a progress bar with an arrow marker at the current position and a rounded percentage
 * label. setMax must come before setProgress, since the stored maximum starts at 0. setProgress
 * moves the arrow by changing its left margin, which depends on the bar already being laid out.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;

public class TaskProgressBarBlue extends RelativeLayout {

	private float PROGRESS_MAX;
	private ProgressBar mProgressBar = null;
	private TextView mProgressTxt = null;
	private ImageView mArrowImg = null;

	public TaskProgressBarBlue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initArrowProgressBar(context);
	}

	public TaskProgressBarBlue(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArrowProgressBar(context);
	}

	public TaskProgressBarBlue(Context context) {
		super(context);
		initArrowProgressBar(context);
	}

	@SuppressLint("InflateParams")
	private void initArrowProgressBar(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);

		View view = factory.inflate(R.layout.task_progress_bar_layout_for_blue,
				null);

		mProgressBar = (ProgressBar) view
				.findViewById(R.id.task_downloadProgressId_blue);

		mProgressTxt = (TextView) view.findViewById(R.id.task_progressTxtId_blue);

		mArrowImg = (ImageView) view.findViewById(R.id.task_arrowImgId_blue);

		addView(view);
	}

	public void setMax(int max) {
		PROGRESS_MAX = max;
		mProgressBar.setMax(max);
	}

	public void setProgress(int progress) {
		if(progress < PROGRESS_MAX){
			mArrowImg.setVisibility(VISIBLE);
			LayoutParams lp = (LayoutParams) mArrowImg.getLayoutParams();
			// Example: a bar of width 200 with left 10, max 50 and progress 20 gives 200/50*20+10
			// = 90.
			lp.leftMargin = (int)Math.ceil(mProgressBar.getWidth() / PROGRESS_MAX * progress + mProgressBar.getLeft());
			mArrowImg.setLayoutParams(lp);
		}else{
			mArrowImg.setVisibility(VISIBLE);
			// Progress at or past the maximum pins the arrow 3 px inside the bar's right end; only
			// when both are 0 does it sit 3 px inside the left end instead.
			if(progress == PROGRESS_MAX && progress == 0 && PROGRESS_MAX == 0){
				LayoutParams lp = (LayoutParams) mArrowImg.getLayoutParams();
				lp.leftMargin = (int)Math.ceil(mProgressBar.getLeft() + 3);
				mArrowImg.setLayoutParams(lp);
			}else{				
				LayoutParams lp = (LayoutParams) mArrowImg.getLayoutParams();
				lp.leftMargin = (int)Math.ceil((mProgressBar.getWidth() + mProgressBar.getLeft() - 3));
				mArrowImg.setLayoutParams(lp);
			}
		}
		mProgressBar.setProgress(progress);
		// Float division: 20 of 50 shows 40%. 0 of 0 yields NaN, which casts to 0%. Math.rint
		// rounds halves to even, so 12.5 becomes 12. Progress above the maximum shows more than
		// 100%.
		double num= progress/PROGRESS_MAX;
		int data = (int) Math.rint(num*100);
		mProgressTxt.setText(data+"%");
		
	}
}
