package viva.reader.db;

import android.content.ContentValues;
import android.database.Cursor;

import viva.reader.app.VivaApplication;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaDBContract.VivaUncollection;

/**
 * 取消收藏记录: the articles the user un-collected on the device (viva_uncollect), so lists show
 * them as not collected until the server agrees.
 */
public class UnCollectDAO {

    public void addUnCollect(String articleId, String articleIdd, String deleteId) {
        ContentValues values = new ContentValues();
        values.put(VivaUncollection.ARTICLE_ID, articleId);
        values.put(VivaUncollection.ARTICLE_IDD, articleIdd);
        values.put(VivaUncollection.DELET_ID, deleteId);
        VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.UNCOLLECTION_URI, values);
    }

    public void deleteUnCollect(String articleId) {
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.UNCOLLECTION_URI,
                VivaUncollection.ARTICLE_ID + " =?", new String[]{articleId});
    }

    /**
     * True when the article has an un-collect record.
     */
    public boolean selectUnCollect(String articleId) {
        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.UNCOLLECTION_URI,
                null, VivaUncollection.ARTICLE_ID + " =?", new String[]{articleId}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
