/*
 * Supplies the pages of a community tab pager from a list of tab ids, mapping each id to one of
 * the fragments handed to the constructor. getItem gives that fragment the shared scroll listener
 * and its position, plus arguments carrying the user type and uid where the tab needs them. It
 * also records the fragment by position for getScrollTabHolders. setPrimaryItem tracks the page on
 * screen, and resetOldCount makes the next few getItemPosition calls force pages to be rebuilt.
 */
package viva.reader.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import viva.reader.fragment.community.CommunityFansFragment;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityGgBoyFragment;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunityMagShowFragement;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.widget.ScrollTabHolder;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private int mUid;
	/**
	 * Weak references let a cached fragment be collected; lookups go through getCacheObject, and
	 * clearCacheObj empties the map.
	 */
	private HashMap<Integer,WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer,WeakReference<Fragment>>();
	/**
	 * Must be set through setTabHolderScrollingContent before pages are built, since getItem
	 * passes the value it holds at that moment to each fragment.
	 */
	ScrollTabHolder mListener;
	List<Integer> list;
	private int mType;
	private Fragment mCurrentView;
	/**
	 * Number of getItemPosition calls still due to answer POSITION_NONE.
	 */
	private int mOldCount;
	Fragment currentFragment;
	FragmentManager fm;
	private CommunityHomepPageFragement pageFragment;
	private CommunityGgBoyFragment friendFragment;
	private CommunityFansFragment fansFragment;
	private CommunityMasterFragement mMasterFragement;
	private CommunitySquareFragement squareFragment;
	private CommunityFriendsFragement quanFragment;
	private CommunityMagShowFragement magFragment;
	private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
	/**
	 * Each constructor fills only some of the fragment fields. The list must hold only tab ids
	 * whose fragment was passed in, because getItem calls methods on that fragment directly.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int type,int mUid){
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = type;
		this.mUid = mUid;
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int type,int mUid,CommunityHomepPageFragement pageFragment,
			CommunityGgBoyFragment friendFragment,CommunityFansFragment fansFragment){
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = type;
		this.mUid = mUid;
		this.pageFragment = pageFragment;
		this.friendFragment = friendFragment;
		this.fansFragment = fansFragment;
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	
	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int type,int mUid,
			CommunityMasterFragement masterFragement){
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = type;
		this.mUid = mUid;
		this.mMasterFragement = masterFragement;
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> list,
			int mType, int mUid2, CommunityMasterFragement mMasterFragement,
			CommunitySquareFragement squareFragment,
			CommunityFriendsFragement quanFragment) {
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = mType;
		this.mUid = mUid2;
		this.mMasterFragement = mMasterFragement;
		this.squareFragment = squareFragment;
		this.quanFragment = quanFragment;
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	   
	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
	        mListener = listener;
	    }
	    

	@Override
	public int getCount() {
		return list.size();
	}

	 public Fragment getCacheObject(int index){
	    	// Returns null both when no entry exists for the index and when the fragment has
	    	// already been collected.
	    	WeakReference<Fragment> cacheObject = mFragmentCacheMap.get(index);
	    	if(null==cacheObject){
	    		return null;
	    	}
	    	return cacheObject.get();
	    }
	
	@Override
	public Fragment getItem(int position) {
		// An out-of-range position falls back to the first tab instead of failing.
		if(position>=list.size()) position=0;
		int tab = list.get(position);
		Bundle b;
		// tab ids: 1 square, 2 circle, 3 master, 4 home page, 5 friends, 6 fans
		switch (tab) {
		case 1:
			// Every case stores the fragment by position, so the owner can reach it through
			// getScrollTabHolders.
			mScrollTabHolders.put(position, squareFragment);
			squareFragment.setListener(mListener);
			squareFragment.setPosition(position);
			currentFragment = squareFragment;
			b = new Bundle();
			currentFragment.setArguments(b);
			break;
		case 2:
			mScrollTabHolders.put(position, quanFragment);
			quanFragment.setListener(mListener);
			quanFragment.setPosition(position);
			currentFragment = quanFragment;
			b = new Bundle();
			currentFragment.setArguments(b);
			break;
		case 3:
			mScrollTabHolders.put(position, mMasterFragement);
			mMasterFragement.setListener(mListener);
			mMasterFragement.setPosition(position);
			currentFragment = mMasterFragement;
			// The master, home page, friends and fans tabs get the user type, and the last three
			// also get the uid; the square and circle tabs receive an empty bundle.
			b = new Bundle();
			b.putInt("userType", mType);
			currentFragment.setArguments(b);
			break;
		case 4:
			mScrollTabHolders.put(position, pageFragment);
			pageFragment.setListener(mListener);
			pageFragment.setPosition(position);
			currentFragment = pageFragment;
			b = new Bundle();
			b.putInt("userType", mType);
			b.putInt("uid", mUid);
			currentFragment.setArguments(b);
			break;
		case 5:
			mScrollTabHolders.put(position, friendFragment);
			friendFragment.setListener(mListener);
			friendFragment.setPosition(position);
			currentFragment = friendFragment;
			b = new Bundle();
			b.putInt("userType", mType);
			b.putInt("uid", mUid);
			currentFragment.setArguments(b);
			break;
		case 6:
			mScrollTabHolders.put(position, fansFragment);
			fansFragment.setListener(mListener);
			fansFragment.setPosition(position);
			currentFragment = fansFragment;
			b = new Bundle();

			b.putInt("userType", mType);
			b.putInt("uid", mUid);
			currentFragment.setArguments(b);
			break;
		// An unknown tab id leaves currentFragment untouched, so the fragment from the previous
		// call is returned, or null on the first call.
		default:
			break;
		}
		
		return currentFragment;
	}
	
	public void clearCacheObj(){
		mFragmentCacheMap.clear();
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		Fragment f = (Fragment) object;
		fm.beginTransaction().detach(f);
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Remembers the fragment the pager last made primary, for getPrimaryItem.
		mCurrentView = (Fragment)object;
	}
	
	public Fragment getPrimaryItem(){
		return mCurrentView;
	}

	
	@Override
	public int getItemPosition(Object object) {
		// After resetOldCount, the next three calls return POSITION_NONE, so on
		// notifyDataSetChanged the pager drops and re-creates those pages. Once the count reaches
		// zero, pages stay in place.
		if(mOldCount > 0) {
			mOldCount--;
			return POSITION_NONE;
		}
		return POSITION_UNCHANGED;
	}
	
	public void resetOldCount() {
		// Arms the counter read by getItemPosition; call it just before notifyDataSetChanged so
		// the rebuild applies to that change.
		mOldCount = 3;
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null means this adapter saves no fragment state for a later restore.
		return null;
	}
	
	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }
	
}
