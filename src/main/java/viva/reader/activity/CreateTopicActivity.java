/*
 * Runs the screen for writing a new topic, or editing an existing one when the intent carries a
 * topic id. A topic has a title, a body, up to 9 images and an anonymity flag. onCreate wires the
 * views, the image adapter and the listeners; in edit mode it fetches the topic detail over HTTP
 * and fills the fields on the main thread. Picked images come back under request code 12306 and
 * are appended to the shared list that the adapter shows. Submitting checks the title and login,
 * builds a TopicBean and hands it, with the shared handler, to UploadImgUtils. The handler's
 * message codes drive the result UI, and after success the commit button's finish text makes back
 * and commit close the screen directly.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.adapter.AddImageAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.magshow.TopicBean;
import viva.reader.home.TopicActivity;
import viva.reader.meta.topicfeed.TopicModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5Util;
import viva.reader.util.UploadImgUtils;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

public class CreateTopicActivity extends BaseFragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private EditText title;
	private ScrollView svContentPart;
	private EditText content;
	private GridView gv;
	/**
	 * Image paths or URLs shown by the adapter, which gets this same instance; it may hold
	 * "add_icon" placeholder entries, which getList strips.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private AddImageAdapter adapter;
	private Button back;
	private TextView topicCommit;
	private Dialog backDialog;
	private ImageView addImg;
	/**
	 * 1 means anonymous (see the check in parseDetailJson); checkInput sets it from the checkbox
	 * at submit time and the detail fetch sets it from the server.
	 */
	private int permissionStatus = 1;
	private RelativeLayout succeedTips;
	public int fromWhere = 1;
	private RelativeLayout mProgressLoading;
	private RelativeLayout mLoadFail;

	private CheckBox anonymityState;

	private String mTopicId;

	public static final String TOPIC_ID = "topic_id";

	/**
	 * Passed to UploadImgUtils so it can tell creating from editing.
	 */
	private boolean isNewTopic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Disables the enter animation; it is called before super.onCreate.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_topic_fragment_layout);

		initView();
		initAdapter();
		initListener();

		isNewTopic = true;

		// The key matches the one invoke writes; an empty or missing id keeps create mode.
		mTopicId = getIntent().getStringExtra(TOPIC_ID);
		if (!TextUtils.isEmpty(mTopicId)) {
			isNewTopic = false;
			// Created before the fetch because parseDetailJson writes into it.
			modiModel = new TopicModel();
			getTopicDetail();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The button text doubles as a submitted flag: handler case 200 switches it to the
			// finish string, after which back just closes; before that a leave confirmation is
			// shown.
			if (topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))) {
				finish();
				return true;
			} else {
				confirmDialog(false);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void initAdapter() {
		// The adapter shares list and handler, so every list change must be followed by
		// resetAdapter.
		adapter = new AddImageAdapter(list, this, handler);
		gv.setAdapter(adapter);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initListener() {
		back.setOnClickListener(this);
		topicCommit.setOnClickListener(this);
		addImg.setOnClickListener(this);
		findViewById(R.id.create_topic_add_img_txt).setOnClickListener(this);
		anonymityState.setOnCheckedChangeListener(this);
	}

	private void initView() {
		gv = (GridView) findViewById(R.id.create_topic_add_img_gv);
		back = (Button) findViewById(R.id.create_topic_top_bar_left);

		title = (EditText) findViewById(R.id.create_topic_input_title);
		// Keeps newlines out of the title: onTextChanged records where the last change started and
		// afterTextChanged deletes a '\n' at that spot, or at the end when the change was at the
		// last character. Example: Enter after "abc" gives "abc\n" with inner 3 equal to length-1,
		// so the else branch removes index 3.
		title.addTextChangedListener(new TextWatcher() {
			private int inner = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				inner = start;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 标题不让输入换行
				if (s.length() > 0) {
					if (inner < s.length() - 1) {
						if (s.charAt(inner) == '\n') {
							s.delete(inner, inner + 1);
						}
					} else {
						int index = s.length() - 1;
						if (s.charAt(index) == '\n')
							s.delete(index, index + 1);
					}
				}
			}
		});

		content = (EditText) findViewById(R.id.create_topic_content_inputs);
		anonymityState = (CheckBox) findViewById(R.id.create_topic_anonymity_check);
		addImg = (ImageView) findViewById(R.id.create_topic_add_img);
		succeedTips = (RelativeLayout) findViewById(R.id.submit_topic_succeed_rl);

		topicCommit = (TextView) findViewById(R.id.topic_commit_tv);
		mProgressLoading = (RelativeLayout) findViewById(R.id.progress_container);
		mProgressLoading.setVisibility(View.GONE);

		mLoadFail = (RelativeLayout) findViewById(R.id.failed_load_refresh_rl);
		mLoadFail.setVisibility(View.GONE);

		svContentPart = (ScrollView) findViewById(R.id.message_center_part);

		// In day mode the hints are grey; in night mode the layout's hint color stays.
		if (false == VivaApplication.config.isNightMode()) {
			title.setHintTextColor(Color.parseColor("#bbbbbb"));
			content.setHintTextColor(Color.parseColor("#bbbbbb"));
		}
	}

	/**
	 * The bundle goes under "creae_topic_bundle", and the id under "topic_id", which equals
	 * TOPIC_ID read in onCreate.
	 */
	public static void invoke(Context context, String topicId, Bundle b) {
		Intent intent = new Intent(context, CreateTopicActivity.class);
		if (null != b)
			intent.putExtra("creae_topic_bundle", b);
		if (!TextUtils.isEmpty(topicId))
			intent.putExtra("topic_id", topicId);
		context.startActivity(intent);
	}

	public static void startForResult(Context context) {
		// The context must be a TopicActivity or the cast throws; the caller receives RESULT_OK
		// under request code 200 after a successful submit.
		Intent intent = new Intent(context, CreateTopicActivity.class);
		((TopicActivity) context).startActivityForResult(intent, 200);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Sizes the image grid by entry count: 0 entries gives height 0 and hides it, 1 to 5 give 15%
	 * of the configured width, 6 or more give 22%. Example: width 1080 gives 162 or 238 (237.6
	 * rounded).
	 */
	private void resetGridViewHeight() {
		if (list.size() < 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
			gv.setLayoutParams(params);
		} else if (list.size() > 0 && list.size() < 6) {
			int height = (int) Math.round(VivaApplication.config.getWidth() * 0.15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					height);
			gv.setLayoutParams(params);
		} else {
			int height = (int) Math.round(VivaApplication.config.getWidth() * 0.22);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					height);
			gv.setLayoutParams(params);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume so the grid fits the list after returning from the picker.
		resetGridViewHeight();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_topic_top_bar_left:
			if (topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))) {
				finish();
			} else {
				confirmDialog(false);
			}
			break;
		case R.id.topic_commit_tv:
			if (topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))) {
				finish();
			} else {
				// Reports a ping-back, closes the keyboard on both fields, then submits.
				PingBackBean pingBackBean = new PingBackBean("011940001", "", "01194", "01194");
				PingBackUtil.JsonToString(pingBackBean, this);
				hideKeyboard(title);
				hideKeyboard(content);
				commit();
			}
			break;
		case R.id.create_topic_add_img:
		case R.id.create_topic_add_img_txt:
			PingBackBean pingBackBean = new PingBackBean("011940003", "", "01194", "01194");
			PingBackUtil.JsonToString(pingBackBean, this);
			loadImg();
			break;
		}
	}

	/**
	 * If the user is not logged in, only the login screen opens and nothing is sent, so the user
	 * must tap commit again.
	 */
	private void commit() {
		if (checkInput()) {
			if (VivaApplication.config.isLogin()) {
				commitMsgToServer();
			} else {
				UserLoginActivityNew.invoke(this);
			}
		}
	}

	public static final int REFLUSH = 110;

	private void commitMsgToServer() {
		TopicBean bean = new TopicBean();
		bean.permissionState = permissionStatus;
		// For new topics mTopicId is null; picList has URLs mapped to local cache files by
		// getFinalList.
		bean.title = title.getText().toString();
		bean.content = content.getText().toString();
		bean.picList = getFinalList();
		bean.topicId = mTopicId;
		UploadImgUtils utils = new UploadImgUtils(this, handler, bean, isNewTopic);
		utils.uploadImg();
	}

	private boolean checkInput() {
		// Only an empty title is rejected; a title of spaces passes. The checkbox state decides
		// anonymity here, overriding any value loaded from the server.
		if (TextUtils.isEmpty(title.getText().toString()) || title.length() < 1) {
			ToastUtils.instance().showTextToast("话题不能缺少标题哦！");
			return false;
		} else {

			if (anonymityState.isChecked()) {
				permissionStatus = 1;
			} else {
				permissionStatus = 0;
			}

		}
		return true;
	}

	/**
	 * 逻辑处理
	 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handles REFLUSH by resizing the grid. Code 200 shows the success tips, turns commit
			// into finish and sets RESULT_OK; 404 toasts a failure and -1605 the banned notice.
			switch (msg.what) {
			case REFLUSH:
				resetGridViewHeight();
				break;
			case 200:
				succeedTips.setVisibility(View.VISIBLE);
				topicCommit.setText(R.string.create_topic_for_finish);
				setResult(RESULT_OK);
				break;
			case 404:
				ToastUtils.instance().showTextToast("提交失败，请重新提交！");
				break;
			case -1605:// 用户被禁言
				ToastUtils.instance().showTextToast(R.string.commentbanned);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Matches the request code loadImg uses; scrolling to the bottom brings the newly added
		// images into view.
		case 12306:
			getResultData(data);
			svContentPart.fullScroll(ScrollView.FOCUS_DOWN);
			break;

		default:
			break;
		}
	}

	/**
	 * 接收选完图片后返回的图片路径
	 */
	private void getResultData(Intent data) {
		parseData(data);
		adapter.resetAdapter();
	}

	private void parseData(Intent data) {
		// New paths are appended to the current list, and the app-wide mPhotoPathList is emptied
		// after each result; null data or no extra leaves the list unchanged.
		if (data != null && data.hasExtra("photo_list")) {
			list.addAll(data.getStringArrayListExtra("photo_list"));
			VivaApplication.config.mPhotoPathList.clear();
		}
	}

	boolean isAnonymity = false;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.create_topic_anonymity_check) {
			// Each toggle reports a ping-back; submit reads the checkbox itself.
			PingBackBean pingBackBean = new PingBackBean("011940002", "", "01194", "01194");
			PingBackUtil.JsonToString(pingBackBean, this);
			isAnonymity = isChecked;
		}

	}

	public ArrayList<String> getList() {
		// Removes "add_icon" placeholders in place and returns the same list object, not a copy.
		for (int i = 0; i < list.size(); i++) {
			if ("add_icon".equals(list.get(i))) {
				list.remove(i);
			}
		}
		return list;
	}

	/**
	 * 去掉空路径，网络图片换成本地缓存文件的路径
	 */
	public ArrayList<String> getFinalList() {
		// Drops empty paths and maps any entry containing "http:" to imgDir + separator + MD5 of
		// the URL, the local cache file name; other entries are kept as they are.
		ArrayList<String> finalList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			String originPath = list.get(i);
			if (!TextUtils.isEmpty(originPath)) {
				String finalPath = originPath;
				if (finalPath.contains("http:")) {
					finalPath = FileUtil.instance().getImgDir() + File.separator + MD5Util.getMD5(finalPath);
				}
				finalList.add(finalPath);
			}
		}
		return finalList;
	}

	public void loadImg() {
		// The cap is 9: the picker is blocked only when there are more than 8 entries and index 8
		// is not the placeholder. Example: 9 real paths show the max toast, while 8 paths plus
		// add_icon open the picker.
		if (list.size() > (9 - 1) && !"add_icon".equals(list.get(9 - 1))) {
			ToastUtils.instance().showMaxSelectCount(9);
		} else {
			Intent in = new Intent();
			in.setClass(this, LoadImgActivity.class);
			in.putExtra("max_pick_num", 9);
			// The picker gets the current selection with placeholders stripped.
			in.putStringArrayListExtra("photo_list", getList());
			startActivityForResult(in, 12306);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With isEditError the cancel button is hidden, the title shows the edit-error text and the
	 * dialog cannot be cancelled, so leaving is the only way out; otherwise cancel dismisses and
	 * save finishes.
	 */
	private void confirmDialog(boolean isEditError) {
		backDialog = new Dialog(this, R.style.person_info_dialog);
		backDialog.setContentView(R.layout.topic_back_dialog);
		if (true == VivaApplication.config.isNightMode()) {
			backDialog.findViewById(R.id.me_person_nickname).setBackgroundResource(R.drawable.me_round_corner_night);
			((TextView) backDialog.findViewById(R.id.me_person_name_title)).setTextColor(Color.parseColor("#f7f7f7"));
			((TextView) backDialog.findViewById(R.id.me_nickname_cancel))
					.setBackgroundColor(Color.parseColor("#4e4e4e"));
			((TextView) backDialog.findViewById(R.id.me_nickname_save))
					.setBackgroundColor(Color.parseColor("#4e4e4e"));
		}
		WindowManager.LayoutParams params = backDialog.getWindow().getAttributes();
		// The dialog is the configured width minus 10 pixels.
		params.width = VivaApplication.config.getWidth() - 10;
		backDialog.getWindow().setAttributes(params);
		if (isEditError) {
			backDialog.findViewById(R.id.me_nickname_cancel).setVisibility(View.GONE);

			((TextView) backDialog.findViewById(R.id.me_person_name_title)).setText(R.string.topic_edit_error_state);
			backDialog.setCancelable(false);
		}
		backDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backDialog != null) {
					backDialog.dismiss();
					backDialog = null;
				}
			}
		});
		backDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backDialog.show();
	}

	private void hideKeyboard(EditText editText) {
		// Focus is cleared before the soft keyboard is hidden.
		editText.clearFocus();
		AndroidUtil.hideSoftInput(this, editText);
	}

	/**
	 * 根据话题id获取该话题详情
	 **/
	private void getTopicDetail() {
		// Shows the spinner and hides any earlier failure view before the request.
		mProgressLoading.setVisibility(View.VISIBLE);
		mLoadFail.setVisibility(View.GONE);

		String params = HttpReq.buildPublicParams(this, null, false);

		// The request URL is the detail endpoint, then the shared public params, then the topic
		// id.
		String url = HttpHelper.URL_GET_TOPIC_DETAIL + params + "&topicid=" + mTopicId;
		Log.d("info", "getCategory---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// UI work in this callback is posted to the main looper. Code "0" fills the form,
				// "-41105" (topic missing) and "-41106" (not the user's topic) only toast, and
				// other codes do nothing, leaving the spinner shown. A non-200 status or empty
				// body shows the failure view.
				if (response.getResponseCode() == 200) {
					String json = new String(response.getBytes());
					if (!TextUtils.isEmpty(json)) {
						// 解析
						try {
							JSONObject objs = new JSONObject(json);
							if (objs.optString("code") != null && objs.optString("code").equals("0")) {
								parseDetailJson(json);
							} else if (objs.optString("code") != null && objs.optString("code").equals("-41105")) {// 话题不存在
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.topic_un_exist,
												Toast.LENGTH_SHORT).show();
									}
								});
							} else if (objs.optString("code") != null && objs.optString("code").equals("-41106")) {// 不能操作别人的话题
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.topic_no_change,
												Toast.LENGTH_SHORT).show();
									}
								});
							}

						} catch (Exception exception) {
							// A JSON error is only printed.
							exception.printStackTrace();
						}

					} else {
						onError();
					}

				} else {
					onError();
				}

			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	private TopicModel modiModel;

	private void parseDetailJson(final String json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					mLoadFail.setVisibility(View.GONE);
					mProgressLoading.setVisibility(View.GONE);
					JSONObject objs = new JSONObject(json);
					// The topic fields sit under data.topic.
					objs = objs.getJSONObject("data").getJSONObject("topic");
					final String title = objs.optString("title");
					final String content = objs.optString("content");
					permissionStatus = objs.optInt("isAnonymous");
					// Any status other than 2 opens the edit-error dialog and stops before the
					// form is filled.
					if (objs.optInt("status") != 2) {
						confirmDialog(true);

						return;
					}
					JSONArray imgStr = objs.optJSONArray("imgs");

					// Server image URLs join the shared list; if "imgs" is absent the loop throws
					// and the catch below ends the fill.
					for (int i = 0; i < imgStr.length(); i++) {
						String url = imgStr.get(i).toString();
						list.add(url);
					}

					modiModel.setTitle(title);
					modiModel.setContent(content);
					modiModel.setImgList(list);
					modiModel.setTopicIsAnonymous(permissionStatus);

					adapter.resetAdapter();

					CreateTopicActivity.this.title.setText(modiModel.getTitle());
					CreateTopicActivity.this.content.setText(modiModel.getContent());
					// Cleared first so that only an isAnonymous value of 1 leaves the box checked.
					anonymityState.setChecked(false);
					if (permissionStatus == 1) {// 匿名
						anonymityState.setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void onError() {

		// Posted to the main looper so it can be called from the HTTP callback; it swaps the
		// spinner for the failure view.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mProgressLoading.setVisibility(View.GONE);
				mLoadFail.setVisibility(View.VISIBLE);
			}
		});
	}

}
