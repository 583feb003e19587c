/*
 * Wraps MediaPlayer so that a source is accepted only after a verification stored in static fields
 * shared by all instances. initPlayer posts the app credentials on a Task thread, and
 * UserVerfifyTask then sets mVerifyUser and reports through the static eventHandle. Once verified,
 * setNetWorkMedia starts GetMediaPathByIdTask with the id, while setLocalMedia loads a path
 * directly. Every accepted setDataSource stores the path and starts asynchronous preparation,
 * which setVideoQuality reuses to reload at another quality.
 */
package com.evterio.onairlibrary;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OAMediaPlayer extends MediaPlayer {
	public Context		content;
	protected static String		mPlayerUrl="";
	/**
	 * Static, so one successful verification holds for every instance until clearAll.
	 */
	protected static String		mVerifyUser="";
	protected String 	mPlayPath 			=     "";
	protected ArrayList<VideoClarity> 	clarityList 			=     new ArrayList<VideoClarity>();

	private String				key;
	private String				secret;
	
	public static EventHandle	eventHandle;


	public OAMediaPlayer(Context context){
		content=context;
	}
	public OAMediaPlayer(Context context,String appkey,String appsecret){
		content=context;
		key=appkey;
		secret=appsecret;
	}
	public OAMediaPlayer(Context context,EventHandle event) {
		content=context;
		eventHandle=event;
	}

	public void setEventHander(EventHandle eventHander){
		eventHandle=eventHander;
	}
	/**
	 * Returns at once; isInitPlayer stays false until the task's success callback has set
	 * mVerifyUser.
	 */
	public void initPlayer(EventHandle event) {
		eventHandle=event;
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("accessToken", "YOUR_ACCESS_TOKEN");
			mJsonObject.put("timeStamp", System.currentTimeMillis());
			mJsonObject.put("appID", key);
			mJsonObject.put("appSecret", secret);
			UserVerfifyTask mTask=new UserVerfifyTask(content,"post", "http://api.video-service.example/companyId/appCode/1461/serviceCode/v1/video/sdk/auth/", mJsonObject);
			new Thread(mTask).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public boolean isInitPlayer(){
		if(mVerifyUser.equals("verifySuccess")){
			return  true;
		}else {
			return false;
		}
	}
	public static void clearAll(){
		eventHandle=null;
		mPlayerUrl="";
		mVerifyUser="";
	}
	/**
	 * Unlike clearAll, keeps mVerifyUser, so later players stay verified.
	 */
	public void releaseAll(){
		eventHandle=null;
		mPlayerUrl="";
		release();
	}
	
	public boolean havePlayerUrl(){
		if(mPlayerUrl.equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Example: mPlayPath "v?id=7&ctype=sd" with level 3 becomes "v?id=7&ctype=hd", since
	 * everything from ctype= on is replaced; any level other than 2 or 3 gives ld.
	 */
	public void setVideoQuality(int level){
		// Only a path that names its quality (ctype=) can be switched.
		if(mPlayPath.indexOf("ctype=")<0){
			return;
		}
		if(level==1){
			mPlayPath=mPlayPath.substring(0,mPlayPath.indexOf("ctype="))+ "ctype=ld";
		}else if(level==2){
			mPlayPath=mPlayPath.substring(0,mPlayPath.indexOf("ctype="))+ "ctype=sd";
		}else if(level==3){
			mPlayPath=mPlayPath.substring(0,mPlayPath.indexOf("ctype="))+ "ctype=hd";
		}else {
			mPlayPath=mPlayPath.substring(0,mPlayPath.indexOf("ctype="))+ "ctype=ld";
		}
		try {
			// A player that already has a source takes a new one only after reset.
			reset();
			setDataSource(mPlayPath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public ArrayList<VideoClarity>	getDefinitions(){
		return clarityList;
	}
	/**
	 * When not verified, nothing is requested and event is told of the failure at once, so event
	 * must not be null then.
	 */
	public void setNetWorkMedia(String path,EventHandle event){
		eventHandle=event;
		if(mVerifyUser.equals("verifySuccess")){
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("accessToken", "YOUR_ACCESS_TOKEN");
				mJsonObject.put("timeStamp", System.currentTimeMillis());
				mJsonObject.put("id", path);
				GetMediaPathByIdTask mMediaPathTask=new GetMediaPathByIdTask(this,content,"post",
						"http://api.video-service.example/companyId/appCode/1461/serviceCode/v1/video/sdk/detail/", mJsonObject);
				new Thread(mMediaPathTask).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			eventHandle.faildResultHC("未认证");
		}
	}
	/**
	 * mVerifyUser is set first because the overridden setDataSource ignores any path while it is
	 * unset.
	 */
	public void setLocalMedia(String path){
		try {
			mVerifyUser="verifySuccess";
			setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setDefinitions(ArrayList<VideoClarity> list){
		clarityList=list;
	}
	/**
	 * An unverified call returns silently with no source; a verified one also calls prepareAsync,
	 * so callers wait for the prepared callback instead of calling prepare().
	 */
	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if(mVerifyUser.equals("verifySuccess")){
			mPlayPath=path;
			super.setDataSource(path);
			prepareAsync();
		}
	}

}
