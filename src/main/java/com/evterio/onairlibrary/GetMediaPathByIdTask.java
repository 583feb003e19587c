/*
 * Fetches a video's playback address and its clarity options from a server reply, loads them into
 * the player and reports the outcome through the shared static OAMediaPlayer.eventHandle.
 * resolveJSON parses the reply into fields, and successHC reads those same fields, so it relies on
 * resolveJSON having filled them first. Every failure path calls faildResultHC, and only when the
 * handler is set.
 */
package com.evterio.onairlibrary;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaPathByIdTask extends Task {
    
    private OAMediaPlayer oaPlayer;
    private String playerPath;
    private Context mContext;
    /**
     * Together with code 500, this default stays in place when parsing fails, so successHC then
     * takes the failure branch.
     */
    private String errorMsg="服务器连接异常，请稍后重试";
    private int code=500;
    /**
     * Filled in the reply's array order by resolveJSON and handed to setDefinitions.
     */
    private ArrayList<VideoClarity> mList=new ArrayList<VideoClarity>();
    public GetMediaPathByIdTask(OAMediaPlayer oaMediaPlayer,Context pActivity,
            String pURLPath, String pMethodType, JSONObject pAddParam) {
        super(pActivity, pURLPath, pMethodType, pAddParam);
        mContext=pActivity;
        oaPlayer=oaMediaPlayer;
    }

    @Override
    public void progressShow() {
        
    }

    @Override
    protected void resolveJSON(String pStrResult) {
        try {
            JSONObject jsonObject = new JSONObject(pStrResult);
            // Message and code are stored before code is checked, so a non-zero reply still passes
            // its own message to the failure branch.
            errorMsg=jsonObject.getString("message");
            code=jsonObject.getInt("code");
            if(code == 0){
                JSONObject result = new JSONObject(jsonObject.getString("data"));
                playerPath=result.getString("videoURL");
                JSONArray clarityJA = new JSONArray(result.getString("clarity"));
                if(clarityJA.length() > 0){
                    for (int j = 0; j < clarityJA.length(); j++) {
                        JSONObject obj = clarityJA.optJSONObject(j);
                        VideoClarity entry = new VideoClarity();
                        entry.setCode(obj.getString("code"));
                        entry.setName(obj.getString("name"));                        
                        mList.add(entry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void progressEnd(boolean pIsInterrupted) {
        
    }

    @Override
    public void nullResultHC(int pId) {
        // A null result and no network both report the fixed message, not errorMsg.
        if(OAMediaPlayer.eventHandle !=null){
            OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");  
        }
    }

    @Override
    public void noNetShowView() {
        if(OAMediaPlayer.eventHandle !=null){
            OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");  
        }
    }

    @Override
    public void successHC(String pSuccess, int pId) {
        // Both must hold: code 0 with any message other than "success" reports that message as a
        // failure.
        if(code==0 && errorMsg.equals("success")){
            boolean loaded = false;
            try {
                // The static URL is updated before setDataSource, so it keeps the new path even if
                // that call throws.
                OAMediaPlayer.mPlayerUrl=playerPath;
                oaPlayer.setDataSource(OAMediaPlayer.mPlayerUrl);
                oaPlayer.setDefinitions(mList);
                loaded = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Failure is reported when setDataSource threw; those exceptions are also logged.
            if(OAMediaPlayer.eventHandle !=null && !loaded){
                OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
            }else if(OAMediaPlayer.eventHandle !=null){
                OAMediaPlayer.eventHandle.successHC("success"); 
            }
        }else{
            if(OAMediaPlayer.eventHandle !=null){
                OAMediaPlayer.eventHandle.faildResultHC(errorMsg);  
            }
        }           
    }

}
