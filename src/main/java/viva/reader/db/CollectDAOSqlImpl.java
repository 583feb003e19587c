/*
 * Stores article favourites per user through the content provider at VivaDBContract.COLLECTION_URI
 * and turns each row into a string with HttpHelper.buildCollectDetail. The provider-backed methods
 * ignore the passed context in favour of the application context. They limit queries to the
 * current login's user id, taken from the user DAO. addCollect toggles a favourite: it calls
 * getCollect, then either inserts a row or calls deleteCollect. synCollectFrom4X reads an older
 * database file and uploads its favourites in one request.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.store.VivaDBContract;

/**
 * 收藏相关数据操作声明DAO接口实现
 */
public class CollectDAOSqlImpl implements CollectDAO {
    /**
     * Holds the older database opened in synCollectFrom4X until its finally block closes it.
     */
    private SQLiteDatabase db;
    private SqlLiteUtil sqlUtil;

    @Override
    public boolean addCollect(String id, String stId, Context context,
                              boolean isCollect, String openId) {
        context = VivaApplication.getAppContext();
        // Zero rows for this user and article means it is not stored yet, so a row is inserted.
        // Otherwise the existing row is removed, so a second call undoes the first.
        int listSize = getCollect(context, id).size();
        boolean success = true;
        if (listSize == 0) {
            ContentValues value = new ContentValues();
            value.put("article_id", id);
            value.put("stype_id", stId);
            value.put("article_tagid", openId);
            value.put("user_id",
                    DAOFactory.getUserDAO()
                            .getUser(Login.getLoginId(context)).getId());
            // action 0 stands for isCollect true and 1 for false; getCollect maps it back with
            // action == 0.
            value.put("action", isCollect ? 0 : 1);
            context.getContentResolver().insert(
                    VivaDBContract.COLLECTION_URI, value);
        } else {
            // Returns deleteCollect's result, which is false when no row was removed.
            success = deleteCollect(id, context);
        }
        return success;
    }

    @Override
    public boolean deleteCollect(String id, Context context) {
        context = VivaApplication.getAppContext();
        String userId = "" + DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(context)).getId();
        boolean success = false;
        int number = 0;
        // A null id deletes every favourite of the current user; otherwise only that article's
        // rows are deleted.
        if (id != null) {
            number = context.getContentResolver().delete(
                    VivaDBContract.COLLECTION_URI,
                    "user_id =? AND article_id =?", new String[]{userId, id});
        } else {
            number = context.getContentResolver().delete(
                    VivaDBContract.COLLECTION_URI, "user_id =?",
                    new String[]{userId});
        }
        if (number > 0) {
            success = true;
        }
        return success;
    }

    @Override
    public List<String> getCollect(Context context, String id) {
        context = VivaApplication.getAppContext();
        List<String> data = new ArrayList<String>();
        String userId = "" + DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(context)).getId();
        Cursor cursor = null;
        try {
            // A null id lists all of the user's favourites; otherwise only the rows for that
            // article.
            if (id == null) {
                cursor = context.getContentResolver().query(
                        VivaDBContract.COLLECTION_URI, null, "user_id =?",
                        new String[]{userId}, null);
            } else {
                cursor = context.getContentResolver().query(
                        VivaDBContract.COLLECTION_URI, null,
                        "user_id =? AND article_id =?",
                        new String[]{userId, id}, null);
            }
            // A null cursor skips the loop and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String collectId = cursor
                        .getString(cursor
                                .getColumnIndex("article_id"));
                String stypeId = cursor
                        .getString(cursor
                                .getColumnIndex("stype_id"));
                String tagid = cursor
                        .getString(cursor.getColumnIndex("article_tagid"));
                int action = cursor
                        .getInt(cursor
                                .getColumnIndex("action"));
                // Each row becomes one detail string; tagid comes from article_tagid, which
                // addCollect fills with openId.
                String collect = HttpHelper.buildCollectDetail(collectId, stypeId, action == 0, tagid);
                data.add(collect);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    public boolean isCollect(Context context, String id) {
        context = VivaApplication.getAppContext();
        String userId = "" + DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(context)).getId();
        Cursor cursor = null;
        boolean isCollect = false;
        try {
            cursor = context.getContentResolver().query(
                    VivaDBContract.COLLECTION_URI, null,
                    "user_id =? AND article_id =?", new String[]{userId, id},
                    null);
            // Any matching row counts as collected; a null cursor or an exception gives false.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isCollect = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isCollect;
    }

    /**
     * 4.X版本收藏同步
     */
    @Override
    public boolean synCollectFrom4X(String dbpath) {
        String sql = "SELECT * FROM tb_favor";
        List<String> listUpdata = new ArrayList<String>();
        Cursor cursor = null;
        try {
            db = SqlLiteUtil.instance().getDBFrom4X(dbpath);
            // A missing older database returns true, the same result as a successful upload.
            if (db == null) {
                return true;
            }
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String artictId = cursor.getString(cursor.getColumnIndex("vmagid"));
                String page = cursor.getString(cursor.getColumnIndex("page"));
                // The stored page is shifted by one, e.g. page "3" becomes "4", giving
                // "<vmagid>:4". An empty page stays as is and gives "<vmagid>:", and a null page
                // gives "<vmagid>:null".
                if (page != null && !page.equals("")) {
                    Integer integer = Integer.valueOf(page);
                    page = String.valueOf(integer + 1);
                }
                String articleIdCollect = artictId + ":" + page;
                String collect = HttpHelper.buildCollectDetail(articleIdCollect, "2", true, "");
                listUpdata.add(collect);
            }
        } catch (Exception e) {
            // Any error, including a non-numeric page from Integer.valueOf, returns true after the
            // finally block closes the cursor and database; nothing is uploaded.
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                SqlLiteUtil.instance().closeDB(db);
            }
        }
        // No rows gives false without a network call.
        if (listUpdata.isEmpty()) {
            return false;
        }
        String[] collectArray = new String[listUpdata.size()];
        listUpdata.toArray(collectArray);
        // All entries go in one request; the result is true only when the response code is 0.
        return new HttpHelper().collect(collectArray).getCode() == 0;
    }
}
