/*
 * Shows the current month as a grid of days, marks the days covered by the user's sign-in streak,
 * and signs today when the button is pressed. onCreateView fills mMeInfo from the stored user,
 * DayAdapter lays out the month, and isSigned decides each day's colour from mMeInfo. A sign
 * request's answer is applied to mMeInfo on the main thread, and showState then redraws the count
 * text, the button and the grid.
 */
package viva.reader.fragment.me;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.json.SignResponseMessage;
import viva.reader.json.SignResponseParse;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.CommonUtils;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

/**
 * Sign-in calendar of the current month. The stored user tells how many days in a row were signed
 * (mSignin) and whether today is signed; those days are marked. The button signs today.
 */
public class SigneCalendarFragment extends BaseFragment implements View.OnClickListener {
	private MeUserInfo mMeInfo = new MeUserInfo();
	/**
	 * Taken once when the fragment is created; the month header, the grid layout and the end of
	 * the streak are all computed from this instant.
	 */
	private Calendar today = Calendar.getInstance();
	private TextView daysText;
	private Button signButton;
	private BaseAdapter dayAdapter;

	public static SigneCalendarFragment instance() {
		return new SigneCalendarFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button title = (Button) getActivity().findViewById(R.id.me_title);
		title.setBackgroundResource(R.drawable.my_activity_left_btn);
		title.setText("签到");
		title.setVisibility(View.VISIBLE);
		View view = inflater.inflate(R.layout.fragment_me_sign_calendar, container, false);
		// Must run before showState, which reads mSignin and mIsSigned from mMeInfo.
		CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		((TextView) view.findViewById(R.id.sign_calendar_month)).setText(
				today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月");
		daysText = (TextView) view.findViewById(R.id.sign_calendar_days);
		signButton = (Button) view.findViewById(R.id.sign_calendar_button);
		signButton.setOnClickListener(this);
		GridView grid = (GridView) view.findViewById(R.id.sign_calendar_grid);
		dayAdapter = new DayAdapter();
		grid.setAdapter(dayAdapter);
		// Comes after daysText, signButton and dayAdapter are assigned, since showState uses all
		// three.
		showState();
		return view;
	}

	private void showState() {
		daysText.setText("已连续签到" + mMeInfo.mSignin + "天");
		signButton.setEnabled(!mMeInfo.mIsSigned);
		signButton.setText(mMeInfo.mIsSigned ? "今日已签到" : "签到");
		dayAdapter.notifyDataSetChanged();
	}

	/**
	 * The run of signed days ends today when today is signed, else yesterday.
	 */
	private boolean isSigned(int day) {
		// Example: today the 15th, not signed, mSignin 3 gives last 14, so days 12 to 14 are
		// marked; once signed, last is 15 and days 13 to 15 are marked. A streak longer than the
		// days so far marks from day 1.
		int last = today.get(Calendar.DAY_OF_MONTH) - (mMeInfo.mIsSigned ? 0 : 1);
		return day <= last && day > last - mMeInfo.mSignin;
	}

	@Override
	public void onClick(View v) {
		String url = HttpHelper.URL_SIGNATURE + HttpReq.buildPublicParams(getActivity(), null, false) + "&date=";
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				byte[] data = response.getBytes();
				// A non-200 status or an empty body shows the error toast and leaves the state as
				// it was.
				if (response.getResponseCode() != 200 || data == null || data.length == 0) {
					ToastUtils.instance().showTextToast(R.string.me_net_signature_error);
					return;
				}
				SignResponseMessage obj = SignResponseParse.signResponseParse(new String(data), "");
				// Only code "0" is a new sign-in that adds a day to the streak.
				final boolean signed = "0".equals(obj.getmCode());
				// 6201: today was already signed
				if (signed || (obj.getmCode() != null && obj.getmCode().contains("6201"))) {
					// Posting to the main looper puts the mMeInfo change and the view updates on
					// the UI thread, whatever thread delivers the callback.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The already-signed answer marks today signed without adding a day.
							if (signed) {
								mMeInfo.mSignin++;
							}
							mMeInfo.mIsSigned = true;
							// The fragment may have left its activity before this runs; mMeInfo
							// still changes, but the views are not touched.
							if (getActivity() != null) {
								showState();
							}
						}
					});
				} else {
					ToastUtils.instance().showTextToast(R.string.me_net_signature_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}

	/**
	 * Blank cells up to the first weekday of the month (Sunday first), then one cell per day.
	 */
	class DayAdapter extends BaseAdapter {
		private int offset;
		private int days;

		DayAdapter() {
			Calendar first = (Calendar) today.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so offset is 0 to 6 blank cells; a
			// month starting on Wednesday (4) gets 3.
			offset = first.get(Calendar.DAY_OF_WEEK) - 1;
			days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public int getCount() {
			// Example: 3 blank cells and a 31-day month give 34 cells.
			return offset + days;
		}

		@Override
		public Object getItem(int position) {
			return position - offset + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only TextViews are made here, so a recycled view can be cast back.
			TextView cell = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
			// Positions before offset give day 0 or less and become blank, unmarked cells.
			int day = position - offset + 1;
			cell.setText(day > 0 ? "" + day : "");
			boolean signed = day > 0 && isSigned(day);
			cell.setBackgroundColor(signed ? Color.parseColor("#f03737") : Color.TRANSPARENT);
			cell.setTextColor(signed ? Color.WHITE : Color.GRAY);
			return cell;
		}
	}
}
