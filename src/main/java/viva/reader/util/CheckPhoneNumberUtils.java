/*
 * Validates phone number input and processes account JSON from the server. checkNumber returns
 * null for a valid number and a user-facing message otherwise, built on an exact eleven-digit
 * test. mathCheckMarkResult reads only the response code. parseUserInfo writes the user's props
 * and profile into the app's content provider.
 */
package viva.reader.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.store.VivaDBContract;

public class CheckPhoneNumberUtils {
	
	public static boolean isMobileNum(String numericStr) {
		// Matches exactly eleven ASCII digits and nothing else, so "1380013800" with ten digits or
		// "+8613800138000" both fail.
		Pattern p = Pattern
				.compile("^\\d{11}$");
		Matcher m = p.matcher(numericStr);

		return m.matches();
	}
	
	public static String checkNumber(String phoneNum) {
		   String msg = null;  
        // Callers get null for a valid number, one message for an empty or null input and another
        // for a malformed one.
        if (!TextUtils.isEmpty(phoneNum)) {
        	if (!isMobileNum(phoneNum))
        		msg = "请输入正确的手机号";
        	else 
        		msg = null;
        }
        else
        	msg = "请输入手机号";
        return msg;
	}
	
	/**
	 * 检查验证码是否正确
	 * @param context
	 * @param result
	 * @return
	 */
	public static int mathCheckMarkResult(Context context,String result) {
		// Returns -1 when the text is not JSON or has no integer "code", so callers cannot tell a
		// parse failure from a server code of -1.
		int code = -1;
		try {
			JSONObject rs = new JSONObject(result);
			code = rs.getInt("code");
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	private static String randomUserName(int nextId){
		String[] nameMatch = new String[]{"时尚达人","阅读达人"};
		Random random = new Random();
        // Picks one of the two prefixes at random and appends the id, so nextId 7 yields one of
        // the prefixes followed by "7".
        return nameMatch[random.nextInt(nameMatch.length)]+nextId;  
	}
	
	public static void parseUserInfo(Context context,String result){
		try {
			JSONObject rs = new JSONObject(result);
			int resultCode = rs.getInt("code");
			// Only code 0 writes anything; any other code leaves the stored data untouched.
			if(resultCode == 0){
				ContentValues milterValues;
		    	ContentValues values = new ContentValues();
				JSONObject data = rs.getJSONObject("data");
				int uid = data.getInt("id");
				int status = data.getInt("status");
				int currency = data.getInt("currency");
				int signin = data.getInt("signin");
				int experience = data.getInt("experience");
				String headIcon = data.getString("headIcon");
				// Every field read uses a throwing getter, so one missing key aborts the rest of
				// the parse; props already written in this loop stay written, and the user row is
				// not updated.
				JSONArray propArray = data.getJSONArray("props");
				for (int i = 0; i < propArray.length(); i++) {
					 JSONObject item =(JSONObject)propArray.get(i);
					 int prop_id = item.getInt("id");
					 String prop_name = item.getString("name");
					 String prop_image = item.getString("image");
					 int prop_type = item.getInt("type");
					 milterValues = new ContentValues();
					 milterValues.put("user_id", uid);
					 milterValues.put("miter_id", prop_id);
					 milterValues.put("miter_name", prop_name);
					 milterValues.put("miter_url", prop_image);
					 milterValues.put("miter_type", prop_type);
					 // Each prop is upserted: it updates the row matching this user and prop id,
					 // and inserts only when no row was updated, so repeating the same response
					 // does not duplicate rows.
					 int updated = context.getContentResolver().update(VivaDBContract.MITER_URI, milterValues, "user_id =? AND miter_id =?", new String[] {""+uid, ""+prop_id});
					 if (updated == 0) {
						 context.getContentResolver().insert(VivaDBContract.MITER_URI, milterValues);
					 }
				}
				int lvl = data.getInt("lvl");
				String title = data.getString("title");
				String nickName = data.getString("nickName");
				values.put("user_id", uid);
				values.put("user_type", status);
				values.put("currency", currency);
				values.put("sig_days", signin);
				values.put("exp_scores", experience);
				values.put("user_image", headIcon);
				values.put("lvl", lvl);
				values.put("user_title", title);
				values.put("nickname", nickName);
				
				int haCount = data.getInt("haCount");
				int smCount = data.getInt("smCount");
				int todayHotCount = data.getInt("todayHotCount");
				int totalHotCount = data.getInt("totalHotCount");
				int readConDays = data.getInt("readConDays");
				int readTotalDays = data.getInt("readTotalDays");
				String popularize = data.getString("popularize");
				String sid = data.getString("sid");
				int todayReadCount = data.getInt("todayReadCount");
				values.put("user_haCount", haCount);
				values.put("user_smCount", smCount);
				values.put("todayHotCount", todayHotCount);
				values.put("totalHotCount", totalHotCount);
				values.put("readConDays", readConDays);
				values.put("readTotalDays", readTotalDays);
				values.put("popularize", popularize);
				values.put("user_sid", sid);
				values.put("todayReadCount", todayReadCount);
				// This is an update only, so if no row exists yet for this user id, none of the
				// profile values are stored.
				context.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[] {""+uid});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
