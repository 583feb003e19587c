package viva.reader.magazine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.AdModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.widget.CustomViewPager;

/**
 * Pager adapter of the magazine reader: one VPlayerPageFragment per pager position (pages and ad
 * pages, see PageMapping). It keeps the live pages to answer the reader about the current one and
 * has their content prepared by the TaskThread.
 */
public class ZineAdapter extends FragmentStatePagerAdapter {
    private final TaskThread mTaskThread;
    private final CustomViewPager mViewPager;
    private final Zine mZine;
    private final PageMapping mPageMapping;
    private final MagazineItem mMagazineItem;
    private final boolean mReadOnline;
    private final NewsModel mNewsModel;
    private final boolean mIsFromZQ;
    private final SparseArray<VPlayerPageFragment> mPages = new SparseArray<VPlayerPageFragment>();
    private int mCurrent = -1;

    /**
     * articleId is the article the reader found collected; each page reads its own from the zine.
     */
    public ZineAdapter(FragmentManager fm, VPlayerActivity activity, TaskThread taskThread, CustomViewPager viewPager,
                       Zine zine, AdModel adModel, MagazineItem magazineItem, String articleId, boolean readOnline,
                       NewsModel newsModel, boolean isFromZQ) {
        super(fm);
        mTaskThread = taskThread;
        mViewPager = viewPager;
        mZine = zine;
        mPageMapping = new PageMapping(zine, adModel);
        mMagazineItem = magazineItem;
        mReadOnline = readOnline;
        mNewsModel = newsModel;
        mIsFromZQ = isFromZQ;
    }

    @Override
    public int getCount() {
        return mPageMapping.getItemCount();
    }

    /**
     * Ad pages get no related-reading data; every other page shows the issue's.
     */
    @Override
    public Fragment getItem(int position) {
        int type = mPageMapping.getPageType(position);
        return VPlayerPageFragment.newInstance(mPageMapping.getPageIndexFromPosition(position), getCount(), type,
                mReadOnline, type == 7 ? null : mNewsModel, position, mIsFromZQ);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VPlayerPageFragment fragment = (VPlayerPageFragment) super.instantiateItem(container, position);
        mPages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Called by a page once its views exist.
     */
    void loadPage(int position, OnPageLoadFinishedListener listener) {
        mTaskThread.addTask(position, listener);
    }

    private VPlayerPageFragment current() {
        return mPages.get(mViewPager.getCurrentItem());
    }

    public int getContentState(int position) {
        VPlayerPageFragment page = mPages.get(position);
        return page == null ? 1 : page.getContentState();
    }

    /**
     * Title of the page shown (its html title), else the caption.
     */
    public String getShareTitle() {
        VPlayerPageFragment page = current();
        String title = page == null ? null : page.getShareTitle();
        if ((title == null || title.length() == 0) && mMagazineItem != null) {
            title = mMagazineItem.getCatpion();
        }
        return title;
    }

    /**
     * The first image of the page shown, when it is on the device.
     */
    public String getSharePicPath() {
        return mZine.getFirstImgFromPage(mPageMapping.getPageIndexFromPosition(mViewPager.getCurrentItem()));
    }

    public CommentListNewModel getCommentListNewModels() {
        VPlayerPageFragment page = current();
        return page == null ? null : page.getListNewModel();
    }

    public int getCommentCountOfCurFragment() {
        VPlayerPageFragment page = current();
        return page == null ? 0 : page.getTotalComment();
    }

    /**
     * Videos play only on the page shown: the page left is paused, the new one restored.
     */
    public void onPageSelected(int position) {
        VPlayerPageFragment last = mPages.get(mCurrent);
        if (last != null && mCurrent != position) {
            last.pauseVideo();
        }
        VPlayerPageFragment page = mPages.get(position);
        if (page != null) {
            page.initVideo();
        }
        mCurrent = position;
    }

    public void onActivityPause() {
        VPlayerPageFragment page = current();
        if (page != null) {
            page.pauseVideo();
        }
    }

    /**
     * Lets the page at position handle a key first (Back closes its full-screen video).
     */
    public boolean notifyKeyDown(int position, int keyCode, KeyEvent event) {
        VPlayerPageFragment page = mPages.get(position);
        return page != null && page.onKeyDown(keyCode, event);
    }
}
