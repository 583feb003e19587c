package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.CommonUtils;

/**
 * A user's name or title, coloured by the grade of the user's experience.
 */
public class MasterTextView extends TextView {

	public MasterTextView(Context context) {
		super(context);
	}

	public MasterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Colours the text for this experience; -1 (not logged in) gives the plain grey. */
	public void setProgressNotUi(int experience) {
		int color = experience < 0 ? R.color.grade_none : CommonUtils.getCurGrade(experience);
		setTextColor(getResources().getColor(color));
	}
}
