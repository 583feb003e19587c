/*
 * Builds the list of collected item URLs by merging the server's collection with locally recorded
 * collect and uncollect changes. The server page range comes from MyCollectionFragment.startCount
 * and endCount. Fetched blocks are appended to the shared VivaApplication.listAll, and every block
 * in that list contributes its first item's URL. Local records then add or remove URLs. Any
 * missing piece along the way makes the result null rather than empty.
 */
package viva.reader.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

/**
 * 获取收藏
 *
 */


public class CollectionUtil {

    public static List<String> checkIsCollection(Context context) {

        // Defaults to the magazine collection.
        return checkIsCollection(context, true);
    }

    public static List<String> checkIsCollection(Context context,
                                                 boolean isMag) {

        List<String> isCollectedList = new ArrayList<String>();
        Result<TopicInfo> mTopicList = new HttpHelper().getMyCollectionTwo(null,true, isMag,
                MyCollectionFragment.startCount, MyCollectionFragment.endCount);
        if(mTopicList == null) return null;
        if (mTopicList.getData() == null)
            return null;
        ArrayList<TopicBlock> block = mTopicList.getData().getTopicBlockList();
        if (VivaApplication.listAll == null)
            return null;
        if (block == null)
            return null;
        // Blocks accumulate in the shared list across calls, and the loop below reads the whole
        // list, not just this fetch.
        VivaApplication.listAll.addAll(block);
        List<String> collectionList = DAOFactory.getCollectDAO().getCollect(context,
                null);
        for (int i = 0; i < VivaApplication.listAll.size(); i++) {
            // Each block must hold at least one topic item, since only its first item's URL is
            // used.
            isCollectedList.add(VivaApplication.listAll.get(i).getTopicItems()
                    .get(0).getUrl());
        }
        for (int j = 0; j < collectionList.size(); j++) {
            int start = collectionList.get(j).indexOf("=") + 1;
            // Flag "0" adds the URL when it is absent, and any other flag removes it, so a local
            // uncollect hides an item the server still lists.
            if (collectionList.get(j).substring(start, start + 1).equals("0")) {
                if (!isCollectedList
                        .contains(collectionList.get(j)
                                .substring(
                                        collectionList.get(j).indexOf("-") + 1,
                                        collectionList.get(j).indexOf("=")))) {
                    isCollectedList.add(collectionList.get(j).substring(
                            collectionList.get(j).indexOf("-") + 1,
                            collectionList.get(j).indexOf("=")));
                }
            } else {
                if (isCollectedList
                        .contains(collectionList.get(j)
                                .substring(
                                        collectionList.get(j).indexOf("-") + 1,
                                        collectionList.get(j).indexOf("=")))) {
                    isCollectedList.remove(collectionList.get(j).substring(
                            collectionList.get(j).indexOf("-") + 1,
                            collectionList.get(j).indexOf("=")));
                }
            }
        }
        return isCollectedList;
    }
}
