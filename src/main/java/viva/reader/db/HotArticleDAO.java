/*
 * Contract for caching hot-article blocks per user, paging them back, and marking articles opened
 * or seen.
 */
package viva.reader.db;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicBlock;

/**
 * 热门文章相关数据操作声明DAO接口
 */
public interface HotArticleDAO {
    void addHotArticle(TopicBlock block, Context context);

    /**
     * The rows read are appended to blocks, and the same list is returned.
     */
    ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> blocks, Context context, int start, int count);

    void updataHotArticleStatus(int itemId, Context context);

    void updataHotArticleReadStatus(Context context);
}
