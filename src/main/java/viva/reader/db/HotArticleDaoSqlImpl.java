/*
 * Stores hot articles through the content resolver at HOT_ARTICLE_URI, one row per user, block and
 * article id. The user id is worked out from the current login on every call, and any Context
 * passed in is replaced by the application context. addHotArticle inserts only unseen rows.
 * getHotArticle pages them back newest first, each wrapped in a TopicBlock of its own that carries
 * the stored block id and template. The two update methods set status or stat for the user's rows.
 * queryCount and the delete methods take an explicit user id instead of the login.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaDBContract.VivaHotArticle;

/**
 * 热门文章相关数据操作声明DAO接口实现. Every row is one article of one block, kept per user.
 * status 1 marks an article the user opened, stat 1 one already seen in the list, so only rows
 * with stat 0 show as new.
 */
public class HotArticleDaoSqlImpl implements HotArticleDAO {

    /**
     * Looks up the user for the current login id each time and uses its numeric id as text, so a
     * login change shows up at the next call.
     */
    private static String userId() {
        Context context = VivaApplication.getAppContext();
        return "" + DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId();
    }

    /**
     * Articles already stored for the user are left as they are, so their read state is kept.
     */
    @Override
    public void addHotArticle(TopicBlock block, Context context) {
        // A null block or a null item list stores nothing.
        if (block == null || block.getTopicItems() == null) {
            return;
        }
        context = VivaApplication.getAppContext();
        // Computed once per block, so all items of the block go under the same user.
        String user = userId();
        for (TopicItem item : block.getTopicItems()) {
            // The article id is matched together with the block id, so the same article in two
            // blocks is stored twice.
            String[] args = new String[]{user, "" + block.getId(), "" + item.getId()};
            Cursor cursor = context.getContentResolver().query(VivaDBContract.HOT_ARTICLE_URI, null,
                    "user_id =? AND block_id =? AND id =?", args, null);
            // A null cursor counts as not stored, so the item is inserted.
            boolean stored = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            if (stored) {
                continue;
            }
            ContentValues value = new ContentValues();
            value.put(VivaHotArticle.USER_ID, user);
            value.put(VivaHotArticle.BLOCK_ID, block.getId());
            value.put(VivaHotArticle.TEMPLATE, block.getTemplate());
            value.put(VivaHotArticle.ID, item.getId());
            // New rows start unopened (status 0) and unseen (stat 0), so they show as new until
            // updataHotArticleReadStatus runs.
            value.put(VivaHotArticle.STATUS, 0);
            value.put(VivaHotArticle.STAT, 0);
            value.put(VivaHotArticle.TITLE, item.getTitle());
            value.put(VivaHotArticle.SUBTITLE, item.getSubtitle());
            value.put(VivaHotArticle.ACTION, item.getAction());
            value.put(VivaHotArticle.URL, item.getUrl());
            value.put(VivaHotArticle.TIME, item.getTime());
            value.put(VivaHotArticle.HOT, item.getHot());
            value.put(VivaHotArticle.DESC, item.getDesc());
            value.put(VivaHotArticle.IMG, item.getImg());
            value.put(VivaHotArticle.BIGMIG, item.getBigimg());
            value.put(VivaHotArticle.SOURCE, item.getSource());
            value.put(VivaHotArticle.STYPE_NAME, item.getStypename());
            value.put(VivaHotArticle.PICCOUNT, item.getPiccount());
            value.put(VivaHotArticle.STYPE_ID, item.getStypeid());
            value.put(VivaHotArticle.IMG_WIDTH, item.getImgwidth());
            value.put(VivaHotArticle.IMG_HEIGHT, item.getImgheight());
            value.put(VivaHotArticle.EXT, item.getExt());
            // One insert per new item, each separate, so an error part way leaves the earlier
            // items stored.
            context.getContentResolver().insert(VivaDBContract.HOT_ARTICLE_URI, value);
        }
    }

    /**
     * Newest first, count rows from start on; each row comes back as a block of its own and is
     * added to blocks, which is also returned.
     */
    @Override
    public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> blocks, Context context, int start, int count) {
        context = VivaApplication.getAppContext();
        Cursor cursor = context.getContentResolver().query(VivaDBContract.HOT_ARTICLE_URI, null,
                "user_id =?", new String[]{userId()}, VivaHotArticle.TIME + " DESC");
        if (cursor == null) {
            return blocks;
        }
        int read = 0;
        // If start is at or past the row count, nothing is added. For example, with 25 rows, start
        // 20 and count 10, rows 20 to 24 give 5 blocks.
        if (cursor.moveToPosition(start)) {
            // The test comes after the first pass, so a count of 0 or less still adds one row once
            // start is valid.
            do {
                TopicItem item = new TopicItem();
                item.setId(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.ID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(VivaHotArticle.TITLE)));
                item.setSubtitle(cursor.getString(cursor.getColumnIndex(VivaHotArticle.SUBTITLE)));
                item.setAction(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.ACTION)));
                item.setUrl(cursor.getString(cursor.getColumnIndex(VivaHotArticle.URL)));
                item.setTime(cursor.getLong(cursor.getColumnIndex(VivaHotArticle.TIME)));
                item.setHot(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.HOT)));
                item.setDesc(cursor.getString(cursor.getColumnIndex(VivaHotArticle.DESC)));
                item.setImg(cursor.getString(cursor.getColumnIndex(VivaHotArticle.IMG)));
                item.setBigimg(cursor.getString(cursor.getColumnIndex(VivaHotArticle.BIGMIG)));
                item.setSource(cursor.getString(cursor.getColumnIndex(VivaHotArticle.SOURCE)));
                item.setStypename(cursor.getString(cursor.getColumnIndex(VivaHotArticle.STYPE_NAME)));
                item.setPiccount(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.PICCOUNT)));
                item.setStypeid(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.STYPE_ID)));
                item.setImgwidth(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.IMG_WIDTH)));
                item.setImgheight(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.IMG_HEIGHT)));
                item.setExt(cursor.getString(cursor.getColumnIndex(VivaHotArticle.EXT)));
                // status 1 means the article was opened.
                item.setIsread(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.STATUS)) == 1);
                // stat 0 means not yet seen in the list, so it shows as new.
                item.setShowNewMessage(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.STAT)) == 0);
                ArrayList<TopicItem> items = new ArrayList<TopicItem>();
                items.add(item);
                TopicBlock block = new TopicBlock();
                block.setId(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.BLOCK_ID)));
                block.setTemplate(cursor.getInt(cursor.getColumnIndex(VivaHotArticle.TEMPLATE)));
                // as an item of a parsed block, it is drawn in its block's template
                item.setTemplate(block.getTemplate());
                block.setTopicItems(items);
                blocks.add(block);
                // read counts rows added in this call; the loop stops when read reaches count or
                // the cursor runs out.
                read++;
            } while (read < count && cursor.moveToNext());
        }
        cursor.close();
        return blocks;
    }

    /** Marks the article as opened. */
    @Override
    public void updataHotArticleStatus(int itemId, Context context) {
        ContentValues value = new ContentValues();
        // The selection has no block id, so the article is marked opened in every block that holds
        // it for this user.
        value.put(VivaHotArticle.STATUS, 1);
        VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.HOT_ARTICLE_URI, value,
                "user_id =? AND id =?", new String[]{userId(), "" + itemId});
    }

    /** Marks every stored article as seen, so none shows as new next time. */
    @Override
    public void updataHotArticleReadStatus(Context context) {
        ContentValues value = new ContentValues();
        // Sets stat to 1 on all of the user's rows at once; status, the opened flag, is left as it
        // is.
        value.put(VivaHotArticle.STAT, 1);
        VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.HOT_ARTICLE_URI, value,
                "user_id =?", new String[]{userId()});
    }

    /**
     * Counts every row of the given user, across all blocks; a null cursor counts as 0.
     */
    public int queryCount(int userId) {
        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.HOT_ARTICLE_URI,
                null, "user_id =?", new String[]{"" + userId}, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Removes all rows of the given user, whatever their block or state.
     */
    public void deleteAll(int userId) {
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.HOT_ARTICLE_URI,
                "user_id =?", new String[]{"" + userId});
    }

    /** Removes the block with this id. */
    public void deleteById(int id, int userId) {
        // Matches block_id, so all article rows of that block for the user go at once.
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.HOT_ARTICLE_URI,
                "user_id =? AND block_id =?", new String[]{"" + userId, "" + id});
    }
}
