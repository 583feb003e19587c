/*
 * Stores and reads user records in one table reached through the app's content resolver at
 * VivaDBContract.USER_URI, matching rows by the user_id column. addOrUpdateUser counts the
 * matching rows first and then either updates or inserts. getUser and getVistor map a whole row
 * back onto a UserInfoModel and turn the stored "1"/"0" text flags into booleans. After writing,
 * addOrUpdateUser and updateUserInfo record an update time in shared preferences and push the user
 * info through AskDoctorNativeModule. The remaining writers each change one counter column: the
 * collection count, capped for some user types, and the subscription count.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.SharedPreferencesUtil;

/**
 * Package-private, so code outside viva.reader.db reaches it only through the UserDAO interface.
 * It has no fields, and every call goes straight to the content resolver, so nothing is cached
 * between calls.
 */
class UserDAOImpl implements UserDAO {
    @Override
    public boolean addOrUpdateUser(UserInfoModel user) {
        Cursor cursor = null;
        boolean stat = false;
        try {

            // The query selects count(*), so the cursor holds a single value: the number of
            // matching rows. The int id is turned into a string because selection arguments are
            // text.
            cursor = VivaApplication.getInstance().getContentResolver()
                    .query(VivaDBContract.USER_URI, new String[]{"count(*)"}, "user_id =?",
                            new String[]{user.getId() + ""}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // A count of exactly one selects the update branch. Zero, or any count above one,
                // falls through to the insert.
                if (cursor.getInt(0) == 1) {
                    ContentValues values = new ContentValues();
                    // For user_type 1 the stored name is rebuilt from the fixed prefix plus the
                    // login id, and the model's own user_name is ignored. For example, login id
                    // 123 stores V友123.
                    if (user.getUser_type() == 1) {
                        values.put("user_name",
                                "V友" + Login.getLoginId(VivaApplication.getAppContext()));
                    }
                    values.put("user_sid", user.getSid());
                    values.put("user_sub_count", user.getUser_sub_count());
                    values.put("defHotCount", user.getDefHotCount());
                    // When isHasParams is true, the stored flags and profile strings are left as
                    // they are. Otherwise the flags are written as the strings "1" and "0", which
                    // getUser and getVistor compare against "1". Empty nickname, image or token
                    // values are skipped, so the stored values survive.
                    if (!user.isHasParams()) {
                        if (user.isUpdate()) {
                            values.put("is_update", "1");
                        } else {
                            values.put("is_update", "0");
                        }
                        if (user.isHasGiftPacks()) {
                            values.put("is_receive_gift", "1");
                        } else {
                            values.put("is_receive_gift", "0");
                        }
                        if (!TextUtils.isEmpty(user.getNickName())) {
                            values.put("nickname", user.getNickName());
                        }
                        if (!TextUtils.isEmpty(user.getUser_image())) {
                            values.put("user_image", user.getUser_image());
                        }
                        if (!TextUtils.isEmpty(user.getLoginToken())) {
                            values.put("login_token", user.getLoginToken());
                        }
                    }
                    // The access token is rewritten only when the model has a non-null share id
                    // and a non-null token; otherwise the stored token is kept.
                    if (user.getShare_id()!= null) {
                        if(user.getUser_assesstoken()!= null){
                            values.put("user_assesstoken", user.getUser_assesstoken());
                        }
                    }


                    // Uses the same user_id selection as the count query, so it touches the single
                    // row that was just counted.
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values,
                            "user_id =?", new String[]{user.getId() + ""});

                } else {
                    // Insert path: builds a full row from the model. user_collect_count always
                    // starts at 0 here, and updateUserCollect later counts up from that value.
                    ContentValues values = new ContentValues();

                    values.put("user_sub_count", user.getUser_sub_count());
                    values.put("defHotCount", user.getDefHotCount());
                    values.put("user_id", user.getId());
                    values.put("user_sid", user.getSid());
                    if (!user.isHasParams()) {
                        if (user.isUpdate()) {
                            values.put("is_update", "1");
                        } else {
                            values.put("is_update", "0");
                        }
                        if (user.isHasGiftPacks()) {
                            values.put("is_receive_gift", "1");
                        } else {
                            values.put("is_receive_gift", "0");
                        }
                        if (!TextUtils.isEmpty(user.getNickName())) {
                            values.put("nickname", user.getNickName());
                        }
                        if (!TextUtils.isEmpty(user.getUser_image())) {
                            values.put("user_image", user.getUser_image());
                        }
                        if (!TextUtils.isEmpty(user.getLoginToken())) {
                            values.put("login_token", user.getLoginToken());
                        }
                    } else {
                        if (!TextUtils.isEmpty(user.getUser_image())) {
                            values.put("user_image", user.getUser_image());
                        }
                        if (!TextUtils.isEmpty(user.getLoginToken())) {
                            values.put("login_token", user.getLoginToken());
                        }
                        if (!TextUtils.isEmpty(user.getNickName())) {
                            values.put("nickname", user.getNickName());
                        }
                    }
                    if (!TextUtils.isEmpty(user.getUser_name())) {
                        values.put("user_name", user.getUser_name());
                    }
                    if (!TextUtils.isEmpty(user.getShare_id())) {
                        values.put("share_id", user.getShare_id());
                    }
                    values.put("user_type", user.getUser_type());
                    // Unlike the update branch, the access token is written even when it is null.
                    // The expiry is boxed to a Long before it is stored.
                    values.put("user_assesstoken", user.getUser_assesstoken());
                    values.put("user_expires_in", Long.valueOf(user.getUser_expires_in()));
                    values.put("user_haCount", user.getHaCount());
                    values.put("user_smCount", user.getSmCount());
                    values.put("popularize", user.getPopularize());
                    values.put("lvl", user.getLvl());
                    values.put("currency", user.getCurrency());
                    values.put("todayHotCount", user.getTodayHotCount());
                    values.put("totalHotCount", user.getTotalHotCount());
                    values.put("readConDays", user.getReadConDays());
                    values.put("readTotalDays", user.getReadTotalDays());
                    values.put("todayReadCount", user.getTodayReadCount());
                    values.put("totalReadCount", user.getTotalReadCount());
                    values.put("isSync", user.getIsSync());
                    values.put("user_collect_count", 0);

                    Uri uri = VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_URI, values);
                    if (uri != null) {
                        int result = (int)ContentUris.parseId(uri);
                        switch(result){
                            case -1:
                                stat =false;
                                break;
                            default:
                                stat = true;
                        }
                    }
                    stat =true;
                }
            }
            // Runs after either branch and also when the cursor was null, but is skipped when
            // anything above has thrown.
            SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getInstance().getApplicationContext());
            AskDoctorNativeModule.sendUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stat;
    }

    @Override
    public UserInfoModel getUser(int uid) {
        UserInfoModel user = new UserInfoModel();
        Cursor cursor = null;
        try {
            cursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{uid + ""}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    user = new UserInfoModel();
                    // Each column index is looked up by name, field by field. refresh_token is
                    // read here, although none of the writers in this class set it.
                    user.setId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    user.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                    user.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
                    user.setUser_image(cursor.getString(cursor.getColumnIndex("user_image")));
                    user.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
                    user.setUser_assesstoken(cursor.getString(cursor.getColumnIndex("user_assesstoken")));
                    user.setUser_expires_in(cursor.getInt(cursor.getColumnIndex("user_expires_in")));
                    user.setPopularize(cursor.getString(cursor.getColumnIndex("popularize")));
                    user.setHaCount(cursor.getInt(cursor.getColumnIndex("user_haCount")));
                    user.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                    user.setSid(cursor.getString(cursor.getColumnIndex("user_sid")));
                    user.setSmCount(cursor.getInt(cursor.getColumnIndex("user_smCount")));
                    user.setTodayHotCount(cursor.getInt(cursor.getColumnIndex("todayHotCount")));
                    user.setTotalHotCount(cursor.getInt(cursor.getColumnIndex("totalHotCount")));
                    user.setReadConDays(cursor.getInt(cursor.getColumnIndex("readConDays")));
                    user.setReadTotalDays(cursor.getInt(cursor.getColumnIndex("readTotalDays")));
                    user.setTodayReadCount(cursor.getInt(cursor.getColumnIndex("todayReadCount")));
                    user.setTotalReadCount(cursor.getInt(cursor.getColumnIndex("totalReadCount")));
                    user.setShare_id(cursor.getString(cursor.getColumnIndex("share_id")));
                    user.setUser_sub_count(cursor.getInt(cursor.getColumnIndex("user_sub_count")));
                    user.setUser_collect_count(cursor.getInt(cursor.getColumnIndex("user_collect_count")));
                    user.setDefHotCount(cursor.getInt(cursor.getColumnIndex("defHotCount")));
                    user.setLoginToken(cursor.getString(cursor.getColumnIndex("login_token")));
                    user.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
                    // The flag columns hold the text written by addOrUpdateUser. Only exactly "1"
                    // maps to true; any other text maps to false.
                    if (cursor.getString(cursor.getColumnIndex("is_update")).equals("1")) {
                        user.setUpdate(true);
                    } else {
                        user.setUpdate(false);
                    }
                    if (cursor.getString(cursor.getColumnIndex("is_receive_gift")).equals("1")) {
                        user.setHasGiftPacks(true);
                    } else {
                        user.setHasGiftPacks(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    @Override
    public ArrayList<Integer> getAllUserId() {
        Cursor cursor = null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            cursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_URI, new String[]{"user_id"}, null, null, null);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("user_id"));
                list.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    @Override
    public int updateUserInfo(int uid, String header, String nickname) {
        ContentValues cv = new ContentValues();
        cv.put("user_image", header);
        cv.put("user_name", nickname);
        int count = VivaApplication.getAppContext().getContentResolver()
                .update(VivaDBContract.USER_URI, cv, "user_id =?", new String[]{uid + ""});

        SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getInstance().getApplicationContext());
        AskDoctorNativeModule.sendUserInfo();
        return count;
    }

    @Override
    public UserInfoModel getVistor() {
        UserInfoModel user = null;
        Cursor cursor = null;
        try {
            cursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_URI, null, "user_type =?", new String[]{"1"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    user = new UserInfoModel();
                    user.setId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    user.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                    user.setUser_image(cursor.getString(cursor.getColumnIndex("user_image")));
                    user.setUser_type(cursor.getInt(cursor.getColumnIndex("user_type")));
                    user.setUser_assesstoken(cursor.getString(cursor.getColumnIndex("user_assesstoken")));
                    user.setUser_expires_in(cursor.getInt(cursor.getColumnIndex("user_expires_in")));
                    user.setPopularize(cursor.getString(cursor.getColumnIndex("popularize")));
                    user.setHaCount(cursor.getInt(cursor.getColumnIndex("user_haCount")));
                    user.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                    user.setSid(cursor.getString(cursor.getColumnIndex("user_sid")));
                    user.setSmCount(cursor.getInt(cursor.getColumnIndex("user_smCount")));
                    user.setTodayHotCount(cursor.getInt(cursor.getColumnIndex("todayHotCount")));
                    user.setTotalHotCount(cursor.getInt(cursor.getColumnIndex("totalHotCount")));
                    user.setReadConDays(cursor.getInt(cursor.getColumnIndex("readConDays")));
                    user.setReadTotalDays(cursor.getInt(cursor.getColumnIndex("readTotalDays")));
                    user.setTodayReadCount(cursor.getInt(cursor.getColumnIndex("todayReadCount")));
                    user.setTotalReadCount(cursor.getInt(cursor.getColumnIndex("totalReadCount")));
                    user.setShare_id(cursor.getString(cursor.getColumnIndex("share_id")));
                    user.setUser_sub_count(cursor.getInt(cursor.getColumnIndex("user_sub_count")));
                    user.setUser_collect_count(cursor.getInt(cursor.getColumnIndex("user_collect_count")));
                    user.setDefHotCount(cursor.getInt(cursor.getColumnIndex("defHotCount")));
                    user.setLoginToken(cursor.getString(cursor.getColumnIndex("login_token")));
                    user.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
                    user.setUpdate(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("is_update"))));
                    // The same "1" comparison as in getUser decides the flag value that is finally
                    // kept.
                    if (cursor.getString(cursor.getColumnIndex("is_update")).equals("1")) {
                        user.setUpdate(true);
                    } else {
                        user.setUpdate(false);
                    }
                    if (cursor.getString(cursor.getColumnIndex("is_receive_gift")).equals("1")) {
                        user.setHasGiftPacks(true);
                    } else {
                        user.setHasGiftPacks(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    @Override
    public boolean updateUserCollect(boolean flag, int userId) {
        Cursor cursor = null;
        try {
            String[] collect_columns = {"user_collect_count",
                    "user_type"};
            cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_URI, collect_columns,
                    "user_id =?", new String[]{userId + ""}, null);
            if (cursor == null) {
                return false;
            } else {

                // When no row matches, moveToFirst fails and the getInt below throws. The catch
                // then turns that into a false result, and finally still closes the cursor.
                cursor.moveToFirst();
                int collectCount = cursor.getInt(cursor.getColumnIndex("user_collect_count"));
                int userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                // These user types are not limited by the collect count
                if (userType == 3 || userType == 2 || userType == 4 ||
                        userType == 5) {
                    return true;
                }
                if (flag) {
                    if (collectCount >= 5) {
                        return false;
                    }
                    collectCount++;
                } else {
                    if (collectCount <= 0) {
                        return true;
                    }
                    collectCount--;
                }

                ContentValues cv = new ContentValues();
                // The new count replaces the stored value as an absolute number. True is returned
                // whatever row count the update reports.
                cv.put("user_collect_count", collectCount);
                VivaApplication.getAppContext().getContentResolver()
                        .update(VivaDBContract.USER_URI, cv, "user_id =?", new String[]{userId + ""});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public void updateUserSub(int subNum, int userId) {
        ContentValues cv = new ContentValues();
        cv.put("user_sub_count", subNum);
        VivaApplication.getAppContext().getContentResolver()
                .update(VivaDBContract.USER_URI, cv, "user_id =?", new String[]{userId + ""});
    }
}
