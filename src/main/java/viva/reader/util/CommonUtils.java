package viva.reader.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.activity.WBShareActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.share.WxShare;
import viva.reader.store.VivaDBContract;
import viva.reader.tasks.CollectArticleTask;
import viva.reader.widget.CollectMenu;

/**
 * Shared helpers of the reading screens: reading themes, counts, grades, collecting, sharing, and
 * the user's tasks (gold and experience for reading, sharing, following ...).
 */
public class CommonUtils {

	/** Actions that earn the "+1 gold, +1 experience" animation. */
	public enum CommonAction {
		common_read, common_share, common_collect, common_comment, common_heat
	}

	/** Task kinds, with the id of the task in the user's task list. */
	public enum TaskType {
		task_read(1), task_section_read(2), task_section_share(3), task_book(4), task_follow(5), task_advertisment(6);

		final int taskId;

		TaskType(int taskId) {
			this.taskId = taskId;
		}
	}

	/** Article page colours per stored background position, day and night. */
	private static final String[] ARTICLE_DAY = { "#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4" };
	private static final String[] ARTICLE_NIGHT = { "#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39" };
	/** The menu bars over the article, one shade off the page. */
	private static final String[] MENU_DAY = { "#ffffff", "#fff7ec", "#f8f5e1", "#f5f3f9" };
	private static final String[] MENU_NIGHT = { "#262626", "#302623", "#34322b", "#262731" };
	/** Least experience of grades 1 to 7; a level's experience is the start of its grade. */
	private static final int[] GRADE_EXP = { 114, 399, 855, 1710, 3420, 5130, 10374 };
	private static final int[] GRADE_COLOR = { R.color.grade_1, R.color.grade_2, R.color.grade_3, R.color.grade_4,
			R.color.grade_5, R.color.grade_6, R.color.grade_7 };
	private static final String TASK_FILE = "viva_task";

	private static CommonUtils sInstance;

	/** The media item opened from the discover list, whose subscribe state follows the detail page. */
	public Subscription mediaDiscoverItem;

	private boolean mIfAdShow;
	private TaskBean mTasks;
	private final Map<TaskType, Set<String>> mCountedItems = new HashMap<TaskType, Set<String>>();
	private Dialog mTaskDialog;
	private List<Subscription> mCityList;

	public static synchronized CommonUtils getCommonInstance() {
		if (sInstance == null) {
			sInstance = new CommonUtils();
		}
		return sInstance;
	}

	public static synchronized void resetInstance() {
		if (sInstance != null) {
			sInstance.closeTaskPromptDialog();
		}
		sInstance = null;
	}

	// ------------------------------------------------------------ themes, counts, grades

	public static String getArticleThemeBackGroundColor(Context context) {
		return VivaApplication.config.isNightMode()
				? ARTICLE_NIGHT[position(SharedPreferencesUtil.getBlackBackgound(context))]
				: ARTICLE_DAY[position(SharedPreferencesUtil.getWhiteBackgound(context))];
	}

	public static String getArticleMenuThemeBackGroundColor(Context context) {
		return VivaApplication.config.isNightMode()
				? MENU_NIGHT[position(SharedPreferencesUtil.getBlackBackgound(context))]
				: MENU_DAY[position(SharedPreferencesUtil.getWhiteBackgound(context))];
	}

	private static int position(int stored) {
		return stored < 0 || stored > 3 ? 0 : stored;
	}

	/** A count in units of ten thousand, for the callers' "万" texts. */
	public static int getCount(int count) {
		return count / 10000;
	}

	/** The experience that stands for a user level (0 and 1 share the first grade). */
	public static int getCurColor(int level) {
		int i = Math.max(0, Math.min(level - 1, GRADE_EXP.length - 1));
		return GRADE_EXP[i];
	}

	/** Colour resource of the grade that an amount of experience reaches. */
	public static int getCurGrade(int experience) {
		int grade = 0;
		while (grade + 1 < GRADE_EXP.length && experience >= GRADE_EXP[grade + 1]) {
			grade++;
		}
		return GRADE_COLOR[grade];
	}

	/** The stamp image of a comment: 1 hot, 2 new; 0 (no image) otherwise. */
	public static int setCommentStamp(Integer stamp) {
		if (stamp == null) {
			return 0;
		}
		switch (stamp) {
		case 1:
			return R.drawable.topic_hot_text;
		case 2:
			return R.drawable.topic_new_text;
		default:
			return 0;
		}
	}

	/** Type of the user's subscription with this tag id; 0 when it is not subscribed. */
	public static int getTagType(String tagid) {
		ArrayList<Subscription> subs = VivaApplication.getUser(VivaApplication.getAppContext()).getmSubScription();
		if (subs != null && !TextUtils.isEmpty(tagid)) {
			for (Subscription sub : subs) {
				if (tagid.equals(String.valueOf(sub.getId()))) {
					return sub.getType();
				}
			}
		}
		return 0;
	}

	// ------------------------------------------------------------ collect and share

	/**
	 * Collects (collect true) or un-collects an item for the current user: the local collect
	 * table and the menu change at once; with sync 1 the change also goes to the server now,
	 * otherwise it goes up with the next collection list. Returns false when nothing changed
	 * (no network for a sync).
	 */
	public static boolean handleCollect(Activity activity, CollectMenu menu, boolean collect, String id, String type,
			FragmentManager fm, boolean anim, int sync, String tagid) {
		if (sync == 1 && !NetworkUtil.showToastIfNetDisable(activity)) {
			return false;
		}
		DAOFactory.getCollectDAO().deleteCollect(id, activity);
		if (sync != 1) {
			DAOFactory.getCollectDAO().addCollect(id, type, activity, collect, tagid);
		}
		if (menu != null) {
			menu.setCollected(collect, anim);
		}
		if (sync == 1) {
			AppUtil.startTask(new CollectArticleTask(menu, activity, id, type, collect));
		}
		return true;
	}

	/** The cached share picture of a video (its cover with a play mark), named by its id. */
	public static String getViodePic(String id) {
		File dir = FileUtil.instance().getImgDir();
		return dir == null ? null : new File(dir, MD5.md5(id)).getAbsolutePath();
	}

	/** Shares straight from one of the three buttons under an article: WeChat friend, moments, Weibo. */
	public static void share(ShareModel model, Activity activity, int buttonId) {
		if (!NetworkUtil.showToastIfNetDisable(activity)) {
			return;
		}
		if (buttonId == R.id.bottom_left_share) {
			new WxShare(activity, false, model, false).share();
		} else if (buttonId == R.id.bottom_center_share) {
			new WxShare(activity, true, model, false).share();
		} else if (buttonId == R.id.bottom_right_share) {
			WBShareActivity.invoke(activity, model);
		}
	}

	/** Web pages get a share button unless their url says showShareBtn=false. */
	public static boolean showShareBtn(String url) {
		return url == null || !url.contains(Config.SHOW_SHARE_BTN + "=false");
	}

	/** Sends the local order of the interest (1) or magazine (2) channels to the server. */
	public static void UpLoadMessage(final int kind) {
		final Context context = VivaApplication.getAppContext();
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				Login user = VivaApplication.getUser(context);
				int uid = Login.getLoginId(context);
				ArrayList<String> keys = kind == 1 ? SharedPreferencesUtil.getInterestListKeyByUid(context, uid)
						: SharedPreferencesUtil.getMagListKeyByUid(context, uid);
				ArrayList<Subscription> subs = user == null ? null : user.getmSubScription();
				if (keys == null || subs == null) {
					return;
				}
				ArrayList<Subscription> ordered = new ArrayList<Subscription>();
				for (String key : keys) {
					for (Subscription sub : subs) {
						if (key.equals(DataTools.getInterestKey(sub))) {
							ordered.add(sub);
							break;
						}
					}
				}
				if (!ordered.isEmpty()) {
					new HttpHelper().submitSub(ordered);
				}
			}
		});
	}

	// ------------------------------------------------------------ user and city

	/** Fills info from the current user's row of the user table. */
	public void getDbUserInfo(MeUserInfo info) {
		Context context = VivaApplication.getAppContext();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
					new String[] { String.valueOf(Login.getLoginId(context)) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				info.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
				info.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				info.mExperence = toInt(cursor.getString(cursor.getColumnIndex("exp_scores")));
				info.mSignin = toInt(cursor.getString(cursor.getColumnIndex("sig_days")));
				info.mIsSigned = cursor.getInt(cursor.getColumnIndex("signed")) == 1;
				info.mLevel = cursor.getInt(cursor.getColumnIndex("lvl"));
				info.mTitle = cursor.getString(cursor.getColumnIndex("user_title"));
				info.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				info.popularize = cursor.getString(cursor.getColumnIndex("popularize"));
				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				info.mNickname = nickname != null ? nickname : cursor.getString(cursor.getColumnIndex("user_name"));
				info.mUpper.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
				info.mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				info.mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				info.mUpper.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
				info.mMiddle.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
				info.mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				info.mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
				info.mMiddle.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
			}
		} catch (Exception e) {
			Log.w("CommonUtils", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Starts a one-shot location fix for the requests' location parameters. */
	public void setBdLocation() {
		VivaApplication.getInstance().stopLocation();
		VivaApplication.getInstance().setLocation();
	}

	public void stopLocate() {
		VivaApplication.getInstance().stopLocation();
	}

	/** Every city channel the app knows: the user's own and those of the discover sets. */
	public List<Subscription> getCityListData() {
		Login user = VivaApplication.getUser(VivaApplication.getAppContext());
		List<Subscription> cities = new ArrayList<Subscription>();
		Set<Integer> ids = new HashSet<Integer>();
		List<Subscription> all = new ArrayList<Subscription>();
		if (user.getmSubScription() != null) {
			all.addAll(user.getmSubScription());
		}
		if (user.getSubscriptionSet() != null) {
			for (SubscriptionSet set : user.getSubscriptionSet()) {
				all.addAll(set.getChildren());
			}
		}
		for (Subscription sub : all) {
			if (sub.getIsVivaCity() == 1 && ids.add(sub.getId())) {
				cities.add(sub);
			}
		}
		mCityList = cities;
		return cities;
	}

	/** Makes the city at position of the last city list the user's city in place of oldCity. */
	public void setVivaCity(Subscription oldCity, int position, ArrayList<Subscription> tagList) {
		if (mCityList == null || position < 0 || position >= mCityList.size()) {
			return;
		}
		Subscription city = mCityList.get(position);
		city.setIsVivaCity(1);
		city.setUser_id(oldCity.getUser_id());
		city.setIssubscribed(true);
		oldCity.setIssubscribed(false);
	}

	// ------------------------------------------------------------ tasks

	public void setIfAdShow(boolean show) {
		mIfAdShow = show;
	}

	/**
	 * Plays the "+1 gold, +1 experience" rise over the page for a logged-in user. Returns whether
	 * it played (not while an ad popup is open).
	 */
	public boolean aniCommonAction(Activity activity, CommonAction action, View gold, View exp) {
		if (mIfAdShow || activity == null || activity.isFinishing() || gold == null || exp == null
				|| Login.getUserType(activity) <= 1) {
			return false;
		}
		rise(gold, 0);
		rise(exp, 300);
		return true;
	}

	private static void rise(final View view, long delay) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(0, 0, 0, -view.getResources().getDisplayMetrics().density * 40));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(1000);
		set.setStartOffset(delay);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(set);
	}

	/** Loads the user's task list from the server into the task file. */
	public void getTaskData(Context context) {
		VivaHttpRequest request = new VivaHttpRequest(HttpHelper.URL_GET_MY_TASK + HttpReq.addTaskParams(context, -1, -1),
				VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200 && response.getBytes() != null) {
					writeTaskFile(new String(response.getBytes()));
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(context, request);
	}

	/** Stores the task list answer and takes its tasks as the current ones. */
	public synchronized void writeTaskFile(String json) {
		FileUtil.instance().saveXml(TASK_FILE, json.getBytes());
		mTasks = parseTasks(json);
		mCountedItems.clear();
	}

	private static TaskBean parseTasks(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			return obj.has("data") ? new TaskBean().getData(obj.getString("data")) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean countTask(Context context, TaskType type) {
		return countTask(context, type, null);
	}

	/**
	 * Counts one more done step of the task (once per itemId when given). Returns true when this
	 * step finished the task, which is then announced with the task dialog.
	 */
	public synchronized boolean countTask(Context context, TaskType type, String itemId) {
		if (mTasks == null) {
			byte[] data = FileUtil.instance().getXml(TASK_FILE);
			mTasks = data == null ? null : parseTasks(new String(data));
			if (mTasks == null) {
				return false;
			}
		}
		List<TaskBean.EveryDayTask> daily = mTasks.everydayTaskList;
		for (TaskBean.EveryDayTask task : daily) {
			if (task.id == type.taskId && task.status != 1) {
				if (!countsFirstTime(type, itemId)) {
					return false;
				}
				task.completeCount++;
				if (task.completeCount >= task.completeCondition) {
					task.status = 1;
					showTaskDialog(context, task.title);
					return true;
				}
				return false;
			}
		}
		for (TaskBean.RewardTask task : mTasks.rewardTaskList) {
			if (task.id == type.taskId && task.status != 1) {
				if (!countsFirstTime(type, itemId)) {
					return false;
				}
				task.completeCount++;
				if (task.completeCount >= task.completeCondition) {
					task.status = 1;
					showTaskDialog(context, task.title);
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/** False when itemId was already counted for this task; no itemId always counts. */
	private boolean countsFirstTime(TaskType type, String itemId) {
		if (itemId == null) {
			return true;
		}
		Set<String> counted = mCountedItems.get(type);
		if (counted == null) {
			counted = new HashSet<String>();
			mCountedItems.put(type, counted);
		}
		return counted.add(itemId);
	}

	/** A short prompt that a task was done; it closes itself after three seconds. */
	public void showTaskDialog(Context context, String message) {
		closeTaskPromptDialog();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Toast.makeText(VivaApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(context);
		int pad = (int) AndroidUtil.dip2px(context, 16);
		text.setPadding(pad, pad, pad, pad);
		text.setText(message);
		dialog.setContentView(text);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		mTaskDialog = dialog;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mTaskDialog == dialog) {
					closeTaskPromptDialog();
				}
			}
		}, 3000);
	}

	public void closeTaskPromptDialog() {
		if (mTaskDialog != null) {
			try {
				mTaskDialog.dismiss();
			} catch (Exception e) {
				Log.w("CommonUtils", e);
			}
			mTaskDialog = null;
		}
	}
}
