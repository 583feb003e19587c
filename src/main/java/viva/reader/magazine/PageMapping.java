package viva.reader.magazine;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.meta.AdModel;

/**
 * Maps the reader's pager positions to the magazine's pages. The pager shows every page in
 * order and an ad page after the page each ad names (AdData.position, a 1-based page number;
 * never before the cover nor after the back cover).
 * Page types: 1 catalog, 2 article, 3 cover, 4 back cover, 7 ad.
 */
public class PageMapping {
    /**
     * Page index of each position; an ad position holds -1 - its ad's index.
     */
    private final List<Integer> mItems = new ArrayList<Integer>();
    private final List<AdData> mAds = new ArrayList<AdData>();
    private final Zine mZine;

    public PageMapping(Zine zine, AdModel adModel) {
        mZine = zine;
        int count = zine.getTotalPageCount();
        if (adModel != null) {
            mAds.addAll(adModel.getAds());
        }
        for (int i = 0; i < count; i++) {
            mItems.add(i);
            for (int a = 0; a < mAds.size(); a++) {
                int after = Math.max(1, Math.min(mAds.get(a).position, count - 1));
                if (after == i + 1 && i < count - 1) {
                    mItems.add(-1 - a);
                }
            }
        }
    }

    /**
     * Pager positions, ad pages included.
     */
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Magazine pages, catalog pages included and ad pages not.
     */
    public int getMagPageCount() {
        return mZine.getTotalPageCount();
    }

    public int getPageType(int position) {
        if (position < 0 || position >= mItems.size()) {
            return 2;
        }
        int index = mItems.get(position);
        if (index < 0) {
            return 7;
        }
        if (index == 0) {
            return 3;
        }
        if (mZine.isCatalogPage(index)) {
            return 1;
        }
        return index == mZine.getTotalPageCount() - 1 ? 4 : 2;
    }

    /**
     * The ad shown at an ad position, else null.
     */
    public AdData getAd(int position) {
        int index = position >= 0 && position < mItems.size() ? mItems.get(position) : 0;
        return index < 0 ? mAds.get(-1 - index) : null;
    }

    /**
     * 0-based page index shown at a position; an ad position gives the page before it.
     */
    public int getPageIndexFromPosition(int position) {
        for (int p = Math.min(position, mItems.size() - 1); p >= 0; p--) {
            if (mItems.get(p) >= 0) {
                return mItems.get(p);
            }
        }
        return 0;
    }

    /**
     * Position of a 1-based page number; 0 and 1 both mean the cover.
     */
    public int mapPositionByPageNum(int pageNum) {
        int index = Math.max(0, Math.min(pageNum - 1, mZine.getTotalPageCount() - 1));
        return mItems.indexOf(index);
    }

    /**
     * Position of the first catalog page, the cover when there is none.
     */
    public int getCatalogIndex() {
        for (int p = 0; p < mItems.size(); p++) {
            if (getPageType(p) == 1) {
                return p;
            }
        }
        return 0;
    }
}
