/*
 * TextView that adds the checked state to its drawable state while marked read, so a state list
 * keyed on checked can style read titles.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TopicTitleTextView extends TextView {
	
	public TopicTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//textview 已读属性设置
    private static final int[] STATE_ISREAD = new int[] {
            android.R.attr.state_checked,
    };
    
	private boolean mIsRead;

    public boolean isRead() {
        return mIsRead;
    }

    
    public void setRead(boolean read) {
    	mIsRead = read;
        refreshDrawableState();
    }   
    
    @Override
    public int [] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the merged state; setRead calls refreshDrawableState,
        // which rebuilds this array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsRead) {
        	mergeDrawableStates(drawableState, STATE_ISREAD);
        }
        return drawableState;
    }

}
