/*
 * Holds one subscription entry for a user and, in several constructors, writes it to the local
 * subscription store through DAOFactory. The JSON constructor maps server fields, fills defaults
 * for keys that may be absent, and saves only when the item is subscribed and the caller asks for
 * it. The three constructors that take user_id first save unconditionally, while the four-argument
 * and TopicItem constructors only build the object. equals and hashCode use the triple id, type
 * and user_id, so the owning user, not uid, decides sameness. getDbDesc and setDbDesc map the
 * isVivaCity flag to and from a marker string stored in place of desc.
 */
package viva.reader.meta.guidance;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.topic.TopicItem;

public class Subscription implements Serializable {
    private static final long serialVersionUID = 135346564L;

    private int id;
    private int type;
    /**
     * uid comes from the JSON when present and otherwise copies user_id. It takes no part in
     * equals or hashCode.
     */
    private int uid;
    private int subcount;
    private int index;
    private boolean issubscribed;
    private boolean isupdated;
    private boolean ismark;
    private String name;
    private String logo;
    private String desc;
    private long createdat;
    private long oldTime;
    private long newTime;
    private long lastUpdate;
    private String logoDay;
    private String logoNight;
    private String logoBlank;
    private String cover;
    private String coverUrl;
    private int bannerSequence;
    private int topSequence;
    /**
     * user_id is the owning user passed by the caller. It is part of identity and is the id handed
     * to the DAO when saving.
     */
    private int user_id;
    /**
     * Set to 1 from the JSON isVivaCity key or by setDbDesc on the marker string, and 0 by
     * default.
     */
    private int isVivaCity = 0;
    private int specialType;
    private int specialIndex;
    private String logoHotMedia;
    private int recoHotMedia;
    /**
     * Package-private and set only through setCitiesPos; no constructor fills it.
     */
    int mCitiesPos;
    private int corner;
    private int tagIndex;


    public String getLogoHotMedia() {
        return logoHotMedia;
    }

    public void setLogoHotMedia(String logoHotMedia) {
        this.logoHotMedia = logoHotMedia;
    }

    public int getRecoHotMedia() {
        return recoHotMedia;
    }

    public void setRecoHotMedia(int recoHotMedia) {
        this.recoHotMedia = recoHotMedia;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public int getSpecialIndex() {
        return specialIndex;
    }

    public void setSpecialIndex(int specialIndex) {
        this.specialIndex = specialIndex;
    }

    /**
     * Any exception, whether from reading the object or from the DAO write, is caught and printed.
     * A failure leaves the fields assigned so far, and no save happens if the failure comes before
     * it. A null object fails at the first read with only user_id set.
     */
    public Subscription(JSONObject object, int user_id, boolean save) {
        try {
            this.user_id = user_id;
            setId(object.optInt("id"));
            setType(object.optInt("type"));
            // For example, with user_id 7 and no uid key, uid becomes 7. With uid 3 in the JSON,
            // uid is 3 while user_id stays 7.
            if (object.has("uid"))
                setUid(object.optInt("uid"));
            else
                setUid(this.user_id);
            setIssubscribed(object.optBoolean("isSubscribed"));
            setIsupdated(object.optBoolean("isUpdated"));
            setIsmark(object.optBoolean("isMark"));

            setName(object.optString("name"));
            setSubcount(object.optInt("subCount"));
            setCreatedat(object.optLong("createdAt"));
            setLastUpdate(object.optLong("lastUpdate"));

            setCover(object.optString("cover"));
            setCoverUrl(object.optString("coverUrl"));
            setLogo(object.optString("logo"));
            setLogoDay(object.optString("logoDay"));
            setLogoNight(object.optString("logoNight"));
            setLogoBlank(object.optString("logoBlank"));
            setDesc(object.optString("desc"));
            setIndex(object.optInt("index"));
            setBannerSequence(object.optInt("bannerSequence"));
            setTopSequence(object.optInt("topSequence"));
            // For these optional keys, an absent key gives 0, or an empty string for logoHotMedia.
            if (object.has("specialType")) {
                setSpecialType(object.optInt("specialType"));
            } else {
                setSpecialType(0);
            }
            if (object.has("specialIndex")) {
                setSpecialIndex(object.optInt("specialIndex"));
            } else {
                setSpecialIndex(0);
            }
            if (object.has("isVivaCity")) {
                setIsVivaCity(object.optInt("isVivaCity"));
            } else {
                setIsVivaCity(0);
            }

            if (object.has("logoHotMedia")) {
                setLogoHotMedia(object.optString("logoHotMedia"));
            } else {
                setLogoHotMedia("");
            }
            if (object.has("recoHotMedia")) {
                setRecoHotMedia(object.optInt("recoHotMedia"));
            } else {
                setRecoHotMedia(0);
            }

            // issubscribed was set above from isSubscribed, so an unsubscribed item is never saved
            // even when save is true.
            if (issubscribed && save)
                DAOFactory.getSubscriptionDAO().addSubscription(this, user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and immediately stores a fixed entry for the given user with id -2, type 1 and a
     * fixed name.
     */
    public Subscription(int user_id) {
        this.user_id = user_id;
        setId(-2);
        setType(1);
        setUid(this.user_id);
        setName("品刊");
        DAOFactory.getSubscriptionDAO().addSubscription(this, user_id);
    }

    /**
     * Stores at once like the constructor above, but with id -6 and the caller's name.
     */
    public Subscription(int user_id, String name) {
        this.user_id = user_id;
        setId(-6);
        setType(1);
        setUid(this.user_id);
        setName(name);
        DAOFactory.getSubscriptionDAO().addSubscription(this, user_id);
    }

    /**
     * The general form: any id, type 1, stored at once. Two calls with the same user_id and id
     * produce objects that are equal under equals.
     */
    public Subscription(int user_id, String name, int id) {
        this.user_id = user_id;
        setId(id);
        setType(1);
        setUid(this.user_id);
        setName(name);
        DAOFactory.getSubscriptionDAO().addSubscription(this, user_id);
    }

    /**
     * Builds the object without touching the DAO. user_id stays 0, so equals matches only other
     * objects with user_id 0, whatever uid is passed.
     */
    public Subscription(int type, String name, int id, int uid) {
        setType(type);
        setName(name);
        setId(id);
        setUid(uid);
    }

    public Subscription() {

    }

    /**
     * Converts a topic item into a type 10 entry for the current app user. uid and user_id both
     * come from VivaApplication, issubscribed copies the item's checked state, and nothing is
     * saved.
     */
    public Subscription(TopicItem item) {
        id = item.getId();
        type = 10;
        uid = VivaApplication.getUser(VivaApplication.getAppContext()).getUid();
        user_id = VivaApplication.getUser(VivaApplication.getAppContext()).getUid();
        subcount = item.getSubCount();
        issubscribed = item.isChecked();
        name = item.getTitle();
        coverUrl = item.getImg();
    }

    @Override
    public boolean equals(Object o) {
        // For example, id 5, type 1 and user_id 7 equal another object with the same three values
        // even if the names or uid differ. A null argument or another type gives false.
        if (o instanceof Subscription) {
            Subscription item = (Subscription) (o);
            if (item.getId() == id
                    && item.getType() == type
                    && item.getUser_id() == user_id)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal objects share a hash. For example, id
        // 5, type 1 and user_id 7 give (5*31+1)*31+7 = 4843.
        int result = id;
        result = 31 * result + type;
        result = 31 * result + user_id;
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSubcount() {
        return subcount;
    }

    public void setSubcount(int subcount) {
        this.subcount = subcount;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLogoBlank() {
        return logoBlank;
    }

    public void setLogoBlank(String logoBlank) {
        this.logoBlank = logoBlank;
    }

    public long getCreatedat() {
        return createdat;
    }

    public void setCreatedat(long createdat) {
        this.createdat = createdat;
    }

    public boolean isIssubscribed() {
        return issubscribed;
    }

    public void setIssubscribed(boolean issubscribed) {
        this.issubscribed = issubscribed;
    }

    public boolean isIsupdated() {
        return isupdated;
    }

    public void setIsupdated(boolean isupdated) {
        this.isupdated = isupdated;
    }

    public boolean isIsmark() {
        return ismark;
    }

    public void setIsmark(boolean ismark) {
        this.ismark = ismark;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the marker string instead of desc when isVivaCity is 1, so the stored text carries
     * the flag. Other entries return desc unchanged.
     */
    public String getDbDesc() {
        if (isVivaCity == 1) {
            return "ChangDuChengShi";
        }
        return desc;
    }

    /**
     * Reverses getDbDesc: the marker sets isVivaCity to 1, and desc keeps the marker text rather
     * than a description. A null or other desc leaves isVivaCity as it was.
     */
    public void setDbDesc(String desc) {
        if (desc != null && "ChangDuChengShi".equals(desc)) {
            setIsVivaCity(1);
        }
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getOldTime() {
        return oldTime;
    }

    public void setOldTime(long oldTime) {
        this.oldTime = oldTime;
    }

    public long getNewTime() {
        return newTime;
    }

    public void setNewTime(long newTime) {
        this.newTime = newTime;
    }

    public String getLogoNight() {
        return logoNight;
    }

    public void setLogoNight(String logoNight) {
        this.logoNight = logoNight;
    }

    public String getLogoDay() {
        return logoDay;
    }

    public void setLogoDay(String logoDay) {
        this.logoDay = logoDay;
    }

    public int getBannerSequence() {
        return bannerSequence;
    }

    public void setBannerSequence(int bannerSequence) {
        this.bannerSequence = bannerSequence;
    }

    public int getTopSequence() {
        return topSequence;
    }

    public void setTopSequence(int topSequence) {
        this.topSequence = topSequence;
    }

    public int getIsVivaCity() {
        return isVivaCity;
    }

    public void setIsVivaCity(int isVivaCity) {
        this.isVivaCity = isVivaCity;
    }

    public void setCitiesPos(int pos) {
        mCitiesPos = pos;
    }

    public int getCitiesPos() {
        return mCitiesPos;
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }

    public int getTagIndex() {
        return tagIndex;
    }

    /**
     * Lists most fields in declaration order. corner, tagIndex, logoHotMedia and recoHotMedia are
     * not included.
     */
    @Override
    public String toString() {
        return "Subscription [id=" + id + ", type=" + type + ", uid=" + uid
                + ", subcount=" + subcount + ", index=" + index
                + ", issubscribed=" + issubscribed + ", isupdated=" + isupdated
                + ", ismark=" + ismark + ", name=" + name + ", logo=" + logo
                + ", desc=" + desc + ", createdat=" + createdat + ", oldTime="
                + oldTime + ", newTime=" + newTime + ", lastUpdate="
                + lastUpdate + ", logoDay=" + logoDay + ", logoNight="
                + logoNight + ", logoBlank=" + logoBlank + ", cover=" + cover
                + ", coverUrl=" + coverUrl + ", bannerSequence="
                + bannerSequence + ", topSequence=" + topSequence
                + ", user_id=" + user_id + ", isVivaCity=" + isVivaCity
                + ", specialType=" + specialType + ", specialIndex="
                + specialIndex + ", mCitiesPos=" + mCitiesPos + "]";
    }

}
