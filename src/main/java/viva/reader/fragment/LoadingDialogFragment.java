/*
 * Shows a centred ProgressBar in a title-less dialog and reports back through two optional
 * callbacks: LoadingCancel on cancel and OnLoadingDimissListener on any dismiss. A dismiss
 * requested before the fragment is added is remembered and carried out in onStart.
 */
package viva.reader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A cancellable spinner shown while a task loads; back cancels it and tells the LoadingCancel.
 */
public class LoadingDialogFragment extends DialogFragment {

	public interface LoadingCancel {
		void onOnCancel();
	}

	public interface OnLoadingDimissListener {
		void onDismiss();
	}

	private LoadingCancel mCancel;
	private OnLoadingDimissListener mDismissListener;
	/**
	 * Set by dismissAllowingStateLoss1 when the fragment is not yet added, and read once the
	 * fragment starts.
	 */
	private boolean mDismissPending;

	public static LoadingDialogFragment getLoadingDialogInstance() {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		// Theme 0 leaves the dialog on the default theme for the style.
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return fragment;
	}

	public void setOnCancel(LoadingCancel cancel) {
		mCancel = cancel;
	}

	public void setOnLoadingDimissListener(OnLoadingDimissListener listener) {
		mDismissListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		ProgressBar bar = new ProgressBar(getActivity());
		layout.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDismissPending) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel is followed by a dismiss as well, so a caller with both listeners hears from
		// both.
		super.onCancel(dialog);
		if (mCancel != null) {
			mCancel.onOnCancel();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/** Dismisses now when shown, or as soon as a pending show comes up; safe after onSaveInstanceState. */
	public void dismissAllowingStateLoss1() {
		// Needs both an attached fragment and a manager; otherwise the request waits in
		// mDismissPending.
		if (isAdded() && getFragmentManager() != null) {
			dismissAllowingStateLoss();
		} else {
			mDismissPending = true;
		}
	}
}
