/*
 * Models one feed entry and moves it between JSON and the feed lists. Three constructors run
 * parse, which copies the item's own keys into fields, and then settle the template and block
 * data; the TopicContentModel constructor skips parsing entirely. toJson writes the parsed fields
 * and template back under the same keys, so new TopicItem(item.toJson()) rebuilds them, while
 * blockid, count, the list states, adData, contentModel and userInfo are not carried over. The
 * class implements Serializable, and so does the nested UserInfo.
 */
package viva.reader.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solnorix.model.AdData;

import viva.reader.bean.LikeUserImg;
import viva.reader.meta.topicfeed.TopicContentModel;

/**
 * One item of a feed block: an article, gallery, video, magazine, subscription, topic, live or ad
 * entry, read from JSON. action says what a tap opens (see TopicItemClickUtil), template how the
 * list draws it. isread, collect, showCollect and checked are list states kept on the item.
 */
public class TopicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String subtitle;
	private String desc;
	private String img;
	private String image02;
	private String image03;
	private String bigimg;
	private String mimg;
	private String url;
	private int action;
	private int stypeid;
	private String stypename;
	private String source;
	private long time;
	private int hot;
	private int subCount;
	private int commentCount;
	private int piccount;
	private int status;
	private String ext;
	private String fileurl;
	private int imgwidth;
	private int imgheight;
	private int followCount;
	private int isFollowed;
	private String channels;
	private boolean artificial;
	private boolean showNewMessage;
	/**
	 * template decides the list layout; only the constructors and setTemplate set it, parse never
	 * does.
	 */
	private int template;
	/**
	 * blockid and count describe the block the item came from and are not part of the item's JSON.
	 */
	private String blockid;
	private int count;
	private boolean isread;
	private boolean collect;
	private boolean showCollect;
	private boolean checked;
	/**
	 * adData is filled only through setAdData; no constructor reads it.
	 */
	private AdData adData;
	/**
	 * contentModel is set only by the TopicContentModel constructor and stays null for parsed
	 * items.
	 */
	private TopicContentModel contentModel;
	/**
	 * userInfo stays null unless the item's JSON holds a "userInfo" object, so callers must check
	 * getUserInfo for null.
	 */
	private UserInfo userInfo;

	/**
	 * The friends or same-interest users who recommend an item ("userInfo"): type 1 is friends.
	 */
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int type;
		private int likeCount;
		private ArrayList<LikeUserImg> likeUserList = new ArrayList<LikeUserImg>();

		/**
		 * Package-private, so only parse builds it; a missing "likeUserList" leaves the list
		 * empty, and entries keep the array's order.
		 */
		UserInfo(JSONObject obj) {
			type = obj.optInt("type");
			likeCount = obj.optInt("likeCount");
			JSONArray users = obj.optJSONArray("likeUserList");
			for (int i = 0; users != null && i < users.length(); i++) {
				likeUserList.add(new LikeUserImg(users.optJSONObject(i)));
			}
		}

		public int getType() {
			return type;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public ArrayList<LikeUserImg> getLikeUserList() {
			return likeUserList;
		}
	}

	/**
	 * Leaves all fields at their defaults, for items filled through setters.
	 */
	public TopicItem() {
	}

	/**
	 * An item from JSON alone (an ad's target); its own "template" is kept.
	 */
	public TopicItem(JSONObject obj) {
		// parse runs first and the item's own "template" is read after it, since parse does not
		// touch template; a missing key gives 0.
		parse(obj);
		template = obj.optInt("template");
	}

	/**
	 * An item of a block. The block's template is used, except -999 (block template 131 or none),
	 * which keeps the item's own "template".
	 */
	public TopicItem(JSONObject obj, int template, String blockId) {
		parse(obj);
		// -999 works as a marker: a block template of 120 is kept as 120, while -999 with the
		// item's "template" 5 gives 5, and with no such key gives 0.
		this.template = template == -999 ? obj.optInt("template") : template;
		// The block id is stored as given, null included.
		this.blockid = blockId;
	}

	/**
	 * As the three-argument form, with the block's count. name and more belong to the block and
	 * are read there.
	 */
	public TopicItem(JSONObject obj, int template, String name, String more, String blockId, int count) {
		// Delegation runs parse and the template choice, so count is the only extra field set
		// here.
		this(obj, template, blockId);
		this.count = count;
	}

	/**
	 * A topic entry of templates 143 to 146; TopicBlock copies its url, action and template.
	 */
	public TopicItem(TopicContentModel contentModel) {
		// No parsing happens: id, template and every other field stay at 0 or null until set
		// through the setters.
		this.contentModel = contentModel;
	}

	/**
	 * Each read is optional: absent strings become empty strings, absent numbers 0 and absent
	 * booleans false. It leaves template, blockid and count alone and replaces userInfo only when
	 * the key is present, so callers set those fields after calling it.
	 */
	private void parse(JSONObject obj) {
		id = obj.optInt("id");
		title = obj.optString("title");
		subtitle = obj.optString("subtitle");
		desc = obj.optString("desc");
		img = obj.optString("img");
		image02 = obj.optString("image02");
		image03 = obj.optString("image03");
		bigimg = obj.optString("bigimg");
		mimg = obj.optString("mimg");
		url = obj.optString("url");
		action = obj.optInt("action");
		stypeid = obj.optInt("stypeid");
		stypename = obj.optString("stypename");
		source = obj.optString("source");
		// time is read as long, unlike the int counters, so large timestamps are kept whole.
		time = obj.optLong("time");
		hot = obj.optInt("hot");
		subCount = obj.optInt("subCount");
		commentCount = obj.optInt("commentCount");
		piccount = obj.optInt("piccount");
		status = obj.optInt("status");
		ext = obj.optString("ext");
		fileurl = obj.optString("fileurl");
		imgwidth = obj.optInt("imgwidth");
		imgheight = obj.optInt("imgheight");
		followCount = obj.optInt("followCount");
		isFollowed = obj.optInt("isFollowed");
		channels = obj.optString("channels");
		// artificial and showNewMessage come from the keys "isArtificial" and "isNew", and toJson
		// writes them back under those same keys.
		artificial = obj.optBoolean("isArtificial");
		showNewMessage = obj.optBoolean("isNew");
		JSONObject user = obj.optJSONObject("userInfo");
		// A missing key or a non-object value leaves userInfo unchanged.
		if (user != null) {
			userInfo = new UserInfo(user);
		}
	}

	/**
	 * The item's own JSON fields, with the keys it was read from.
	 */
	public JSONObject toJson() {
		// A new object is built on each call, so changes to the returned JSON do not reach the
		// item.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("title", title);
			obj.put("subtitle", subtitle);
			obj.put("desc", desc);
			obj.put("img", img);
			obj.put("image02", image02);
			obj.put("image03", image03);
			obj.put("bigimg", bigimg);
			obj.put("mimg", mimg);
			obj.put("url", url);
			obj.put("action", action);
			obj.put("stypeid", stypeid);
			obj.put("stypename", stypename);
			obj.put("source", source);
			obj.put("time", time);
			obj.put("hot", hot);
			obj.put("subCount", subCount);
			obj.put("commentCount", commentCount);
			obj.put("piccount", piccount);
			obj.put("status", status);
			obj.put("ext", ext);
			obj.put("fileurl", fileurl);
			obj.put("imgwidth", imgwidth);
			obj.put("imgheight", imgheight);
			obj.put("followCount", followCount);
			obj.put("isFollowed", isFollowed);
			obj.put("channels", channels);
			obj.put("isArtificial", artificial);
			obj.put("isNew", showNewMessage);
			// Writing template lets TopicItem(JSONObject) restore the same layout from this
			// output.
			obj.put("template", template);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImage02() {
		return image02;
	}

	public String getImage03() {
		return image03;
	}

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	public String getMimg() {
		return mimg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getStypeid() {
		return stypeid;
	}

	public void setStypeid(int stypeid) {
		this.stypeid = stypeid;
	}

	public String getStypename() {
		return stypename;
	}

	public void setStypename(String stypename) {
		this.stypename = stypename;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getSubCount() {
		return subCount;
	}

	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPiccount() {
		return piccount;
	}

	public void setPiccount(int piccount) {
		this.piccount = piccount;
	}

	public int getStatus() {
		return status;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	public int getImgheight() {
		return imgheight;
	}

	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}

	public int getFollowCount() {
		return followCount;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public boolean isArtificial() {
		return artificial;
	}

	public boolean isShowNewMessage() {
		return showNewMessage;
	}

	public void setShowNewMessage(boolean showNewMessage) {
		this.showNewMessage = showNewMessage;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public String getBlockid() {
		return blockid;
	}

	public void setBlockid(String blockid) {
		this.blockid = blockid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * isread, collect, showCollect and checked are never read from or written to JSON, so they are
	 * false again in any item rebuilt from JSON.
	 */
	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isShowCollect() {
		return showCollect;
	}

	public void setShowCollect(boolean showCollect) {
		this.showCollect = showCollect;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public AdData getAdData() {
		return adData;
	}

	public void setAdData(AdData adData) {
		this.adData = adData;
	}

	public TopicContentModel getContentModel() {
		return contentModel;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
