/*
 * Inflates the tab_indicator layout into itself and keeps its icon and label views, which setLabel
 * then fills in one call.
 */
package viva.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;

/**
 * One tab of the home screen: icon, label and a new-message dot.
 */
public class TabIndicator extends LinearLayout {

	private final ImageView mIcon;
	private final TextView mLabel;

	public TabIndicator(Context context) {
		super(context);
		// Attaching with true makes the layout's views children of this LinearLayout, so
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.tab_indicator, this, true);
		mIcon = (ImageView) findViewById(R.id.tab_indicator_icon);
		mLabel = (TextView) findViewById(R.id.tab_indicator_label);
	}

	public void setLabel(String label, int iconRes) {
		mLabel.setText(label);
		mIcon.setImageResource(iconRes);
	}
}
