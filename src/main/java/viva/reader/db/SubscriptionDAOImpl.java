/*
 * Stores Subscription objects through the app's ContentResolver in two tables, reached by
 * USER_SUBSCIBE_URI and USER_CACHE_SUBSCRIBE_URI, using the same private helpers for both.
 * toValues and fromCursor are the two halves of one mapping, so a field added to one must be added
 * to the other under the same key. Writes go through put, which deletes the row matching id, type
 * and user and then inserts, so each key holds one row. Reads go through list, which sorts by
 * sub_index, and deletes report whether any row went.
 */
package viva.reader.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaDBContract.SubscribeColumns;

/**
 * 订阅相关数据操作声明DAO接口实现. One row per (id, type, user) in each table.
 */
public class SubscriptionDAOImpl implements SubscriptionDAO {
    /**
     * Its three placeholders are filled in order by oneArgs: id, then type, then user id.
     */
    private static final String WHERE_ONE = SubscribeColumns.ID + " =? AND " + SubscribeColumns.TYPE + " =? AND "
            + SubscribeColumns.USER_ID + " =?";
    private static final String WHERE_USER = SubscribeColumns.USER_ID + " =?";

    /**
     * Looked up on every call from the application context, so the DAO holds no context of its
     * own.
     */
    private ContentResolver resolver() {
        return VivaApplication.getAppContext().getContentResolver();
    }

    private String[] oneArgs(Subscription sub, int userId) {
        return new String[]{"" + sub.getId(), "" + sub.getType(), "" + userId};
    }

    /**
     * Booleans are stored as the text "true" or "false", and the user id and both times as decimal
     * text; "sub_index" is written, read back and sorted on by this literal key.
     */
    private ContentValues toValues(Subscription sub, int userId) {
        ContentValues values = new ContentValues();
        values.put(SubscribeColumns.ID, sub.getId());
        values.put(SubscribeColumns.TYPE, sub.getType());
        values.put(SubscribeColumns.IS_SUBSCRIBED, "" + sub.isIssubscribed());
        values.put(SubscribeColumns.IS_UPDATED, "" + sub.isIsupdated());
        values.put(SubscribeColumns.IS_MARK, "" + sub.isIsmark());
        values.put(SubscribeColumns.NAME, sub.getName());
        values.put(SubscribeColumns.SUB_COUNT, sub.getSubcount());
        values.put(SubscribeColumns.CREATE_AT, "" + sub.getCreatedat());
        values.put(SubscribeColumns.LAST_UPDATE, "" + sub.getLastUpdate());
        values.put(SubscribeColumns.COVER, sub.getCover());
        values.put(SubscribeColumns.COVER_URL, sub.getCoverUrl());
        values.put(SubscribeColumns.LOGO, sub.getLogo());
        values.put(SubscribeColumns.LOGO_DAY, sub.getLogoDay());
        values.put(SubscribeColumns.LOGO_NIGHT, sub.getLogoNight());
        values.put(SubscribeColumns.LOGO_BLANK, sub.getLogoBlank());
        values.put(SubscribeColumns.DESC, sub.getDbDesc());
        values.put("sub_index", sub.getIndex());
        values.put(SubscribeColumns.BANNER_SEQUENCE, sub.getBannerSequence());
        values.put(SubscribeColumns.TOP_SEQUENCE, sub.getTopSequence());
        values.put(SubscribeColumns.USER_ID, "" + userId);
        values.put(SubscribeColumns.SPECIAL_INDEX, sub.getSpecialIndex());
        values.put(SubscribeColumns.SPECIAL_TYPE, sub.getSpecialType());
        return values;
    }

    private Subscription fromCursor(Cursor c) {
        Subscription sub = new Subscription();
        sub.setId(c.getInt(c.getColumnIndex(SubscribeColumns.ID)));
        sub.setType(c.getInt(c.getColumnIndex(SubscribeColumns.TYPE)));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a null or any
        // other stored value reads back as false.
        sub.setIssubscribed(Boolean.parseBoolean(c.getString(c.getColumnIndex(SubscribeColumns.IS_SUBSCRIBED))));
        sub.setIsupdated(Boolean.parseBoolean(c.getString(c.getColumnIndex(SubscribeColumns.IS_UPDATED))));
        sub.setIsmark(Boolean.parseBoolean(c.getString(c.getColumnIndex(SubscribeColumns.IS_MARK))));
        sub.setName(c.getString(c.getColumnIndex(SubscribeColumns.NAME)));
        sub.setSubcount(c.getInt(c.getColumnIndex(SubscribeColumns.SUB_COUNT)));
        // Times go through parseLong, so a null or non-numeric stored value becomes 0 rather than
        // throwing.
        sub.setCreatedat(parseLong(c.getString(c.getColumnIndex(SubscribeColumns.CREATE_AT))));
        sub.setLastUpdate(parseLong(c.getString(c.getColumnIndex(SubscribeColumns.LAST_UPDATE))));
        sub.setCover(c.getString(c.getColumnIndex(SubscribeColumns.COVER)));
        sub.setCoverUrl(c.getString(c.getColumnIndex(SubscribeColumns.COVER_URL)));
        sub.setLogo(c.getString(c.getColumnIndex(SubscribeColumns.LOGO)));
        sub.setLogoDay(c.getString(c.getColumnIndex(SubscribeColumns.LOGO_DAY)));
        sub.setLogoNight(c.getString(c.getColumnIndex(SubscribeColumns.LOGO_NIGHT)));
        sub.setLogoBlank(c.getString(c.getColumnIndex(SubscribeColumns.LOGO_BLANK)));
        sub.setDbDesc(c.getString(c.getColumnIndex(SubscribeColumns.DESC)));
        sub.setIndex(c.getInt(c.getColumnIndex("sub_index")));
        sub.setBannerSequence(c.getInt(c.getColumnIndex(SubscribeColumns.BANNER_SEQUENCE)));
        sub.setTopSequence(c.getInt(c.getColumnIndex(SubscribeColumns.TOP_SEQUENCE)));
        // User id text such as "42" is parsed to 42L and then narrowed to int.
        sub.setUser_id((int) parseLong(c.getString(c.getColumnIndex(SubscribeColumns.USER_ID))));
        sub.setSpecialIndex(c.getInt(c.getColumnIndex(SubscribeColumns.SPECIAL_INDEX)));
        sub.setSpecialType(c.getInt(c.getColumnIndex(SubscribeColumns.SPECIAL_TYPE)));
        return sub;
    }

    private static long parseLong(String value) {
        // Catching Exception covers both a null value and text that is not a number: "1500" gives
        // 1500, while "abc" or null gives 0.
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces the row of the same id and type for this user.
     */
    private boolean put(Uri uri, Subscription sub, int userId) {
        // The delete runs first, so a second put for the same id, type and user replaces the row
        // instead of adding a duplicate; success is judged by the insert alone.
        resolver().delete(uri, WHERE_ONE, oneArgs(sub, userId));
        return resolver().insert(uri, toValues(sub, userId)) != null;
    }

    private ArrayList<Subscription> list(Uri uri, String where, String[] args) {
        ArrayList<Subscription> list = new ArrayList<Subscription>();
        // Rows come back ordered by sub_index; a null cursor yields an empty list rather than
        // null.
        Cursor c = resolver().query(uri, null, where, args, "sub_index");
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public boolean addSubscription(Subscription subscription, int userId) {
        return put(VivaDBContract.USER_SUBSCIBE_URI, subscription, userId);
    }

    @Override
    public boolean deleteSubscription(Subscription subscription, int userId) {
        // True only when at least one row matched id, type and user.
        return resolver().delete(VivaDBContract.USER_SUBSCIBE_URI, WHERE_ONE, oneArgs(subscription, userId)) > 0;
    }

    @Override
    public boolean deleteSubscription(ArrayList<Subscription> subscriptions, int userId) {
        // Each delete's result is dropped, so this returns true even when nothing matched.
        for (Subscription sub : subscriptions) {
            deleteSubscription(sub, userId);
        }
        return true;
    }

    @Override
    public boolean deleteAllSubByUser(int userId) {
        // False when the user had no stored subscriptions.
        return resolver().delete(VivaDBContract.USER_SUBSCIBE_URI, WHERE_USER, new String[]{"" + userId}) > 0;
    }

    @Override
    public ArrayList<Subscription> getMySubscription(int userId) {
        return list(VivaDBContract.USER_SUBSCIBE_URI, WHERE_USER, new String[]{"" + userId});
    }

    /**
     * The list stored for login's user id; login is the object it is loaded into.
     */
    @Override
    public ArrayList<Subscription> getMySubscription(int userId, Login login) {
        // The result depends only on userId, through the same query as the single-argument
        // overload.
        return getMySubscription(userId);
    }

    @Override
    public int getCurrentSubCount(int userId) {
        // Counts the user's rows whose type is 1 or 8 from the cursor's row count; a null cursor
        // counts as 0.
        Cursor c = resolver().query(VivaDBContract.USER_SUBSCIBE_URI, null,
                WHERE_USER + " AND " + SubscribeColumns.TYPE + " IN (1, 8)", new String[]{"" + userId}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Override
    public boolean changeSubscription(Subscription subscription, int userId) {
        // Cache rows share the replace rule of put, so subscribing and then unsubscribing the same
        // issue leaves one row holding the later isIssubscribed value.
        return put(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, subscription, userId);
    }

    @Override
    public boolean changeSubscription(ArrayList<Subscription> subscriptions, int userId) {
        boolean ok = true;
        for (Subscription sub : subscriptions) {
            // The non-short-circuit &= keeps calling for every item after a failure; the result is
            // false if any insert failed.
            ok &= changeSubscription(sub, userId);
        }
        return ok;
    }

    @Override
    public ArrayList<Subscription> getAllCache(int userId) {
        return list(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, WHERE_USER, new String[]{"" + userId});
    }

    @Override
    public boolean delSubInCache(Subscription subscription, int userId) {
        // Removes the one cached action for this id, type and user; true when such a row was
        // there.
        return resolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, WHERE_ONE, oneArgs(subscription, userId)) > 0;
    }

    @Override
    public boolean deleteAllCache(int userId) {
        return resolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, WHERE_USER, new String[]{"" + userId}) > 0;
    }
}
