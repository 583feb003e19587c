/*
 * Red-themed progress bar that inflates its own layout, keeps the bar, percentage text and arrow
 * image, and moves the arrow to the end of the filled length. The float maximum is 0 until setMax
 * runs, so setMax must be called before setProgress. Arrow placement reads the bar's current width
 * and left edge, which are both 0 before layout.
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

public class TaskProgressBarRed extends RelativeLayout {

	private float PROGRESS_MAX;
	private ProgressBar mProgressBar = null;
	private TextView mProgressTxt = null;
	private ImageView mArrowImg = null;

	public TaskProgressBarRed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initArrowProgressBar(context);
	}

	public TaskProgressBarRed(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArrowProgressBar(context);
	}

	public TaskProgressBarRed(Context context) {
		super(context);
		initArrowProgressBar(context);
	}

	@SuppressLint("InflateParams")
	private void initArrowProgressBar(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);

		View view = factory.inflate(R.layout.task_progress_bar_layout_for_red,
				null);

		mProgressBar = (ProgressBar) view
				.findViewById(R.id.task_downloadProgressId_red);

		mProgressTxt = (TextView) view.findViewById(R.id.task_progressTxtId_red);

		mArrowImg = (ImageView) view.findViewById(R.id.task_arrowImgId_red);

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
			// The margin is width / max * progress + left, rounded up. For example, width 300,
			// left 0, max 7 and progress 2 give 85.71..., so 86.
			lp.leftMargin = (int)Math.ceil(mProgressBar.getWidth() / PROGRESS_MAX * progress + mProgressBar.getLeft());
			mArrowImg.setLayoutParams(lp);
		}else{
			mArrowImg.setVisibility(VISIBLE);
			// Only the 0-of-0 case places the arrow 3 px right of the bar's start; every other
			// progress at or above the maximum places it 3 px short of the bar's end.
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
		double num= progress/PROGRESS_MAX;
		// Example: 2 of 7 is 0.2857..., and times 100 that rounds to 29, shown as 29%.
		int data = (int) Math.rint(num*100);
		mProgressTxt.setText(data+"%");
		
	}
}
