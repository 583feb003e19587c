/*
 * Feeds a two-group expandable list of tasks from a TaskBean: group 0 shows everydayTaskList and
 * any other group index shows rewardTaskList, with group titles read from string resources at
 * construction. Each child row binds a TaskDetailProgress to its task. When the task has status 1
 * and awardStatus 0, the progress view becomes clickable and sends an award request over HTTP.
 * Results reach the caller only as messages on the Handler passed in: 250 before the request, 200
 * with the award info on success, -7203 or -7204 for those response codes, and 404 for every other
 * outcome. setData swaps the TaskBean and redraws the list.
 */
package viva.reader.adapter.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.fragment.me.data.TaskChangeInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.TaskDetailProgress;
import viva.reader.widget.ToastUtils;

public class TaskAdapter extends BaseExpandableListAdapter {
	/**
	 * Source of both child lists, read on every count and bind, so it must not be null when the
	 * list first draws; setData replaces it only with a non-null bean.
	 */
	private TaskBean data;
	/**
	 * Cached views of a group row, stored as the row's tag so a recycled convertView skips
	 * findViewById.
	 */
	public class TaskGroupHolder {
		public TextView       mGroupName;
		public TextView       mGroupName_prompt;

	}
	private Context mContext;
	/**
	 * Group titles: its size of 2 fixes getGroupCount, and indices 0 and 1 match the lists picked
	 * in getChildrenCount and getChild.
	 */
	private List<String> mGroupArray;
	/**
	 * Receives every result of an award click; the adapter posts messages here and changes no
	 * views after a request.
	 */
	private Handler handler;
	public TaskAdapter(Context context, TaskBean data,Handler handler) {
		this.mContext = context;
		this.handler = handler;
		mGroupArray = new ArrayList<String>();
		mGroupArray.add(mContext.getResources().getString(R.string.task_everyday_task));
		mGroupArray.add(mContext.getResources().getString(R.string.task_reward_task));
		this.data = data;
	}
	
	@Override
	public int getGroupCount() {
		return mGroupArray.size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mGroupArray.get(groupPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group other than 0 falls to the reward list, so only indices 0 and 1 are meaningful.
		if(groupPosition == 0) {
			return data.everydayTaskList.size();
		} else {
			return data.rewardTaskList.size();
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(groupPosition == 0) {
			return data.everydayTaskList.get(childPosition);
		} else {
			return data.rewardTaskList.get(childPosition);
		}
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds returns false.
		return childPosition;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TaskGroupHolder holder;
		if(convertView == null) {
			holder = new TaskGroupHolder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.task_list_item_property, null);
			holder.mGroupName = (TextView) convertView.findViewById(R.id.task_property_group_name);
			holder.mGroupName_prompt = (TextView) convertView.findViewById(R.id.task_property_group_name_prompt);
			convertView.setTag(holder);
		} else {
			holder = (TaskGroupHolder)convertView.getTag();
		}
		// The background is set on every bind, so a recycled row matches the current mode.
		if(VivaApplication.config.isNightMode()){
			convertView.setBackgroundColor(Color.parseColor("#333333"));
		}else{
			convertView.setBackgroundColor(Color.parseColor("#dddddd"));
		}
		holder.mGroupName.setText(mGroupArray.get(groupPosition));
		if(VivaApplication.config.isNightMode()){
			holder.mGroupName_prompt.setTextColor(Color.parseColor("#6F6F6F"));
		}else{
			holder.mGroupName_prompt.setTextColor(Color.parseColor("#9B9B9B"));
		}

		// Only groups 0 and 1 get a prompt; any other index would keep whatever prompt a recycled
		// row last showed.
		if(groupPosition == 0) {
			holder.mGroupName_prompt.setText(R.string.task_everyday_task_prompt);
		} else if(groupPosition == 1) {
			holder.mGroupName_prompt.setText(R.string.task_reward_task_prompt);
		}
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so a listener attached
		// for an earlier claimable task can never linger on a row whose task is not claimable.
		View view = LayoutInflater.from(mContext).inflate(R.layout.task_list_layout_show_item_detail, null);
		TextView taskName = (TextView)view.findViewById(R.id.task_list_layout_show_item_detail_name);
		final TaskDetailProgress taskProgress = (TaskDetailProgress)view.findViewById(R.id.task_list_layout_show_item_detail_progress);
		
		if(groupPosition == 0) {
			final TaskBean.EveryDayTask t = data.everydayTaskList.get(childPosition);
			if(!TextUtils.isEmpty(t.title)) {
				taskName.setText(t.title);
			}
			taskProgress.setData(t);
			// Only status 1 with awardStatus 0 gets a listener; for example, status 1 with
			// awardStatus 1 leaves the progress view without one.
			if(t.status == 1 && t.awardStatus == 0) {
				taskProgress.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With no connection nothing is sent and no handler message is posted;
						// only a toast is shown.
						if(NetworkUtil.isNetConnected(mContext)) {
							// Message 250 is queued before the request is built, so the handler
							// receives it ahead of any result message.
							postShowProgressTomain();
							String url = HttpHelper.URL_TASK_AWARD;
							// The query string is built from the task's id and category and
							// appended to the award URL for a GET.
							String params = HttpReq.addTaskParams(mContext, t.id, t.category);
							VivaHttpRequest request = new VivaHttpRequest(url+params, VivaHttpRequest.GET);
							request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
								@Override
								public void OnHttpCallback(VivaHttpResponse response) {
									// A non-200 response, a null or empty body, or an empty string
									// posts message 404, as does a JSONException or any code other
									// than 0, -7203 and -7204.
									if (response.getResponseCode() == 200) {
										byte[] data = response.getBytes();
										if (data != null && data.length > 0) {
											// Decoded with the platform default charset.
											String value = new String(data);
											if (!TextUtils.isEmpty(value)) {
												try {
													JSONObject earningsDetail = new JSONObject(value);
													// getInt throws JSONException when code is missing
													// or not numeric, which lands in the catch and posts
													// 404.
													int code = earningsDetail.getInt("code");
													if (code == 0) {
														TaskChangeInfo info = new TaskChangeInfo();
														// Without a data object the success message still
														// goes out, carrying a TaskChangeInfo with default
														// field values; a data object lacking currency or
														// awardCount throws instead and posts 404.
														if (earningsDetail.has("data")) {
															JSONObject json = earningsDetail
																	.getJSONObject("data");
															info.currency = json.getInt("currency");
															info.awardCount = json.getInt("awardCount");
														}
														Message msg = handler.obtainMessage();
														msg.what = 200;
														// arg1 names the list (0 for everyday) and arg2 the
														// row captured when the row was bound; for example,
														// the third everyday task gives arg1 0 and arg2 2.
														msg.arg1 = 0;
														msg.arg2 = childPosition;
														msg.obj = info;
														handler.sendMessage(msg);
													}else if(code ==-7203){
														handler.sendEmptyMessage(-7203);
													} else if(code==-7204){
														handler.sendEmptyMessage(-7204);
													} else {
														post404ToMainThread();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													post404ToMainThread();
												}
											} else {
												post404ToMainThread();
											}
										} else {
											post404ToMainThread();
										}
									}  else {
										post404ToMainThread();
									}
								}
							});
							// The request is sent with the application context rather than
							// mContext.
							VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
						} else {
							ToastUtils.instance().showTextToast(mContext, R.string.me_no_network);
						}
					}
				});
			}
		} else if(groupPosition == 1) {
			// Mirrors the everyday branch step for step; on success the only difference is arg1
			// set to 1.
			final TaskBean.RewardTask t = data.rewardTaskList.get(childPosition);
			if(!TextUtils.isEmpty(t.title)) {
				taskName.setText(t.title);
			}
			taskProgress.setData(t);
			if(t.status == 1 && t.awardStatus == 0) {
				taskProgress.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(NetworkUtil.isNetConnected(mContext)) {
							postShowProgressTomain();
							String url = HttpHelper.URL_TASK_AWARD;
							String params = HttpReq.addTaskParams(mContext, t.id, t.category);
							VivaHttpRequest request = new VivaHttpRequest(url+params, VivaHttpRequest.GET);
							request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
								@Override
								public void OnHttpCallback(VivaHttpResponse response) {
									if (response.getResponseCode() == 200) {
										byte[] data = response.getBytes();
										if (data != null && data.length > 0) {
											String value = new String(data);
											if (!TextUtils.isEmpty(value)) {
												try {
													JSONObject earningsDetail = new JSONObject(value);
													int code = earningsDetail.getInt("code");
													if (code == 0) {
														TaskChangeInfo info = new TaskChangeInfo();
														if (earningsDetail.has("data")) {
															JSONObject json = earningsDetail
																	.getJSONObject("data");
															info.currency = json.getInt("currency");
															info.awardCount = json.getInt("awardCount");
														}
														Message msg = handler.obtainMessage();
														msg.what = 200;
														msg.arg1 = 1;
														msg.arg2 = childPosition;
														msg.obj = info;
														handler.sendMessage(msg);
														
													} else if(code ==-7203){
														handler.sendEmptyMessage(-7203);
													} else if(code==-7204){
														handler.sendEmptyMessage(-7204);
													} else {
														post404ToMainThread();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													post404ToMainThread();
												}
											} else {
												post404ToMainThread();
											}
										} else {
											post404ToMainThread();
										}
									} else {
										post404ToMainThread();
									}
								}
							});
							VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
						} else {
							ToastUtils.instance().showTextToast(mContext, R.string.me_no_network);
						}
					}
				});
			}
		}
		return view;
	}
	/**
	 * Sends what 250 with no arguments, once per click and only after the connection check passes.
	 */
	private void postShowProgressTomain() {
		Message msg = handler.obtainMessage();
		msg.what =250;
		handler.sendMessage(msg);
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; a child's only action is the click listener on its progress
		// view.
		return false;
	}
	
	/**
	 * Shared by every failure path in both callbacks; it carries no arguments, so the handler
	 * cannot tell which task failed.
	 */
	private void post404ToMainThread() {
		Message msg = handler.obtainMessage();
		msg.what = 404;
		handler.sendMessage(msg);
	}
	public void setData(TaskBean data) {
		// A null argument is ignored and the old data kept; otherwise the list redraws from the
		// new bean.
		if(data != null) {
			this.data = data;
			notifyDataSetChanged();
		}
	}
	
}
