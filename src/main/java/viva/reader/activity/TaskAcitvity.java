/*
 * Lists the user's daily and reward tasks, with finished counts, two progress bars and a currency
 * total in the header. onCreate builds the views, then getData requests the task list, stores the
 * raw JSON through CommonUtils and parses its data field into a TaskBean for setListAdapter. Any
 * failure shows a bundled error page in a WebView instead. TaskAdapter gets this activity's
 * handler and posts messages back to it. A 200 message applies a task's new award state to entity,
 * plays the gold animation and has mathShowNumber recount the header from entity.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.adapter.me.TaskAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.fragment.me.data.TaskChangeInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.CommonUtils;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.TaskProgressBarBlue;
import viva.reader.widget.TaskProgressBarRed;
import viva.reader.widget.ToastUtils;

public class TaskAcitvity extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final String TAG = "viva.reader.activity.TaskAcitvity";
	/**
	 * Handles messages posted through the handler given to TaskAdapter. For 200, arg1 picks the
	 * list (0 daily, 1 reward), arg2 is the position and obj is a TaskChangeInfo. The task is
	 * marked done and awarded, and the screen-wide currency is taken from the change. 404 shows
	 * the error page, 250 shows the loading dialog, -7203 shows a toast and dismisses the dialog,
	 * and -7204 only dismisses it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -7204:
				dismissDilaog();
				break;
			case 200:
				int type = msg.arg1;
				int position = msg.arg2;
				TaskChangeInfo change = (TaskChangeInfo) msg.obj;
				if (type == 0) {
					// The task is changed in place, so the set below writes the same instance back
					// into the list.
					TaskBean.EveryDayTask task = entity.everydayTaskList
							.get(position);
					task.status = 1;
					task.awardStatus = 1;
					task.awardCount = change.awardCount;
					entity.currency = change.currency;
					if(position < entity.everydayTaskList.size()){
						entity.everydayTaskList.set(position, task);
					}
					adapter.setData(entity);
				} else if (type == 1) {
					TaskBean.RewardTask task = entity.rewardTaskList
							.get(position);
					task.status = 1;
					task.awardStatus = 1;
					task.awardCount = change.awardCount;
					entity.currency = change.currency;
					if(position < entity.rewardTaskList.size()){
						entity.rewardTaskList.set(position, task);
					}
					adapter.setData(entity);
				}
				// The animation shows the award just received, and mathShowNumber then recounts
				// from the updated entity so the header includes it.
				showAnimGold(change.awardCount);
				mathShowNumber(entity);
				dismissDilaog();
				break;
			case 404:
				loadLocal404();
				dismissDilaog();
				break;
			case 250:
				showProgressDialog(R.string.homepage_loading);
				break;
			case -7203:
				ToastUtils.instance().showTextToast(TaskAcitvity.this,
						R.string.task_is_pull_down);
				dismissDilaog();
				break;
			default:
				break;
			}
		}
	};
	private TaskAdapter adapter;

	private TextView goldNumberTx;

	private TextView everyDayTaskFinishCountTx;
	private TextView rewardTaskFinishCountTx;
	/**
	 * Header totals and finished counts. clearM resets them and mathShowNumber refills them on
	 * each recount.
	 */
	private int everyAllCount;
	private int rewardAllCount;
	private int everyFinishCount;
	private int rewardFinishCount;
	private int goldNumber;

	TaskProgressBarRed red;
	TaskProgressBarBlue blue;

	private TaskBean entity;
	/**
	 * Length in milliseconds of the scale and move in each half of the gold animation.
	 */
	private final int BOTTOM_ANI_DURATION = 300;
	private LinearLayout topLayout;

	ExpandableListView exListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.task_list_layout);
		initView();
		getData();
	}

	/**
	 * Adds task parameters (-1, -1) to the task URL and shows the loading dialog. The callback
	 * dismisses the dialog first on any response.
	 */
	private void getData() {
		String url_base = HttpHelper.URL_GET_MY_TASK;
		String url_tag = HttpReq.addTaskParams(this,-1,-1);
		showProgressDialog(R.string.homepage_loading);
		VivaHttpRequest request = new VivaHttpRequest(url_base + url_tag,
				VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse r) {
				dismissDilaog();
				// flag stays true only when a 200 response has a non-empty body whose data field
				// parses to a non-null TaskBean; in every other case loadLocal404 shows the error
				// page.
				boolean flag = false;
				if (r.getResponseCode() == 200) {
					byte[] data = r.getBytes();
					if (data != null && data.length > 0) {
						String json = new String(data);
						if (!TextUtils.isEmpty(json)) {
							flag = true;
							// The body is written to the task file before parsing, so it is stored
							// even when parsing then fails.
							CommonUtils.getCommonInstance().writeTaskFile(json);
							JSONObject jObj;
							try {
								jObj = new JSONObject(json);
								if (jObj.has("data")) {
									String item = jObj.getString("data");
									TaskBean be = new TaskBean();
									entity = be.getData(item);
									if (entity != null) {
										// The thread only calls runOnUiThread, which runs the view
										// changes on the main thread: hide the error page, show
										// the header and build the list.
										new Thread() {
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (errorWeb != null) {
															errorWeb.setVisibility(View.GONE);
														}
														if (topLayout != null){
															topLayout.setVisibility(View.VISIBLE);
														}
														setListAdapter(entity);
													}
												});
											}
										}.start();
									} else {
										flag = false;
									}
								} else {
									flag = false;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								flag = false;
							}
						}
					}
				}
				if(!flag){
					loadLocal404();
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);

	}

	private void initView() {
		findViewById(R.id.task_list_layout_top_left).setOnClickListener(this);
		findViewById(R.id.task_list_layout_top_right).setOnClickListener(this);

		everyDayTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_everyday_task_finish_count);
		rewardTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_reward_task_finish_count);
		goldNumberTx = (TextView) findViewById(R.id.task_list_layout_for_gold_number);
		topLayout = (LinearLayout) findViewById(R.id.task_list_layout_top_layout);

		red = (TaskProgressBarRed) findViewById(R.id.task_downloadProgress_red);
		blue = (TaskProgressBarBlue) findViewById(R.id.task_downloadProgress_blue);
		exListView = (ExpandableListView) findViewById(R.id.task_list_layout_show_detail_list);
		// Consuming every group click stops the user from collapsing the two groups that
		// setListAdapter expands.
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int position, long id) {
				return true;
			}
		});
		if (!"release_edition".equals("release_edition")) {
			setBlueProgress(10, 7);// 给的7是完成了，这里只是一个示例，开发的时候有一个蓝色的进度条要用
			setRedProgress(10, 3);// 同上
		}
		errorWeb = (WebView) findViewById(R.id.task_webview);
		initAnimView();
	}

	/**
	 * Shows a network-error toast, hides the header and loads the bundled web_file.html into the
	 * WebView, all on the main thread.
	 */
	private void loadLocal404() {
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.instance().showTextToast(TaskAcitvity.this,
								R.string.guidance_network_error);
						if (topLayout != null){
							topLayout.setVisibility(View.GONE);
						}
						if (errorWeb != null) {
							errorWeb.setVisibility(View.VISIBLE);
							errorWeb.stopLoading();
							errorWeb.loadUrl("file:///android_asset/web_file.html");
						}
					}
				});
			}
		}.start();
	}

	private WebView errorWeb;

	/**
	 * Header counts are set before the adapter is built. Expanding groups 0 and 1 needs the
	 * adapter to expose at least two groups.
	 */
	private void setListAdapter(TaskBean result) {
		mathShowNumber(result);
		adapter = new TaskAdapter(this, result, handler);
		exListView.setAdapter(adapter);
		refreshAdapter();
		exListView.expandGroup(0);
		exListView.expandGroup(1);
	}

	private void clearM() {
		everyAllCount = 0;
		rewardAllCount = 0;
		everyFinishCount = 0;
		rewardFinishCount = 0;
		goldNumber = 0;
	}

	/**
	 * A task counts as finished only when completeCount equals completeCondition and awardStatus
	 * is 1. For example, daily tasks at 3/3 awarded, 3/3 not awarded and 1/3 give 1 of 3. Totals
	 * are the list sizes, and a null result shows all zeros. Any exception, such as a null list,
	 * is printed and skips the header update.
	 */
	private void mathShowNumber(TaskBean result) {
		try {
			clearM();
			if (null != result) {
				for (int j = 0; j < result.everydayTaskList.size(); j++) {
					TaskBean.EveryDayTask m = result.everydayTaskList.get(j);
					if (m.completeCondition == m.completeCount
							&& m.awardStatus == 1) {
						everyFinishCount++;
					}
				}
				for (int j = 0; j < result.rewardTaskList.size(); j++) {
					TaskBean.RewardTask m = result.rewardTaskList.get(j);
					if (m.completeCondition == m.completeCount
							&& m.awardStatus == 1) {
						rewardFinishCount++;
					}
				}
				everyAllCount = result.everydayTaskList.size();
				rewardAllCount = result.rewardTaskList.size();
				goldNumber = result.currency;
			}
			setTopTaskState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTopTaskState() {
		everyDayTaskFinishCountTx.setText("" + everyFinishCount);
		rewardTaskFinishCountTx.setText("" + rewardFinishCount);
		// The red bar follows daily tasks and the blue bar reward tasks, each with its maximum set
		// to its list size.
		setRedProgress(everyAllCount, everyFinishCount);
		setBlueProgress(rewardAllCount, rewardFinishCount);
		goldNumberTx.setText("" + goldNumber);
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_list_layout_top_left:
			finish();
			break;
		case R.id.task_list_layout_top_right:
			VivaApplication.config.count = 1;
			TaskInfomationActivity.invoke(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit transition, matching the zero transition set in onCreate.
		overridePendingTransition(0, 0);
	}

	public static void invoke(Context cont) {
		Intent intent = new Intent();
		intent.setClass(cont, TaskAcitvity.class);
		cont.startActivity(intent);
	}

	/**
	 * The thread only posts setMax and setProgress to the main thread, so callers on any thread
	 * update the bar there.
	 */
	public void setRedProgress(final int maxRed, final int progressRed) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						red.setMax(maxRed);
						red.setProgress(progressRed);
					}
				});
			}
		}).start();
	}

	/**
	 * 蓝色进度条
	 */
	public void setBlueProgress(final int maxBlue, final int progressBlue) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						blue.setMax(maxBlue);
						blue.setProgress(progressBlue);
					}
				});
			}
		}).start();
	}

	private LinearLayout goldLayout;
	private TextView goldAnimTx;

	/**
	 * The gold layout starts hidden and is visible only while an award animation runs.
	 */
	private void initAnimView() {
		goldLayout = (LinearLayout) findViewById(R.id.task_layout_bottom_animation_gold);
		goldLayout.setVisibility(View.GONE);
		goldAnimTx = (TextView) findViewById(R.id.task_layout_ani_gold_number);
	}

	/**
	 * Grows the gold label from zero around its bottom centre while moving it up by a fifth of the
	 * screen height, for example 384 px on a 1920 px screen. fillAfter keeps it raised, and one
	 * second after the animation ends showAnimGoldBack plays the reverse.
	 */
	private void showAnimGold(int goldNumbers) {
		goldLayout.setVisibility(View.VISIBLE);
		goldAnimTx.setText("+" + goldNumbers);
		goldLayout.bringToFront();
		int screenHeight = VivaApplication.config.getHeight();
		double h = 0.2;
		AnimationSet aniSet = new AnimationSet(true);
		aniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showAnimGoldBack();
					}
				}, 1000);
			}
		});
		ScaleAnimation scale_zoom_in = new ScaleAnimation(0, 1.0f, 0, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		scale_zoom_in.setDuration(BOTTOM_ANI_DURATION);
		aniSet.addAnimation(scale_zoom_in);
		TranslateAnimation tan_up = new TranslateAnimation(0, 0, 0,
				-(int) (screenHeight * h));
		tan_up.setDuration(BOTTOM_ANI_DURATION);
		aniSet.addAnimation(tan_up);
		aniSet.setFillAfter(true);
		goldLayout.startAnimation(aniSet);

	}

	/**
	 * Reverses showAnimGold: shrinks the label to zero while moving it from the raised position
	 * back down, then hides the layout when done.
	 */
	private void showAnimGoldBack() {
		goldLayout.setVisibility(View.VISIBLE);
		int screenHeight = VivaApplication.config.getHeight();
		double h = 0.2;
		AnimationSet aniSet = new AnimationSet(true);
		aniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goldLayout.setVisibility(View.GONE);
			}
		});
		ScaleAnimation scale_zoom_in = new ScaleAnimation(1.0f, 0, 1.0f, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		scale_zoom_in.setDuration(BOTTOM_ANI_DURATION);
		aniSet.addAnimation(scale_zoom_in);
		TranslateAnimation tan_up = new TranslateAnimation(0, 0,
				-(int) (screenHeight * h), 0);
		tan_up.setDuration(BOTTOM_ANI_DURATION);
		aniSet.addAnimation(tan_up);
		goldLayout.startAnimation(aniSet);
	}

	/**
	 * The progress dialog belongs to the shared config object, so showing and dismissing both go
	 * through it.
	 */
	private void showProgressDialog(int msgId) {
		VivaApplication.config.showDialogP(msgId, this);
	}

	private void dismissDilaog() {
		VivaApplication.config.dismissDialogP();
	}
}
