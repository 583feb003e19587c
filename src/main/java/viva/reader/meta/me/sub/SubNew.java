package viva.reader.meta.me.sub;

/**
 * 
 * Description：订阅 — one magazine title of the "new" tab, with its latest issue (magId, caption,
 * cover, url). readType is set on the device once the latest issue has been opened.
 */
public class SubNew {
	int id;
	int type;
	int uid;
	int subCount;
	int createdAt;
	int lastUpdate;
	int magId;
	boolean isSubscribed;
	boolean isUpdated;
	boolean isMark;
	String name;
	String cover;
	String logo;
	String desc;
	String caption;
	String downType;
	String url;
	boolean readType;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getLastUpdate() {
		return lastUpdate;
	}

	public int getMagId() {
		return magId;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public String getCaption() {
		return caption;
	}

	public String getUrl() {
		return url;
	}

	public boolean getReadeType() {
		return readType;
	}

	public void setReadType(boolean readType) {
		this.readType = readType;
	}
}
