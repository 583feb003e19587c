/*
 * Stores app settings, per-user records and small caches in Android SharedPreferences through
 * static get/set pairs, each of which opens the file it needs on every call. Most flags, timers
 * and counters live in the default preferences file. Bookmarks and the red-dot flag share a
 * "viva_" plus uid file, subscription lists live in a file named by the bare uid, and channel
 * lists live in "ChannelData". Lists are flattened into comma-joined strings, subscriptions as
 * userId_type_id and channels as id=vivaCity=name, and the readers split on the same separators,
 * so a writer and its reader must change together. Every write ends with commit(), which persists
 * before returning, and its boolean result is ignored.
 */
package viva.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

public class SharedPreferencesUtil {
  
  /**
   * Stores a reading position per user: the file is "viva_" plus uid and markId itself is the key,
   * so user 7 with mark "a12" writes key "a12" in file "viva_7".
   */
  public static void setBookmark(Context context, int uid, String markId, int step)
  {
    SharedPreferences preferences = context.getSharedPreferences(
        "viva_" + uid, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // Appending "" leaves a non-null markId unchanged; a null markId becomes the key "null".
    editor.putInt(markId + "", step);
    editor.commit();
  }

  /**
   * Returns -1 for a mark that was never saved for this user, while a stored step of 0 comes back
   * as 0.
   */
  public static int getBookmark(Context context, int uid, String markId)
  {
    SharedPreferences preferences = context.getSharedPreferences(
        "viva_" + uid, Context.MODE_PRIVATE);
    return preferences.getInt(markId + "", -1);
  }

  /**
   * A single global flag in its own "vivamag_copy" file, not kept per user; getCopyState reports
   * false until it is first set.
   */
  public static void setCopyState(Context context, boolean can_copy)
  {
    SharedPreferences preferences = context.getSharedPreferences(
        "vivamag_copy", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("magCopy", can_copy);
    editor.commit();
  }

  public static boolean getCopyState(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences(
        "vivamag_copy", Context.MODE_PRIVATE);
    return preferences.getBoolean("magCopy", false);
  }

  /**
   * 清空频道数据
   */
  public static void clearChannelLoadData(Context context) {
    // Removes every key in "LOAD_FROM_SERVER_PREFERENCE" in one commit; no method in this class
    // writes to that file.
    SharedPreferences sp = context.getSharedPreferences("LOAD_FROM_SERVER_PREFERENCE", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * Records one video ad display by stamping the current time and raising the stored counter by
   * one in a single commit. canShowVideoAD measures its one-day window from this stamp, so each
   * display moves the window forward.
   */
  public static void writeVideoADTimeAndCount(Context context){
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("videoadlastshowtime", System.currentTimeMillis());
    // The count is read before this commit, so the new value is the stored one plus one, e.g. 2
    // becomes 3.
    editor.putInt("adShowCount", getADShowCount(context) + 1);
    editor.commit();
  }

  public static int getADShowCount(Context context){
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    return preferences.getInt("adShowCount", 0) ;
  }

  /**
   * Allows a video ad while fewer than three displays have been recorded since the window began,
   * and resets the count once more than a day has passed since the last recorded display.
   */
  public static boolean canShowVideoAD(Context context){
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    // With no stored stamp the default is now, so the difference is near zero; a first run
    // therefore takes the count branch and, with the count at its default 0, returns true.
    long lastTime = preferences.getLong("videoadlastshowtime", System.currentTimeMillis());
    // 60*60*24*1000 is 86,400,000 ms, one day, which fits in an int before it is compared with the
    // long difference.
    boolean isUseful = System.currentTimeMillis() - lastTime > 60 * 60 * 24 * 1000;
    SharedPreferences.Editor editor = preferences.edit();
    // More than a day since the last show removes the stamp, zeroes the count and returns true.
    // Example: shows at 10:00, 11:00 and 12:00 leave count 3 with stamp 12:00. At 13:00 the
    // difference is one hour and count 3 fails the check, giving false. Just after 12:00 the next
    // day this branch resets the count and allows the ad.
    if(isUseful){
      editor.remove("videoadlastshowtime");
      editor.putInt("adShowCount", 0);
      editor.commit();
    }else{
      // Within the day the answer depends only on the recorded count: 0, 1 or 2 allow one more
      // display.
      int showCount = preferences.getInt("adShowCount", 0);
      if(showCount < 3){
        return true;
      }
    }
    return isUseful ;
  }

  /**
   * Sets a one-way flag that getIsChangeTheme reads; both use the same key spelling, so they must
   * change together.
   */
  public static void setHasShowChangeTheme(Context context) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean("home_change_thme",true);
    editor.commit();
  }

  /**
   * Both first-open flags default to true when absent, so they read true on a fresh install until
   * a caller stores false.
   */
  public static void setIsFirstOpenInterest(Context context, boolean flag) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean("openInterest",flag);
    editor.commit();
  }

  public static boolean getIsFirstOpenInterest(Context context) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("openInterest", true);
  }

  public static void setIsFirstOpenMagazine(Context context, boolean flag) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean("openMagazine",flag);
    editor.commit();
  }

  public static boolean getIsFirstOpenMagazine(Context context) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("openMagazine", true);
  }

  /**
   * Records the running version code; currVersionIsFirstOpen compares against this stored value.
   */
  public static void setCurrVersionIsFirstOpen(Context context){

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putInt("openVersion", VivaApplication.getVersionCode(context));
    editor.commit();
  }

  /**
   * True when the running version code is greater than the stored one, which is 0 when none is
   * stored. Example: stored 120 and running 121 gives true, and after setCurrVersionIsFirstOpen
   * stores 121 it gives false. A lower running version also gives false.
   */
  public static boolean currVersionIsFirstOpen(Context context){
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    int openedVersion = sharedPref.getInt("openVersion", 0);
    if(VivaApplication.getVersionCode(context) > sharedPref.getInt("openVersion", 0)){
      return true;
    }else{
    return false;
    }
  }

  /**
   * The key ends with the app version from VivaApplication.getInstance(), so the flag reads false
   * again once that version string changes.
   */
  public static boolean isSetNewUserCheckedIndex(Context context) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    String key = new StringBuffer("new_user_checked_index").append("_")
        .append(VivaApplication.getInstance().getAppVerison()).toString();
    return preferences.getBoolean(key, false);
  }

  /**
   * Builds the same version-suffixed key that isSetNewUserCheckedIndex reads; both must build it
   * in the same way.
   */
  public static void setNewUserCheckedIndex(Context context) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor edit = preferences.edit();
    String key = new StringBuffer("new_user_checked_index").append("_")
        .append(VivaApplication.getInstance().getAppVerison()).toString();
    edit.putBoolean(key, true);
    edit.commit();
  }

  public static boolean getIsChangeTheme(Context context) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("home_change_thme", false);
  }

  /**
   * A private one-shot guard for setFirstNightMode, kept in the default file and never reset by
   * this class.
   */
  private static boolean isSetNightModeForFirst(Context context) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return sharedPref.getBoolean("change_night_mode_for_first", false);
  }

  private static void setNightModeForFirst(Context context) {
    SharedPreferences sharedPref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean("change_night_mode_for_first", true);
    editor.commit();
  }

  /**
   * Applies isNight to the global config only while the guard is unset, then sets the guard, so
   * any later call leaves Config untouched whatever isNight is.
   */
  public static void setFirstNightMode(Context context, boolean isNight) {
    if (!isSetNightModeForFirst(context)) {
      VivaApplication.config.setNightMode(isNight);
      setNightModeForFirst(context);
    }
  }

  /**
   * 保存wo的兴趣到本地
   */
  public static void saveInterestListKey(Context context,int uid,ArrayList<Subscription> list) {

    // Flattens the list into "userId_type_id" entries joined by commas; entries (5,2,40) and
    // (5,2,41) give "5_2_40,5_2_41". An empty list stores "", which the has and get methods treat
    // as no data.
    StringBuffer interest = new StringBuffer();
    int size = list.size();
    for(int i=0;i<size;i++) {
      Subscription itemInfo = list.get(i);
      int itemUid = itemInfo.getUser_id();
      int itemId = itemInfo.getId();
      int itemType = itemInfo.getType();

      // The comma goes after every entry except the last, so the stored string never ends in a
      // comma.
      if(i != size - 1) {
        interest.append(itemUid).append("_").append(itemType).append("_").append(itemId).append(",");
      } else {
        interest.append(itemUid).append("_").append(itemType).append("_").append(itemId);
      }
    }

    // The file name is just the uid as text, e.g. "1024"; the interest, magazine and self-media
    // lists for that user share this file under different keys.
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("interest_key", interest.toString());
    editor.commit();
  }

  /**
   * Uses the same format and file as saveInterestListKey, under "magazine_key";
   * copyInterestToMagListInfo also writes this key.
   */
  public static void saveMagListKey(Context context,int uid,ArrayList<Subscription> list) {

    StringBuffer interest = new StringBuffer();
    int size = list.size();
    for(int i=0;i<size;i++) {
      Subscription itemInfo = list.get(i);
      int itemUid = itemInfo.getUser_id();
      int itemId = itemInfo.getId();
      int itemType = itemInfo.getType();

      if(i != size - 1) {
        interest.append(itemUid).append("_").append(itemType).append("_").append(itemId).append(",");
      } else {
        interest.append(itemUid).append("_").append(itemType).append("_").append(itemId);
      }
    }

    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("magazine_key", interest.toString());
    editor.commit();
  }

  public static void saveSelfMediaListKey(Context context,int uid,ArrayList<Subscription> list) {

    StringBuffer interest = new StringBuffer();
    // An empty or null list returns here before anything is written, so the earlier self-media
    // string is kept rather than cleared; the interest and magazine savers store "" instead.
    if (list == null || list.isEmpty()) {
      return;
    }
    int size = list.size();
    for(int i=0;i<size;i++) {
      Subscription itemInfo = list.get(i);
      int itemUid = itemInfo.getUser_id();
      int itemId = itemInfo.getId();
      int itemType = itemInfo.getType();

      if(i != size - 1) {
        interest.append(itemUid).append("_").append(itemType).append("_").append(itemId).append(",");
      } else {
        interest.append(itemUid).append("_").append(itemType).append("_").append(itemId);
      }
    }

    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("selfmedia_key", interest.toString());
    editor.commit();
  }

  /**
   * Splits the stored string back into its "userId_type_id" entries without parsing them, and
   * returns null rather than an empty list when nothing is stored.
   */
  public static ArrayList<String> getInterestListKeyByUid(Context context,int uid) {

    ArrayList<String> result = null;
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("interest_key", "");
    if(!TextUtils.isEmpty(interest_key)) {
      // String.split drops trailing empty strings, so "5_2_40,5_2_41" yields exactly two entries.
      String[] interests = interest_key.split(",");
      result = new ArrayList<String>();
      for (int i=0;i<interests.length;i++) {
        result.add(interests[i]);
      }
      return result;
    }

    return null;
  }

  /**
   * Works like getInterestListKeyByUid on "magazine_key", returning null when that string is
   * empty.
   */
  public static ArrayList<String> getMagListKeyByUid(Context context,int uid) {

    ArrayList<String> result = null;
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("magazine_key", "");
    if(!TextUtils.isEmpty(interest_key)) {
      String[] interests = interest_key.split(",");
      result = new ArrayList<String>();
      for (int i=0;i<interests.length;i++) {
        result.add(interests[i]);
      }
      return result;
    }

    return null;
  }

  /**
   * Works like getInterestListKeyByUid on "selfmedia_key", returning null when that string is
   * empty.
   */
  public static ArrayList<String> getSelfMediaListKeyByUid(Context context,int uid) {

    ArrayList<String> result = null;
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("selfmedia_key", "");
    if(!TextUtils.isEmpty(interest_key)) {
      String[] interests = interest_key.split(",");
      result = new ArrayList<String>();
      for (int i=0;i<interests.length;i++) {
        result.add(interests[i]);
      }
      return result;
    }

    return null;
  }


  /**
   * Returns true when the stored interest string is empty or absent, and false when entries exist.
   */
  public static boolean hasInterestInfo(Context context,int uid) {
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("interest_key", "");
    return TextUtils.isEmpty(interest_key) ? true : false;
  }

  /**
   * Follows the same rule for "selfmedia_key": true means nothing is stored.
   */
  public static boolean hasSelfMediaInfo(Context context,int uid) {
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("selfmedia_key", "");
    return TextUtils.isEmpty(interest_key) ? true : false;
  }

  /**
   * Follows the same rule for "magazine_key": true means nothing is stored.
   */
  public static boolean hasMagInfo(Context context,int uid) {
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String mag_key = preferences.getString("magazine_key", "");
    return TextUtils.isEmpty(mag_key) ? true : false;
  }

  /**
   * Clears by storing "" rather than removing the key; the has methods then return true and the
   * getters return null.
   */
  public static void deleteInterestInfo(Context context,int uid) {
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    preferences.edit().putString("interest_key", "").commit();
  }

  public static void deleteSelfMediaInfo(Context context,int uid) {
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    preferences.edit().putString("selfmedia_key", "").commit();
  }

  public static void deleteMagInfo(Context context,int uid) {
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    preferences.edit().putString("magazine_key", "").commit();
  }

  /**
   * 将本地兴趣的数据拷贝到期刊数据中
   */
  public static void copyInterestToMagListInfo(Context context,int uid) {
    // Copies the interest string over "magazine_key" in the same uid file, but only when the
    // interest string is non-empty. It does not set "has_copy_interest_data"; that flag is stored
    // separately through setCopyMagListData.
    SharedPreferences preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("interest_key", "");

    if(!StringUtil.isEmpty(interest_key)) {
      // Opens the same file again by name; within a process getSharedPreferences returns the same
      // instance for the same name.
      SharedPreferences editor_preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = editor_preferences.edit();
      editor.putString("magazine_key", interest_key);
      editor.commit();
    }

  }

  /**
   * A per-user flag in the uid file, false until setCopyMagListData stores true.
   */
  public static boolean hasCopyMagListData(Context context,int uid) {
    SharedPreferences editor_preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    return editor_preferences.getBoolean("has_copy_interest_data",false);
  }

  public static void setCopyMagListData(Context context,int uid) {
    SharedPreferences editor_preferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
    editor_preferences.edit().putBoolean("has_copy_interest_data",true).commit();
  }

  /**
   * "timer" and "tabtimer" are separate long values in the default file, both 0 until set; this
   * class gives them no unit.
   */
  public static long getMagazineTime(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getLong("timer", 0);
  }

  public static void setMagazineTime(Context mContext, long timers) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("timer", timers);
    editor.commit();
  }

  public static long getTabMagazineTime(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getLong("tabtimer", 0);
  }

  public static void setTabMagazineTime(Context mContext, long timers) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("tabtimer", timers);
    editor.commit();
  }

  /**
   * A plain int under "int_c" in the default file, 0 when absent.
   */
  public static int getInt(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getInt("int_c", 0);
  }

  public static void setInt(Context mContext, int int_c) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("int_c", int_c);
    editor.commit();
  }

  /**
   * "Wb" and "Bb" default to 0, while "ChangeBackgound" and "order" default to 1.
   */
  public static int getWhiteBackgound(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getInt("Wb", 0);
  }

  public static void setWhiteBackgound(Context mContext, int Wb) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("Wb", Wb);
    editor.commit();
  }

  public static int getBlackBackgound(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getInt("Bb", 0);
  }

  public static void setBlackBackgound(Context mContext, int Bb) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("Bb", Bb);
    editor.commit();
  }

  public static int getChangeBackgound(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getInt("ChangeBackgound", 1);
  }

  public static void setChangeBackgound(Context mContext, int ChangeBackgound) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("ChangeBackgound", ChangeBackgound);
    editor.commit();
  }

  public static int getOrder(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getInt("order", 1);
  }

  public static void setOrder(Context mContext, int order) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("order", order);
    editor.commit();
  }

  /**
   * Returns a boxed Boolean for the key "getDB", false when absent.
   */
  public static Boolean getDB(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getBoolean("getDB", false);
  }

  public static void setDB(Context mContext, Boolean DB) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("getDB", DB);
    editor.commit();
  }

  public static Boolean getFO(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    return preferences.getBoolean("getFO", false);
  }

  /**
   * One-way: it only ever stores true under "getFO".
   */
  public static void setFO(Context mContext) {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("getFO", true);
    editor.commit();
  }

  /**
   * Counts live in a file named "UpdateCount" plus file and are keyed by type; file "home" and
   * type "news" read key "news" from "UpdateCounthome". The default is 0.
   */
  public static int getUpdateCount(Context mContext, String file, String type) {
    SharedPreferences preferences = mContext.getSharedPreferences(
        "UpdateCount" + file, Context.MODE_PRIVATE);
    return preferences.getInt(type, 0);
  }

  public static void setUpdateCount(Context mContext, String file, String type,
      int count) {
    SharedPreferences preferences = mContext.getSharedPreferences(
        "UpdateCount" + file, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // Each set also stamps one "time" key for the whole file, so it holds the time of the latest
    // update of any type; getUpdateCount does not read it.
    editor.putLong("time", System.currentTimeMillis());
    editor.putInt(type, count);
    editor.commit();
  }

  /**
   * Uses the same per-file, per-type scheme under "changduhaoNotReadCount" plus file, with no
   * timestamp.
   */
  public static int getChangDuHaoNotReadCount(Context mContext, String file, String type) {
    SharedPreferences preferences = mContext.getSharedPreferences(
            "changduhaoNotReadCount" + file, Context.MODE_PRIVATE);
    return preferences.getInt(type, 0);
  }

  public static void setChangDuHaoNotReadCount(Context mContext, String file, String type,
                                  int count) {
    SharedPreferences preferences = mContext.getSharedPreferences(
            "changduhaoNotReadCount" + file, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(type, count);
    editor.commit();
  }

  /**
   * Flattens the "data" array into "id=vivaCity=name" entries joined by commas and stores the
   * result under "channel_key". A null obj or one without "data" writes nothing. A "data" value
   * that is not an array throws JSONException, which is printed and also leaves the stored value
   * unchanged.
   */
  public static void saveChallelListData(Context context, JSONObject obj)
  {
    if ((obj == null) || (!obj.has("data"))) {
      return;
    }
    try
    {
      StringBuilder interest = new StringBuilder();
      JSONArray jsonArray = obj.getJSONArray("data");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj_item = jsonArray.optJSONObject(i);
        // optString turns a missing field into "", so an item without a name is written as
        // "12=true=" and one without vivaCity as "12==News", which reads back with flag 0.
        interest.append(obj_item.optString("id") + "=");
        interest.append(obj_item.optString("vivaCity") + "=");
        interest.append(obj_item.optString("name") + ",");
      }
      // Drops the comma after the last entry; an empty array stores "".
      if (interest.length() > 0) {
        interest.deleteCharAt(interest.length() - 1);
      }
      SharedPreferences preferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
      preferences.edit().putString("channel_key", interest.toString()).commit();
    }catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Uses the same serialization as saveChallelListData but stores under "channel_key_new", the key
   * that getChannelStringData reads and updateChallelStringData rewrites.
   */
  public static void saveChannelListData(Context context, JSONObject obj){
    if ((obj == null) || (!obj.has("data"))) {
      return;
    }
    try
    {
      StringBuilder interest = new StringBuilder();
      JSONArray jsonArray = obj.getJSONArray("data");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj_item = jsonArray.optJSONObject(i);
        interest.append(obj_item.optString("id") + "=");
        interest.append(obj_item.optString("vivaCity") + "=");
        interest.append(obj_item.optString("name") + ",");
      }
      if (interest.length() > 0) {
        interest.deleteCharAt(interest.length() - 1);
      }
      SharedPreferences preferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
      preferences.edit().putString("channel_key_new", interest.toString()).commit();
    }catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds Subscription objects from "channel_key_new", all carrying the current user's uid, and
   * returns an empty list, never null, when nothing is stored. An entry whose id field is not an
   * integer is printed and skipped.
   */
  public static ArrayList<Subscription> getChannelStringData(Context context) {

    ArrayList<Subscription>  list = new ArrayList<Subscription>();
    SharedPreferences preferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("channel_key_new", "");
    // The empty case returns before VivaApplication.getUser is called, so the user is looked up
    // only when there is data.
    if(interest_key.equals("")) {
      return list;
    }
    String[] all_data_array = interest_key.split(",");
    // The uid is read once before the loop, so every entry gets the same one.
    int user_id = VivaApplication.getUser(context).getUid();
    for(String channel_data : all_data_array) {
      if(!StringUtil.isEmpty(channel_data)){
        try {
          // Each entry has three fields. The name is split with limit -1, so an empty name in
          // "12=true=" stays an empty third field. A name containing "=" is cut at that
          // character.
          Subscription itemInfo = new Subscription(1, channel_data.split("=", -1)[2], Integer.parseInt(channel_data.split("=")[0]), user_id);
          // Only "true" in any letter case, after trimming, sets the flag to 1; "false", "" or
          // anything else gives 0. Example: "12=TRUE=News" gives id 12, flag 1 and name "News".
          boolean vivaCity = channel_data.split("=")[1].trim().equalsIgnoreCase("true") ? true : false;
          if(vivaCity) {
            itemInfo.setIsVivaCity(1);
          }else{
            itemInfo.setIsVivaCity(0);
          }
          list.add(itemInfo);
        }catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
      }
    }
    return list;
  }

  /**
   * Parses in the same way as getChannelStringData, but reads the "channel_key" string written by
   * saveChallelListData.
   */
  public static ArrayList<Subscription> getChallelStringData(Context context) {

    ArrayList<Subscription>  list = new ArrayList<Subscription>();
    SharedPreferences preferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("channel_key", "");
    if(interest_key.equals("")) {
      return list;
    }
    String[] interests = interest_key.split(",");
    int user_id = VivaApplication.getUser(context).getUid();
    for(String interest : interests) {
      if(!StringUtil.isEmpty(interest)){
        try {
          // The field mapping matches getChannelStringData: the third field becomes the name and
          // the first field the parsed id.
          Subscription itemInfo = new Subscription(1, interest.split("=", -1)[2], Integer.parseInt(interest.split("=")[0]), user_id);
          boolean vivaCity = interest.split("=")[1].trim().equalsIgnoreCase("true") ? true : false;
          if(vivaCity) {
            itemInfo.setIsVivaCity(1);
          }else{
            itemInfo.setIsVivaCity(0);
          }
          list.add(itemInfo);
        }catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
      }
    }
    return list;
  }

  /**
   * Rewrites "channel_key_new" by replacing each entry whose id field equals oldData's id with
   * newData's id, flag and name, and copying every other entry as stored. Example:
   * "12=true=News,15=false=Art" with old id 15 and new (15, flag 1, "Arts") becomes
   * "12=true=News,15=true=Arts". Returns without writing when nothing is stored.
   */
  public static void updateChallelStringData(Context context,Subscription oldData,Subscription newData) {
    StringBuilder interest = new StringBuilder();
    SharedPreferences preferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
    String interest_key = preferences.getString("channel_key_new", "");
    if(interest_key.equals("")) {
      return;
    }

    String[] all_data_array = interest_key.split(",");

    for(String channel_data : all_data_array) {
      if(!StringUtil.isEmpty(channel_data) && oldData != null && newData != null){
        try {
          // The comparison is on text, so the stored id must equal String.valueOf exactly; a
          // stored "015" would not match id 15.
          if(channel_data.split("=")[0].equals(String.valueOf(oldData.getId()))) {
            interest.append(newData.getId()+"=");

            // Only getIsVivaCity() == 1 writes "true"; any other value writes "false".
            boolean t = newData.getIsVivaCity() == 1 ? true : false;
            if(t) {
              interest.append("true=");
            }else{
              interest.append("false=");
            }

            interest.append(newData.getName() + ",");
          }else {
            interest.append(channel_data+",");
          }
        }catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Drops the comma left after the last rebuilt entry before the result is committed.
    interest.deleteCharAt(interest.length() - 1);
    context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE).edit().putString("channel_key_new", interest.toString()).commit();
  }

  /**
   * Clears only "channel_key"; "channel_key_new" is left as it is.
   */
  public static void clearChallelStringData(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
    preferences.edit().putString("channel_key", "").commit();
  }

  /**
   * 保存社区id
   */
  public static void setCommunityId(Context context, int communityId){
    // A global value in the default file, not kept per user; getCommunityId returns -1 until it is
    // set.
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt("CommunityId", communityId);
    editor.commit();
  }

  public static int getCommunityId(Context context){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return pref.getInt("CommunityId", -1);
  }

  /**
   * Keyboard and top heights use separate files, each with its own "height" key, so they do not
   * overwrite each other; -1 means never stored.
   */
  public static void setKeyboardHeight(Context context,int keyboardHeight){
    SharedPreferences preferences = context.getSharedPreferences("KeyboardHeight", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("height", keyboardHeight);
    editor.commit();
  }

  public static int getKeyboardHeight(Context context){
    SharedPreferences pref = context.getSharedPreferences("KeyboardHeight", Context.MODE_PRIVATE);
    return pref.getInt("height", -1);
  }

  public static void setTopHeight(Context context,int Height){
    SharedPreferences preferences = context.getSharedPreferences("TopHeight", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("height", Height);
    editor.commit();
  }

  public static int getTopHeight(Context context){
    SharedPreferences pref = context.getSharedPreferences("TopHeight", Context.MODE_PRIVATE);
    return pref.getInt("height", -1);
  }

  /**
   * Stores the caller's text as given; getComicSharePreference returns "" when nothing is stored.
   */
  public static void setComicSharePreference(Context context, String comicdata){
    SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("comicdata", comicdata);
    editor.commit();
  }

  public static String getComicSharePreference(Context context){
    SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
    return pref.getString("comicdata", "");
  }



    public static void setComicClose(Context ctx,Boolean flag) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("comicisclose", flag);
        editor.commit();
    }

    public static boolean getComicClose(Context ctx) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return pref.getBoolean("comicisclose", false);
    }


  /**
   * The time is kept as the caller's string and is not parsed here; the getter returns "" when
   * absent.
   */
  public static void setComicCurrentTime(Context ctx, String comicCurrentTime) {
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(ctx);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("ComicCurrentTime", comicCurrentTime);
    editor.commit();
  }

  public static String getComicCurrentTime(Context ctx) {
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(ctx);
    return pref.getString("ComicCurrentTime", "");
  }

  // 期刊自己主题id
    public static void setMagShowId(Context context, int communityId) {
        // Stored under "MagShowId" in the default file and -1 until set; the argument named
        // communityId is the value written.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("MagShowId", communityId);
        editor.commit();
    }

    public static int getMagShowId(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getInt("MagShowId", -1);
    }

    /**
     * Uses the generic key "style" in the shared default file, 0 when absent.
     */
    public static void setMagshowTempStyle(Context context, int style) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("style", style);
        editor.commit();
    }

    public static int getMagshowTempStyle(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getInt("style", 0);
    }

    /**
     * One-way flags: the setters only store true, and the getters return false until then.
     */
    public static boolean getIsFirstCreateMagshow(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean("isFirstCreateMagshow", false);
    }

    public static void setIsFirstCreateMagshow(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstCreateMagshow", true);
        editor.commit();
    }

    public static boolean getIsFirstCheckMagshow(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean("isFirstCheckMagshow", false);
    }

    public static void setIsFirstCheckMagshow(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstCheckMagshow", true);
        editor.commit();
    }

    //获取杂志设置id是否双色丢图
    public static boolean getMagTempIsDoubleLosePic(Context context, int id){
        // Keeps one boolean per id, keyed "isDoubleLosePic" plus id, so id 3 uses
        // "isDoubleLosePic3". The single-colour flags use the parallel "isSingleLosePic" prefix,
        // so both can be set for the same id.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean("isDoubleLosePic"+id,false);
    }

    //设置杂志设置id是否双色丢图
    public static void setMagTempIsDoubleLosePic(Context context, int id, boolean isDoubleLosePic){
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDoubleLosePic"+id, isDoubleLosePic);
        editor.commit();
    }

    //获取杂志设置id是否单色丢图
    public static boolean getMagTempIsSingleLosePic(Context context, int id){
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean("isSingleLosePic"+id,false);
    }

    //设置杂志设置id是否单色丢图
    public static void setMagTempIsSingleLosePic(Context context, int id, boolean isSingleLosePic){
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isSingleLosePic"+id, isSingleLosePic);
        editor.commit();
    }

    /**
     * A one-way tip flag; setMineChannelTip only stores true.
     */
    public static boolean getMineChannelTip(Context context) {
      SharedPreferences pref = PreferenceManager
          .getDefaultSharedPreferences(context);
      return pref.getBoolean("isMineChannelTipShown", false);
    }

    public static void setMineChannelTip(Context context) {
      SharedPreferences pref = PreferenceManager
          .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean("isMineChannelTipShown", true);
      editor.commit();
    }

    /**
     * Saves the global Config.redDotKeep under DOT_MSG in the same "viva_" plus uid file that
     * holds bookmarks. The text uid "7" and the int 7 used by setBookmark both name the file
     * "viva_7".
     */
    public static void saveRedsState(Context context,String uid) {
      SharedPreferences preferences = context.getSharedPreferences("viva_" + uid, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(DOT_MSG, Config.redDotKeep);
      editor.commit();
    }

    /**
     * Overwrites Config.redDotKeep every time, so a user with nothing saved resets it to false.
     */
    public static void restoreRedsState(Context context,String uid) {
      SharedPreferences preferences = context.getSharedPreferences("viva_" + uid, Context.MODE_PRIVATE);
      Config.redDotKeep = preferences.getBoolean(DOT_MSG, false);
    }

    /**
     * The key shared by saveRedsState and restoreRedsState; it sits in the per-user bookmark file,
     * whose other keys are caller-chosen mark ids.
     */
    public static final String DOT_MSG = "dot_msg";

  //冒泡记录第一次是否编辑过自己频道
  public static void setFirstEditSelfChannel(Context context,boolean isFirstEditSelfChannel){
    // Stores the passed value under "isMineChannelEdited"; the getter returns false when absent.
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("isMineChannelEdited",isFirstEditSelfChannel);
    editor.commit();
  }

  public static boolean getFirstEditSelfChannel(Context context){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return pref.getBoolean("isMineChannelEdited", false);
  }

  /**
   * A null context falls back to the application context; setIsChange has no such fallback.
   */
  public static boolean getIsChange(Context context) {
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context == null ? VivaApplication.getAppContext() : context);
    return pref.getBoolean("isChangeSkin", false);
  }

  public static void setIsChange(Context context, Boolean change) {
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("isChangeSkin", change);
    editor.commit();
  }
  /**
   * The like, comment, fans and friend counts are kept per account in the default file under the
   * login id plus a suffix, so login id 42 gives "42_like". They use the application context, so
   * no context is passed in.
   */
  public static void setMineLikeNum(int likeNum){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(Login.getLoginId(VivaApplication.getAppContext())+"_like", likeNum);
    editor.commit();
  }

  /**
   * Returns 0 for an account with no stored count, including when the login id has changed since
   * the last write.
   */
  public static int getMineLikeNum(){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    return pref.getInt(Login.getLoginId(VivaApplication.getAppContext())+"_like", 0);
  }

  public static void setMineCommentNum(int commentNum){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(Login.getLoginId(VivaApplication.getAppContext())+"_comment", commentNum);
    editor.commit();
  }

  public static int getMineCommentNum(){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    return pref.getInt(Login.getLoginId(VivaApplication.getAppContext())+"_comment", 0);
  }

  public static void setMineFansNum(int fansNum){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(Login.getLoginId(VivaApplication.getAppContext())+"_fans", fansNum);
    editor.commit();
  }

  public static int getMineFansNum(){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    return pref.getInt(Login.getLoginId(VivaApplication.getAppContext())+"_fans", 0);
  }

  public static void setMineFriendNum(int friendNum){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(Login.getLoginId(VivaApplication.getAppContext())+"_friend", friendNum);
    editor.commit();
  }

  public static int getMineFriendNum(){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(VivaApplication.getAppContext());
    return pref.getInt(Login.getLoginId(VivaApplication.getAppContext())+"_friend", 0);
  }

  /**
   * Keeps one reminder flag per live id, keyed "live" plus the id and false when absent; nothing
   * in this class removes old keys.
   */
  public static void setLiveRemindState(Context context, String liveId, boolean isRemind){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("live"+liveId, isRemind);
    editor.commit();
  }

  public static boolean getLiveRemindState(Context context, String liveId){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return pref.getBoolean("live"+liveId,false);
  }

  /**
   * Keeps one tag name per role, keyed "minetagname" plus roleId, with "" returned when absent.
   */
  public static void setMineTagName(Context context, String tagname, int roleId){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("minetagname"+roleId, tagname);
    editor.commit();
  }

  public static String getMineTagName(Context context, int roleId){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return pref.getString("minetagname"+roleId,"");
  }

  /**
   * Stamps the current time in milliseconds; getUserInfoUpdateTime returns 0 if no stamp was ever
   * stored.
   */
  public static void setUserInfoUpdateTime(Context context){
    long time = System.currentTimeMillis();
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong("user_info_update_time", time);
    editor.commit();
  }

  public static long getUserInfoUpdateTime(Context context){
    SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);
    return pref.getLong("user_info_update_time",0);
  }
}
