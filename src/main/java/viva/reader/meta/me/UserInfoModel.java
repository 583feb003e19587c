/*
 * Carries one user's account data between the login answer, the local user table and the screens.
 * The JSON constructor merges three sources: profile and counter fields from the answer object,
 * the sid and counts passed beside it, and the account type, third-party id, token and expiry from
 * the login's AuthorizeModel. The empty constructor serves rows read back from storage, which are
 * then filled through the setters.
 */
package viva.reader.meta.me;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;

/**
 * One user row of viva_user (see UserDAOImpl), or the "userInfo" object of a login answer.
 */
public class UserInfoModel {
    private int id;
    private String user_name;
    private String nickName;
    private String user_image;
    private int user_type;
    private String user_assesstoken;
    private int user_expires_in;
    private String popularize;
    private int haCount;
    private int isSync;
    private String sid;
    private int smCount;
    private int lvl;
    private int currency;
    private int todayHotCount;
    private int totalHotCount;
    private int readConDays;
    private int readTotalDays;
    private int todayReadCount;
    private int totalReadCount;
    private String share_id;
    private int user_sub_count;
    private int user_collect_count;
    private int defHotCount;
    private String loginToken;
    private String refreshToken;
    /**
     * update and hasGiftPacks are never set from JSON; they start false and change only through
     * their setters.
     */
    private boolean update;
    private boolean hasGiftPacks;
    /**
     * hasParams is set only by the JSON constructor, to true; an empty model keeps false, and
     * there is no setter.
     */
    private boolean hasParams;

    /**
     * Builds a model with every field at its default (null strings, 0, false), for callers that
     * fill it through setters.
     */
    public UserInfoModel() {
    }

    /**
     * Built from the login answer's "userInfo" with the sid and counts read beside it and the
     * account data of the login. hasParams is set: such a model carries no update or gift flags, so
     * UserDAOImpl keeps the stored ones.
     */
    public UserInfoModel(JSONObject obj, String sid, AuthorizeModel authorizeModel, int subCount, int defHotCount) {
        // When the answer has no "uid", the id Login keeps for the app's context is used instead,
        // so the model still names the current user.
        this.id = obj.optInt("uid", Login.getLoginId(VivaApplication.getAppContext()));
        this.sid = sid;
        this.user_sub_count = subCount;
        this.defHotCount = defHotCount;
        this.hasParams = true;
        // nickName, loginToken and popularize default to null instead of an empty string, so
        // callers can tell an absent key from an empty value.
        this.nickName = obj.optString("nickName", null);
        // Head image and name prefer the answer's "headIcon" and "name" and fall back to the image
        // and name the login supplied; authorizeModel must not be null.
        this.user_image = obj.optString("headIcon", authorizeModel.getImage());
        this.user_name = obj.optString("name", authorizeModel.getName());
        this.loginToken = obj.optString("loginToken", null);
        this.popularize = obj.optString("popularize", null);
        // Level, coins and the hot, read and sync counters default to 0 when absent.
        this.lvl = obj.optInt("lvl");
        this.currency = obj.optInt("currency");
        this.haCount = obj.optInt("haCount");
        this.smCount = obj.optInt("smCount");
        this.todayHotCount = obj.optInt("todayHotCount");
        this.totalHotCount = obj.optInt("totalHotCount");
        this.readConDays = obj.optInt("readConDays");
        this.readTotalDays = obj.optInt("readTotalDays");
        this.todayReadCount = obj.optInt("todayReadCount");
        this.totalReadCount = obj.optInt("totalReadCount");
        this.isSync = obj.optInt("isSync");
        // Account type, share id and token come only from the login data, never from the answer
        // object.
        this.user_type = authorizeModel.getType();
        this.share_id = authorizeModel.getShare_id();
        this.user_assesstoken = authorizeModel.getToken();
        // The expiry is narrowed from long to int, so only its low 32 bits are kept; for example
        // 5000000000 would come out as 705032704.
        this.user_expires_in = (int) authorizeModel.getTime();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getUser_assesstoken() {
        return user_assesstoken;
    }

    public void setUser_assesstoken(String user_assesstoken) {
        this.user_assesstoken = user_assesstoken;
    }

    public int getUser_expires_in() {
        return user_expires_in;
    }

    public void setUser_expires_in(int user_expires_in) {
        this.user_expires_in = user_expires_in;
    }

    public String getPopularize() {
        return popularize;
    }

    public void setPopularize(String popularize) {
        this.popularize = popularize;
    }

    public int getHaCount() {
        return haCount;
    }

    public void setHaCount(int haCount) {
        this.haCount = haCount;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getSmCount() {
        return smCount;
    }

    public void setSmCount(int smCount) {
        this.smCount = smCount;
    }

    /**
     * lvl and currency have no setters, so they hold values only when the JSON constructor filled
     * them.
     */
    public int getLvl() {
        return lvl;
    }

    public int getCurrency() {
        return currency;
    }

    public int getTodayHotCount() {
        return todayHotCount;
    }

    public void setTodayHotCount(int todayHotCount) {
        this.todayHotCount = todayHotCount;
    }

    public int getTotalHotCount() {
        return totalHotCount;
    }

    public void setTotalHotCount(int totalHotCount) {
        this.totalHotCount = totalHotCount;
    }

    public int getReadConDays() {
        return readConDays;
    }

    public void setReadConDays(int readConDays) {
        this.readConDays = readConDays;
    }

    public int getReadTotalDays() {
        return readTotalDays;
    }

    public void setReadTotalDays(int readTotalDays) {
        this.readTotalDays = readTotalDays;
    }

    public int getTodayReadCount() {
        return todayReadCount;
    }

    public void setTodayReadCount(int todayReadCount) {
        this.todayReadCount = todayReadCount;
    }

    public int getTotalReadCount() {
        return totalReadCount;
    }

    public void setTotalReadCount(int totalReadCount) {
        this.totalReadCount = totalReadCount;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    /**
     * user_sub_count is the subCount passed to the JSON constructor, not a key of the answer.
     */
    public int getUser_sub_count() {
        return user_sub_count;
    }

    public void setUser_sub_count(int user_sub_count) {
        this.user_sub_count = user_sub_count;
    }

    public void setUser_collect_count(int user_collect_count) {
        this.user_collect_count = user_collect_count;
    }

    public int getDefHotCount() {
        return defHotCount;
    }

    /**
     * defHotCount likewise comes from the constructor argument, not from the answer object.
     */
    public void setDefHotCount(int defHotCount) {
        this.defHotCount = defHotCount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isHasGiftPacks() {
        return hasGiftPacks;
    }

    public void setHasGiftPacks(boolean hasGiftPacks) {
        this.hasGiftPacks = hasGiftPacks;
    }

    public boolean isHasParams() {
        return hasParams;
    }
}
