/*
 * Routes a tap on a topic item to the screen or system action chosen by its action code, then
 * records it. onFocusClick dispatches on item.getAction(), splitting the tagInfo string at "_"
 * into a tag id and a second part as each branch needs. After dispatch it may post a background
 * request, calls pingBackReport and saves history. pingBackReport picks page, action and block
 * codes from the Context's activity class, action and template, and sends a PingBackBean only when
 * a block code results. adOnClick turns an ad's JSON target into a TopicItem and hands it to
 * onTypeClick, which covers five of those actions and reports nothing.
 */
package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VoteActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.ChangduActivity;
import viva.reader.download.DownloadService;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.liveroom.LiveDetailActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.ToastUtils;

public class TopicItemClickUtil {
	/**
	 * A null item or empty URL returns before any launch, report or history save; every other path
	 * reaches the reporting at the end unless a branch returns early.
	 */
	public static void onFocusClick(final TopicItem item, Context context, int position, boolean isRecommend, String tagInfo){
		if(item == null || TextUtils.isEmpty(item.getUrl()))return;
		String url = item.getUrl().trim();
		int type = item.getAction();
		// Set before dispatch, so it is set even when the action code matches no branch.
		VivaApplication.isFromMeFavorite = true;
		// Action 0 plays a video; the Context must be a FragmentActivity or the cast throws
		// ClassCastException, and the flag passed is true only when called from
		// ReflashListActivity.
		if(type == 0){
			if(context instanceof ReflashListActivity){
				VPlayerActivity.invokeOnline((FragmentActivity) context, url, DataTools.getSubId(tagInfo), true);
			}else{
				VPlayerActivity.invokeOnline((FragmentActivity) context, url, DataTools.getSubId(tagInfo), false);
			}
			if(isRecommend){
				// Only ever set to "3" here, never reset, so the static keeps the last recommended
				// value.
				VPlayerActivity.SOURCE = "3";
			}
		}else if(type == 111){
			String tagId = "";
			int tagType = -1;
			// For tagInfo "12_3" tagType becomes 3 and tagId "12"; for "12_x" parseInt throws
			// before tagId is assigned, so tagId stays "", tagType stays -1 and the ext fallback
			// below is skipped.
			try{
				if(tagInfo != null){
					String[] tagInfoArray = tagInfo.split("_");
					if(tagInfoArray.length >1){
						tagType = Integer.parseInt(tagInfoArray[1]);
						tagId = tagInfoArray[0];
					}
				}
				// Ext supplies the tag id only when tagInfo gave none, and then forces tagType 1.
				if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(tagId) ){
					tagId = item.getExt();
					tagType = 1;
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			Intent intent = new Intent(context, ComicPageActivity.class);
			intent.putExtra("comicId", url);
			intent.putExtra("tagType", tagType);
			// The tag id "-4" is replaced by the item's block id.
			if(tagId.equals("-4")){
				intent.putExtra("tagId", item.getBlockid());
			}else{
				intent.putExtra("tagId", tagId);
			}
			if(context instanceof ReflashListActivity){
				intent.putExtra("isFromZQ", true);
			}else{
				intent.putExtra("isFromZQ", false);
			}
			context.startActivity(intent);
		}else if(type == 1){
			// Only http and https links open; any other scheme does nothing here but still gets
			// reported and saved below.
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)){
				Uri uri = Uri.parse(url);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(it);
				// Stype ids 7, 10 and 12 count as an ad click task.
				if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12) {
					CommonUtils.getCommonInstance().countTask(context,CommonUtils.TaskType.task_advertisment);
				}
			}
		}else if(type == 2){
			// An invalid number shows a toast and returns, so no report or history is written for
			// it.
			if(!PhoneNumberUtils.isGlobalPhoneNumber(url)){
				ToastUtils.instance().showTextToast("号码不正确");
				return;
			}
			Intent it = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ url));
			context.startActivity(it);
		}else if(type == 3){
			// Actions 3 and 4 open the link externally without CLEAR_TOP and without ad counting.
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)){
				Uri uri = Uri.parse(url);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				context.startActivity(it);
			}
		}else if(type == 4){
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)){
				Uri uri = Uri.parse(url);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				context.startActivity(it);
			}
		}else if(type == 5){
			// http and https links ending in ".apk" go to an external viewer.
			if((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && url.endsWith(".apk")){
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}else if(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)){
				WebActivity.invoke(context, url, null);	
				if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12) {
					WebActivity.setIfAd(true);
				}
			}
		}else if(type == 7 || type ==11){
			// these actions open nothing
		}else if(type == 12){
			// The URL passed the earlier emptiness check, but it was trimmed since: a URL of "   "
			// becomes "" and shows this toast.
			if(TextUtils.isEmpty(url)){
				ToastUtils.instance().showTextToast(R.string.null_mag_id);
				return;
			}
			DownloadService.startDownload(context, url, 2);
		}else if(type == 13){
			// The untrimmed URL is parsed as a brand id; a non-numeric value throws
			// NumberFormatException out of this method. Action 106 does the same.
			BrandActivity.invoke(context, Integer.parseInt(item.getUrl()), 2, Login.getLoginId(context));
		}else if(type == 15){
			VoteActivity.invoke(context, item.getUrl());
		}else if(type == 105){
			// Mode 105 opens the list with the untrimmed URL and an empty title.
			ReflashListActivity.invoke(context, 105, String.valueOf(item.getUrl()), false, "");
		}else if(type == 101 || type == 103){
			// Sets the article screen's static source: "3" for recommended clicks, otherwise "0".
			if (isRecommend) {
				ArticleActivity.SOURCE = "3";
			} else {
				ArticleActivity.SOURCE = "0";
			}
			String topicArticleUrl = "";
			String tagId = "";
			// false when the tag id was taken from the item's ext field
			boolean tagFromInfo = true;
			try{
				if(tagInfo != null){
					String[] tagInfoArray = tagInfo.split("_");
					if(tagInfoArray.length >1){
						tagId = tagInfoArray[0];
						topicArticleUrl = tagInfoArray[1];
					}
					// Unlike the other branches, the ext fallback here sits inside the null check,
					// so a null tagInfo leaves tagId "".
					if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(tagId) ){
						tagId = item.getExt();
						tagFromInfo = false;
					}
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			// Stype id 4 is opened as a video article; other ids open a plain article, with "-4"
			// swapped for the block id.
			if(item.getStypeid() != 4){
				if(tagId.equals("-4")){
					ArticleActivity.invoke(context, url, item.getStypeid(), item.isArtificial(), item.getSource(), item.getBlockid(), item, item.getFileurl(), topicArticleUrl);
				}else{
					ArticleActivity.invoke(context, url, item.getStypeid(), item.isArtificial(), item.getSource(), tagId, item, item.getFileurl(), topicArticleUrl);
				}
			}else{
				// Builds a video summary from the item; the duration comes from getSubCount
				// converted to hours, minutes and seconds.
				VivaVideo videoReport = new VivaVideo();
				videoReport.videoTitle = item.getTitle();
				videoReport.videoSource = item.getChannels();
				videoReport.videoCoverUrl = item.getImg();
				videoReport.videoDuration = DateUtil.parserTimeLongToHMS(item.getSubCount());
				// In this path "-4" is passed through unchanged, along with whether the tag id
				// came from tagInfo.
				ArticleActivity.invoke(context, url, item.getStypeid(), item.isArtificial(), item.getSource(), tagId, videoReport, item.getFileurl(), false, item,tagFromInfo, topicArticleUrl);
			}
		}else if(type == 104 || type == 6){
			// Actions 104 and 6 both open the list in mode 104 with the item's title.
			ReflashListActivity.invoke(context, 104, String.valueOf(item.getUrl()), false, item.getTitle());
		}else if(type == 102){
			String topicArticleUrl = "";
			String tagId = "";
			try{
				if(tagInfo != null){
					String[] tagInfoArray = tagInfo.split("_");
					if(tagInfoArray.length >1){
						tagId = tagInfoArray[0];
						topicArticleUrl = tagInfoArray[1];
					}
				}
				if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(tagId) ){
					tagId = item.getExt();
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			// For "-4" the block id is used and the final flag is false; otherwise the flag is
			// true only from ReflashListActivity.
			if(tagId.equals("-4")){
				PictureActivity.invoke(context, url, String.valueOf(item.getStypeid()), true, item.getBlockid(), item, false, topicArticleUrl);
			}else{
				if(context instanceof ReflashListActivity){
					PictureActivity.invoke(context, url, String.valueOf(item.getStypeid()), true, tagId, item, true, topicArticleUrl);
				}else{
					PictureActivity.invoke(context, url, String.valueOf(item.getStypeid()), true, tagId, item, false, topicArticleUrl);
				}
			}
		}else if(type == 106){
			BrandActivity.invoke(context, Integer.parseInt(item.getUrl()), 2, Login.getLoginId(context));
		}else if(type == 108){
			// Template 20005 adds a trailing true argument; otherwise both calls match.
			if(item.getTemplate() == 20005){
				InterestActivity.invoke(context, item.getId(), 1, Login.getLoginId(context), 108, item.getUrl(), item.getTitle(), true);
			}else{
				InterestActivity.invoke(context, item.getId(), 1, Login.getLoginId(context), 108, item.getUrl(), item.getTitle());
			}
		}else if(type == 107){
			InterestActivity.invoke(context, item.getId(), 10, Login.getLoginId(context), 107, item.getUrl(), item.getTitle());
		}else if(type == 109){
			ChangduActivity.invoke(context);
		}else if(type == -1){
			// unknown action: nothing to open
		}else if(type == 112){
			// The URL is sent as the topic id, with no topic article URL.
			Bundle data = new Bundle();
			data.putInt("type", item.getStypeid());
			data.putString("title", item.getTitle());
			data.putString("topicId", url);
			data.putString("topicArticleUrl",null);
			TopicContentActivity.invoke(context, data, 0);
		}else if(type == 113){
			WebActivity.invoke(context,url, type);
		}else if(type == 114){
			WebActivity.invoke(context,url, type);
		}
		else if(type == 115){
			// Without a network a toast is shown, but reporting and history below still run.
			if(NetworkUtil.isNetConnected(context)){
				String tagId = "";
				try{
					if(tagInfo != null){
						String[] tagInfoArray = tagInfo.split("_");
						if(tagInfoArray.length >1){
							tagId = tagInfoArray[0];
						}
					}
					if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(tagId) ){
						tagId = item.getExt();
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
	    		LiveDetailActivity.invoke(context,item.getUrl(),item.getFollowCount(),String.valueOf(item.getStypeid()),tagId,item);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			
		}else{
			// Unmatched action codes show a toast and still fall through to reporting and history.
			ToastUtils.instance().showTextToast(R.string.click_type_not_find);
		}
        
		// For stype id 6 the item id is sent on a background task; hotId is final so the Runnable
		// can capture it.
		if (item.getStypeid() == 6) {
        	final String hotId = String.valueOf(item.getId());
        	AppUtil.startUnImportTask(new Runnable() {
				
				@Override
				public void run() {
					HttpHelper httpHelper = new HttpHelper();
					httpHelper.sendWonderfulPartyData(hotId);
				}
			});
			
        }
		// The reporter gets the sub id derived from tagInfo, not the raw tagInfo string.
		pingBackReport(context, item, position, isRecommend, url, DataTools.getSubId(tagInfo));
		// History is skipped for template 20005 and for actions 101 and 107.
		if(item.getTemplate()!=20005 && type != 101 && type != 107)
		FileUtil.instance().saveHistory(item);
	}
	
	/**
	 * e40 comes from the calling activity, e41 from the action, e42 from the activity or template;
	 * the report is dropped when e42 ends up empty.
	 */
	public static void pingBackReport(Context context, TopicItem item, int position, boolean isRecommend, String url,String tagInfo){
		if(item==null)return;
		if(context == null)return;
		int action = item.getAction();
		String e40 = "", e41 = "", e42 = "";
		PingBackExtra t = new PingBackExtra();
		boolean isFromInterestPage = context instanceof InterestPageFragmentActivity;
		if(isFromInterestPage){
			e40 = "01107"; 
		}else if(context instanceof ArticleActivity){
			e40 = "01121";
		}else if(context instanceof MagazineActivity){
			e40 = "01153";
		}else if(context instanceof SelfMediaActivity){
            e40 = "01164";
            e42 = "011640003";
		}else if(context instanceof ReflashListActivity){
		    ReflashListActivity activity = (ReflashListActivity)context;
		    if(activity.getisExcitingActivitY()){
		        e40 = "01182";
                e42 = "011180002";
                t.setMap("e78", activity.getSectionId());
                t.setMap("e44", String.valueOf(action));
		    }
		}
		if(action == 0){
			if( !(context instanceof SelfMediaActivity)){
				e41 = "01129";
			}
		}else if(action == 1){
		}else if(action == 2){
		}else if(action == 3){
		}else if(action == 4){
		}else if(action == 5){
			e41 = "01162"; 
		}else if(action == 7 || action == 12){
		}else if(action == 11){
		}else if(action == 13){
			// Stype id 8 gives "01136", 2 gives "01137", any other leaves e41 empty.
			e41 = item.getStypeid() == 8 ? "01136" : (item.getStypeid() == 2 ? "01137" : "");
		}else if(action == 15){
			e41 = "01139";
		}else if(action == 105){
			e41 = "01118";
			e42 = "011180002";
		}else if(action == 103){
		}else if(action == 101){
			// From SelfMediaActivity this repeats the codes already set above; elsewhere it sets
			// only e41.
			if(context instanceof SelfMediaActivity){
				e40 = "01164";
	            e42 = "011640003";
			}else{
				e41 = "01121";
			}
		}else if(action == 104 || action == 6){
			if( !(context instanceof SelfMediaActivity))
				e41 = "01135";
		}else if(action == 102){
			e41 = "01125"; 
		}
		// Calls from ArticleActivity compute codes but never send a report.
		if(context instanceof ArticleActivity)return;
		// Interest page block code: templates 129/130 and 132 to 134 get fixed codes, others
		// depend on isRecommend.
		if(isFromInterestPage){
			if(item.getTemplate() == 129 || item.getTemplate() == 130){
				e42 = "011560001";
			}else if(item.getTemplate() == 132 || item.getTemplate() == 133 || item.getTemplate() == 134){
				e42 = "011560002";
			}else{
				if(isRecommend){
					e42 = "011070001";
				}else{
					e42 = "011070004";
				}
			}
		}
		// Example: a plain ReflashListActivity with action 0 leaves e42 empty and sends nothing,
		// while action 105 sets e42 and is sent.
		if(StringUtil.isEmpty(e42)) return;
		PingBackBean pingBackBean = new PingBackBean(e42, "", e40, e41);
		String e48 = tagInfo;
		// Recommended clicks from SelfMediaActivity replace the bean with block code "011640001";
		// others record the position.
		if(isRecommend){
			if(context instanceof SelfMediaActivity){
				pingBackBean = new PingBackBean("011640001", "", e40, e41);
			}else{
				t.setMap("e45", String.valueOf(position));
			}
			t.setMap("e77", item.getId()+"");
			
			try {
	            // tagInfo here is the sub id; a null or non-numeric value throws
	            // NumberFormatException, caught, so no e55 or e59 is set. "-4" maps to "5", others
	            // to "3".
	            if (Integer.parseInt(tagInfo) == -4) {
					if (action == 0) {
						t.setMap("e55", "5");
					} else if (action == 101 || action == 102) {
						t.setMap("e59", "5");
					}
				} else {
					if (action == 0) {
						t.setMap("e55", "3");
						if(context instanceof SelfMediaActivity){
							t.setMap("e59", "3");
						}
					} else if (action == 101 || action == 102) {
						if(context instanceof SelfMediaActivity){
							t.setMap("e55", "3");
						}
						t.setMap("e59", "3");
					} else if (action == 6) {
						if(context instanceof SelfMediaActivity){
							t.setMap("e55", "3");
							t.setMap("e59", "3");
						}
					}
				}
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
		}else{
			// Non-recommended clicks add stype id and position except from MagazineActivity or
			// SelfMediaActivity, which also clear e48.
			if(!(context instanceof MagazineActivity) && !(context instanceof SelfMediaActivity)){
				t.setMap("e50", String.valueOf(item.getStypeid()));
				t.setMap("e45", String.valueOf(position));
			}else{
				e48 = "";
			}
		}
		if(!(context instanceof SelfMediaActivity)){
			t.setMap("e44", item.getSource());
		}
		if(!TextUtils.isEmpty(e48)){
			t.setMap("e48", e48);
		}
		pingBackBean.setJsonBeanExtra(t);
		// The extras are attached before the bean is serialized and sent.
		PingBackUtil.JsonToString(pingBackBean,context);
	}
	
	/**
	 * Malformed JSON in the ad target is caught and the click does nothing; every ad click counts
	 * as recommended at position 0.
	 */
	public static void adOnClick(Context context, AdData ad, String typeId) {
		try {
			JSONObject jsonObj = new JSONObject(ad.target);
			TopicItem item = new TopicItem(jsonObj);
			// Without a type id, tagInfo is built as "id_stypeid": id 57 with stype id 3 gives
			// "57_3".
			if(TextUtils.isEmpty(typeId)){
				onTypeClick(item, context, true, item.getId()+"_"+item.getStypeid(), 0);
			}else{
			    onTypeClick(item, context, true, typeId, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only actions 104, 101, 0, 1 and 5; any other code does nothing, and no report or
	 * history is written.
	 */
	private static void onTypeClick(final TopicItem item, Context context, boolean isRecommend, String tagInfo, int position) {
		if(item == null)return;
		String url = item.getUrl().trim();
		int type = item.getAction();
		VivaApplication.isFromMeFavorite = true;
		// Unlike onFocusClick, the list screen also receives the position.
		if (type == 104) {
			ReflashListActivity.invoke(context, 104, String.valueOf(item.getUrl()), false, item.getTitle(),position);
		}  else if (type == 101) {
			
			if (isRecommend) {
				ArticleActivity.SOURCE = "3";
			} else {
				ArticleActivity.SOURCE = "0";
			}
			String topicArticleUrl = "";
			String tagId = "";
			try{
				if(!TextUtils.isEmpty(tagInfo)){
					String[] tagInfoArray = tagInfo.split("_");
					// With adOnClick's "57_3", tagId becomes "57" and the topic article URL
					// becomes "3".
					if(tagInfoArray.length >1){
						tagId = tagInfoArray[0];
						topicArticleUrl = tagInfoArray[1];
					}
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
				if(tagId.equals("-4")){
					ArticleActivity.invoke(context, url, item.getStypeid(), item.isArtificial(), item.getSource(), item.getBlockid(), item, item.getFileurl(), topicArticleUrl);
					return ;
				}
			}
			// The tag id "-4" is again swapped for the item's block id.
			if(tagId.equals("-4")){
				ArticleActivity.invoke(context, url, item.getStypeid(), item.isArtificial(), item.getSource(), item.getBlockid(), item, item.getFileurl(), topicArticleUrl);
			}else{
				ArticleActivity.invoke(context, url, item.getStypeid(), item.isArtificial(), item.getSource(), tagId, item, item.getFileurl(), topicArticleUrl);
			}
		} else if(type == 0){
			// Same video launch as onFocusClick, so the Context must again be a FragmentActivity.
			if(context instanceof ReflashListActivity){
				VPlayerActivity.invokeOnline((FragmentActivity) context, url, DataTools.getSubId(tagInfo), true);
			}else{
				VPlayerActivity.invokeOnline((FragmentActivity) context, url, DataTools.getSubId(tagInfo), false);
			}
			if(isRecommend){
				VPlayerActivity.SOURCE = "3";
			}
		}else if(type == 1){
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)){
				Uri uri = Uri.parse(url);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(it);
				if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12) {
					CommonUtils.getCommonInstance().countTask(context,CommonUtils.TaskType.task_advertisment);
				}
			}
		}else if(type == 5){
			// Apk links go to an external viewer; other web links open in WebActivity with the ad
			// flag for stype ids 7, 10 and 12.
			if((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && url.endsWith(".apk")){
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}else if(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)){
				WebActivity.invoke(context, url, null);	
				if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12) {
					WebActivity.setIfAd(true);
				}
			}
		}
	}
	
}
