/*
 * Parses an opened article or gallery from one JSON object into its meta, its counters and the
 * lists shown beneath it. The constructor reads the plain fields first and then fills the two
 * related lists through readRelative. readRelative reads the stored category to choose each item's
 * class, so category has to be assigned before those calls. A missing array leaves its list empty,
 * and a missing object leaves the brand or foot field null. Each getter returns the stored list
 * itself, so a change made by a caller shows up in this model.
 */
package viva.reader.meta.article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article or gallery as opened: its meta, source link, heat, and what is shown below it.
 * category 1 relates news (NewsMeta), category 2 galleries (GalleryMeta); magType 1 marks an
 * article taken from a magazine, with related issues and the brand. A gallery also carries its
 * pictures.
 */
public class NewsModel implements ArticleMoreMetaInterface {
	private static final long serialVersionUID = 1L;
	private NewsMeta newsMeta;
	private String priurl;
	private int hot;
	private int category;
	private int magType;
	private ArrayList<Object> relativeLatest = new ArrayList<Object>();
	private ArrayList<Object> relativeHotest = new ArrayList<Object>();
	private ArrayList<NewMeta_Mag> relativeMag = new ArrayList<NewMeta_Mag>();
	private NewMeta_Mag newMeta_Brand_Mag;
	private ContentFootVo contentFootVo;
	private ArrayList<GalleryListItem> galleryList = new ArrayList<GalleryListItem>();

	public NewsModel(JSONObject json) {
		// When "newsMeta" is absent, optJSONObject gives null and NewsMeta returns early on null,
		// so newsMeta is never null, though its fields may be unset.
		newsMeta = new NewsMeta(json.optJSONObject("newsMeta"));
		priurl = json.optString("priurl");
		hot = json.optInt("hot");
		// This must run before the readRelative calls below, which test category for every item.
		category = json.optInt("category");
		magType = json.optInt("magType");
		readRelative(json.optJSONArray("relativeLatest"), relativeLatest);
		readRelative(json.optJSONArray("relativeHotest"), relativeHotest);
		JSONArray array = json.optJSONArray("relativeMag");
		// The null check sits in the loop condition, so a missing "relativeMag" array just skips
		// the loop.
		for (int i = 0; array != null && i < array.length(); i++) {
			relativeMag.add(new NewMeta_Mag(array.optJSONObject(i)));
		}
		// The brand stays null unless "brandMag" is an object, so callers of getNewMeta_Brand_Mag
		// must check for null.
		if (json.optJSONObject("brandMag") != null) {
			newMeta_Brand_Mag = new NewMeta_Mag(json.optJSONObject("brandMag"));
		}
		if (json.optJSONObject("contentFoot") != null) {
			contentFootVo = new ContentFootVo(json.optJSONObject("contentFoot"));
		}
		array = json.optJSONArray("galleryList");
		for (int i = 0; array != null && i < array.length(); i++) {
			galleryList.add(new GalleryListItem(array.optJSONObject(i)));
		}
	}

	private void readRelative(JSONArray array, ArrayList<Object> list) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Category 2 gives GalleryMeta; any other value, including 0 from a missing key, gives
			// NewsMeta. For example, category 1 fills the list with NewsMeta items.
			list.add(category == 2 ? new GalleryMeta(item) : new NewsMeta(item));
		}
	}

	public NewsMeta getNewsMeta() {
		return newsMeta;
	}

	public String getId() {
		// This cannot hit a null newsMeta, because the constructor always creates one.
		return newsMeta.getId();
	}

	public String getType() {
		return newsMeta.getType();
	}

	public String getPriurl() {
		return priurl;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getCategory() {
		return category;
	}

	public int getMagType() {
		return magType;
	}

	/**
	 * The raw list holds GalleryMeta or NewsMeta objects according to getCategory, and callers
	 * cast by that value.
	 */
	public List getRelativeLatest() {
		return relativeLatest;
	}

	public List getRelativeHotest() {
		return relativeHotest;
	}

	public List<NewMeta_Mag> getRelativeMag() {
		return relativeMag;
	}

	public NewMeta_Mag getNewMeta_Brand_Mag() {
		return newMeta_Brand_Mag;
	}

	public ContentFootVo getContentFootVo() {
		return contentFootVo;
	}

	public ArrayList<GalleryListItem> getGalleryList() {
		return galleryList;
	}
}
