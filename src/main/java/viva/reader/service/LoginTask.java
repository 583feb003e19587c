/*
 * Runs the login on a worker thread and reports the outcome to the launcher through an
 * "update_launcher_action" broadcast whose "isSuccess" extra carries the result. doInBackground
 * first commits the user subscription cache and then posts the login request. On a zero result
 * code it installs the user, creates that user's message table, and migrates downloads and
 * collections. On failure it only points the message table name at the stored login id.
 * onPostExecute then sends the broadcast and, on success, resets the shared attempt counter.
 */
package viva.reader.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaHttpUtil;

public class LoginTask extends AsyncTask<String ,Void,Boolean>{
	/**
	 * Counts tasks created since the last successful login: each constructor adds one, and a
	 * successful onPostExecute resets it to 0.
	 */
	public static int loginCount = 0;
	boolean isLoginRight = false;
	private Context context;
	public static final int DEFAULT_RELOGIN_TIMES = 0;
	public LoginTask(Context context){
		this.context = context;
		LoginTask.loginCount ++;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		//在请求登录过程中置廊桥的值为false
		VivaHttpUtil.getMessagesStatus(false);
		// The cache is committed unless this is the first run of the app; on a first run it is
		// committed only when a login id other than 0 is already stored.
		if(!Login.getIsFirstToApp(context)){
			Login.commitUserSubCache(context);
		}else{
			if(Login.getLoginId(context) != 0)
				Login.commitUserSubCache(context);
		}
		//请求后台登录
		AuthorizeModel model = new AuthorizeModel();
		HttpHelper httpHelper = new HttpHelper();
		Result<Login> loginResult = httpHelper.login(model,false);
		if(loginResult.getCode() == 0){
			VivaApplication.setUser(loginResult.getData());
			UserInfoModel infoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
			
			//建立和用户关联的消息表	
			SqlLiteUtil.instance().createTableMag(context, infoModel.getId());
			
			// Only user types above 1 inherit the anonymous visitor's download list. The copy
			// state holds the copy's success, so a failed copy is tried again on the next login
			// and a successful one is not repeated.
			if(infoModel.getUser_type() > 1){
				//id copy匿名时
				if(!SharedPreferencesUtil.getCopyState(context)){
					UserInfoModel vistor = DAOFactory.getUserDAO().getVistor();
					if(vistor != null){
						boolean isSuccess = DAOFactory.getDownloadDAO().copyDownloadListFromAnonymity(vistor.getId() + "");
						SharedPreferencesUtil.setCopyState(context, isSuccess);
					}
				}
			}
			// params[1] is read here and again below, so execute must be called with at least two
			// arguments.
			if(params[1] != null){
				DAOFactory.getDownloadDAO().copyDownloadListFrom4X(params[1]);
			}
			
			//收藏id copy
			SharedPreferences collectSp = context.getSharedPreferences("syn_collection", Context.MODE_PRIVATE);
			boolean isSynClollection = collectSp.getBoolean("collection", true);
			// The flag defaults to true and is cleared only after a sync reports success, so every
			// login retries the collection sync until one attempt succeeds.
			if(isSynClollection){
				SqlLiteUtil.instance();
				if(DAOFactory.getCollectDAO().synCollectFrom4X(params[1])){
					SharedPreferences.Editor collectEditor = context.getSharedPreferences("syn_collection", Context.MODE_PRIVATE).edit();
					collectEditor.putBoolean("collection", false);
					collectEditor.commit();
				}
			}
			isLoginRight = true;
		}else{
			//设置默认数据库对应表
			SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(context);
		}
		return isLoginRight;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if(!result){
			fail();
		}else{
			loginCount = 0;
			
			Intent intent = new Intent();
			intent.setAction("update_launcher_action");
			intent.putExtra("isSuccess", true);
			context.sendBroadcast(intent);
		}
	}
	
	private void fail() {
		Intent intent = new Intent();
		intent.setAction("update_launcher_action");
		intent.putExtra("isSuccess", false);
		context.sendBroadcast(intent);
	}
}
