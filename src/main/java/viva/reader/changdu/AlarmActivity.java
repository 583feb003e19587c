/*
 * Shows a reminder dialog with no title bar and finishes itself once the dialog goes away,
 * whichever button closes it. The open button goes to ChangduActivity directly when one of the
 * app's screens is marked as in view. Otherwise it starts GuidanceExActivity in a new task.
 */
package viva.reader.changdu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import viva.reader.R;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TabHome;

public class AlarmActivity extends Activity {

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before the window content is set, so it comes before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		showDialog();
	}

	public void showDialog() {
		AlertDialog aDialog = new AlertDialog.Builder(this.getApplicationContext())
				.setTitle(R.string.changdu_alert_title)
				.setMessage(R.string.changdu_alert_message)
				.setNeutralButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton(R.string.changdu_alert_openbutton,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// If TabHome, ChangduActivity or ReflashListActivity is flagged as
								// in view, ChangduActivity opens directly, and nothing happens
								// when ChangduActivity is already current. isTrue is cleared
								// before either launch.
								if (TabHome.isView || ChangduActivity.isChangdu || ReflashListActivity.reflashIsView) {
									if (!ChangduActivity.isChangdu) {
										ChangduActivity.isTrue = false;
										ChangduActivity.invoke(AlarmActivity.this);
									}
								} else {
									ChangduActivity.isTrue = false;
									Intent intent = new Intent(AlarmActivity.this, GuidanceExActivity.class);
									intent.putExtra("toview", "toview_changdu");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									AlarmActivity.this.startActivity(intent);
								}

							}
						}).create();
		aDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// finish is posted rather than called inside the dismiss callback, so it runs
				// after the dismissal has completed.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AlarmActivity.this.finish();
					}
				});
			}
		});
		aDialog.setCanceledOnTouchOutside(false);
		// The dialog is built on the application context rather than this activity, and it gets
		// the system alert window type before show().
		aDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		aDialog.show();
	}
}
