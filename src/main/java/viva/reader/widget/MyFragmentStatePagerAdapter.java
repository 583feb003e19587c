/*
 * Pages fragments into a pager through one pending transaction: instantiateItem and destroyItem
 * open it lazily and queue adds and removes, and finishUpdate commits it. Live fragments sit in
 * mFragments by position; a removed page's state goes into mSavedState and is handed back when
 * getItem builds that page again. setPrimaryItem makes only the current page's menu and
 * user-visible hint true. saveState and restoreState carry both maps through a Bundle.
 */
package viva.reader.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager of fragments that keeps only the pages near the current one, saving the state of the
 * others. Transactions go out allowing state loss and not at all once the host activity is
 * finishing, so a channel pager torn down in the background does not crash.
 */
public abstract class MyFragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private final Activity mActivity;
	private FragmentTransaction mCurTransaction;
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	private final SparseArray<Fragment.SavedState> mSavedState = new SparseArray<Fragment.SavedState>();
	private Fragment mCurrentPrimaryItem;

	public MyFragmentStatePagerAdapter(FragmentManager fm, Activity activity) {
		mFragmentManager = fm;
		mActivity = activity;
	}

	/** The fragment for a page; called when the page is first shown or shown again. */
	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page still held is returned as is, without opening a transaction.
		Fragment fragment = mFragments.get(position);
		if (fragment != null) {
			return fragment;
		}
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		fragment = getItem(position);
		Fragment.SavedState state = mSavedState.get(position);
		// setInitialSavedState is only allowed before a fragment is added, so an already added
		// fragment skips it.
		if (state != null && !fragment.isAdded()) {
			fragment.setInitialSavedState(state);
		}
		// New pages start hidden; setPrimaryItem shows the current one.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.put(position, fragment);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// A page that was never added leaves no state, so any older entry for the position is
		// dropped.
		if (fragment.isAdded()) {
			mSavedState.put(position, mFragmentManager.saveFragmentInstanceState(fragment));
		} else {
			mSavedState.remove(position);
		}
		// Only the entry still holding this fragment is removed, so a newer fragment at the same
		// position is kept.
		if (mFragments.get(position) == fragment) {
			mFragments.remove(position);
		}
		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// While the activity is finishing, the queued adds and removes are dropped, though
			// mFragments and mSavedState already reflect them; commitNow runs them at once instead
			// of posting them.
			if (mActivity == null || !mActivity.isFinishing()) {
				mCurTransaction.commitNowAllowingStateLoss();
			}
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		for (int i = 0; i < mSavedState.size(); i++) {
			// Keys are a prefix plus the position: "s3" is the saved state of page 3 and "f3" its
			// live fragment, stored through the manager so it can find that fragment again.
			state.putParcelable("s" + mSavedState.keyAt(i), mSavedState.valueAt(i));
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.valueAt(i);
			if (f.isAdded()) {
				mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (!(state instanceof Bundle)) {
			return;
		}
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(loader);
		mSavedState.clear();
		mFragments.clear();
		for (String key : bundle.keySet()) {
			// The position is the key after its one-letter prefix, e.g. "f12" gives 12.
			int position = Integer.parseInt(key.substring(1));
			if (key.startsWith("s")) {
				mSavedState.put(position, (Fragment.SavedState) bundle.getParcelable(key));
			} else if (key.startsWith("f")) {
				Fragment f = mFragmentManager.getFragment(bundle, key);
				if (f != null) {
					// Restored fragments start hidden until setPrimaryItem picks the current page.
					f.setMenuVisibility(false);
					mFragments.put(position, f);
				}
			}
		}
	}
}
