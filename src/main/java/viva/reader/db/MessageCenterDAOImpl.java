/*
 * Stores message-center messages through the content resolver at MESSAGE_CENTER_URI, each row
 * tagged with a user id. addMessage inserts without checking, so callers use checkMessage first to
 * keep one row per message id and user. getMessages pages the user's rows newest first, and
 * updataMessageReadStatus sets all of them to read. Methods that take an int user id act on that
 * user; the rest act on the logged-in user and replace any Context passed in with the application
 * context.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaDBContract.VivaMessageCenter;

/**
 * 消息中心数据操作: the viva_message_center rows of one user, newest first.
 */
public class MessageCenterDAOImpl {

    /**
     * Resolves the logged-in user's numeric id anew on every call and returns it as text for the
     * user id column.
     */
    private String currentUserId(Context context) {
        return "" + DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId();
    }

    /**
     * Appends up to count messages of the current user, skipping the first start, to list and
     * returns it.
     */
    public ArrayList<MessageCenterModel> getMessages(ArrayList<MessageCenterModel> list, Context context, int start, int count) {
        context = VivaApplication.getAppContext();
        Cursor cursor = context.getContentResolver().query(VivaDBContract.MESSAGE_CENTER_URI, null,
                VivaMessageCenter.USER_ID + " =?", new String[]{currentUserId(context)},
                VivaMessageCenter.MESSAGE_TIME + " desc");
        if (cursor == null) {
            return list;
        }
        try {
            // A start at or past the row count adds nothing. For example, with 7 rows, start 5 and
            // count 10, rows 5 and 6 are added.
            if (cursor.moveToPosition(start)) {
                do {
                    MessageCenterModel model = new MessageCenterModel();
                    // The MESSAGE column holds the message's own id, which checkMessage and
                    // deleteById match on.
                    model.setId(cursor.getLong(cursor.getColumnIndex(VivaMessageCenter.MESSAGE)));
                    model.setTitle(cursor.getString(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_TITLE)));
                    model.setSubtitle(cursor.getString(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_SUBTITLE)));
                    model.setImg(cursor.getString(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_IMG)));
                    model.setUrl(cursor.getString(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_URL)));
                    model.setDesc(cursor.getString(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_DESC)));
                    model.setTime(cursor.getLong(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_TIME)));
                    model.setAction(cursor.getInt(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_ACTION)));
                    model.setStatus(cursor.getInt(cursor.getColumnIndex(VivaMessageCenter.MESSAGE_STATUS)));
                    model.setType(cursor.getInt(cursor.getColumnIndex(VivaMessageCenter.TYPE)));
                    // count is decremented before the test: count 3 adds 3 rows, and count 0 or 1
                    // still adds the first row.
                    list.add(model);
                } while (--count > 0 && cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * true when the current user has no stored message with this id yet.
     */
    public boolean checkMessage(long id, Context context) {
        context = VivaApplication.getAppContext();
        Cursor cursor = context.getContentResolver().query(VivaDBContract.MESSAGE_CENTER_URI, null,
                VivaMessageCenter.USER_ID + " =? AND " + VivaMessageCenter.MESSAGE + " =?",
                new String[]{currentUserId(context), "" + id}, null);
        if (cursor == null) {
            // With no cursor, the message is treated as new, so the caller may go on to store it.
            return true;
        }
        try {
            return cursor.getCount() == 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a new message of the current user as unread.
     */
    public boolean addMessage(MessageCenterModel model, Context context) {
        context = VivaApplication.getAppContext();
        ContentValues values = new ContentValues();
        values.put(VivaMessageCenter.USER_ID, currentUserId(context));
        values.put(VivaMessageCenter.MESSAGE, model.getId());
        values.put(VivaMessageCenter.MESSAGE_TITLE, model.getTitle());
        values.put(VivaMessageCenter.MESSAGE_SUBTITLE, model.getSubtitle());
        values.put(VivaMessageCenter.MESSAGE_IMG, model.getImg());
        values.put(VivaMessageCenter.MESSAGE_URL, model.getUrl());
        values.put(VivaMessageCenter.MESSAGE_DESC, model.getDesc());
        values.put(VivaMessageCenter.MESSAGE_TIME, model.getTime());
        values.put(VivaMessageCenter.MESSAGE_ACTION, model.getAction());
        // New messages start unread (0); updataMessageReadStatus later sets 1.
        values.put(VivaMessageCenter.MESSAGE_STATUS, 0);
        values.put(VivaMessageCenter.TYPE, model.getType());
        // The resolver returns no Uri when nothing was inserted, and that gives false.
        return context.getContentResolver().insert(VivaDBContract.MESSAGE_CENTER_URI, values) != null;
    }

    /**
     * Marks every message of the current user as read.
     */
    public void updataMessageReadStatus(Context context) {
        context = VivaApplication.getAppContext();
        ContentValues values = new ContentValues();
        values.put(VivaMessageCenter.MESSAGE_STATUS, 1);
        // Covers all of the user's rows, whatever their type.
        context.getContentResolver().update(VivaDBContract.MESSAGE_CENTER_URI, values,
                VivaMessageCenter.USER_ID + " =?", new String[]{currentUserId(context)});
    }

    /**
     * Counts all rows of the given user; a null cursor gives 0.
     */
    public int queryCount(int userId) {
        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MESSAGE_CENTER_URI,
                null, VivaMessageCenter.USER_ID + " =?", new String[]{"" + userId}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes every message of the given user.
     */
    public void deleteAll(int userId) {
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.MESSAGE_CENTER_URI,
                VivaMessageCenter.USER_ID + " =?", new String[]{"" + userId});
    }

    /**
     * Matches on both user id and message id, so only that user's copy of the message is removed.
     */
    public void deleteById(long id, int userId) {
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.MESSAGE_CENTER_URI,
                VivaMessageCenter.USER_ID + " =? AND " + VivaMessageCenter.MESSAGE + " =?",
                new String[]{"" + userId, "" + id});
    }
}
