/*
 * Pages a live room's chat by tag: each page is a new ChatFragment whose arguments carry the tag
 * id as "type", the live id and the room id. Created fragments are remembered weakly by tag id, so
 * getCacheObject returns one only while it is still reachable. setPrimaryItem records the visible
 * fragment for getPrimaryItem. resetOldCount makes the next five getItemPosition calls report
 * POSITION_NONE, which lets the pager recreate existing pages after the tags change.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import viva.reader.liveroom.ChatFragment;
import viva.reader.liveroom.bean.LiveTag;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class ViewPagerAdapter extends MyFragmentStatePagerAdapter {

    private List<LiveTag> liveTags;
    /**
     * Keys are tag ids and values are weak, so a lookup may yield null once the fragment has been
     * collected.
     */
    private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
    private String liveId = "";
    FragmentManager fm;
    private int mOldCount;
    private Fragment mCurrentView;
    private int roomId;

    public ViewPagerAdapter(FragmentManager fm, List<LiveTag> liveTags, Activity mActivity, String liveId, int roomId) {
        super(fm, mActivity);
        this.fm = fm;
        this.liveTags = liveTags;
        mOldCount = 0;
        this.liveId = liveId;
        this.roomId = roomId;
    }

    @Override
    public Fragment getItem(int i) {
        // An index past the tag list falls back to the first tag: index 4 with 3 tags builds the
        // page for tag 0.
        if (i >= liveTags.size()) {
            i = 0;
        }
        ChatFragment mFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", liveTags.get(i).tagId);
        bundle.putString("liveId", liveId);
        bundle.putInt("roomId", roomId);
        mFragment.setArguments(bundle);

        mFragmentCacheMap.put(liveTags.get(i).tagId, new WeakReference<Fragment>(mFragment));
        return mFragment;
    }

    /**
     * The argument is looked up as a tag id, not as a page index.
     */
    public Fragment getCacheObject(int position) {
        if (mFragmentCacheMap.get(position) == null) {
            return null;
        }

        return mFragmentCacheMap.get(position).get();
    }

    public void clearCacheObj() {
        mFragmentCacheMap.clear();
    }

    @Override
    public int getCount() {
        return liveTags.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        // Returning null hands no saved page state to the framework.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);
        // Detaches the page's own fragment; the cache entry for its tag is left as it is.
        fm.beginTransaction().detach((Fragment) object);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = (Fragment) object;
    }

    public Fragment getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public int getItemPosition(Object object) {
        if (mOldCount > 0) {
            mOldCount--;
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    public void resetOldCount() {
        // Each getItemPosition call uses up one of the five; after that, positions report
        // unchanged again.
        mOldCount = 5;
    }

}
