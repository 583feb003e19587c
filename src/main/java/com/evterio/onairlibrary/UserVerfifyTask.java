/*
 * Handles the reply to the credential check that OAMediaPlayer.initPlayer starts. resolveJSON
 * records message and code on the worker thread, and successHC then sets the shared
 * OAMediaPlayer.mVerifyUser and reports through the static eventHandle.
 */
package com.evterio.onairlibrary;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerfifyTask extends Task {
	private Context mLogin;
	private String errorMsg="服务器连接异常，请稍后重试...";
	/**
	 * Starts at 500, so a reply without a parsable code counts as a failure.
	 */
	private int    code=500;
	public UserVerfifyTask(Context context, String method, String url,
			JSONObject param) {
		super(context, method, url, param);
		mLogin=context;
	}

	@Override
	public void progressShow() {
	}

	@Override
	public void progressEnd(boolean isSuccess) {
	}

	@Override
	public void noNetShowView() {
		if(OAMediaPlayer.eventHandle!=null){
			OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
		}
	}

	@Override
	protected void resolveJSON(String json) {
		try {
			JSONObject	responseObject=new JSONObject(json);
			errorMsg	=responseObject.getString("message");
			code		=responseObject.getInt("code");
			if(code==0){
				// parsed only to validate the "data" field
				new JSONObject(responseObject.getString("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void nullResultHC(int callBackId) {
		if(OAMediaPlayer.eventHandle!=null){
			OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
		}
	}

	@Override
	public void successHC(String str, int callBackId) {
		// Both are needed: code 0 with message "ok" still fails, and "ok" is reported to
		// eventHandle.
		if(code==0 && errorMsg.equals("success")){
			OAMediaPlayer.mVerifyUser="verifySuccess";
			if(OAMediaPlayer.eventHandle!=null){
				OAMediaPlayer.eventHandle.successHC("success");
			}
		}else{
			OAMediaPlayer.mVerifyUser="verifyfaild";
			if(OAMediaPlayer.eventHandle!=null){
				OAMediaPlayer.eventHandle.faildResultHC(errorMsg);
			}
		}
	}
}
