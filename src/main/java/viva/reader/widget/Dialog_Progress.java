package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's blocking progress dialog: a spinner with a message, built through its Builder.
 */
public class Dialog_Progress extends Dialog {

	public Dialog_Progress(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private String mMessage;
		private Dialog_Progress mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Dialog_Progress create() {
			Dialog_Progress dialog = new Dialog_Progress(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);
			layout.addView(new ProgressBar(mContext));
			TextView text = new TextView(mContext);
			text.setPadding(pad, 0, 0, 0);
			text.setText(mMessage);
			layout.addView(text);
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);
			mDialog = dialog;
			return dialog;
		}

		/** Dismisses the dialog this builder created, if it is showing. */
		public void dismiss() {
			if (mDialog != null && mDialog.isShowing()) {
				try {
					mDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// its window is already gone with the activity
				}
			}
		}
	}
}
