/*
 * Lazily created singleton that decides whether the magazine tab should show a new-issue hint.
 * getNewMag picks a context and starts a background thread. That thread fetches the subscription
 * model, collects the list of new magazines and checks their read state. Magazines with a bookmark
 * are marked read. The newest lastUpdate among the unread ones is compared with the stored tab
 * time, and the result is saved as a tab flag and broadcast.
 */
package viva.reader;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class VIVAMethod {
	private static VIVAMethod mVIVAMethod = null;
	private Context mContext = null;
	
	private VIVAMethod(){}
	
	public static VIVAMethod instance(){
		if(null == mVIVAMethod){
			mVIVAMethod = new VIVAMethod(); 
		}
		return mVIVAMethod;
	}
	
	public void getNewMag(Context context){
    	// A null context falls back to the application context.
    	mContext = context == null ? VivaApplication.getAppContext() : context;
    	final int userId = VivaApplication.getUser(mContext).getUid();
    	
		new Thread(new Runnable() {  
		    public void run() {  
		    	requestMeSubNumAndSave(mContext, userId);
		    }
		}).start();    
    }
    
    //请求新杂志列表，检查是否需要提示
	private void requestMeSubNumAndSave(Context mContext, int uid){
		HttpHelper httpHelper = new HttpHelper();
		Result<Sub_Model> sub_model_r = httpHelper.getSubModel();
		ArrayList<SubNew> submodelsnews = new ArrayList<SubNew>();
		// If the response, its data or its new-magazine block is null, nothing is checked or
		// broadcast.
		if (null != sub_model_r) {
			Sub_Model subModelSup = sub_model_r.getData();
			if (null != subModelSup) {
				SubDataNew submodelnew = subModelSup.getSubDataNew();
				if (null != submodelnew) {
					// 获得新杂志
					submodelsnews.addAll(submodelnew.getNewList());
					chckedReadType(mContext, submodelsnews);
				}
			}
			
		}
	}	
	private void chckedReadType(Context context, ArrayList<SubNew> submodelsnews) {
		 int time = 0;
		 // 检查阅读类型
		    for(int i=0;i<submodelsnews.size();i++){
		    	SubNew subnew = submodelsnews.get(i);
		    	// A stored bookmark value above -1 counts as read.
		    	boolean isRead = SharedPreferencesUtil.getBookmark(context, DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId(), ""+subnew.getMagId()) > -1;
		    	if(isRead){
		    		subnew.setReadType(true);
		    	}else{
		    		int submagtime = subnew.getLastUpdate();
		    		
		    		// Example: unread magazines updated at 100, 250 and 180 give a time of 250. If
		    		// every magazine is read, the time stays 0.
		    		time = time >= submagtime ? time:submagtime;
		    	}
		    }
		    // With a stored tab time of 200, a time of 250 sets the flag and broadcasts true; any
		    // time at or below 200 broadcasts false.
		    if(time > SharedPreferencesUtil.getTabMagazineTime(context)){
		    	// 有新杂志刊登出来
		    	VivaApplication.config.setTabIsNeedShow("mag_broadcast_key", true);
		    	VivaApplication.getInstance().sendMineBroadCast(true,
						"viva.reader.mag_broadcast_final");
		    }else{
		    	VivaApplication.config.setTabIsNeedShow("mag_broadcast_key", false);
		    	VivaApplication.getInstance().sendMineBroadCast(false,
						"viva.reader.mag_broadcast_final");
		    }
	}
}
