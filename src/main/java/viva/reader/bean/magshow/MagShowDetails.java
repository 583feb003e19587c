/*
 * Holds the details of one magazine show, read from a JSON object or left at defaults by the empty
 * constructor.
 */
package viva.reader.bean.magshow;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一本杂志秀的详情：模板类型、状态（1 下线）、创建者、分享地址和内容 xml 的地址
 */
public class MagShowDetails implements Serializable {
	private int type;
	private int status;
	private int creatorUid;
	private String sharePath;
	private String mXmlPath;

	public MagShowDetails() {
	}

	/**
	 * optInt and optString return 0 and an empty string for missing keys, so a partial object
	 * yields defaults instead of throwing. The key "xmlPath" fills mXmlPath.
	 */
	public MagShowDetails(JSONObject obj) {
		type = obj.optInt("type");
		status = obj.optInt("status");
		creatorUid = obj.optInt("creatorUid");
		sharePath = obj.optString("sharePath");
		mXmlPath = obj.optString("xmlPath");
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public int getCreatorUid() {
		return creatorUid;
	}

	public String getSharePath() {
		return sharePath;
	}

	public String getmXmlPath() {
		return mXmlPath;
	}
}
