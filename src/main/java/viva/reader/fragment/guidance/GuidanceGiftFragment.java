/*
 * Shows the five guide images in a ViewPager and reports leaving the guide through a static
 * OnDetachListener. A GestureDetector fed from the pager's touch listener calls onGuildDetach on a
 * single tap or a strong leftward fling, but only while the last page is current. onClick offers
 * the same exit for several view ids and opens UpdateHuodongActivity for another. getInstance
 * reuses one static instance and overwrites the listener on every call, so only the most recent
 * caller receives the callback.
 */
package viva.reader.fragment.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.reader.R;
import viva.reader.home.UpdateHuodongActivity;
import viva.reader.util.Log;

public class GuidanceGiftFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "GuidanceGiftFragment";
	private GestureDetector gd;

	private ViewPager mViewPager;
	/**
	 * Page order; the last entry gets its own layout and is the only page on which the exit
	 * gestures act.
	 */
	private int[] guildArray = { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04, R.drawable.guide_05 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = (LinearLayout) inflater.inflate(R.layout.fragment_gradence_gift, null);
		mViewPager = (ViewPager) view.findViewById(R.id.fragment_gradence_gift_pager);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);

		gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

			public boolean onDown(MotionEvent e) {
				Log.i("niaho", e.toString());

				// Returning false on down makes the detector report the event as unconsumed, so
				// the ViewPager still receives it and can page normally.
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			// Any tap on the last page ends the guide; taps on earlier pages do nothing here.
			public boolean onSingleTapUp(MotionEvent e) {
				if (mViewPager.getCurrentItem() == (guildArray.length - 1)) {
					if (null != onDetachListener) {
						onDetachListener.onGuildDetach();
					}

				}

				return false;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				return false;
			}

			public void onLongPress(MotionEvent e) {

			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// Swiping left past the last page leaves the guide
				if ((mViewPager.getCurrentItem() == (guildArray.length - 1)) && (e2.getX() - e1.getX()) < -100 && velocityX < -500) {
					if (null != onDetachListener) {
						onDetachListener.onGuildDetach();
					}
					// Consuming the fling keeps the pager from also handling this gesture once the
					// guide is leaving.
					return true;
				} else {
					return false;
				}
			}
		});

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The pager handles the touch itself whenever the detector returns false, which is
				// every case except an exit fling.
				return gd.onTouchEvent(event);

			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guildArray.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View guildView;
			if (position == (guildArray.length - 1)) {
				guildView = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_last_item, null);
				ImageView imgIv = (ImageView) guildView.findViewById(R.id.gradence_last_item_imageview);
				imgIv.setImageResource(guildArray[position]);
			} else {
				guildView = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_image_item, null);
				ImageView imgIv = (ImageView) guildView.findViewById(R.id.gradence_image_item_imageview);
				imgIv.setImageResource(guildArray[position]);

			}

			// The position tag is what destroyItem matches on to find this page among the pager's
			// children.
			guildView.setTag(position);
			mViewPager.addView(guildView);
			return guildView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				// Children without a tag are skipped, and only the first child whose tag equals
				// the position is removed.
				if (v.getTag() != null && Integer.parseInt(v.getTag().toString()) == position) {
					container.removeView(v);
					break;
				}
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == object;
		}

	}

	private static GuidanceGiftFragment mInstance;
	private static OnDetachListener onDetachListener;

	/**
	 * Returns the shared instance, creating it on first use, and replaces the static listener with
	 * the given one.
	 */
	public static GuidanceGiftFragment getInstance(OnDetachListener listener) {
		if (null == mInstance) {
			mInstance = new GuidanceGiftFragment();
		}
		onDetachListener = listener;
		return mInstance;
	}
	private static final boolean isShowUpdateActivity = false;

	/**
	 * R.id.enter and the three last-item image ids all end the guide; R.id.activity opens
	 * UpdateHuodongActivity for result with request code 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity:
			startActivityForResult(new Intent(getActivity(), UpdateHuodongActivity.class), 0);
			break;
		case R.id.enter:
			if (null != onDetachListener) {
				onDetachListener.onGuildDetach();
			}
			break;
		case R.id.gradence_last_item_imageview:
		case R.id.gradence_last_item_imageview_one:
		case R.id.gradence_last_item_togift_imageview:
			if (null != onDetachListener) {
				onDetachListener.onGuildDetach();
			}
			break;
		}
	}

	public interface OnDetachListener {
		public void onGuildDetach();
	}

}
