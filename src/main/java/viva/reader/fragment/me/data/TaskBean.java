package viva.reader.fragment.me.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * My tasks: the daily and the reward task lists and the user's gold (currency), parsed from the
 * "data" object of URL_GET_MY_TASK.
 */
public class TaskBean {
	public int currency;
	public ArrayList<EveryDayTask> everydayTaskList = new ArrayList<EveryDayTask>();
	public ArrayList<RewardTask> rewardTaskList = new ArrayList<RewardTask>();

	/**
	 * One task. status 1 means done; awardStatus 1 means its gold was claimed.
	 */
	static class Task {
		public int id;
		public int category;
		public String title;
		public int status;
		public int awardStatus;
		public int awardCount;
		public int completeCondition;
		public int completeCount;

		void parse(JSONObject obj) {
			id = obj.optInt("id");
			category = obj.optInt("category");
			title = obj.optString("title");
			status = obj.optInt("status");
			awardStatus = obj.optInt("awardStatus");
			awardCount = obj.optInt("awardCount");
			completeCondition = obj.optInt("completeCondition");
			completeCount = obj.optInt("completeCount");
		}
	}

	public static class EveryDayTask extends Task {
	}

	public static class RewardTask extends Task {
	}

	/**
	 * Returns null when the text is not a JSON object.
	 */
	public TaskBean getData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			TaskBean bean = new TaskBean();
			bean.currency = obj.optInt("currency");
			JSONArray array = obj.optJSONArray("everydayTaskList");
			for (int i = 0; array != null && i < array.length(); i++) {
				EveryDayTask task = new EveryDayTask();
				task.parse(array.getJSONObject(i));
				bean.everydayTaskList.add(task);
			}
			array = obj.optJSONArray("rewardTaskList");
			for (int i = 0; array != null && i < array.length(); i++) {
				RewardTask task = new RewardTask();
				task.parse(array.getJSONObject(i));
				bean.rewardTaskList.add(task);
			}
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
