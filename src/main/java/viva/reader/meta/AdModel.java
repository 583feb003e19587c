package viva.reader.meta;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one magazine issue, each shown as a page of the reader.
 */
public class AdModel {
    private final List<AdData> mAds;

    public AdModel(List<AdData> ads) {
        mAds = new ArrayList<AdData>(ads);
    }

    public List<AdData> getAds() {
        return mAds;
    }
}
