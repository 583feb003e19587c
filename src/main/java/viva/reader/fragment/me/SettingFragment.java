/*
 * Builds the settings page inside the host activity's header and layout, and wires each row to
 * onClick and the push toggle to onCheckedChanged. Nested AsyncTasks measure the image cache,
 * clear it, check for an update and log out. Each task other than the size one shows and dismisses
 * the shared progress dialog on VivaApplication.config, then reports on the UI thread. Logout runs
 * showQuitDialog, then LogoutTask: it revokes the third-party session by user type, logs in again
 * with an AuthorizeModel of type 1, and on success resets message counts and leaves the page.
 */
package viva.reader.fragment.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.activity.HelperActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.UpdateActivity;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 *  个人页面设置
 *
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * File and key for the push switch; onCreateView and the static isPushNotification both read
	 * it with a default of true, so push counts as on until the toggle is first changed.
	 */
	private static final String VIVA_PUSH = "viva_setting_ispush";
	private static final String PUSH_KEY = "ispush";
	private RelativeLayout logout;
	private Button back_image;
	private ToggleButton isPushButton;
	private SharedPreferences sp;
	private TextView cacheTotal;
	/**
	 * 注销对话框
	 */
	AlertDialogFragment dialog;
	/**
	 * 注销QQ登录使用
	 */
	private Tencent mTencent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Kept in a field because LogoutTask calls logout on it for user type 3.
		mTencent = VivaApplication.config.getTencent();
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);

		// The title button belongs to the host activity's layout, not this fragment's view, so the
		// host must contain me_title.
		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setText(R.string.me_setting);
		back_image.setVisibility(View.VISIBLE);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_setting_main, null);

		sp = getActivity().getSharedPreferences(VIVA_PUSH, Context.MODE_PRIVATE);

		logout = (RelativeLayout) view.findViewById(R.id.setting_logout);
		logout.setOnClickListener(this);
		// Needs logout assigned first, since showLogout sets its visibility.
		showLogout();

		isPushButton = (ToggleButton) view.findViewById(R.id.setting_remind_checkbox);
		// The stored state is applied before the listener is attached, so restoring it does not
		// trigger onCheckedChanged and re-register or stop push.
		isPushButton.setChecked(sp.getBoolean(PUSH_KEY, true));
		isPushButton.setOnCheckedChangeListener(this);

		view.findViewById(R.id.setting_about_layout).setOnClickListener(this);
		view.findViewById(R.id.setting_good_app_layout).setOnClickListener(this);
		((TextView) view.findViewById(R.id.setting_current_version)).setText("当前版本v" + VivaApplication.sVersion);
		view.findViewById(R.id.setting_clear_layout).setOnClickListener(this);
		cacheTotal = ((TextView) view.findViewById(R.id.setting_clear_total));
		view.findViewById(R.id.setting_update_layout).setOnClickListener(this);
		view.findViewById(R.id.setting_mehandle_layout).setOnClickListener(this);
		view.findViewById(R.id.setting_userhelp_layout).setOnClickListener(this);
		// The size is written to cacheTotal in onPostExecute, so cacheTotal must already be
		// assigned here.
		AppUtil.startTask(new HttpTask(), "");

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Sums the file sizes under lifetime/img on external storage and formats the total; any
	 * exception during the walk yields "0KB" instead of failing.
	 */
	class HttpTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String fileSize ;
			try {
				fileSize= FileUtil.FormetFileSize(FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/lifetime/img")));
			} catch (Exception e) {
				e.printStackTrace();
				fileSize= "0KB";
			}
			return fileSize;
		}

		@Override
		protected void onPostExecute(String result) {
			cacheTotal.setText("可清除"+result);
		}
	}
	private void showLogout(){
		// The row shows only for user types 2, 3, 4 and 5, the same types LogoutTask handles; any
		// other type hides it.
		int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
		if(type == 3 ||type == 2 || type == 4 || type == 5)
			logout.setVisibility(View.VISIBLE);
		else
			logout.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_logout://注销
				// The ping-back and the clearing of listATopic run as soon as the dialog opens,
				// whether or not the user later confirms.
				showQuitDialog();
                PingBackUtil.JsonToString(new PingBackBean("011100008", "", "01110", ""), getActivity());
				// 清除关注列表的数据
				VivaApplication.listATopic.clear();
				break;
			case R.id.setting_about_layout://关于
                PingBackUtil.JsonToString(new PingBackBean("011100004", "", "01110", ""), getActivity());
				AboutFragment about = AboutFragment.newInstance();
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), about, true);
				break;
			case R.id.setting_good_app_layout://推荐app
                PingBackUtil.JsonToString(new PingBackBean("011100001", "", "01110", ""), getActivity());
				RecommendSoftFragment soft = RecommendSoftFragment.newInstance();
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), soft, true);
				break;
			case R.id.setting_clear_layout:
                PingBackUtil.JsonToString(new PingBackBean("011100006", "", "01110", ""), getActivity());
				// The same tap also feeds the showChannel tap counter.
				AppUtil.startTask(new ClearCacheTask(), "");
				showChannel();
				break;
			case R.id.setting_update_layout://检查版本升级
				// Offline, only a toast is shown, and neither the ping-back nor UpdateTask runs.
				if (!NetworkUtil.isNetConnected(getActivity())) {
					ToastUtils.instance().showTextToast(getActivity(), R.string.error_phone_signal);
					return;
				}
                PingBackUtil.JsonToString(new PingBackBean("011100005", "", "01110", ""), getActivity());
				AppUtil.startTask(new UpdateTask(), "");
				break;
			case R.id.setting_mehandle_layout://我的手账
				MeHandleFragmentActivity.invoke(getActivity(), 4);
				break;
			case R.id.setting_userhelp_layout://使用说明
				VivaApplication.config.count = 1;
				HelperActivity.invoke(getActivity());
				break;
		}
	}

	
	// 显示当前使用的渠道号
	int clickCount =0;
	/**
	 * The first counted tap starts a 5-second Timer whose task zeroes clickCount. Example: taps 1
	 * to 11 raise the count to 11, and the 12th tap within those 5 seconds sees 11 > 10 and opens
	 * the dialog.
	 */
	Timer tExit = null;	
	/**
	 * Synchronized because the Timer thread also changes clickCount and tExit; the TimerTask locks
	 * SettingFragment.this, the same monitor.
	 */
	private synchronized void showChannel(){
		if (clickCount > 10) {
			clickCount =0;
			Dialog dialog  = new Dialog(getActivity());
			dialog.setTitle("Information for Developer");
			dialog.setContentView(R.layout.show_developer_information);
			TextView tx= (TextView)dialog.findViewById(R.id.show_developer_information_tx);
			StringBuilder sb = new StringBuilder();
			sb.append("PackageName : " + VivaApplication.sPackageName).append("\n")
					.append("\n").append("Channel："+ VivaApplication.sChannel).append("\n")
					.append("\n").append("code:"+ VivaApplication.getVersionCode(getActivity())).append("\n").append("\n")
					.append(VivaApplication.buglyIsOpen? "Bugly is open" :"Bugly is close" ).append("\n")
					.append("\nA环境-->：").append("release_edition".equals("release_edition") ?"正式环境" :("release_edition".equals("test_edition") ? "测试环境" :"开发环境")).append("\n")
					.append("\nS环境-->：").append("线上").append("\n").append("\n")
					.append("release_edition".equals("release_edition") ? "Error log feed back to server is open" :"Error log feed back to server is close").append("\n")
					.append("\n").append("\n")
					.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tAuthor : AB");
			tx.setText(sb.toString());
			dialog.setCancelable(true);
			dialog.show();
			// tExit is non-null here: the count rises only in the else branch, which starts a
			// timer, and every path that nulls tExit also zeroes the count.
			tExit.cancel();
			tExit.purge();
			tExit = null;
		}else{
			clickCount++;
			if(tExit ==null){
				tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (SettingFragment.this) {
							// A run already under way when the dialog branch cancelled the timer
							// finds tExit null and leaves the new count alone.
							if (tExit == null) {
								return;
							}
							clickCount = 0;
							tExit.cancel();
							tExit.purge();
							tExit = null;
						}
					}
				}, 5000);
			}
		}
	}
	
	public class UpdateTask extends AsyncTask<String, Void, Result<UpdateInfoModel>> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_update_message, getActivity());
		}

		@Override
		protected Result<UpdateInfoModel> doInBackground(String... param) {
			return new HttpHelper().checkUpdata();
		}

		@Override
		protected void onPostExecute(Result<UpdateInfoModel> result) {
			VivaApplication.config.dismissDialogP();
			// A null result only dismisses the dialog; no toast is shown.
			if (result != null) {
				updateLogic(result.getData());
			}
		}
	}

	/**
	 * Only data types 1 and 2 open UpdateActivity, with the model as a Serializable extra. Other
	 * types with an update do nothing. A null model or no update gives the up-to-date toast.
	 */
	private void updateLogic(UpdateInfoModel updateInfoModel) {
		if (getActivity() == null) {
			return;
		}
		if (updateInfoModel != null && updateInfoModel.isUpd()) {
			switch (updateInfoModel.getDataType()) {
				case 1:
				case 2:
					Intent intent = new Intent(getActivity(), UpdateActivity.class);
					intent.putExtra("from_me", true);
					Bundle bundle = new Bundle();
					bundle.putSerializable("updatemodel", updateInfoModel);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				default:
					break;
			}
		} else {
			if (getActivity() == null) {
				return;
			}
			ToastUtils.instance().showTextToast(R.string.setting_update_isnew);
		}
	}

	public class ClearCacheTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_clear_now, getActivity());
		}

		@Override
		protected Object doInBackground(Object... params) {
			FileUtil.instance().clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			VivaApplication.config.dismissDialogP();
			// The fragment may have been detached while clearing, so no toast or size refresh is
			// done then.
			if (getActivity() == null) {
				return;
			}
			ToastUtils.instance().showTextToast(R.string.setting_clear_success);
			// Measures the cache again so the label shows the size after clearing.
			AppUtil.startTask(new HttpTask(), "");
		}
	}

	private void showQuitDialog() {
		// One dialog instance is reused across taps on the logout row.
		if(dialog == null)
			dialog = new AlertDialogFragment();

		//注销时先存一下当前用户红点状态（便于再次登录时读取）
		SharedPreferencesUtil.saveRedsState(getActivity(), Login.getLoginId(VivaApplication.getAppContext()) + "");
		dialog.showView(getFragmentManager(), getString(R.string.setting_logout_message), getString(R.string.setting_logout_cancel), getString(R.string.setting_logout_confirm), new AlertDialogFragment.OnButtonListener() {

			@Override
			public void onClickLeft(String message) {
			}

			@Override
			public void onClickRight() {
				AuthorizeModel authorizeModel = new AuthorizeModel();
				authorizeModel.setType(1);
				// The resets below run at once on the UI thread, before the task finishes, so they
				// happen even if logout fails.
				AppUtil.startTask(new LogoutTask(getActivity(), authorizeModel), "");
				SharedPreferencesUtil.setMagazineTime(getActivity(),0L);
				SharedPreferencesUtil.setTabMagazineTime(getActivity(),0L);
				SharedPreferencesUtil.setInt(getActivity(), 0);
				VivaApplication.mapName.clear();
            }
        });
    }

    class LogoutTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The activity at the time of the tap; onPostExecute skips its UI work when this is null.
         */
        private Context context;
        private AuthorizeModel authorizeModel;

		public LogoutTask(Context context, AuthorizeModel authorizeModel) {
			this.context = context;
			this.authorizeModel = authorizeModel;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// With no connection the task returns false and the user's session is left untouched.
			if (!NetworkUtil.isNetConnected(getActivity())) {
				return false;
			} else {
				int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext())).getUser_type();
				// Type 2 clears AccessTokenKeeper only when the logout response's result field is
				// "true". Type 3 logs out of Tencent, type 4 has no step, and type 5 unregisters
				// the WeChat app.
				if (type == 2) {
					String token = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_assesstoken();
					HttpHelper helper = new HttpHelper();
					JSONObject object = helper.logoutSinaWB(token);
					if (object != null) {
						String result = object.optString("result");
						if (result != null && result.equals("true")) {
							AccessTokenKeeper.clear(context);
						}
					}
				} else if (type == 3) {
					mTencent.logout(getActivity());
				} else if (type == 4) {
				} else if (type == 5) {
					// 取消微信授权
					WXAPIFactory.createWXAPI(getActivity(), WXUtil.getWechatAPP_ID(), true).unregisterApp();
				}

				// Runs before the login request, while the old login id is still current.
				Login.commitUserSubCache(getActivity());
				Result<Login> requestResult = new HttpHelper().login(authorizeModel, true);
				// On code 0 the new user is installed and the magazine table name is rebuilt from
				// the new login id, so later table access targets that user.
				if (requestResult.getCode() == 0) {
					VivaApplication.setUser(requestResult.getData());
					SqlLiteUtil.MAG_TABLE_NAME ="viva_mag_" + Login.getLoginId(getActivity());
					return true;
				} else {
					return false;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP("正在注销登录...", getActivity());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			VivaApplication.config.dismissDialogP();
			if (result) {
				if (context == null) {
					return;
				}
				VivaApplication.getInstance().loginChangedBroadCast();
				ToastUtils.instance().showTextToast(R.string.me_logout_success);
				// Makes the row non-clickable so a second logout cannot be started from this page.
				logout.setClickable(false);
				Config.USER_LOGOUT = true;
				if (TabHome.tabHomeInstance != null) {
					TabHome.tabHomeInstance.resetHeart();
				}
				VivaApplication.config.setSysMsgCount(0);
				VivaApplication.config.setCommunityMsgCount(0);
				VivaApplication.config.setTopicMsgCount(0);
				SharedPreferencesUtil.restoreRedsState(context, Login.getLoginId(VivaApplication.getAppContext()) + "");
				SharedPreferencesUtil.setIsFirstOpenInterest(context,true);
				// The host activity is finished only when AppUtil.back returns true and the
				// fragment is still attached.
				if (AppUtil.back(getFragmentManager()) && getActivity() != null) {
					getActivity().finish();
				}
			} else {
				if (context == null) {
					return;
				}
				ToastUtils.instance().showTextToast(R.string.me_logout_fail);
			}
		}
	}

	/**
	 * Static so code without this fragment can read the switch; it uses the same file, key and
	 * default as onCreateView.
	 */
	public static boolean isPushNotification(Context context) {
		SharedPreferences sp = context.getSharedPreferences(VIVA_PUSH, Context.MODE_PRIVATE);
		return sp.getBoolean(PUSH_KEY, true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch is stored twice: under ispush in viva_setting_ispush and under key_push_able
		// in viva_setting.xml.
		sp.edit().putBoolean(PUSH_KEY, isChecked).commit();
		
		final String PUSH_ABLE = "key_push_able";
		final String FILE_NAME = "viva_setting.xml";
		
		SharedPreferences settings = getActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (isChecked) {
			// Mi phones register or unregister MiPush; other phones resume or stop JPush.
			if (VivaApplication.isMiPhone()) {
				VivaApplication.getInstance().registerMiPush();

			}else{
				JPushInterface.resumePush(getActivity());
			}

			editor.putBoolean(PUSH_ABLE, true);
		} else {
			if (VivaApplication.isMiPhone()) {
				MiPushClient.unregisterPush(getActivity());
			}else{
				JPushInterface.stopPush(getActivity());
			}


			editor.putBoolean(PUSH_ABLE, false);
		}
		editor.commit();

		// Only logged on non-Mi phones, where JPush was the service toggled.
		if (!VivaApplication.isMiPhone())
		Log.d("SettingFragment", "isJPushStopped：" + JPushInterface.isPushStopped(getActivity()));
	}



}
