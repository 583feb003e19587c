/*
 * Holds one magazine issue, built either from a JSON object or with the empty constructor followed
 * by setters. In the JSON path, missing keys become "" for strings and 0 for numbers. The class is
 * Serializable with a fixed serialVersionUID, so a whole issue can be stored or passed on as one
 * object.
 */
package viva.reader.meta.brand;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One magazine issue: its id, brand, caption ("caption"), covers (img, big bimg, middle mimg),
 * reading url, type and vmagtype (3 is a single-caption issue), publish time and the node
 * (column) it belongs to.
 */
public class MagazineItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private int brandid;
	private String brandname;
	private String catpion;
	private String img;
	private String bimg;
	private String mimg;
	private String url;
	private int type;
	private int vmagtype;
	private long time;
	private String nodename;

	/**
	 * Leaves every field null or 0; the setters below fill them one by one.
	 */
	public MagazineItem() {
	}

	/**
	 * obj must not be null; each key is read once, in field order.
	 */
	public MagazineItem(JSONObject obj) {
		id = obj.optString("id");
		brandid = obj.optInt("brandid");
		brandname = obj.optString("brandname");
		// The JSON key "caption" is stored in the field catpion, and its getter and setter keep
		// that spelling.
		catpion = obj.optString("caption");
		img = obj.optString("img");
		// bimg is written here and by setBimg, but this class has no getter for it.
		bimg = obj.optString("bimg");
		// mimg is set only here, because this class has no setter for it.
		mimg = obj.optString("mimg");
		url = obj.optString("url");
		type = obj.optInt("type");
		vmagtype = obj.optInt("vmagtype");
		// time is read as a long and is 0 when the key is missing.
		time = obj.optLong("time");
		nodename = obj.optString("nodename");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getCatpion() {
		return catpion;
	}

	public void setCatpion(String catpion) {
		this.catpion = catpion;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setBimg(String bimg) {
		this.bimg = bimg;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVmagtype() {
		return vmagtype;
	}

	public void setVmagtype(int vmagtype) {
		this.vmagtype = vmagtype;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
}
