/*
 * Holds the signed-in user's session state: user id, session id, subscription counts, the
 * subscription list, the discover-page subscription sets and banners. It is built either from a
 * login JSON response by the public constructor or from local storage by createLoginFromFile. A
 * shared map, sCache, is keyed "id_type_userId", and the newSubscription* factories look it up
 * first, so a key already present gives back the same Subscription object with some fields
 * refreshed instead of a new instance. Subscribe and unsubscribe update the in-memory lists and
 * write through the subscription DAO, some of them through a Handler after a 100 ms delay. Pending
 * changes, read back by searchSubscribeAction, are pushed to the server by commitUserSubCache. The
 * login id, session id and several first-run flags live in the default SharedPreferences.
 */
package viva.reader.meta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.discover.BannerSetModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

/**
 * Per-user session model; outside code gets instances only from createLoginFromFile or the JSON
 * constructor, because the no-argument constructor is private.
 */
public class Login implements Serializable{
    
    /**
     * Fixed serial id; changing it makes earlier serialised Login instances unreadable by Java
     * serialisation.
     */
    private static final long serialVersionUID = 13234664574L;
    
    /**
     * Custom tag name from the login response; it names the subscription whose specialIndex is 2
     * and falls back to the nickname when empty.
     */
    public String tagname;
    /**
     * Id of the signed-in user; it is the third part of every cache key built by
     * newSelfMediaSubscription.
     */
    int uid;
    String  sid;
    /**
     * Subscription count from the login response or the stored user record.
     */
    int subCount;
    int user_type;
    /**
     * Taken from the stored user info in createLoginFromFile; the JSON constructor never assigns
     * it, so it stays 0 there.
     */
    int defHotCount;
    /**
     * Identity cache of Subscription objects keyed "id_type_userId", so lists built from different
     * responses share one object per key.
     */
    private HashMap<String, Subscription> sCache = new HashMap<String, Subscription>();

    
    UserInfoModel mUserInfo;
    /**
     * Holds type 10 subscriptions added by subscribe, plus entries recorded by unSubscribe and
     * unSubscribeItem with issubscribed set to false.
     */
    private ArrayList<Subscription> mSelfScriptions =  new ArrayList<Subscription>();
    /**
     * The user's subscription list; it is null on a privately constructed instance until
     * getSubscriptionFormDB assigns it.
     */
    ArrayList<Subscription> mScriptions;
    
    /**
     * Discover sets shown on the main discover list.
     */
    ArrayList<SubscriptionSet> subscriptionData;
    /**
     * Parallel discover sets built from the same JSON as separate objects, so children set by
     * setDiscoverDetailData do not change the entries in subscriptionData.
     */
    ArrayList<SubscriptionSet> discoverDetailSubscriptionData;
    
    /**
     * Banner block parsed from a "banner" object; read and written through getMagBannerList and
     * setMagBannerList.
     */
    private TopicBlock bannerBlock;
    
    /**
     * Banner models parsed from the login response's "bannerList".
     */
    private ArrayList<BannerSetModel> bannerSetModels;
    UpdateInfoModel updateInfoModel;
    
    /**
     * Used only by createLoginFromFile, which then fills every field itself from preferences, the
     * database and the cache file.
     */
    private Login(){
        
    }
    
    public ArrayList<Subscription> getmScriptions(){
    	return mScriptions;
    }
    
    /**
     * 根据数据生成订阅对象
     * @param id
     * @param type
     * @param user_id
     * @return Subscription  其中包含该对象是否被订阅(用户要订阅的内容)
     */
    public Subscription newSubscription(int id,int type,int user_id){
        // Passes an empty name; on a cache hit the four-argument version ignores empty names, so
        // this call never blanks a known name.
        return newSubscription(id,type,user_id,"");
    }
    /**
     * Returns the cached object for the key when present, otherwise creates, caches and returns a
     * new one. Example: id 5, type 1, user 42 gives key "5_1_42", and a second call with those
     * values returns the same instance.
     */
    public Subscription newSubscription(int id,int type,int user_id,String name){
        // Recreates the map if it has been set to null, so lookups never dereference null.
        if (sCache==null) {
            sCache = new HashMap<String, Subscription>(); 
        }
        String key = id+"_"+type+"_"+user_id; 
        if (sCache.containsKey(key)) {
            Subscription subscription = sCache.get(key);
            // Only a non-empty name overwrites the cached one.
            if (!TextUtils.isEmpty(name)) {
                subscription.setName(name);
            }
            return sCache.get(key);
        }
        Subscription subscription = new Subscription();
        subscription.setId(id);
        subscription.setType(type);
        subscription.setUser_id(user_id);
        subscription.setName(name);
        sCache.put(key, subscription);
        return subscription;
    }
    
    /**
     * The key uses the fixed type 10 and the current uid. On a hit, cover and title are always
     * refreshed from the TopicItem, but the subscriber count is filled in only when the cached
     * value is 0.
     */
    public Subscription newSelfMediaSubscription(TopicItem topicItem){
        
        if (sCache==null) {
            sCache = new HashMap<String, Subscription>(); 
        }
        String key = topicItem.getId()+"_10_"+getUid(); 
        if (sCache.containsKey(key)) {
            Subscription subscription = sCache.get(key);
            subscription.setCoverUrl(topicItem.getImg());
            // A non-zero cached count is kept, so a count already changed locally is not
            // overwritten by the item's value.
            if(subscription.getSubcount() == 0){
                subscription.setSubcount(topicItem.getSubCount());
            }
            subscription.setName(topicItem.getTitle());
            return subscription;
        }
        Subscription subscription = new Subscription(topicItem);
        sCache.put(key, subscription);
        
        return subscription;
    }
    
    /**
     * 根据数据生成订阅对象
     * @param id
     * @param type
     * @param user_id
     * @param data
     * @return Subscription  其中包含该对象是否被订阅(用户要订阅的内容)
     */
    public Subscription newSubscription(int id,int type,int user_id,JSONObject data){
        if (sCache==null) {
            sCache = new HashMap<String, Subscription>(); 
        }
        String key = id+"_"+type+"_"+user_id;
        if (sCache.containsKey(key)) {
            // optInt gives 0 for a missing or non-numeric "subCount", so 0 here means no update.
            if(data.optInt("subCount") != 0)
            {
                Subscription subscription = sCache.get(key);
                subscription.setSubcount(data.optInt("subCount"));
            }
            return sCache.get(key);
        }
        Subscription subscription = new Subscription(data,user_id,true);
        sCache.put(key, subscription);
        
        return subscription;
    }
    
    /**
     * 根据数据生成订阅对象,表明该订阅源是否被用户所订阅
     * @param data
     * @param user_id
     * @param isSubscribed 该订阅源是否被用户所订阅
     * @return
     */
    public Subscription newSubscription(JSONObject data,int user_id, boolean isSubscribed,Context context){
        if (sCache==null) {
            sCache = new HashMap<String, Subscription>(); 
        }
        
        try
        {            
            int id = data.getInt("id");
            
            int type = data.getInt("type");
            
            if(id==2075&&type==8&&user_id==2158397)
            {
                System.err.println("");
            }
            
            // Same key format as the other factories, so the same source reached through different
            // methods resolves to one object.
            String key = id+"_"+type+"_"+user_id;
            if (sCache.containsKey(key)) {
                Subscription sub = sCache.get(key);
                // optString and optInt return "" and 0 for absent fields, so on a hit logo, name
                // and count are overwritten even when the JSON lacks them.
                sub.setLogo(data.optString("logo"));
                sub.setName( data.optString("name"));
                sub.setSubcount(data.optInt("subCount"));
                return sub;
            }
            Subscription subscription = new Subscription(data,user_id,isSubscribed);
            sCache.put(key, subscription);        
            return subscription;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Login-time variant: on a hit it refreshes name, specialType and specialIndex instead of logo
     * and count. It returns null when id or type cannot be read, and the tagLibs loop in the
     * constructor skips those null results.
     */
    public Subscription newSubscriptionLogin(JSONObject data,int user_id,boolean isSubscribed,Context context){
        if (sCache==null) {
            sCache = new HashMap<String, Subscription>(); 
        }
        
        try
        {
            String key = data.getInt("id")+"_"+data.getInt("type")+"_"+user_id;
            if (sCache.containsKey(key)) {
                Subscription sub = sCache.get(key);
                sub.setName( data.optString("name"));
                sub.setSpecialType(data.optInt("specialType"));
                sub.setSpecialIndex(data.optInt("specialIndex"));
                return sub;
            }
            Subscription subscription = new Subscription(data,user_id,isSubscribed);
            sCache.put(key, subscription);        
            return subscription;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 解析出一个杂志的json数据
     * @param data
     * @param user_id
     * @param isSubscribed
     * @param context
     * @return
     */
    public Subscription newMagazine(JSONObject data,int user_id, boolean isSubscribed,Context context){
            // The key uses the fixed id part -2 and type 1, so each call replaces the previous
            // cached magazine for that user and always returns a fresh object, unlike the
            // lookup-first factories.
            if (sCache==null) {
                sCache = new HashMap<String, Subscription>(); 
            }
            String key = "-2"+"_"+1+"_"+user_id;
            Subscription subscription = new Subscription(data,user_id,isSubscribed);
            sCache.put(key, subscription);
            return subscription;
    }
    
    /**
     * 从文件中创建一个登录对象
     * @param context
     * @return
     */
    public static Login createLoginFromFile(Context context){
        Login  login = new Login();
        login.uid = getLoginId(context);
        login.user_type = getUserType(context);
        login = getUserInfo(login);
        login.sid = login.getmUserInfo().getSid();
        login.defHotCount = login.getmUserInfo().getDefHotCount();
        login.subCount = login.getmUserInfo().getUser_sub_count();
        // Passes this login to the DAO along with the saved id.
        login = getSubscriptionFormDB(login,context);
        // Runs last because it builds SubscriptionSets that receive this login and its uid.
        login = getObjectFromFile(login,context);
        return login;
    }    
    
    /**
     * Adds a signed delta to the stored count and writes the result to the application user, the
     * DAO's user object and the database. Example: a stored count of 10 and nSubCount -1 give 9
     * everywhere.
     */
    public  void updateSubCount(Context context,int nSubCount){
        
        int nuCount = (DAOFactory.getUserDAO().getUser(getLoginId(context)).getUser_sub_count()+ nSubCount);
        VivaApplication.getUser(context).setSubCount(nuCount);
        DAOFactory.getUserDAO().getUser(getLoginId(context)).setUser_sub_count(nuCount);
        DAOFactory.getUserDAO().updateUserSub(nuCount,getLoginId(context));
    }
    
    /**
     * 用户订阅、取消订阅都会先将数据保存到对应的Database中
     * 本方法获取所有订阅、取消订阅的订阅源信息
     * @param context
     * @return
     */
    public static ArrayList<Subscription> searchSubscribeAction(Context context){
       return DAOFactory.getSubscriptionDAO().getAllCache(getLoginId(context));
    }
    
    /**
     * 获取用户信息
     * @param login
     * @return
     */
    private static Login getUserInfo(Login login){
        login.setmUserInfo(DAOFactory.getUserDAO().getUser(login.uid));
        return login;
    }
    
    /**
     * Loads the stored subscriptions of the saved login id into mScriptions.
     */
    private static Login getSubscriptionFormDB(Login login,Context context){
        login.setmSubScription(DAOFactory.getSubscriptionDAO().getMySubscription(getLoginId(context),login)); 
        return login;
    }
    /**
     * 将用户订阅信息提交给服务器
     * @param context
     */
    public static void commitUserSubCache(Context context){
    	VivaLog.d("CommonUtils","Login: commitUserSubCache()");
        ArrayList<Subscription> subArrays = searchSubscribeAction(context);
        if(subArrays.size()>0)
        {
            ArrayList<Subscription> city = new ArrayList<Subscription>();
            for(Subscription sub:subArrays)
            {
                if(sub.getIsVivaCity()==1)
                {
                    city.add(sub);
                    // Removing inside the for-each is followed at once by break; going on with the
                    // iteration after a structural change would throw
                    // ConcurrentModificationException.
                    subArrays.remove(sub);
                    break;
                }
            }
            if(subArrays.size()>0)
            {
            	VivaLog.d("CommonUtils","Login: no city. submit data");
                // When a city entry exists, clearing waits for the city submit below, so the cache
                // is not emptied before that entry is sent.
                if (new HttpHelper().submitSub(subArrays).getData() && city.size() <= 0) {
                	VivaLog.d("CommonUtils","Login:no city. clear database");
                	 DAOFactory.getSubscriptionDAO().deleteAllCache(getLoginId(context));
                	 return;
                }
            }

            if(city.size()>0)
            {
            	VivaLog.d("CommonUtils","Login: has city. submit data");
                // The city entry is sent through the two-argument submitSub with false; its
                // success alone decides whether the whole cache is deleted.
                if (new HttpHelper().submitSub(city,false).getData()) {
                	VivaLog.d("CommonUtils","Login: has city. clear database");
                	 DAOFactory.getSubscriptionDAO().deleteAllCache(getLoginId(context));
                }
            }      
        }
    }
    
    /**
     * Wraps commitUserSubCache in a Runnable for AppUtil.startUnImportTask, passing the
     * application context rather than an Activity.
     */
    public static void commitUserSubWithTask(){
    	AppUtil.startUnImportTask(new Runnable() {
			
			@Override
			public void run() {
				commitUserSubCache(VivaApplication.getAppContext());
				
			}
		});
    }
    
    /**
     * Reads the cached discover response stored under HttpHelper.getLoginCacheId(). A missing
     * buffer returns the login unchanged. Otherwise the bytes are decoded as UTF-8 and the "data"
     * object is parsed for hotMag, mtlist and banner. A JSON error stops parsing at that point, so
     * sections parsed earlier stay applied.
     */
    public static Login getObjectFromFile(Login login, Context context){
        
        String urlDiscoverSub = HttpHelper.getLoginCacheId();//分类模块缓存数据id
        byte[] discoverSubBuffer = FileUtil.instance().getXml(urlDiscoverSub);
        if(discoverSubBuffer != null){
            String obj;
            try {
                obj = new String(discoverSubBuffer, VivaHttpRequest.CHARSET_UTF8);
                JSONObject jsObjectTotal = new JSONObject(obj);
                JSONObject jsObj = jsObjectTotal.getJSONObject("data");
                if(jsObj.has("hotMag")){// 杂志数据
                    
                    JSONObject hotMag = jsObj.getJSONObject("hotMag");
                    if(hotMag != null){
                        
                        ArrayList<SubscriptionSet> subscriptionSetArrays = new ArrayList<SubscriptionSet>();
                        // Two SubscriptionSet objects are built from the same JSON: one for the
                        // main list and one appended to the detail list, so each can be changed on
                        // its own.
                        SubscriptionSet subscriptonSet = new SubscriptionSet(hotMag,login.getUid(), login, context,1001);
                        SubscriptionSet discoverDetailSubscriptionData = new SubscriptionSet(hotMag,login.getUid(), login, context,1001);
                        subscriptionSetArrays.add(subscriptonSet);
                        login.getDiscoverDetailSubscriptionSet().add(discoverDetailSubscriptionData);
                        Log.d("info", "~subscriptionData \t "+subscriptionSetArrays.size());
                        login.setSubscriptionSet(subscriptionSetArrays);
                    }
                }
                
                if(jsObj.has("mtlist")){//媒体列表


                    JSONArray jsonArray = jsObj.getJSONArray("mtlist");
                    if(jsonArray != null){
                        ArrayList<SubscriptionSet> subscriptionSetArrays = new ArrayList<SubscriptionSet>();
                        // Each mtlist element likewise gets one set in the new main list and one
                        // appended to the detail list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsObject = jsonArray.getJSONObject(i);
                            SubscriptionSet subscriptonSet = new SubscriptionSet(jsObject,login.getUid(), login, context,1000);
                            SubscriptionSet discoverDetailSubscriptionData = new SubscriptionSet(jsObject,login.getUid(), login, context,1000);
                            subscriptionSetArrays.add(subscriptonSet);
                            login.getDiscoverDetailSubscriptionSet().add(discoverDetailSubscriptionData);
                        }
                        login.setSubscriptionSet(subscriptionSetArrays);
                        Log.d("info", "~subscriptionData \t "+subscriptionSetArrays.size());
                    }   
                }

                if(jsObj.has("banner")){// banner
                    JSONObject magBanner = jsObj.getJSONObject("banner");
                    if(magBanner != null){
                        // Replaces the banner block with one parsed from the cached "banner"
                        // object.
                        login.setMagBannerList(new TopicBlock(magBanner, null));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        
        return login;
    }
    
    /**
     * Finds the first detail set whose id equals id and replaces its children. A null or empty
     * hotsub clears them and sets the count to 0; if no set matches, nothing changes. It is
     * synchronized with setNewDiscoverData so the detail list is not rebuilt while it is being
     * searched. Example: three hotsub items and id 7 give the set with id 7 three children and
     * childCount 3.
     */
    public synchronized void setDiscoverDetailData(JSONArray hotsub, Context context,int id) {
        if (hotsub == null) {
            for (int i = 0; i < getDiscoverDetailSubscriptionSet().size(); i++) {
                SubscriptionSet newSubscription = getDiscoverDetailSubscriptionSet().get(i);
                if (newSubscription.getId() == id) {
                    newSubscription.setChildren(null);
                    newSubscription.setChildCount(0);
                    return;
                }
            }
            return;
        }
        if (hotsub.length() > 0) {
            try{
            	
                ArrayList<Subscription> subs = new ArrayList<Subscription>();
                for (int i = 0; i < hotsub.length(); i++) {
                    // Goes through the identity cache, so sources already known keep their object
                    // and their subscribed flag; false applies only to new entries.
                    Subscription Subs = newSubscription(hotsub.getJSONObject(i),
                            uid, false, context);
                    subs.add(Subs);
                }
                for (int i = 0; i < getDiscoverDetailSubscriptionSet().size(); i++) {
                    SubscriptionSet newSubscription = getDiscoverDetailSubscriptionSet().get(i);
                    if (newSubscription.getId() == id) {
                        newSubscription.setChildren(subs);
                        newSubscription.setChildCount(subs.size());
                        return;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                for (int i = 0; i < getDiscoverDetailSubscriptionSet().size(); i++) {
                    SubscriptionSet newSubscription = getDiscoverDetailSubscriptionSet().get(i);
                    if (newSubscription.getId() == id) {
                        newSubscription.setChildren(null);
                        newSubscription.setChildCount(0);
                        return;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Rebuilds the discover data in place. It clears both set lists and the banner's items, then
     * appends sets from hotMag and mtlist and replaces the banner. Each section has its own try,
     * so a failure in one still lets the later sections run. Because the same list objects are
     * reused, anyone already holding them sees the new contents.
     */
    public synchronized void setNewDiscoverData(JSONObject jsObj,Context context){
          
           // Both lists are cleared together, and only when the main list is non-empty.
           if(getSubscriptionSet()!=null && getSubscriptionSet().size()>0){
               getSubscriptionSet().clear();
               getDiscoverDetailSubscriptionSet().clear();
            }
         if(getMagBannerList()!=null && getMagBannerList().getCount()>0){
             // Empties the old block's items before a possible replacement, so holders of the old
             // block see no stale banners.
             getMagBannerList().setTopicItems(null);
         }
         if(jsObj.has("hotMag")){// 杂志数据
             try {
                 JSONObject hotMag = jsObj.getJSONObject("hotMag");
                 Log.d("info", "setHotMagList--id \t "+uid);
                 if(hotMag != null){
                             // getSubscriptionSet returns the existing list, creating it when
                             // null, so this assignment keeps the same list while guaranteeing it
                             // is non-null.
                             subscriptionData = getSubscriptionSet();
                           SubscriptionSet subscriptonSet = new SubscriptionSet(hotMag,uid, Login.this, context,1001);
                           SubscriptionSet discoverDetailSubscriptionData = new SubscriptionSet(hotMag,uid, Login.this, context,1001);
                           subscriptionData.add(subscriptonSet);
                           getDiscoverDetailSubscriptionSet().add(discoverDetailSubscriptionData);
                           Log.d("info", "~subscriptionData \t "+subscriptionData.size());
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         } 
         if(jsObj.has("mtlist")){
             try {
                 JSONArray jsonArray = jsObj.getJSONArray("mtlist");
                 Log.d("info", "setMtlist--id \t "+uid);
                 if(jsonArray != null){
                         subscriptionData = getSubscriptionSet();
                         for (int i = 0; i < jsonArray.length(); i++) {
                             JSONObject jsObject = jsonArray.getJSONObject(i);
                             SubscriptionSet subscriptonSet = new SubscriptionSet(jsObject,uid, Login.this, context,1000);
                             SubscriptionSet discoverDetailSubscriptionData = new SubscriptionSet(jsObject,uid, Login.this, context,1000);
                             subscriptionData.add(subscriptonSet);
                             getDiscoverDetailSubscriptionSet().add(discoverDetailSubscriptionData);
                         }
                         Log.d("info", "~subscriptionData \t "+subscriptionData.size());
                 }   
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }if(jsObj.has("banner")){
             try {
                 JSONObject magBanner;
                 magBanner = jsObj.getJSONObject("banner");
                 if(magBanner != null){
                         bannerBlock = new TopicBlock(magBanner,null);
                         setMagBannerList(bannerBlock);
                 }
             } catch (JSONException e) {
                 e.printStackTrace();
             }
         }
    }
    public TopicBlock getMagBannerList(){
        return bannerBlock;
    }
    public void setMagBannerList(TopicBlock mMagBannerList){
        this.bannerBlock = mMagBannerList;
    }
    /**
     * Records the previous login id in config first, and the JSONException handler writes that id
     * back to preferences, because uid may already have been saved during parsing. The body runs
     * under a lock on this. authorizeModel must be non-null, since its type is read first.
     */
    public Login(JSONObject jsonObject, Context context,AuthorizeModel authorizeModel,boolean isCacheModel){
        int temppLoginId = Login.getLoginId(context);
        VivaApplication.config.setPreLoginId(temppLoginId);
        synchronized (this) {
            if(jsonObject!=null){
                try{
                    UserInfoModel userinfo = new UserInfoModel();
                    user_type = authorizeModel.getType();
                    userinfo.setUser_type(user_type);
                    VivaApplication.config.setUserType(user_type);
                    // Starts a fresh subscription list; the tagLibs branches below fill it or
                    // replace it.
                    mScriptions = new ArrayList<Subscription>();
                    
                    String nickname = null;
                    // The new uid goes to preferences right away, so later getLoginId calls in
                    // this constructor, such as in cleanMySub, already see it.
                    if(jsonObject.has("uid")){
                        uid = jsonObject.getInt("uid");
                        userinfo.setId(uid);
                        saveLoginId(uid,context);
                    } 
                    
                    // Without a share id, setAuthModel refills authorizeModel from the stored user
                    // record (except for type 1) before it is handed to UserInfoModel below.
                    if(!TextUtils.isEmpty(authorizeModel.getShare_id())){
                        userinfo.setShare_id(authorizeModel.getShare_id());
                    }
                    else
                    {
                        setAuthModel(authorizeModel,uid);
                    }

                    if(jsonObject.has("sid")){
                        sid = jsonObject.getString("sid");
                        userinfo.setSid(sid);
                        // The session id is saved in preferences under "lastSessionId" as well as
                        // on the user model.
                        saveSessionId(sid,context);
                    }  
                    
                    if(jsonObject.has("subCount")){
                        subCount = jsonObject.getInt("subCount");
                        userinfo.setUser_sub_count(subCount);
                    }
                    if(jsonObject.has("loginToken")){
                        String loginToken = jsonObject.getString("loginToken");
                        if (!TextUtils.isEmpty(loginToken)) {
                            userinfo.setLoginToken(loginToken);
                        }
                    }

                    if(jsonObject.has("isUpdate")){
                        userinfo.setUpdate(jsonObject.getBoolean("isUpdate"));
                    }
                    
                    if(jsonObject.has("hasGiftPacks")){
                        userinfo.setHasGiftPacks(jsonObject.getBoolean("hasGiftPacks"));
                    }
                    
                    if(jsonObject.has("nickName")){
                        nickname = jsonObject.getString("nickName");
                        if (!TextUtils.isEmpty(nickname)) {
                            userinfo.setNickName(nickname);
                        }
                    }
                    
                    /* 判断自定义标签是否为空 */
                    if(jsonObject.has("tagName")){
                        // A present but empty tagName sets the first-edit flag to false and a
                        // non-empty one sets it to true; when the key is absent the flag is left
                        // alone.
                        tagname = jsonObject.optString("tagName");
                        if(TextUtils.isEmpty(tagname)){
                            SharedPreferencesUtil.setFirstEditSelfChannel(context,false);
                        }else{
                            SharedPreferencesUtil.setFirstEditSelfChannel(context,true);
                        }
                    }
                        
                    if(jsonObject.has("headIcon")){
                        String userImage = jsonObject.getString("headIcon");
                        if (!TextUtils.isEmpty(userImage)) {
                            userinfo.setUser_image(userImage);
                        }
                    }
                    
                    /*我的已有功能栏显式内容*/
                    if(jsonObject.has("myMenus")){
                    	JSONArray callbackJsonArray = jsonObject.getJSONArray("myMenus");
                    	// Only a non-empty menu array is saved, so an empty one keeps the earlier
                    	// configuration.
                    	if(callbackJsonArray.length()>0){
                    		VivaApplication.config.setMeLayoutItemArr(callbackJsonArray.toString());
                    	}
                    }
                    

                    // The user record is written before tagLibs is processed, because the fallback
                    // branch below reads the nickname back from the DAO.
                    DAOFactory.getUserDAO().addOrUpdateUser(userinfo);

                    if(jsonObject.has("tagLibs")){
                        JSONArray callbackJsonArray = jsonObject.getJSONArray("tagLibs");
                        if(callbackJsonArray!=null && callbackJsonArray.length()>0){
                            // With a non-empty tagLibs, all stored subscriptions for the
                            // just-saved id are deleted and each server entry is re-added, so the
                            // database mirrors the server list.
                            cleanMySub(context);
                            for(int i=0; i<callbackJsonArray.length();i++){
                                Subscription subObj = newSubscriptionLogin(callbackJsonArray.getJSONObject(i), uid, true,context);
                                if(subObj == null){
                                    continue;
                                }
                                subObj.setIssubscribed(true);
                                subObj.getIsVivaCity();
                                // The entry with specialIndex 2 takes tagname as its name. When
                                // tagname is empty it becomes the nickname first, so every later
                                // such entry gets the same value.
                                if(subObj.getSpecialIndex() == 2){
                                    if(TextUtils.isEmpty(tagname)){
                                        tagname = nickname;
                                    }
                                    subObj.setName(tagname);
                                }
                                mScriptions.add(subObj);  
                                DAOFactory.getSubscriptionDAO().addSubscription(subObj,uid);
                            }
                        }else{/*为空时，从本地数据库取数据*/
                            // With an empty tagLibs the list is loaded from the database instead.
                            // Entries with specialIndex 2 and no name get the saved tag name, or
                            // else the stored nickname. putSubscription then registers each one in
                            // sCache without replacing existing entries.
                            mScriptions = DAOFactory.getSubscriptionDAO().getMySubscription(uid);
                            for(Subscription subObj : mScriptions){
                                subObj.getIsVivaCity();
                                if(subObj.getSpecialIndex() == 2 && TextUtils.isEmpty(subObj.getName())){
                                	if(!TextUtils.isEmpty(SharedPreferencesUtil.getMineTagName(VivaApplication.getAppContext(),uid))){
                                		subObj.setName(SharedPreferencesUtil.getMineTagName(VivaApplication.getAppContext(),uid));
                                	}else{
                                		subObj.setName(DAOFactory.getUserDAO().getUser(uid).getNickName());
                                	}
                                	
                                }
                                putSubscription(subObj);
                            }
                        }
                    }
                    if(jsonObject.has("videoTags")){// 微视栏目订阅源
                    	JSONArray callbackJsonArray = jsonObject.getJSONArray("videoTags");
                        if(callbackJsonArray!=null && callbackJsonArray.length()>0){
                        	
                            for(int i=0; i<callbackJsonArray.length();i++){
                                // Appended after any tagLibs entries and stored through the same
                                // DAO; no cleanMySub runs for this array.
                                Subscription subObj = newSubscriptionLogin(callbackJsonArray.optJSONObject(i), uid, true,context);
                                mScriptions.add(subObj);  
                                DAOFactory.getSubscriptionDAO().addSubscription(subObj,uid);
                            }
                        }
                    }

                    if(jsonObject.has("discoveryList")){// 发现页面模块数据
                        JSONArray discoverArray = jsonObject.getJSONArray("discoveryList");
                        if(discoverArray != null){

                            // Replaces the main discover list only; the detail list is not filled
                            // here.
                            subscriptionData = new ArrayList<SubscriptionSet>();
                            int len = discoverArray.length();
                            for(int i=0;i<len;i++){ 
                                JSONObject object = discoverArray.getJSONObject(i); 
                               SubscriptionSet discoverData = new SubscriptionSet(object,uid, Login.this, context,1000);
                               subscriptionData.add(discoverData);
                            }
                        } 
                    }
                    if(jsonObject.has("bannerList")){// Banner 数据
                        JSONArray bannerArrays =  jsonObject.getJSONArray("bannerList");
                        // The banner list is replaced whenever the key is present, even if the
                        // array is empty.
                        bannerSetModels = new ArrayList<BannerSetModel>();
                        if(bannerArrays != null){
                            int len = bannerArrays.length();
                            for(int i=0;i<len;i++){
                                JSONObject object = bannerArrays.getJSONObject(i); 
                                BannerSetModel bannerSetModel = new BannerSetModel(object);
                                bannerSetModels.add(bannerSetModel);
                            }                        
                        }
                    }
                    if(jsonObject.has("userInfo")){
                        JSONObject userInfoObj = jsonObject.getJSONObject("userInfo");
                        if(userInfoObj != null){
                            // Built from the "userInfo" object using sid and subCount parsed
                            // above; defHotCount is still 0 at this point.
                            mUserInfo = new UserInfoModel(userInfoObj,sid,authorizeModel,subCount,defHotCount);
                        }
                    }
                    if(jsonObject.has("upgradeInfo")){
                        JSONObject update = jsonObject.getJSONObject("upgradeInfo");
                        if(update != null){
                            updateInfoModel = new UpdateInfoModel(update);
                        }
                    }
                    // Only responses that are not cache-based set the isGetDiscover preference to
                    // true.
                    if(isCacheModel == false){
                        setIsGetDiscoverFromHttp(context,true);
                    }
                }catch(JSONException e){
                	saveLoginId(temppLoginId,context);
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Marks the subscription subscribed at once and updates the in-memory lists. The database add
     * and change are posted 100 ms later on a Handler bound to the calling thread's Looper, so the
     * caller must run on a Looper thread. Always returns 1.
     */
    public synchronized  int subscribe(final Subscription subscription,Activity activity,FragmentManager fManager) {
        subscription.setIssubscribed(true);
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                DAOFactory.getSubscriptionDAO().addSubscription(subscription,getLoginId(VivaApplication.getAppContext()));
                DAOFactory.getSubscriptionDAO().changeSubscription(subscription,getLoginId(VivaApplication.getAppContext()));
            }
        }, 100);
        // contains and indexOf rely on Subscription.equals; an equal entry is replaced in place
        // rather than duplicated.
        if(mScriptions.contains(subscription)){
            mScriptions.set(mScriptions.indexOf(subscription), subscription);
        }else{
            mScriptions.add(subscription);
        }
        if(subscription.getType() == 10){// 自媒体
            if(mSelfScriptions.contains(subscription)){
                mSelfScriptions.set(mSelfScriptions.indexOf(subscription), subscription);
            }else{
                mSelfScriptions.add(subscription);
            }                
        }  
        return 1;
    }

    /**
     * Types 1 and 8 are handled synchronously: a type 1 request returns without change when the
     * DAO reports a current count of 0 or less. Any other type removes every entry with the same
     * id, records the subscription in mSelfScriptions as unsubscribed and runs the database update
     * 100 ms later. Always returns 1.
     */
    public synchronized  int unSubscribe(final Subscription subscription,final Context ctx) {
        if(subscription.getType() == 1 || subscription.getType() == 8){// 不是自媒体的订阅删除
            int unCount = DAOFactory.getSubscriptionDAO().getCurrentSubCount(getLoginId(ctx));
            if(subscription.getType() == 1 && unCount <= 0){

                return 1;
            }
            mScriptions.remove(subscription);
            subscription.setIssubscribed(false);
            DAOFactory.getSubscriptionDAO().changeSubscription(subscription,getLoginId(ctx));
            DAOFactory.getSubscriptionDAO().deleteSubscription(subscription,getLoginId(ctx));
            return 1;
        }
        
        for(int i=0;i< mScriptions.size();i++){
            if(mScriptions.get(i).getId()==subscription.getId()){
                mScriptions.remove(i);
                // Steps back after a removal so the element shifted into slot i is still checked.
                // Example: ids [3,5,3] with id 3 leave [5].
                i--;
            }
        }
        subscription.setIssubscribed(false);
        if(mSelfScriptions.contains(subscription)){
            mSelfScriptions.set(mSelfScriptions.indexOf(subscription), subscription);
        }else{
            mSelfScriptions.add(subscription);
        }
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                DAOFactory.getSubscriptionDAO().changeSubscription(subscription,getLoginId(VivaApplication.getAppContext()));
                DAOFactory.getSubscriptionDAO().deleteSubscription(subscription,getLoginId(VivaApplication.getAppContext()));
            }
        },100);
        return 1;
    }
    
    
    /**
     * Removes the subscription from the application user's list, not from this instance's list
     * directly, then updates the database synchronously.
     */
    public int unSubscribeGuidance(Subscription subscription,Context ctx) {
        VivaApplication.getUser(ctx).getmSubScription().remove(subscription);
        
        subscription.setIssubscribed(false);
        DAOFactory.getSubscriptionDAO().changeSubscription(subscription,getLoginId(ctx));
        DAOFactory.getSubscriptionDAO().deleteSubscription(subscription,getLoginId(ctx));
        return 1;
    }
    
    
    /**
     * Updates memory item by item, then runs one batched change and one batched delete. It returns
     * true only when both succeed, and the delete is skipped when the change fails.
     */
    public boolean  unSubscribeList(ArrayList<Subscription> subscriptionArrays, Context ctx) {
        Iterator<Subscription> iterator = subscriptionArrays.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            unSubscribeItem(subscription, ctx);
           
        }

        boolean changeResult = DAOFactory.getSubscriptionDAO().changeSubscription(subscriptionArrays, getLoginId(ctx));
        if(changeResult && DAOFactory.getSubscriptionDAO().deleteSubscription(subscriptionArrays,getLoginId(ctx))){
            return true;
        }
        return false;
    }
    
    /**
     * A city entry is removed by matching id, first match only. Other entries are removed through
     * equals and recorded in mSelfScriptions. Either way the flag ends up false.
     */
    private void  unSubscribeItem(Subscription subscription,Context ctx){

        ArrayList<Subscription>  subscriptionArrays = null;
        if(subscription.getIsVivaCity() == 1){
            
            subscriptionArrays = VivaApplication.getUser(ctx).getmSubScription();
            
            for(int i=0;i<subscriptionArrays.size();i++){
                Subscription objSubscription= subscriptionArrays.get(i);
                if(subscription.getId() == objSubscription.getId()){
                    VivaApplication.getUser(ctx).getmSubScription().remove(i);
                    break;
                }
            } 
        }else{

            VivaApplication.getUser(ctx).getmSubScription().remove(subscription); 
            if(mSelfScriptions.contains(subscription)){
                mSelfScriptions.set(mSelfScriptions.indexOf(subscription), subscription);
            }else{
                mSelfScriptions.add(subscription);
            }
        } 
        subscription.setIssubscribed(false);    
    }
    
    /**
     * Stores the collect flag on the user record of the saved login id and returns the DAO's
     * result.
     */
    public boolean collect(boolean collect,Context context){
        return  DAOFactory.getUserDAO().updateUserCollect(collect, getLoginId(context));
    }
 
    /**
     * Deletes every stored subscription of the id currently saved in preferences.
     */
    public void cleanMySub(Context context){
       DAOFactory.getSubscriptionDAO().deleteAllSubByUser(getLoginId(context));
    }
    
    private void saveLoginId(int lastId,Context context){
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so getLoginId sees the new id immediately after.
        share.edit().putInt("lastId", lastId).commit();
    }
    
    private void saveSessionId(String lastSessionId,Context context){
        if(context == null){
            context = VivaApplication.getAppContext();
        }
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        share.edit().putString("lastSessionId", lastSessionId).commit();
    }
    
    public static String getSessionId(Context context){
        if(context == null){
            context = VivaApplication.getAppContext();
        }
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "0" when no session id has been saved.
        return share.getString("lastSessionId","0");
    }

    public static int getLoginId(Context context){
        if(context == null){
            context = VivaApplication.getAppContext();
        }
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no login id has been saved.
        return share.getInt("lastId",0);
    }

    /**
     * The key is "v" plus the app version, so this stays true for each new version until
     * setIsFirstToVersionApp runs for it.
     */
    public static boolean getIsFirstToVersionApp(Context context){
        StringBuffer key=  new StringBuffer("v");
        key.append(VivaApplication.getInstance().getAppVerison());
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        return share.getBoolean(key.toString(),true);
    }
    
    public static void setIsFirstToVersionApp(Context context){
        StringBuffer key=  new StringBuffer("v");
        key.append(VivaApplication.getInstance().getAppVerison());
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        share.edit().putBoolean(key.toString(),false).commit();
    }
    
    /**
     * Reads the type from the stored user record of the saved login id.
     */
    public static int getUserType(Context context){
        if(context == null){
            context = VivaApplication.getAppContext();
        }
        return DAOFactory.getUserDAO().getUser(getLoginId(context)).getUser_type(); 
    }        
    
    /**
     * Leaves the model unchanged for type 1; for any other type all of its fields are overwritten
     * from the stored user record.
     */
    private static void setAuthModel(AuthorizeModel authorizeModel,int uid){
        // 第三方登录信息为空时，使用本地存取数据
        if(authorizeModel.getType() == 1 ) return;

        final UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(uid);
        authorizeModel.setType(userInfo.getUser_type());
        authorizeModel.setShare_id(userInfo.getShare_id());
        authorizeModel.setName(userInfo.getUser_name());
        authorizeModel.setImage(userInfo.getUser_image());
        authorizeModel.setToken(userInfo.getUser_assesstoken());
        authorizeModel.setTime(userInfo.getUser_expires_in());
    }
    
    public static void setIsFirstToApp(Context context){
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        share.edit().putBoolean("isFirst",false).commit();
    }
    
    public static boolean getIsFirstToApp(Context context) {
        if(context == null){
            context = VivaApplication.getAppContext();
        }
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        return share.getBoolean("isFirst",true);
    }
    
    /**
     * Written with true by the JSON constructor for non-cache logins.
     */
    public static void setIsGetDiscoverFromHttp(Context context, boolean isFrist){
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        share.edit().putBoolean("isGetDiscover",isFrist).commit();
    }
    
    public static boolean getIsGetDiscoverFromHttp(Context context) {
        if(context == null){
            context = VivaApplication.getAppContext();
        }
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the flag has never been written.
        return share.getBoolean("isGetDiscover",true);
    }
    /**
     * Created lazily so callers can append without a null check.
     */
    public ArrayList<SubscriptionSet> getDiscoverDetailSubscriptionSet() {
        if(discoverDetailSubscriptionData == null){
            discoverDetailSubscriptionData = new ArrayList<SubscriptionSet>();
        }
        return discoverDetailSubscriptionData;
    }
    public void setDiscoverDetailSubscriptionSet(ArrayList<SubscriptionSet> discoverDetailSubscriptionData) {
        this.discoverDetailSubscriptionData = discoverDetailSubscriptionData;
    }

    
    /**
     * Same lazy creation as the detail list; setNewDiscoverData relies on it returning the live
     * field.
     */
    public ArrayList<SubscriptionSet> getSubscriptionSet() {
        if (subscriptionData == null) {
            subscriptionData = new ArrayList<SubscriptionSet>();
        }
        return subscriptionData;
    }

    public void setSubscriptionSet(ArrayList<SubscriptionSet> subscriptionData) {
        this.subscriptionData = subscriptionData;
    }

    public ArrayList<Subscription> getmSelfScriptions() {
        if(mSelfScriptions == null){
            mSelfScriptions = new ArrayList<Subscription>() ;
        }
        return mSelfScriptions;
    }
    public void setmSelfScriptions(ArrayList<Subscription> mSelfScriptions) {
        this.mSelfScriptions = mSelfScriptions;
    }
    
    public UserInfoModel getmUserInfo() {
        return mUserInfo;
    }
    public void setmUserInfo(UserInfoModel mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
    
    
    /**
     * Returns the same field as getmScriptions.
     */
    public ArrayList<Subscription> getmSubScription() {
        return mScriptions;
    }
    public void setmSubScription(ArrayList<Subscription> mSubScription) {
        this.mScriptions = mSubScription;
    }
    
    public int getUid() {
        return uid;
    }
    
    public String getSid() {
        return sid;
    }
    
    public int getSubCount(){
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getDefHotCount() {
        return defHotCount;
    }
    
    
    public UpdateInfoModel getUpdateInfoModel() {
        return updateInfoModel;
    }

    
    public void setUpdateInfoModel(UpdateInfoModel updateInfoModel) {
        this.updateInfoModel = updateInfoModel;
    }
    
    public ArrayList<BannerSetModel> getBannerSetModels() {
        return bannerSetModels;
    }
    
    public void setBannerSetModels(ArrayList<BannerSetModel> bannerSetModels) {
        this.bannerSetModels = bannerSetModels;
    }
    
    
    /**
     * Registers an outside Subscription in the cache only when its key is absent, so an existing
     * cached object is never replaced. The key uses the subscription's own user_id rather than a
     * passed-in id.
     */
    public void putSubscription(Subscription subscription) {
        if (sCache==null) {
            sCache = new HashMap<String, Subscription>(); 
        }
        String key = subscription.getId()+"_"+subscription.getType()+"_"+subscription.getUser_id(); 
        if (sCache.containsKey(key)) {
            return;
        }

        sCache.put(key, subscription);
    }

    
    
}
