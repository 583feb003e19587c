/*
 * Becomes the default uncaught-exception handler as soon as it is constructed, keeping the
 * previous handler. Construction also reads any crash log left on external storage and, if it is
 * non-empty, uploads it on a background thread. Once the server answers code 0, it records a
 * pingback with the error code and deletes the log. On a crash it gathers the package version and
 * Build fields, appends them with the stack traces to the log, sends the user to the home screen
 * and kills the process. buildPublicParams builds the device, channel and login query string that
 * goes with the upload.
 */
package viva.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.GetRandomCode;
import viva.reader.util.Log;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 * 
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * This context is used for package lookups, starting the home screen, HTTP requests and login
	 * data.
	 */
	Context context;
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类

	public static final String TAG = "CrashHandler";
	
	
	/**
	 * Filled by collectDeviceInfo and written as key=value lines ahead of the stack trace. A
	 * repeated key overwrites the earlier value.
	 */
	private Map<String, String> infos = new HashMap<String, String>();

	public UncaughtExceptionHandler(Context context){

		this.context=context;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Runs during construction, so a log saved by an earlier crash is sent the next time this
		// handler is created.
		checkLogCommitToServer();
	}


	/**
	 * 读取本地崩溃日志，不为空则在后台线程提交到服务器
	 */
	private void checkLogCommitToServer() {
		try{
			String exception = readException();
			// A null result, which comes from unmounted storage, and an empty file both skip the
			// upload.
			if(!TextUtils.isEmpty(exception)){
				new Thread(){
					@Override
					public void run() {
							// The network request runs on its own thread.
							sendException(exception);

					}
				}.start();
			}else{
				Log.d("error_viva", "本地日志为空,十秒钟已经崩溃了两次不进行记录日志,只进行退出客户端操作");
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.d("error_viva", "读取本地日志异常。捕捉到异常崩溃，只进行退出操作");
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if("release_edition".equals("release_edition")) {
			handleException(ex);
			if (mDefaultHandler != null) {
				// 交给系统默认的异常处理器处理
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}else{
			ex.printStackTrace();
		}
	}

	public void sendException(String error){
		// The same code goes into the POST body and into the pingback extra "e84".
		String errorCode = new GetRandomCode().createCode(VivaApplication.config.getErrorBackCount() + 1L);
		HttpReq httpReq = new HttpReq(context);

		// The log text is encoded, and errorCode follows as its own parameter.
		String data = "data=" + Uri.encode(error) + "&errorCode=" + Uri.encode(errorCode);

		String url = HttpHelper.URL_SENDEXCEPTION;
		String baseParams = buildPublicParams();

		// The public parameters are appended to the URL, and the log travels in the POST body.
		JSONObject result = httpReq.getPostResult(url + baseParams, data,
				false);
		// The log is deleted only when the response has code 0; otherwise the file stays and is
		// read again on the next construction.
		if (result != null && result.has("code")) {
			if (0 == result.optInt("code")) { // 返回code为0-->提交成功

				PingBackBean bean = new PingBackBean(
						"00010007", "", "", "");

				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e84", errorCode);
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, context);
				try {
					deleteFile();
					Log.d("error_viva", "sendException-to-server");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Device info is collected before the save, because saveCrashInfo2File writes infos. exit()
	 * comes last because it ends the process.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		collectDeviceInfo(context);
		saveCrashInfo2File(ex);
		Log.d("error_viva", "saveCrashInfo2File");
		exit(true);
		return true;
	}

	/**
	 * 删除日志文件
	 * @throws IOException
	 */
	private void deleteFile() throws IOException{
		Log.d("error_viva", "deleteFile");
		// This directory and LOGFILENAME must match the ones used by saveCrashInfo2File and
		// readException.
		File dir = new File(Environment.getExternalStorageDirectory(), "viva5/crash");
		File file = new File(dir, LOGFILENAME);
		if (file.exists()) {
			file.createNewFile();
		}
		file.delete();
		Log.d("error_viva", "deleteFile_finish");
	}

	// 回到桌面并结束进程
	private synchronized void exit(boolean isShow) {
		Log.d("error_viva", "退出");
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is required to start an activity from a context that is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
    public String buildPublicParams() {
    	return buildPublicParams(null);
    }
    private String buildPublicParams(AuthorizeModel authorizeModel) {
		// Channel, version and push key are read from the manifest meta-data once and cached in
		// static fields. If the package is not found, "Error001" and "0.0.0" are used instead.
		if (VivaApplication.sVersion == null || VivaApplication.sChannel == null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo info = packageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = info.metaData;
				VivaApplication.sChannel = metaData.getString("CHANNEL");
				VivaApplication.sVersion = metaData.getString("VERSION");
				VivaApplication.sJPUSH_APPKEY = metaData.getString("JPUSH_APPKEY");
			} catch (PackageManager.NameNotFoundException e) {
				VivaApplication.sChannel = "Error001";
				VivaApplication.sVersion = "0.0.0";
				Log.d(TAG, e);
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("platform=android");
		// 新增版本信息
		sb.append("&installversion=").append(VivaApplication.sVersion);
		// 新增渠道
		sb.append("&channelno=").append(VivaApplication.sChannel);

		// "mid" carries the device id from DeviceUtil.
		sb.append("&mid=").append(DeviceUtil.getIMEI(context));

        Location location = VivaApplication.getsLocation();
        // The location is added only when one is known, for example "&latlng=39.9,116.4".
        if(location != null)
        {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            sb.append("&latlng=").append(latitude).append(",").append(longitude);
        }

		// Without an authorize model, the login id and session id identify the user. With one,
		// sign=15 is sent along with a third-party type.
		if (authorizeModel == null) {
            // 用户校验
            sb.append("&uid=").append(Login.getLoginId(context));
            sb.append("&sid=").append(Login.getSessionId(context));

        } else {
            sb.append("&sign=").append(15);
            // 第三方校验参数
            if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {
                UserInfoModel umMe = DAOFactory.getUserDAO().getUser(
                		Login.getLoginId(context));
                int type = umMe.getUser_type();
                authorizeModel.setType(type);
                // For a stored user type of 2 to 5, the share id and type are sent, for example
                // "&uid=<share_id>&type=3". Any other type sends only type=1.
                if(type == 3||type == 2||type == 5||type==4){
                	sb.append("&uid=").append(umMe.getShare_id());
                    sb.append("&type=").append(umMe.getUser_type());
                }else{
                	sb.append("&type=").append(1);
                }
            } else {
                sb.append("&type=").append(authorizeModel.getType());
                if (authorizeModel.getShare_id() != null) {
                    sb.append("&uid=").append(authorizeModel.getShare_id());
                }
            }
         }

		return sb.toString();
	}


	private String saveCrashInfo2File(Throwable ex) {

		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is not fixed, so the key lines can appear in any order.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the whole cause chain and appends each cause's trace after the main one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(Environment.getExternalStorageDirectory(),
						"viva5/crash");
				if (!dir.exists()) {
					dir.mkdirs();// 如果文件夹不存在，创建文件夹
				}
				File file = new File(dir, LOGFILENAME);
				if (file.exists())
					file.createNewFile();
				// The file is opened in append mode, so crashes that happen before a successful
				// upload build up in one log.
				FileOutputStream fos = new FileOutputStream(file, true);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
			return LOGFILENAME;
		} catch (Exception e) {
			Log.d(TAG, "an error occured while writing file..." + "::"
					+ e.getMessage());
		}
		return null;
	}

	public static final String LOGFILENAME = "crash-viva.log";
	
	private String readException() throws IOException {
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory(),
					"viva5/crash");
			if (!dir.exists()) {
				dir.mkdirs();// 如果文件夹不存在，创建文件夹
			}
			File file = new File(dir, LOGFILENAME);
			if (file.exists())
				file.createNewFile();
			
			if(file.exists()){
				FileReader read = new FileReader(file);
				BufferedReader reader = new BufferedReader(read);
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with CRLF, so the uploaded text uses \r\n whatever the file
					// held.
					buffer.append(line).append("\r\n");
				}
				reader.close();
				return buffer.toString();
			}
			
		}
		
		return null;
	}

	/**
	 * 收集设备信息
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e);
		}
		// Every declared field of Build is read by reflection. A field whose value fails to read
		// or convert, such as a null value, is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.d(TAG, e);
			}
		}
	}

}
