/*
 * Shared helper for short messages and a blocking loading dialog. One Toast is kept and reused, so
 * a new message replaces the text of the one on screen rather than queueing another, and the
 * dialog is kept together with the context it was built for.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import viva.reader.R;
import viva.reader.app.VivaApplication;

public class ToastUtils {

	/**
	 * Created on the first instance() call and kept afterwards.
	 */
	private static ToastUtils mT = null;
	private Toast toast = null;
	private Dialog dia = null;// 加载框
	private Context diaContext = null;
	int SHORT = Toast.LENGTH_SHORT;
	int LONG = Toast.LENGTH_LONG;

	public static ToastUtils instance() {
		if (mT == null) {
			mT = new ToastUtils();
		}
		return mT;
	}

	public void showTextToast(int resId) {
		showTextToast(VivaApplication.getAppContext(), VivaApplication.getAppContext().getResources().getString(resId));
	}

	public void showTextToast(int resId, int longType) {
		showTextToast(VivaApplication.getAppContext(), VivaApplication.getAppContext().getResources().getString(resId), longType);
	}

	public void showTextToast(Context context, int resId) {
		// Only this overload checks for a null context; the overload taking a duration does not.
		if (context != null) {
			showTextToast(context, context.getResources().getString(resId));
		}
	}

	public void showTextToast(Context context, int resId, int longType) {
		showTextToast(context, context.getResources().getString(resId), longType);
	}

	public void showTextToast(String text) {
		showTextToast(VivaApplication.getAppContext(), text);
	}

	public void showTextToast(String text, int longType) {
		showTextToast(VivaApplication.getAppContext(), text, longType);
	}

	public void showTextToast(Context context, String text){
		// The context argument is ignored and the application context is used; the duration is
		// fixed only when the toast is first made, so later calls keep that first duration.
		try {
			if (toast == null) {
				toast = Toast.makeText(VivaApplication.getAppContext(), text,
						SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showTextToast(Context context, String text, int longType) {
		try {
			// longType takes effect only if no toast exists yet; otherwise the existing toast
			// keeps the duration it was made with.
			if (toast == null) {
				toast = Toast.makeText(VivaApplication.getAppContext(), text,
						longType);
			} else {
				toast.setText(text);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareSuccess() {
		showTextToast(VivaApplication.getAppContext(), R.string.share_success, SHORT);
	}

	public void shareFail() {
		showTextToast(VivaApplication.getAppContext(), R.string.share_fail, SHORT);
	}

	public void shareCancel() {
		showTextToast(VivaApplication.getAppContext(), R.string.share_canceled, SHORT);
	}

	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	public void showLoadingDialog(Context context) {
		// The dialog is built again whenever a different context is given. A TYPE_SYSTEM_ALERT window needs
		// the system alert window permission.
		if (dia == null || diaContext != context) {
			if (dia != null && dia.isShowing()) {
				dia.dismiss();
			}
			diaContext = context;
			dia = new Dialog(context, R.style.Loading_Dialog);
			dia.setContentView(R.layout.dialog_loading);
			dia.setCancelable(false);
			dia.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		if (dia != null) {
			dia.show();
		}
	}

	/**
	 * Clearing both fields makes the next showLoadingDialog build a fresh dialog.
	 */
	public void dismissLoadingDialog() {
		if (dia != null) {
			if (dia.isShowing()) {
				dia.dismiss();
			}
			dia = null;
			diaContext = null;
		}
	}
	
	public void showMaxSelectCount(int count)
	{
		// The resource string is a format whose argument is count.
		showTextToast(String.format(VivaApplication.getAppContext().getResources().getString(R.string.create_topic_choose_count), count));
	}

}
