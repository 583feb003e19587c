/*
 * Fetches a recommended subscription list for a user in the background and copies it into a list
 * the caller owns.
 */
package viva.reader.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;

public class RecommendTagTask extends AsyncTask<String, Integer, ArrayList<Subscription>> {
	private ArrayList<Subscription> allDataList;
	private int manageType;
	private int uid;
	public RecommendTagTask(){
		
	}
	public RecommendTagTask(ArrayList<Subscription> allDataList,int type,int uid){
		this.allDataList = allDataList;
		this.manageType = type;
		this.uid = uid;
	}
	@Override
	protected ArrayList<Subscription> doInBackground(String... params) {
		// Type 101 asks for the tag recommendation list, and any other type asks for the magazine
		// tag list.
		if(manageType == 101){
			return new HttpHelper().getTagRecommendList(uid);
		}
		return new HttpHelper().getMagRecommendTagList(uid);
	}

	@Override
	protected void onPostExecute(ArrayList<Subscription> result) {
		super.onPostExecute(result);
		// With the no-argument constructor the list is null, so the result is dropped.
		if (allDataList != null){
			// The caller's list is replaced only by a non-empty result, so a failed or empty fetch
			// keeps the old contents.
			if(result != null && result.size() > 0){
				allDataList.clear();
				allDataList.addAll(result);
			}
		}

}
}
