/*
 * Shows one shared confirmation dialog. newInstance hands out a single cached instance, and each
 * showView packs a body and up to two button labels into the arguments and shows it under the tag
 * "alert". onCreateView then builds the body, either a one-line text or a caller-supplied view,
 * and wires the buttons. onDismiss clears the isShow guard, the listener and the custom view.
 * While the dialog is up, further showView calls are ignored.
 */
package viva.reader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import viva.reader.R;

public class AlertDialogFragment extends DialogFragment {
	
	/**
	 * Static, so every caller of newInstance gets this same object and shares its isShow, listener
	 * and view fields.
	 */
	private static AlertDialogFragment adf;
	public interface OnButtonListener {
		/** 左侧按钮事件，参数为null */
		public void onClickLeft(String edit);
		/** 右侧按钮事件 */
		public void onClickRight();
	}
	/** 只显示一行 !*/
	public static final byte SHOW_TYPE_TEXT1ROW = 0;
	/** 显示两行 !*/
	public static final byte SHOW_TYPE_TEXT2ROW = 1;
	/** 自定义view !*/
	public static final byte SHOW_TYPE_VIEW = 100;

	OnButtonListener mOnButtonListener;

	/**
	 * Caller view for SHOW_TYPE_VIEW, kept in a field because a plain View cannot be put into the
	 * argument Bundle.
	 */
	View viewContent = null; 

	String mLeft;
	String mRight;

	/**
	 * Creates the instance on the first call only, then returns it on every later call.
	 */
	public static AlertDialogFragment newInstance() {
		if (adf == null) {
			adf = new AlertDialogFragment();
		}
		return adf;
	}
	
	/**
	 * Set by showView and cleared only in onDismiss, so a second showView before the dialog closes
	 * does nothing.
	 */
	private boolean isShow = false;
	
	/**
	 * Text variant: a null left or right label hides that button in onCreateView.
	 */
	public synchronized void showView(FragmentManager fm, String content, String left, String right, OnButtonListener listener) {
		if (!isShow) {
			isShow = true;
			mOnButtonListener = listener;
			Bundle b = new Bundle();
			b.putByte("type", SHOW_TYPE_TEXT1ROW);
			b.putString("strCon", content);
			b.putString("strLeft", left);
			b.putString("strRight", right);
			setArguments(b);
			show(fm, "alert");
		}
	}
	
	/**
	 * The view is stored before show() so that onCreateView, which runs later, can add it to the
	 * frame.
	 */
	public synchronized void showView(FragmentManager fm, View view, String left, String right, OnButtonListener listener) {
		if (!isShow) {
			isShow = true;
			mOnButtonListener = listener;
			viewContent = view;
			Bundle b = new Bundle();
			b.putByte("type", SHOW_TYPE_VIEW);
			b.putString("strLeft", left);
			b.putString("strRight", right);
			setArguments(b);
			show(fm, "alert");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before the dialog's content is set, which happens after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);

		View v = inflater.inflate(R.layout.fragment_dialog, null);
		FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.dialog_content);
		View dialogContent = null;
		
		// Any other type, including SHOW_TYPE_TEXT2ROW, adds nothing to the frame, so only the
		// buttons appear.
		switch (getArguments().getByte("type")) {
		case SHOW_TYPE_TEXT1ROW:
			dialogContent = inflater.inflate(
					R.layout.fragment_dialog_content_text1, null);
			String str = getArguments().getString("strCon");
			TextView tv = (TextView) dialogContent
					.findViewById(R.id.dialog_content_text1);
			tv.setText(str);
			frameLayout.addView(dialogContent);
			break;
		case SHOW_TYPE_VIEW:
			if (viewContent != null)
				frameLayout.addView(viewContent);
			break;
		default:
			break;
		}

		mLeft = getArguments().getString("strLeft");
		mRight = getArguments().getString("strRight");
		Button b = (Button) v.findViewById(R.id.dialog_button_left);
		// For example, showView(fm, "msg", null, "OK", l) hides the left button and shows only
		// "OK".
		if (mLeft == null) {
			b.setVisibility(View.GONE);
		} else {
			b.setVisibility(View.VISIBLE);
			b.setText(mLeft);
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both buttons dismiss first and only then call the listener if it is still
					// set.
					dismiss();
					if (mOnButtonListener != null) {
						mOnButtonListener.onClickLeft(null);
					}
				}
			});
		}

		b = (Button) v.findViewById(R.id.dialog_button_right);
		if (mRight == null) {
			b.setVisibility(View.GONE);
		} else {
			b.setVisibility(View.VISIBLE);
			b.setText(mRight);
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnButtonListener != null) {
						mOnButtonListener.onClickRight();
					}
				}
			});
		}
		
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Resetting here is what lets the next showView call through.
		isShow = false;
		mOnButtonListener = null;
		viewContent = null;
	}
}
