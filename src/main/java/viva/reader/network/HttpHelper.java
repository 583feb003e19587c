/*
 * Wraps the server API: each public method builds a URL from HOST, a path and query parameters,
 * sends it through one HttpReq as GET or POST, and turns the JSON answer into a Result. Most
 * queries begin with the shared public parameters from pub(); login and the comic calls use
 * HttpReq's own builders instead. String values go through enc, while numbers are appended as they
 * are. result() copies code and message; the payload is parsed into a model only when ok() sees
 * code 0. data() and dataArray() give empty JSON in place of a missing "data", so model
 * constructors and loops always have something to read.
 */
package viva.reader.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.bean.magshow.MagShowDetails;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.meta.DaoliangMessage;
import viva.reader.meta.Login;
import viva.reader.meta.MediaDiscoverModel;
import viva.reader.meta.MessageListModel;
import viva.reader.meta.SkinListModel;
import viva.reader.meta.UserList;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.meta.me.MycommentlistModel;
import viva.reader.meta.me.RecommendSoftModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topicfeed.TopicFeedModel;
import viva.reader.meta.topicfeed.TopicGetContentModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;

/**
 * The app's API: the URLs of every call and, for the calls made here, the request (through
 * HttpReq) and its answer as a Result. Every answer is {"code": 0 on success, "message", "data"};
 * data is parsed only for code 0, and a failed request gives code -1.
 */
public class HttpHelper {
    /**
     * Every URL constant below is concatenated with this once, when the class loads, so changing
     * it moves every call.
     */
    private static final String HOST = "http://api.reader.example";

    /**
     * Each path ends in "?" so the parameter string can follow at once; methods then add their own
     * values as "&name=value". This one is the login call.
     */
    public static final String URL_DISCOVER = HOST + "/user/login?";
    public static final String URL_DATALIST = HOST + "/feed/list?";
    public static final String URL_MESSAGES_NUMS = HOST + "/message/counts?";
    public static final String URL_NEW_USER_INFO = HOST + "/user/info?";
    public static final String URL_OTHER_INFO = HOST + "/community/userinfo?";
    public static final String URL_USERPERSONALINFO = HOST + "/user/personal?";
    public static final String URL_CHANGE_IMAGE = HOST + "/user/headicon?";
    public static final String URL_CHANGE_NICKNAME = HOST + "/user/nickname?";
    public static final String URL_CHANGE_BG = HOST + "/user/background?";
    public static final String URL_RECOMMEND_BG = HOST + "/user/backgrounds?";
    public static final String URL_SIGNATURE = HOST + "/user/signin?";
    public static final String URL_EXP_GOLD = HOST + "/user/exp?";
    public static final String URL_FOLLOW = HOST + "/community/follow?";
    public static final String URL_GET_PHONE_CODE = HOST + "/user/phonecode?";
    public static final String URL_GET_PHONE_LOGIN = HOST + "/user/phonelogin?";
    public static final String URL_AWARD = HOST + "/user/award?";
    public static final String URL_GET_MY_TASK = HOST + "/task/list?";
    public static final String URL_TASK_AWARD = HOST + "/task/award?";
    public static final String URL_PROPERTY_RETRIEVE = HOST + "/prop/list?";
    public static final String URL_PROPERTY_BUY = HOST + "/prop/buy?";
    public static final String URL_PROPERTY_WEAR = HOST + "/prop/wear?";
    public static final String URL_GET_TOPIC_DETAIL = HOST + "/topic/detail?";
    public static final String URL_CREATE_TOPIC = HOST + "/topic/create?";
    public static final String URL_TOPIC_REPORT = HOST + "/report?";
    public static final String URL_BRAND_BY_SORT = HOST + "/discover/brands?";
    public static final String URL_HEAD_MAG = HOST + "/discover/mag?";
    public static final String URL_ZIXUN_CATEGORY = HOST + "/discover/zixun?";
    public static final String URL_SELFMEDIA_CATEGORY = HOST + "/discover/selfmedia?";
    public static final String URL_CHANGE_MINE_CHANNELNAME = HOST + "/user/tagname?";
    public static final String URL_MAGSHOW_ADDMAG = HOST + "/magshow/add?";
    public static final String URL_ZHUANTI_SHARE = HOST + "/share/special?";
    public static final String URL_SENDEXCEPTION = HOST + "/log/exception?";
    /**
     * Ends in "key=", so the key value is appended straight after it.
     */
    public static final String URL_ALI_LIVE_RECORD = HOST + "/live/record?key=";

    /**
     * The private URLs are used only by this class's methods.
     */
    private static final String URL_HOT_ARTICLE = HOST + "/feed/hot?";
    private static final String URL_NEWS = HOST + "/article/news?";
    private static final String URL_MAGAZINE_MODEL = HOST + "/article/magazine?";
    private static final String URL_ARTICLE_READ = HOST + "/article/read?";
    private static final String URL_ARTICLE_SHARE = HOST + "/article/share?";
    private static final String URL_ARTICLE_HEAT = HOST + "/article/heat?";
    private static final String URL_COMMENT_LIST = HOST + "/comment/list?";
    private static final String URL_COMMENT_COMMIT = HOST + "/comment/commit?";
    private static final String URL_COMMENT_REPLIES = HOST + "/comment/replies?";
    private static final String URL_COMMENT_LIKE = HOST + "/comment/like?";
    private static final String URL_MY_COMMENTS = HOST + "/comment/mine?";
    private static final String URL_COLLECT = HOST + "/collect/commit?";
    private static final String URL_MY_COLLECTION = HOST + "/collect/list?";
    private static final String URL_SUBSCRIBE = HOST + "/sub/commit?";
    private static final String URL_SUB_NEW = HOST + "/sub/new?";
    private static final String URL_TAG_RECOMMEND = HOST + "/sub/tags?";
    private static final String URL_MAG_RECOMMEND = HOST + "/sub/mags?";
    private static final String URL_MEDIA_ENTRIES = HOST + "/discover/selfmedia/items?";
    private static final String URL_ZIXUN_ENTRIES = HOST + "/discover/zixun/items?";
    private static final String URL_MAG_ENTRIES = HOST + "/discover/mag/items?";
    private static final String URL_SEARCH = HOST + "/search?";
    private static final String URL_BRAND = HOST + "/mag/brand?";
    private static final String URL_MAG_LIST = HOST + "/mag/list?";
    private static final String URL_MAG_DETAIL = HOST + "/mag/detail?";
    private static final String URL_SPECIAL = HOST + "/special/list?";
    private static final String URL_PAGEANT = HOST + "/pageant/list?";
    private static final String URL_PARTY = HOST + "/party/list?";
    private static final String URL_PARTY_READ = HOST + "/party/read?";
    private static final String URL_COMMUNITY = HOST + "/community/list?";
    private static final String URL_COMMUNITY_MAGSHOW = HOST + "/community/magshow?";
    private static final String URL_COMMUNITY_USERS = HOST + "/community/users?";
    private static final String URL_COMMUNITY_DETAIL = HOST + "/community/detail?";
    private static final String URL_USER_LIST = HOST + "/community/userlist?";
    private static final String URL_COMMUNITY_FOLLOW = HOST + "/community/followuser?";
    private static final String URL_MESSAGE_LIST = HOST + "/message/list?";
    private static final String URL_MESSAGE_READ = HOST + "/message/read?";
    private static final String URL_MESSAGE_CENTER = HOST + "/message/center?";
    private static final String URL_TOPIC_FEED = HOST + "/topic/feed?";
    private static final String URL_TOPIC_FOLLOW = HOST + "/topic/follow?";
    private static final String URL_MAGSHOW_MINE = HOST + "/magshow/mine?";
    private static final String URL_MAGSHOW_DETAIL = HOST + "/magshow/detail?";
    private static final String URL_MAGSHOW_DELETE = HOST + "/magshow/delete?";
    private static final String URL_MAGSHOW_PERMISSION = HOST + "/magshow/permission?";
    private static final String URL_LIVE_DETAIL = HOST + "/live/detail?";
    private static final String URL_VOTE = HOST + "/vote/detail?";
    private static final String URL_VOTE_COMMIT = HOST + "/vote/commit?";
    private static final String URL_COMIC_LIST = HOST + "/comic/list?";
    private static final String URL_COMIC_DETAIL = HOST + "/comic/detail?";
    private static final String URL_COMIC_CHAPTER = HOST + "/comic/chapter?";
    private static final String URL_COMIC_HEAT = HOST + "/comic/heat?";
    private static final String URL_CONTRIBUTE = HOST + "/user/contribute?";
    private static final String URL_AUTH = HOST + "/user/auth?";
    private static final String URL_FEEDBACK = HOST + "/feedback?";
    private static final String URL_UPDATE = HOST + "/app/update?";
    private static final String URL_SKIN = HOST + "/app/skin?";
    private static final String URL_SOFT = HOST + "/app/soft?";
    private static final String URL_DAOLIANG = HOST + "/app/daoliang?";
    private static final String URL_WEIBO_USER = HOST + "/user/weibo?";
    private static final String URL_WEIBO_LOGOUT = HOST + "/user/weibo/logout?";

    /**
     * Only the application context is kept, so a helper made from an Activity does not hold that
     * Activity.
     */
    private final Context mContext;
    /**
     * One HttpReq per helper; every call below goes through it.
     */
    private final HttpReq mReq;

    public HttpHelper() {
        // Uses the context VivaApplication provides, for callers without a Context of their own.
        this(VivaApplication.getAppContext());
    }

    public HttpHelper(Context context) {
        // context must not be null, since getApplicationContext is called on it.
        mContext = context.getApplicationContext();
        mReq = new HttpReq(mContext);
    }

    /**
     * The id under which HttpReq keeps the last login answer (see HttpReq.processResponse).
     */
    public static String getLoginCacheId() {
        // The fixed prefix is hashed and the login id is appended unhashed, so each account gets
        // its own cached answer.
        return MD5.md5("login_") + Login.getLoginId(VivaApplication.getAppContext());
    }

    /**
     * One collect action as stored and sent: "stypeId-id=0" to collect or "=1" to remove, then
     * "_tagId" when there is one. CollectionUtil reads the id and the action back from it.
     */
    public static String buildCollectDetail(String id, String stypeId, boolean isCollect, String tagId) {
        // id "88", stypeId "1", collect, tagId "5" gives "1-88=0_5"; removing with an empty or
        // null tagId gives "1-88=1".
        return stypeId + "-" + id + "=" + (isCollect ? 0 : 1) + (TextUtils.isEmpty(tagId) ? "" : "_" + tagId);
    }

    /**
     * The shared public parameters with which nearly every query starts; the arguments are always
     * null and false here.
     */
    private String pub() {
        return HttpReq.buildPublicParams(mContext, null, false);
    }

    private static String enc(String value) {
        try {
            // A null value becomes an empty parameter, not the text "null".
            return value == null ? "" : URLEncoder.encode(value, VivaHttpRequest.CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure also yields an empty value, so the request is still sent.
            return "";
        }
    }

    private JSONObject get(String url) {
        // Every GET in this class passes through here, so the way requests are sent is changed in
        // one place.
        return mReq.getGetResult(url, false);
    }

    private JSONObject post(String url, String body) {
        return mReq.getPostResult(url, body, false);
    }

    private static <T> Result<T> result(JSONObject json) {
        // data is left unset; callers fill it only for code 0, so every failed Result returns null
        // data, except those from check.
        Result<T> result = new Result<T>();
        // A missing code counts as -1, a failure.
        result.setCode(json.optInt("code", -1));
        // The message is read from "message", then from "msg", and is null when neither key is
        // present.
        result.setMsg(json.optString("message", json.optString("msg", null)));
        return result;
    }

    private static boolean ok(Result<?> result) {
        // Only 0 is success; any other code, including -1 for a missing code, leaves the data
        // unparsed.
        return result.getCode() == 0;
    }

    private static JSONObject data(JSONObject json) {
        // A missing or null "data", or one that is not an object, gives an empty object, so model
        // constructors read defaults.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    private static JSONArray dataArray(JSONObject json) {
        // Same for arrays: the loops over it then run zero times and give an empty list, never
        // null.
        JSONArray data = json.optJSONArray("data");
        return data != null ? data : new JSONArray();
    }

    private Result<Void> call(String url) {
        // For calls whose answer carries nothing but code and message.
        return result(get(url));
    }

    /**
     * A call answered only with success or failure; data is never null.
     */
    private Result<Boolean> check(JSONObject json) {
        Result<Boolean> result = result(json);
        // Boolean data is true only for code 0 and false otherwise, never null.
        result.setData(ok(result));
        return result;
    }

    private Result<TopicInfo> topicInfo(JSONObject json, TopicBlock.ChangeTemplate changeTemplate, boolean isFreeHouTai) {
        // Shared by the feed-like calls; changeTemplate and isFreeHouTai go unchanged to
        // TopicInfo, and most callers pass null and false.
        Result<TopicInfo> result = result(json);
        if (ok(result)) {
            result.setData(new TopicInfo(data(json), changeTemplate, isFreeHouTai));
        }
        return result;
    }

    public Result<Login> login(AuthorizeModel authorizeModel, boolean isFirst) {
        // The query comes from HttpReq.buildLoginParams in place of pub().
        JSONObject json = get(URL_DISCOVER + HttpReq.buildLoginParams(mContext, authorizeModel, isFirst));
        // On failure data stays null and no Login is built.
        Result<Login> result = result(json);
        if (ok(result)) {
            // HttpReq has kept this answer under getLoginCacheId(); the discover part is read
            // from there as on a start without network.
            Login login = new Login(data(json), mContext, authorizeModel, false);
            result.setData(Login.getObjectFromFile(login, mContext));
        }
        return result;
    }

    public Result<AuthorizeModel> getSinaImage(AuthorizeModel model) {
        // The token and the open id are taken from the model passed in.
        JSONObject json = get(URL_WEIBO_USER + pub() + "&token=" + enc(model.getToken()) + "&openid=" + enc(model.getShare_id()));
        Result<AuthorizeModel> result = result(json);
        if (ok(result)) {
            // Missing keys keep the model's current name and image. The caller's own object is
            // changed and returned as the data.
            model.setName(data(json).optString("name", model.getName()));
            model.setImage(data(json).optString("image", model.getImage()));
            result.setData(model);
        }
        return result;
    }

    public JSONObject logoutSinaWB(String token) {
        // Returns the raw JSON answer, not a Result.
        return get(URL_WEIBO_LOGOUT + pub() + "&token=" + enc(token));
    }

    public Result<Void> submitAuth(String params) {
        // params is posted exactly as given, so the caller must pass it already encoded as
        // name=value pairs.
        return result(post(URL_AUTH + pub(), params));
    }

    public Result<Void> CommitFeedBack(String content, String contact) {
        // Posted as a form body with both values encoded.
        return result(post(URL_FEEDBACK + pub(), "content=" + enc(content) + "&contact=" + enc(contact)));
    }

    public Result<UpdateInfoModel> checkUpdata() {
        JSONObject json = get(URL_UPDATE + pub());
        Result<UpdateInfoModel> result = result(json);
        if (ok(result)) {
            // The same pattern serves the update, skin, daoliang and contribute calls: one model
            // from the data object on success.
            result.setData(new UpdateInfoModel(data(json)));
        }
        return result;
    }

    public Result<SkinListModel> changeSkin() {
        JSONObject json = get(URL_SKIN + pub());
        Result<SkinListModel> result = result(json);
        if (ok(result)) {
            result.setData(new SkinListModel(data(json)));
        }
        return result;
    }

    public Result<ArrayList<RecommendSoftModel>> getRecommendSoftList() {
        JSONObject json = get(URL_SOFT + pub());
        Result<ArrayList<RecommendSoftModel>> result = result(json);
        if (ok(result)) {
            // An answer without a data array gives an empty list, not null.
            ArrayList<RecommendSoftModel> list = new ArrayList<RecommendSoftModel>();
            JSONArray array = dataArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new RecommendSoftModel(array.optJSONObject(i)));
            }
            result.setData(list);
        }
        return result;
    }

    public Result<DaoliangMessage> getDaoLiang() {
        JSONObject json = get(URL_DAOLIANG + pub());
        Result<DaoliangMessage> result = result(json);
        if (ok(result)) {
            result.setData(new DaoliangMessage(data(json)));
        }
        return result;
    }

    public Result<MyContributeModel> getMyContribute() {
        JSONObject json = get(URL_CONTRIBUTE + pub());
        Result<MyContributeModel> result = result(json);
        if (ok(result)) {
            result.setData(new MyContributeModel(data(json)));
        }
        return result;
    }

    public Result<ArrayList<MessageCenterModel>> getMessage() {
        JSONObject json = get(URL_MESSAGE_CENTER + pub());
        Result<ArrayList<MessageCenterModel>> result = result(json);
        if (ok(result)) {
            ArrayList<MessageCenterModel> list = new ArrayList<MessageCenterModel>();
            JSONArray array = dataArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new MessageCenterModel(array.optJSONObject(i)));
            }
            result.setData(list);
        }
        return result;
    }

    public Result<MessageListModel> getMessageList(int type, long ot, long nt) {
        // ot and nt are the paging cursor, sent as plain numbers.
        JSONObject json = get(URL_MESSAGE_LIST + pub() + "&type=" + type + "&ot=" + ot + "&nt=" + nt);
        Result<MessageListModel> result = result(json);
        if (ok(result)) {
            result.setData(new MessageListModel(data(json)));
        }
        return result;
    }

    public Result<Void> markRead(int type, int category, String messageId) {
        // Only messageId is encoded; type and category are numbers.
        return call(URL_MESSAGE_READ + pub() + "&type=" + type + "&category=" + category + "&messageid=" + enc(messageId));
    }

    /**
     * Feed of one subscription (channel, tag or source): items older than oldt or newer than newt,
     * iv being the client's refresh interval.
     */
    public Result<TopicInfo> getDataList(Subscription subscription, long oldt, long newt, long iv) {
        // Subscription id and type are appended as the Subscription returns them.
        return topicInfo(get(URL_DATALIST + pub() + "&id=" + subscription.getId() + "&type=" + subscription.getType()
                + "&ot=" + oldt + "&nt=" + newt + "&iv=" + iv), null, false);
    }

    public Result<TopicInfo> getHotArticle(TopicBlock.ChangeTemplate changeTemplate) {
        return topicInfo(get(URL_HOT_ARTICLE + pub()), changeTemplate, false);
    }

    public Result<TopicInfo> getMyCollectionTwo(TopicBlock.ChangeTemplate changeTemplate, boolean isFreeHouTai, boolean isMag, int start, int end) {
        // ismag is sent as 1 or 0; start and end give the range.
        return topicInfo(get(URL_MY_COLLECTION + pub() + "&ismag=" + (isMag ? 1 : 0) + "&start=" + start + "&end=" + end),
                changeTemplate, isFreeHouTai);
    }

    public Result<TopicInfo> getSpecialList(String id, String action) {
        return topicInfo(get(URL_SPECIAL + pub() + "&specialid=" + enc(id) + "&action=" + enc(action)), null, false);
    }

    public Result<TopicInfo> getMypageantList(String id) {
        return topicInfo(get(URL_PAGEANT + pub() + "&id=" + enc(id)), null, false);
    }

    public Result<TopicInfo> getWonderfulPartyList(boolean refresh) {
        // refresh is sent as 1 or 0.
        return topicInfo(get(URL_PARTY + pub() + "&refresh=" + (refresh ? 1 : 0)), null, false);
    }

    public Result<Void> sendWonderfulPartyData(String id) {
        return call(URL_PARTY_READ + pub() + "&id=" + enc(id));
    }

    /**
     * Sends collect actions built by buildCollectDetail, comma separated.
     */
    public Result<Void> collect(String... collectDetails) {
        // "1-88=0" and "2-9=1_5" join as "1-88=0,2-9=1_5", which is then URL-encoded, so ',' and
        // '=' travel as %2C and %3D. With no arguments the body is "collect=".
        return result(post(URL_COLLECT + pub(), "collect=" + enc(TextUtils.join(",", collectDetails))));
    }

    public Result<Boolean> submitSub(Subscription subscription) {
        // A one-element list, counted like any other subscription.
        ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
        subscriptions.add(subscription);
        return submitSub(subscriptions, true);
    }

    public Result<Boolean> submitSub(ArrayList<Subscription> subscriptions) {
        return submitSub(subscriptions, true);
    }

    /**
     * Sends subscribe (1) and unsubscribe (0) actions as "type_id_action", comma separated. count
     * false keeps them out of the user's subscription count (the city subscription). The data is
     * true exactly when the server took them.
     */
    public Result<Boolean> submitSub(ArrayList<Subscription> subscriptions, boolean count) {
        StringBuilder subs = new StringBuilder();
        for (Subscription subscription : subscriptions) {
            // A comma goes only before the second and later entries.
            if (subs.length() > 0) {
                subs.append(',');
            }
            // Type 3, id 42, subscribed gives "3_42_1"; adding type 1, id 7, unsubscribed makes
            // "3_42_1,1_7_0". An empty list sends "subs=".
            subs.append(subscription.getType()).append('_').append(subscription.getId()).append('_')
                    .append(subscription.isIssubscribed() ? 1 : 0);
        }
        return check(post(URL_SUBSCRIBE + pub(), "subs=" + enc(subs.toString()) + "&count=" + (count ? 1 : 0)));
    }

    /** The user's subscriptions in two groups (new issues, all); no data when nothing is subscribed. */
    public Result<Sub_Model> getSubModel() {
        JSONObject json = get(URL_SUB_NEW + pub());
        Result<Sub_Model> result = result(json);
        // data is set only when "data" is a JSON array; an object or a missing key leaves it null
        // even for code 0.
        if (ok(result) && json.optJSONArray("data") != null) {
            result.setData(new Sub_Model(dataArray(json)));
        }
        return result;
    }

    /**
     * Returns a plain list: a failed call and an empty answer both give an empty list, so the
     * caller cannot tell them apart.
     */
    private ArrayList<Subscription> subscriptions(String url, int uid) {
        ArrayList<Subscription> list = new ArrayList<Subscription>();
        JSONObject json = get(url + pub());
        if (json.optInt("code", -1) == 0) {
            JSONArray array = dataArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each entry is built by the current user's newSubscription; entries for which it
                // returns null are dropped.
                Subscription subscription = VivaApplication.getUser(mContext)
                        .newSubscription(array.optJSONObject(i), uid, false, mContext);
                if (subscription != null) {
                    list.add(subscription);
                }
            }
        }
        return list;
    }

    public ArrayList<Subscription> getTagRecommendList(int uid) {
        return subscriptions(URL_TAG_RECOMMEND, uid);
    }

    public ArrayList<Subscription> getMagRecommendTagList(int uid) {
        return subscriptions(URL_MAG_RECOMMEND, uid);
    }

    private Result<MediaDiscoverModel> mediaEntries(String url, int categoryId) {
        JSONObject json = get(url);
        Result<MediaDiscoverModel> result = result(json);
        if (ok(result)) {
            // categoryId and the login id go to the model next to the data.
            result.setData(new MediaDiscoverModel(data(json), categoryId, Login.getLoginId(mContext)));
        }
        return result;
    }

    /**
     * kind: 1 recommended, 2 hot, 3 newest (MediaSearchActivity's MEDIA_CATEGORY), 4 the
     * category's list as the discover page shows it; categoryId -1 is every category.
     */
    public Result<MediaDiscoverModel> getMdiaCategoryEntryList(int kind, int categoryId, String ot, String nt) {
        // ot and nt are strings here and are appended without encoding.
        return mediaEntries(URL_MEDIA_ENTRIES + pub() + "&type=" + kind + "&sortid=" + categoryId + "&ot=" + ot + "&nt=" + nt, categoryId);
    }

    public Result<MediaDiscoverModel> getZiXunCategoryEntryList(int kind, int categoryId, String ot, String nt) {
        return mediaEntries(URL_ZIXUN_ENTRIES + pub() + "&type=" + kind + "&sortid=" + categoryId + "&ot=" + ot + "&nt=" + nt, categoryId);
    }

    public Result<MediaDiscoverModel> getMagCategoryEntryList(int count, int categoryId) {
        // This call takes a count in place of the kind and the cursors.
        return mediaEntries(URL_MAG_ENTRIES + pub() + "&count=" + count + "&sortid=" + categoryId, categoryId);
    }

    /**
     * type 0 asks for every kind of result; index is the page.
     */
    public Result<SearchResultModel> getSearchResult(String key, int index, int type) {
        JSONObject json = get(URL_SEARCH + pub() + "&key=" + enc(key) + "&pageindex=" + index + "&type=" + type);
        Result<SearchResultModel> result = result(json);
        if (ok(result)) {
            try {
                result.setData(new SearchResultModel(data(json), mContext));
            } catch (JSONException e) {
                // A data object the model cannot parse is reported as code -1, so callers treat it
                // as a failed request and data stays null.
                result.setCode(-1);
            }
        }
        return result;
    }

    public Result<NewsModel> getNews(String id, String type, String tagId, boolean isFromPush) {
        // frompush is sent as 1 or 0.
        return newsModel(get(URL_NEWS + pub() + "&id=" + enc(id) + "&type=" + enc(type) + "&tagid=" + enc(tagId)
                + "&frompush=" + (isFromPush ? 1 : 0)));
    }

    public Result<NewsModel> getMagazineModel(String magId) {
        return newsModel(get(URL_MAGAZINE_MODEL + pub() + "&magid=" + enc(magId)));
    }

    /**
     * Shared by getNews and getMagazineModel, whose answers have the same shape.
     */
    private Result<NewsModel> newsModel(JSONObject json) {
        Result<NewsModel> result = result(json);
        if (ok(result)) {
            result.setData(new NewsModel(data(json)));
        }
        return result;
    }

    /**
     * Downloads a share picture into the article image folder and returns its path, or null when
     * it cannot be had. With useCache a picture fetched before is not fetched again.
     */
    public String getArticlePic(String url, boolean useCache) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The file name is the MD5 of the URL, so the same URL always maps to the same file.
        File file = new File(FileUtil.instance().getNewsImgDir(), MD5.md5(url));
        // Without useCache the picture is fetched again and saved over the earlier file.
        if (useCache && file.exists()) {
            return file.getAbsolutePath();
        }
        try {
            VivaHttpResponse response = new VivaHttpClient().send(new VivaHttpRequest(url, VivaHttpRequest.GET), false);
            byte[] data = response.getBytes();
            // A path is given only for status 200, a body and a successful save; anything else
            // gives null.
            if (response.getResponseCode() == 200 && data != null
                    && FileUtil.saveFile(file, data, 0, data.length)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
        }
        return null;
    }

    public Result<Void> reportRead(String id, String type) {
        return call(URL_ARTICLE_READ + pub() + "&id=" + enc(id) + "&type=" + enc(type));
    }

    public Result<Void> reportShare(String id, String type) {
        return call(URL_ARTICLE_SHARE + pub() + "&id=" + enc(id) + "&type=" + enc(type));
    }

    public Result<Void> heat(String id, String type, String count) {
        // count is a string and is encoded like id and type.
        return call(URL_ARTICLE_HEAT + pub() + "&id=" + enc(id) + "&type=" + enc(type) + "&count=" + enc(count));
    }

    public Result<Void> heatComic(String comicId, String count) {
        // Uses the comic heat path, with comic_id in place of id and type.
        return call(URL_COMIC_HEAT + pub() + "&comic_id=" + enc(comicId) + "&count=" + enc(count));
    }

    /**
     * Comments from start to end of an article or page; commentType 3 asks for the hot ones
     * shown under it, 4 for the full list.
     */
    public Result<CommentListNewModel> getCommentList(String id, String type, String start, String end, int commentType) {
        // start and end are strings here and are encoded; commentType is sent as a number.
        JSONObject json = get(URL_COMMENT_LIST + pub() + "&id=" + enc(id) + "&type=" + enc(type) + "&start=" + enc(start)
                + "&end=" + enc(end) + "&commenttype=" + commentType);
        Result<CommentListNewModel> result = result(json);
        if (ok(result)) {
            result.setData(new CommentListNewModel(data(json)));
        }
        return result;
    }

    /**
     * Posts a comment (grade 1) on an article or page, a reply (2) to a post or comment, or a
     * reply (3) to a reply, naming the user and comment answered. The data is the new comment's
     * id.
     */
    public Result<String> commitComment(String id, String type, String nickName, String content, String title,
                                        String magId, String pageNo, String sName, int grade, String tagId,
                                        int replyUid, String replyName, String replyId) {
        // Posted as a form body; only grade and replyUid go unencoded, being ints.
        JSONObject json = post(URL_COMMENT_COMMIT + pub(), "id=" + enc(id) + "&type=" + enc(type)
                + "&nickname=" + enc(nickName) + "&content=" + enc(content) + "&title=" + enc(title)
                + "&magid=" + enc(magId) + "&pageno=" + enc(pageNo) + "&sname=" + enc(sName) + "&grade=" + grade
                + "&tagid=" + enc(tagId) + "&replyuid=" + replyUid + "&replyname=" + enc(replyName)
                + "&replyid=" + enc(replyId));
        Result<String> result = result(json);
        if (ok(result)) {
            // The data is "data" read as a string; a missing key gives an empty string.
            result.setData(json.optString("data"));
        }
        return result;
    }

    public Result<CommunityCommentInfo> getComments(String id) {
        JSONObject json = get(URL_COMMENT_REPLIES + pub() + "&id=" + enc(id));
        Result<CommunityCommentInfo> result = result(json);
        if (ok(result)) {
            result.setData(new CommunityCommentInfo(data(json)));
        }
        return result;
    }

    public Result<Boolean> subLike(String id) {
        // Answered only with success or failure, through check.
        return check(get(URL_COMMENT_LIKE + pub() + "&id=" + enc(id)));
    }

    public Result<MycommentlistModel> getMyCommentlist(String start, String end) {
        JSONObject json = get(URL_MY_COMMENTS + pub() + "&start=" + enc(start) + "&end=" + enc(end));
        Result<MycommentlistModel> result = result(json);
        if (ok(result)) {
            result.setData(new MycommentlistModel(data(json)));
        }
        return result;
    }

    public Result<Brand> getBrandById(String id) {
        JSONObject json = get(URL_BRAND + pub() + "&brandid=" + enc(id));
        Result<Brand> result = result(json);
        if (ok(result)) {
            result.setData(new Brand(data(json)));
        }
        return result;
    }

    public Result<ArrayList<MagazineItem>> getMaglist(int brandId, int pageIndex, int pageSize) {
        JSONObject json = get(URL_MAG_LIST + pub() + "&brandid=" + brandId + "&pageindex=" + pageIndex + "&pagesize=" + pageSize);
        Result<ArrayList<MagazineItem>> result = result(json);
        if (ok(result)) {
            ArrayList<MagazineItem> list = new ArrayList<MagazineItem>();
            JSONArray array = dataArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new MagazineItem(array.optJSONObject(i)));
            }
            result.setData(list);
        }
        return result;
    }

    public Result<MagazineItem> getMagDetail(String magId, String brandId) {
        JSONObject json = get(URL_MAG_DETAIL + pub() + "&magid=" + enc(magId) + "&brandid=" + enc(brandId));
        Result<MagazineItem> result = result(json);
        if (ok(result)) {
            result.setData(new MagazineItem(data(json)));
        }
        return result;
    }

    /**
     * Shared by the community post lists, which all parse to CommunityMessageList.
     */
    private Result<CommunityMessageList> communityMessages(String url) {
        JSONObject json = get(url);
        Result<CommunityMessageList> result = result(json);
        if (ok(result)) {
            result.setData(new CommunityMessageList(data(json)));
        }
        return result;
    }

    /**
     * Posts of one community list (1 square, 2 friends, 4 a user's page) older than ot or newer
     * than nt, as seen by the user of userType and userUid.
     */
    public Result<CommunityMessageList> getCommunityMessages(int type, long ot, int nt, int userType, int userUid) {
        // ot is a long and nt an int; both are appended as numbers.
        return communityMessages(URL_COMMUNITY + pub() + "&listtype=" + type + "&ot=" + ot + "&nt=" + nt
                + "&usertype=" + userType + "&communityuid=" + userUid);
    }

    public Result<CommunityMessageList> getCommunityMagShow(long ot, int nt, int userType, int userUid) {
        return communityMessages(URL_COMMUNITY_MAGSHOW + pub() + "&ot=" + ot + "&nt=" + nt
                + "&usertype=" + userType + "&communityuid=" + userUid);
    }

    /**
     * Same query as getCommunityMessages, but the answer is parsed as a list of users.
     */
    public Result<Community_master_Bean> getCommunityUsers(int type, long ot, int nt, int userType, int userUid) {
        JSONObject json = get(URL_COMMUNITY_USERS + pub() + "&listtype=" + type + "&ot=" + ot + "&nt=" + nt
                + "&usertype=" + userType + "&communityuid=" + userUid);
        Result<Community_master_Bean> result = result(json);
        if (ok(result)) {
            result.setData(new Community_master_Bean(data(json)));
        }
        return result;
    }

    public Result<CommunitySquareAllModel> getCommentDetail(String id) {
        JSONObject json = get(URL_COMMUNITY_DETAIL + pub() + "&id=" + enc(id));
        Result<CommunitySquareAllModel> result = result(json);
        if (ok(result)) {
            result.setData(new CommunitySquareAllModel(data(json)));
        }
        return result;
    }

    public Result<UserList> getUserList(int type, String objId, long ot, long nt) {
        // type and the encoded objId pick the object whose users are listed; ot and nt page them.
        JSONObject json = get(URL_USER_LIST + pub() + "&type=" + type + "&objid=" + enc(objId) + "&ot=" + ot + "&nt=" + nt);
        Result<UserList> result = result(json);
        if (ok(result)) {
            result.setData(new UserList(data(json)));
        }
        return result;
    }

    /**
     * type 1 follows the user, 0 stops following.
     */
    public Result<Void> follow(int type, int uid) {
        // uid goes out as communityuid.
        return call(URL_COMMUNITY_FOLLOW + pub() + "&type=" + type + "&communityuid=" + uid);
    }

    public Result<TopicGetContentModel> getTopicData(String topicId) {
        JSONObject json = get(URL_GET_TOPIC_DETAIL + pub() + "&topicid=" + enc(topicId));
        Result<TopicGetContentModel> result = result(json);
        if (ok(result)) {
            // followInfo in the model stays null when the answer has no follow block.
            result.setData(new TopicGetContentModel(data(json)));
        }
        return result;
    }

    public Result<TopicFeedModel> getTopicFeedData(int type, long oldt, long newt) {
        JSONObject json = get(URL_TOPIC_FEED + pub() + "&type=" + type + "&ot=" + oldt + "&nt=" + newt);
        Result<TopicFeedModel> result = result(json);
        if (ok(result)) {
            // The page's status decides whether its rows replace the list or go on top (see
            // TopicFeedModel).
            result.setData(new TopicFeedModel(data(json)));
        }
        return result;
    }

    public Result<Void> topicFollow(String topicId, int follow) {
        // follow is forwarded as given.
        return call(URL_TOPIC_FOLLOW + pub() + "&topicid=" + enc(topicId) + "&follow=" + follow);
    }

    public Result<MagshowMagzineItem> getMyMagshowList(int start, int end) {
        JSONObject json = get(URL_MAGSHOW_MINE + pub() + "&start=" + start + "&end=" + end);
        Result<MagshowMagzineItem> result = result(json);
        if (ok(result)) {
            result.setData(new MagshowMagzineItem(data(json)));
        }
        return result;
    }

    public Result<MagShowDetails> getMagshowListDetails(String id) {
        JSONObject json = get(URL_MAGSHOW_DETAIL + pub() + "&id=" + enc(id));
        Result<MagShowDetails> result = result(json);
        if (ok(result)) {
            result.setData(new MagShowDetails(data(json)));
        }
        return result;
    }

    public Result<Object> deleteMyMagShow(int id, int status) {
        // No data is ever set on these Results; only code and message matter.
        return result(get(URL_MAGSHOW_DELETE + pub() + "&id=" + id + "&status=" + status));
    }

    public Result<Object> setPermission(int id, int status) {
        return result(get(URL_MAGSHOW_PERMISSION + pub() + "&id=" + id + "&status=" + status));
    }

    public Result<LiveInfoModel> getLiveDetail(String id) {
        JSONObject json = get(URL_LIVE_DETAIL + pub() + "&id=" + enc(id));
        Result<LiveInfoModel> result = result(json);
        if (ok(result)) {
            result.setData(new LiveInfoModel(data(json)));
        }
        return result;
    }

    public Result<VoteTitleModel> getVote(String id) {
        // Both calls parse their answer as a whole poll, through vote().
        return vote(get(URL_VOTE + pub() + "&id=" + enc(id)));
    }

    public Result<VoteTitleModel> commitVote(String id, String options) {
        // options is sent as one encoded string, in whatever form the caller built it.
        return vote(get(URL_VOTE_COMMIT + pub() + "&id=" + enc(id) + "&options=" + enc(options)));
    }

    private Result<VoteTitleModel> vote(JSONObject json) {
        Result<VoteTitleModel> result = result(json);
        if (ok(result)) {
            result.setData(new VoteTitleModel(data(json)));
        }
        return result;
    }

    public Result<ArrayList<Comic>> getComicList(int group, int pageIndex, int pageSize) {
        // The comic calls use HttpReq's own parameter builders instead of pub().
        JSONObject json = get(URL_COMIC_LIST + HttpReq.addComicListParams(group, pageIndex, pageSize));
        Result<ArrayList<Comic>> result = result(json);
        if (ok(result)) {
            ArrayList<Comic> list = new ArrayList<Comic>();
            JSONArray array = dataArray(json);
            // An answer without a data array gives an empty comic list.
            for (int i = 0; i < array.length(); i++) {
                list.add(new Comic(array.optJSONObject(i)));
            }
            result.setData(list);
        }
        return result;
    }

    public Result<Comic> getComicDetail(String comicId) {
        JSONObject json = get(URL_COMIC_DETAIL + HttpReq.addComicDetailParams(comicId));
        Result<Comic> result = result(json);
        if (ok(result)) {
            result.setData(new Comic(data(json)));
        }
        return result;
    }

    public Result<ChapterDetail> getChapterDetail(String comicId, String chapterId) {
        // The chapter is named by both the comic id and the chapter id, both passed to HttpReq's
        // builder.
        JSONObject json = get(URL_COMIC_CHAPTER + HttpReq.addChapterDetailParams(comicId, chapterId));
        Result<ChapterDetail> result = result(json);
        if (ok(result)) {
            result.setData(new ChapterDetail(data(json)));
        }
        return result;
    }
}
