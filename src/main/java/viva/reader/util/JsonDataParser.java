/*
 * Parses server JSON responses. parsePersonInfo fills a MeUserInfo from a profile "data" object
 * and writes the same values into the logged-in user's row through the content provider. The other
 * two methods append id and name category entries to a list the caller supplies. Every method
 * catches its exceptions, so bad input leaves the targets partly filled: fields already set or
 * entries already added stay.
 */
package viva.reader.util;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.bean.SelfMediaCategoryEntry;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.store.VivaDBContract;

public class JsonDataParser {
	

	/**
	 * Required keys are read with getX, which throws when one is missing. The catch then leaves
	 * earlier fields updated, skips the database write, and only prints the trace; "background"
	 * uses optString and reads "" when absent.
	 */
	public static void parsePersonInfo(String json, MeUserInfo meInfo) {
  		try {
  			JSONObject obj = new JSONObject(json);
  			JSONObject datajson=obj.getJSONObject("data");
  			meInfo.mType = datajson.getInt("status");
  			meInfo.mCurrency = datajson.getInt("currency");
  			meInfo.mSignin = datajson.getInt("signin");
  			meInfo.mExperence = datajson.getInt("experience");
  			meInfo.mImgUrl =datajson.getString("headIcon");
  			meInfo.mLevel = datajson.getInt("lvl");
  			meInfo.mTitle = datajson.getString("title");
  			meInfo.mNickname = datajson.getString("nickName");
  			meInfo.mIsSigned = datajson.getBoolean("isSigned");
  			meInfo.popularize = datajson.getString("popularize");
  			meInfo.isLimited = datajson.getInt("isLimited");
  			meInfo.mBgUrl = datajson.optString("background");
  			
  			JSONObject upperObj = null;
  			JSONObject middleObj = null;
  			
  			JSONArray proparr = datajson.getJSONArray("props");
  			int count = proparr.length();
  			// Both prop slots are reset first, so a slot from an earlier parse does not survive
  			// when the new "props" array is shorter.
  			meInfo.mUpper.mPropertyId = "";
  			meInfo.mUpper.mName = "";
  			meInfo.mUpper.mImageUrl = "";
        	meInfo.mUpper.mType = 0;
        	meInfo.mMiddle.mPropertyId = "";
        	meInfo.mMiddle.mName = "";
        	meInfo.mMiddle.mImageUrl = "";
        	meInfo.mMiddle.mType = 0;
  			// With one prop, type 1 fills the upper slot and any other type fills the middle one.
  			// With two, the first always goes up and the second in the middle whatever their
  			// types. An array of zero or more than two leaves both slots empty.
  			if (count == 1) {
  				JSONObject tmpObj = proparr.getJSONObject(0);  				
  				int type = tmpObj.getInt("type");
  				if (type == 1) {
  					upperObj = tmpObj;
  					meInfo.mUpper.mPropertyId = "" + tmpObj.getInt("id");
  			  		meInfo.mUpper.mName = tmpObj.getString("name");
  			  		meInfo.mUpper.mImageUrl = tmpObj.getString("image");
  			  		meInfo.mUpper.mType = tmpObj.getInt("type");
  				} else {
  					middleObj = tmpObj;
  					meInfo.mMiddle.mPropertyId = "" + tmpObj.getInt("id");
  			  		meInfo.mMiddle.mName = tmpObj.getString("name");
  			  		meInfo.mMiddle.mImageUrl = tmpObj.getString("image");
  			  		meInfo.mMiddle.mType = tmpObj.getInt("type");
  				}
  			} else if (count == 2) {
  				JSONObject tmpObj = proparr.getJSONObject(0);
  				upperObj = tmpObj;
  				meInfo.mUpper.mPropertyId = "" + tmpObj.getInt("id");
  		  		meInfo.mUpper.mName = tmpObj.getString("name");
  		  		meInfo.mUpper.mImageUrl = tmpObj.getString("image");
  		  		meInfo.mUpper.mType = tmpObj.getInt("type");
  		  		
  		  		tmpObj = proparr.getJSONObject(1);
  		  		middleObj = tmpObj;
  		  		meInfo.mMiddle.mPropertyId = "" + tmpObj.getInt("id");
  		  		meInfo.mMiddle.mName = tmpObj.getString("name");
  		  		meInfo.mMiddle.mImageUrl = tmpObj.getString("image");
  		  		meInfo.mMiddle.mType = tmpObj.getInt("type");
  			}
  			
  			
  			//modify into db
  			ContentValues values = new ContentValues();
  			// Image, nickname and popularize are written only when they are non-empty, so an empty
  			// server value keeps what the row already holds.
  			values.put("user_type", meInfo.mType);
  			values.put("currency", meInfo.mCurrency);
  			values.put("sig_days", meInfo.mSignin);
  			values.put("exp_scores", meInfo.mExperence);
  			if (!TextUtils.isEmpty(meInfo.mImgUrl)) {
  				values.put("user_image", meInfo.mImgUrl);
  			}
  			values.put("lvl", meInfo.mLevel);
  			values.put("user_title", meInfo.mTitle);
  			
  			if (!TextUtils.isEmpty(meInfo.mNickname)) {
  				values.put("nickname", meInfo.mNickname);
  			}
  			
  			if (meInfo.mIsSigned) {
  				values.put("signed", 1);
  			} else {
  				values.put("signed", 0);
  			}
  			
  			// upperObj and middleObj are set only when their slot was filled; otherwise the
  			// matching columns are reset to "" and 0.
  			if (upperObj != null) {
  				values.put("miter_up_id", meInfo.mUpper.mPropertyId);
  				values.put("miter_up_name", meInfo.mUpper.mName);
  				values.put("miter_up_url", meInfo.mUpper.mImageUrl);
  				values.put("miter_up_type", meInfo.mUpper.mType);
  			} else {
  				values.put("miter_up_id", "");
  				values.put("miter_up_name", "");
  				values.put("miter_up_url", "");
  				values.put("miter_up_type", 0);
  			}
  			
  			if (middleObj != null){
  				values.put("miter_middle_id", meInfo.mMiddle.mPropertyId);
  				values.put("miter_middle_name", meInfo.mMiddle.mName);
  				values.put("miter_middle_url", meInfo.mMiddle.mImageUrl);
  				values.put("miter_middle_type", meInfo.mMiddle.mType);
  			} else {
  				values.put("miter_middle_id", "");
  				values.put("miter_middle_name", "");
  				values.put("miter_middle_url", "");
  				values.put("miter_middle_type", 0);
  			}
  			
  			if (!TextUtils.isEmpty(meInfo.popularize)) {
  				values.put("popularize", meInfo.popularize);
  			}
  			
  			// isLimited is stored as text in the cur_user column, and the background URL goes into
  			// the password column.
  			values.put("cur_user", "" + meInfo.isLimited);
  			values.put("password", meInfo.mBgUrl);
  			// Updates only the row whose user_id matches the login id; when no row matches,
  			// nothing changes.
  			String userId = "" + Login.getLoginId(VivaApplication.getAppContext());
  			VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{userId});
    	} catch (Exception e) {
  			e.printStackTrace();
  		}
	}
	
	/**
	 * Parses the "data" array into category entries.
	 */
	public static void parseSelfmediaCategoryEntry(String json,List<SelfMediaCategoryEntry> mediaentry){
      // A missing "id" or "name" reads as 0 or "". A missing "data" array throws and is swallowed
      // without logging, and entries added before a failure stay in the list.
      try {
    	   JSONObject obj = new JSONObject(json);
    	  		JSONArray categoryarr = obj.getJSONArray("data");
    	  		for(int i=0;i<categoryarr.length();i++){
    	  			SelfMediaCategoryEntry entry = new SelfMediaCategoryEntry();
    	  			JSONObject categoryobj = categoryarr.getJSONObject(i);
    	  			entry.setId(categoryobj.optInt("id"));
    	  			entry.setName(categoryobj.optString("name"));
    	  			mediaentry.add(entry);
    	  		}
    	  	
    	  	} catch (Exception e) {
    	  	}
      } 
	/**
	 * Parses the "mtlist" array inside "data" into category entries.
	 */
	public static void parseMagCategoryEntry(String json,List<SelfMediaCategoryEntry> mediaentry){
	      // has() turns a missing "data" or "mtlist" into a silent no-op; only failures while
	      // reading the mtlist array are printed, by the inner catch.
	      try {
	    	   JSONObject obj = new JSONObject(json);
	    	   if(obj.has("data")){
	    		   JSONObject dataobj = obj.getJSONObject("data");
	    		   if(dataobj.has("mtlist")){
	    			   try {
		    				JSONArray categoryarr = dataobj.getJSONArray("mtlist");
		    				if(categoryarr!=null){
		    	  		for(int i=0;i<categoryarr.length();i++){
		    	  			JSONObject categoryobj = categoryarr.getJSONObject(i);
		    	  			SelfMediaCategoryEntry entry = new SelfMediaCategoryEntry();
		    	  			entry.setId(categoryobj.optInt("id"));
		    	  			entry.setName(categoryobj.optString("name"));
		    	  			mediaentry.add(entry);
		    	  		}
		    			}
	    			   } catch (Exception e) {
	    				 e.printStackTrace();
	    			   }
	    		   }
	    	   }
	    	  		
	    	  	
	    	  	} catch (Exception e) {
	    	  	}
	      }
	
	
}
