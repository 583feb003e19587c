/*
 * Holds one push notification's fields, filled either from a JSON object or from a string map.
 * Both constructors ignore a null source and swallow any exception, so a model may be only partly
 * filled. The isChangduTime flag can only be set by these constructors, since its setter is
 * private.
 */
package viva.reader.meta;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class PushMessageModel {

	private int id;
	private int action;
	private int stypeid;
	private String title;//标题 
	private String url;
	private long pushTime;//时间
	private String message;//描述 
	private String image; //图片地址
	private int tid;
	private boolean isChangduTime=false;
	
	
	public long getPushTime() {
		return pushTime;
	}
	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getStypeid() {
		return stypeid;
	}
	public void setStypeid(int stypeid) {
		this.stypeid = stypeid;
	}
	
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public boolean isChangduTime() {
		return isChangduTime;
	}
	private void setChangduTime(boolean isChangduTime) {
		this.isChangduTime = isChangduTime;
	}

	/**
	 * The opt* accessors do not throw for missing keys: absent numbers become 0 and absent strings
	 * become empty strings. Any non-zero "isChangduTime" turns the flag on, e.g. 2 gives true.
	 */
	public PushMessageModel(JSONObject json) {
		if (null != json) {
			try {
				setId(json.optInt("id"));
				setAction(json.optInt("action"));
				setStypeid(json.optInt("stypeid"));
				setTitle(json.optString("title"));
				setImage(json.optString("image"));
				setUrl(json.optString("url"));
				setPushTime(json.optLong("pushTime"));
				setMessage(json.optString("message"));
				setTid(json.optInt("tid"));
				if(0 != json.optInt("isChangduTime", 0)){
					setChangduTime(true);
				}
				else{
					setChangduTime(false);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Numeric keys are parsed only when present and non-empty. A value that fails to parse throws,
	 * and the silent catch skips every later field, so {"id":"12","action":"x","title":"t"} leaves
	 * id at 12 but title null. "image" and "message" are not read here.
	 */
	public PushMessageModel(Map<String, String> json){
		if (null != json) {
			try {
				if(json.size()>0){
					if(!TextUtils.isEmpty(json.get("id"))){
						setId(Integer.parseInt(json.get("id").toString()));
					}
					if(!TextUtils.isEmpty(json.get("action"))){
						setAction(Integer.parseInt(json.get("action").toString()));
					}
					if(!TextUtils.isEmpty(json.get("stypeid"))){
						setStypeid(Integer.parseInt(json.get("stypeid").toString()));
					}
					// Copied without a check, so a missing title or url becomes null rather than
					// an empty string.
					setTitle(json.get("title"));
					setUrl(json.get("url"));
					if(!TextUtils.isEmpty(json.get("pushTime"))){
						setPushTime(Long.parseLong(json.get("pushTime").toString()));
					}
					if(!TextUtils.isEmpty(json.get("tid"))){
						setTid(Integer.parseInt(json.get("tid").toString()));
					}
					
					// An absent key keeps the default false; after trimming, only "0" means false,
					// and any other value, including an empty string, means true.
					if(json.get("isChangduTime") != null){
						if(json.get("isChangduTime").trim().equals("0")){
							setChangduTime(false);
						}
						else{
							setChangduTime(true);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
