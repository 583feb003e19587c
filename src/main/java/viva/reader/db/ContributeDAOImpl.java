/*
 * Keeps the current user's contribution figures in the content provider at
 * VivaDBContract.CONTRIBUTE_URI and maps them to and from MyContributeModel. addContribute inserts
 * a row keyed by the current login's user id. updataContribute first deletes that user's rows and
 * then calls addContribute. getContributeModel reads the first matching row back through
 * getMessageFromCursor. Each public method ignores the passed context and uses the application
 * context.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.store.VivaDBContract;

/**
 * 贡献值相关数据操作声明DAO接口实现
 */
public class ContributeDAOImpl implements ContributeDAO {
    SqlLiteUtil sqlUtil;

    @Override
    public boolean addContribute(MyContributeModel model, Context context) {
        context = VivaApplication.getAppContext();
        ContentValues value = new ContentValues();
        // The user id is stored as text, the same form the delete and query selections pass as
        // arguments.
        String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId() + "";
        value.put("user_id", userId);
        value.put("contribute_today_count",
                model.getTodayContr());
        value.put("contribute_read_count",
                model.getReadCount());
        value.put("contribute_read_cuntr",
                model.getReadContr());
        value.put(
                "contribute_collect_count",
                model.getCollectCount());
        value.put(
                "contribute_collect_cuntr",
                model.getCollectContr());
        value.put(
                "contribute_share_count",
                model.getShareCount());
        value.put(
                "contribute_share_cuntr",
                model.getShareContr());
        value.put(
                "contribute_comment_count",
                model.getCommentCount());
        value.put(
                "contribute_comment_cuntr",
                model.getCommentContr());
        value.put(
                "contribute_heat_count",
                model.getHeatCount());
        value.put(
                "contribute_heat_cuntr",
                model.getHeatContr());
        value.put(
                "contribute_tote_count",
                model.getTotelContr());
        Uri insertedRecord = context.getContentResolver().insert(
                VivaDBContract.CONTRIBUTE_URI, value);
        // Success needs a returned uri whose parsed id is not -1; a null uri means nothing was
        // inserted.
        if (insertedRecord == null) {
            return false;
        }
        return ContentUris.parseId(insertedRecord) == -1 ? false : true;
    }

    @Override
    public boolean updataContribute(MyContributeModel model, Context context) {
        context = VivaApplication.getAppContext();
        String userId = "" + DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(context)).getId();
        // Replaces all of this user's rows with one new row. The delete count is not checked, so
        // the result is addContribute's alone.
        context.getContentResolver().delete(VivaDBContract.CONTRIBUTE_URI,
                "user_id =?", new String[]{userId});
        return addContribute(model, context);
    }

    /**
     * 获取贡献值
     */
    @Override
    public MyContributeModel getContributeModel(Context context) {
        context = VivaApplication.getAppContext();
        // This default model is returned unchanged when the cursor is null, has no rows, or the
        // query throws.
        MyContributeModel model = new MyContributeModel();
        String userId = "" + DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(context)).getId();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    VivaDBContract.CONTRIBUTE_URI, null, "user_id =?",
                    new String[]{userId}, null);
            if (cursor == null) {
                return model;
            }
            getMessageFromCursor(model, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Only the first row is read. Columns are matched by name, so each pair such as
     * contribute_read_count/getReadCount and contribute_read_cuntr/getReadContr must match the
     * names addContribute writes.
     */
    private void getMessageFromCursor(MyContributeModel model, Cursor cursor) {
        if (cursor.moveToNext()) {
            model.setCollectContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_collect_cuntr")));
            model.setCollectCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_collect_count")));
            model.setCommentContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_comment_cuntr")));
            model.setCommentCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_comment_count")));
            model.setHeatContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_heat_cuntr")));
            model.setHeatCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_heat_count")));
            model.setReadContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_read_cuntr")));
            model.setReadCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_read_count")));
            model.setShareContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_share_cuntr")));
            model.setShareCount(cursor.getInt(cursor
                    .getColumnIndex("contribute_share_count")));
            model.setTodayContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_today_count")));
            model.setTotelContr(cursor.getInt(cursor
                    .getColumnIndex("contribute_tote_count")));
        }
    }
}
