/*
 * Parses one search response into per-kind result lists and into layout tables for a sectioned
 * list. The constructor fills the topic, channel, article and live lists from TopicBlock arrays
 * and records each non-empty kind as a code in resultList: 0 first three articles, 1 articles, 2
 * topics, 3 channels, 4 lives. It then derives resultMap, the row count per code, and footList,
 * one flag per code in resultList order. Channel entries come from parserChannels, which turns
 * each item into a Subscription for the logged-in user. All of this is computed once in the
 * constructor; the setters only replace results.
 */
package viva.reader.meta.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;

/**
 * 搜索返回数据model
 * */
public class SearchResultModel {

	private int pageCount;
	private int pageIndex;
	/**
	 * Not set by the constructor; only setType assigns it.
	 */
	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	ArrayList<Subscription> channelSearchs = new ArrayList<Subscription>();
	/**
	 * Maps a section code to the number of rows that section shows; filled only at the end of the
	 * constructor.
	 */
	HashMap<Integer, Integer> resultMap = new HashMap<Integer, Integer>();
	/**
	 * Section codes in display order; each code appears at most once.
	 */
	ArrayList<Integer> resultList = new ArrayList<Integer>();
	/**
	 * One flag per entry of resultList, in the same order, true when that section holds more than
	 * two items and its row count was cut to two.
	 */
	ArrayList<Boolean> footList = new ArrayList<Boolean>();

	/**
	 * Filled only when more than one section exists: takes up to the first three articles, which
	 * are then taken out of articlesSearchs.
	 */
	ArrayList<SearchResultTwoModel> threeActiclesSearchs = new ArrayList<SearchResultTwoModel>();

	ArrayList<SearchResultTwoModel> articlesSearchs = new ArrayList<SearchResultTwoModel>();

	ArrayList<TopicItem> topicSearchs = new ArrayList<TopicItem>();

	ArrayList<TopicItem> livesSearchs = new ArrayList<TopicItem>();

	public ArrayList<Subscription> getChannelSearchs() {
		return channelSearchs;
	}

	public void setChannelSearchs(ArrayList<Subscription> channelSearchs) {
		this.channelSearchs = channelSearchs;
	}

	public ArrayList<SearchResultTwoModel> getThreeActiclesSearchs() {
		return threeActiclesSearchs;
	}

	public void setThreeActiclesSearchs(
			ArrayList<SearchResultTwoModel> threeActiclesSearchs) {
		this.threeActiclesSearchs = threeActiclesSearchs;
	}

	public ArrayList<SearchResultTwoModel> getArticlesSearchs() {
		return articlesSearchs;
	}

	public void setArticlesSearchs(
			ArrayList<SearchResultTwoModel> articlesSearchs) {
		this.articlesSearchs = articlesSearchs;
	}

	public ArrayList<TopicItem> getLivesSearchs() {
		return livesSearchs;
	}

	public void setLivesSearchs(ArrayList<TopicItem> livesSearchs) {
		this.livesSearchs = livesSearchs;
	}

	public HashMap<Integer, Integer> getResultMap() {
		return resultMap;
	}

	public void setResultMap(HashMap<Integer, Integer> resultMap) {
		this.resultMap = resultMap;
	}

	public ArrayList<Integer> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<Integer> resultList) {
		this.resultList = resultList;
	}

	public ArrayList<Boolean> getFootList() {
		return footList;
	}

	public void setFootList(ArrayList<Boolean> footList) {
		this.footList = footList;
	}

	/**
	 * Every key read with get or getJSONArray must be present, including all six result arrays,
	 * since those calls throw JSONException, which this constructor passes on to its caller.
	 */
	public SearchResultModel(JSONObject result, Context context)
			throws JSONException {

		if (result.get("pageCount") != null) {
			this.pageCount = result.optInt("pageCount");
		}
		if (result.get("pageIndex") != null) {
			this.pageIndex = result.optInt("pageIndex");
		}

		if (result.getJSONArray("topicSearchs") != null) { // 迷邦
			JSONArray data1 = result.getJSONArray("topicSearchs");
			for (int i = 0; i < data1.length(); i++) {
				JSONObject itemRes = (JSONObject) data1.get(i);
				TopicBlock block = new TopicBlock(itemRes, null);
				topicSearchs.addAll(block.getTopicItems());
			}
			if (topicSearchs.size() > 0 && articlesSearchs.size() > 0
					&& livesSearchs.size() > 0) {
				resultList.add(2, 2);
			} else if (topicSearchs.size() > 0) {
				// resultList is still empty at this point, so code 2 becomes its first entry.
				resultList.add(2);
			}
		}
		
		// All three channel arrays feed the same channelSearchs list and the same code 3; the
		// contains checks keep code 3 from being added twice when more than one array has entries.
		if (result.getJSONArray("tagSearchs") != null) { // 频道标签

			parserChannels("tagSearchs", result, context);

			if (channelSearchs.size() > 0 && articlesSearchs.size() > 0
					&& topicSearchs.size() > 0 && livesSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3, 3);
				}
			} else if (channelSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3);
				}
			}
		}

		if (result.getJSONArray("magSearchs") != null) { // 媒体号

			parserChannels("magSearchs", result, context);

			if (channelSearchs.size() > 0 && articlesSearchs.size() > 0
					&& topicSearchs.size() > 0 && livesSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3, 3);
				}
			} else if (channelSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3);
				}
			}
		}

		if (result.getJSONArray("selfmediaSearchs") != null) { // 自媒体号

			parserChannels("selfmediaSearchs", result, context);

			if (channelSearchs.size() > 0 && articlesSearchs.size() > 0
					&& topicSearchs.size() > 0 && livesSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3, 3);
				}
			} else if (channelSearchs.size() > 0) {
				if (!resultList.contains(3)) {
					resultList.add(3);
				}
			}
		}

		if (result.getJSONArray("articleSearchs") != null) { // 文章

			JSONArray data3 = result.getJSONArray("articleSearchs");
			for (int i = 0; i < data3.length(); i++) {
				JSONObject itemRes = (JSONObject) data3.get(i);
				TopicBlock block = new TopicBlock(itemRes, null);
				ArrayList<TopicItem> topicItems = block.getTopicItems();
				for (TopicItem item : topicItems) {

					JSONObject itemInfo = item.toJson();
					SearchResultTwoModel model = new SearchResultTwoModel(
							itemInfo);

					// Items whose converted model has an empty title are dropped, so code 1 is
					// added only if at least one titled article remains.
					if (!TextUtils.isEmpty(model.getTitle())) {
						articlesSearchs.add(model);
					}
				}
			}
			if (articlesSearchs.size() > 0 && !resultList.contains(1)) {
				resultList.add(1);
			}
		}

		if (result.getJSONArray("liveSearchs") != null) { // 直播
			JSONArray data1 = result.getJSONArray("liveSearchs");
			for (int i = 0; i < data1.length(); i++) {
				JSONObject itemRes = (JSONObject) data1.get(i);
				TopicBlock block = new TopicBlock(itemRes, null);
				livesSearchs.addAll(block.getTopicItems());
			}
			if (livesSearchs.size() > 0 && !resultList.contains(4)) {
				// Lives go to the front: with topics, channels and articles found, resultList goes
				// from [2, 3, 1] to [4, 2, 3, 1].
				resultList.add(0, 4);
			}
		}
		
		// With more than one section, the first three articles move into their own section, code
		// 0, placed first. Example: 5 articles and resultList [4, 2, 3, 1] leave 2 articles, put
		// three in threeActiclesSearchs, and give resultList [0, 4, 2, 3, 1].
		if (resultList.size() > 1) { // icon集合size大于1
			if (articlesSearchs.size() > 3) {
				for (int i = 0; i < 3; i++) {
					threeActiclesSearchs.add(articlesSearchs.get(i));
				}
				articlesSearchs.removeAll(threeActiclesSearchs);
				resultList.add(0, 0);
			} else if (articlesSearchs.size() > 0) {
				// With one to three articles, all move to section 0 and articlesSearchs ends
				// empty, but code 1 stays in resultList, so its row count below is 1.
				threeActiclesSearchs.addAll(articlesSearchs);
				resultList.add(0, 0);
				articlesSearchs.clear();
			}
		}

		// A single kind never gets code 0, because the split above needs more than one section; an
		// empty resultList leaves resultMap and footList empty.
		if (resultList.size() == 1) { // item只有一种类型

			switch (resultList.get(0)) {
			case 4: // 直播
				if (livesSearchs.size() > 2) {
					resultMap.put(4, 2);
					footList.add(true);
				} else {
					resultMap.put(4, livesSearchs.size());
					footList.add(false);
				}
				break;

			case 2: // 迷邦
				if (topicSearchs.size() > 2) {
					resultMap.put(2, 2);
					footList.add(true);
				} else {
					resultMap.put(2, topicSearchs.size());
					footList.add(false);
				}
				break;

			case 3: // 频道
				if (channelSearchs.size() > 2) {
					resultMap.put(3, 2);
					footList.add(true);
				} else {
					resultMap.put(3, channelSearchs.size());
					footList.add(false);
				}
				break;

			case 1: // 文章
				// Articles get one row more than their count, e.g. 4 articles give resultMap {1:
				// 5}; this section is never capped.
				resultMap.put(1, articlesSearchs.size() + 1);
				footList.add(false);
				break;
			default:
				break;
			}

		} else if (resultList.size() > 1) { // item有两种类型或两种以上
			// Walks the codes in display order so footList lines up with resultList. Continuing
			// the example with 6 lives, 1 topic and 3 channels: resultMap {0: 3, 4: 2, 2: 1, 3: 2,
			// 1: 3} and footList [false, true, false, true, false].
			for (int i : resultList) {
				switch (i) {
				case 0: // 前三篇文章

					resultMap.put(0, threeActiclesSearchs.size());
					footList.add(false);
					break;

				case 1: // 文章

					resultMap.put(1, articlesSearchs.size() + 1);
					footList.add(false);
					break;

				case 4: // 直播
					if (livesSearchs.size() > 2) {
						resultMap.put(4, 2);
						footList.add(true);
					} else {
						resultMap.put(4, livesSearchs.size());
						footList.add(false);
					}
					break;

				case 2: // 迷邦
					if (topicSearchs.size() > 2) {
						resultMap.put(2, 2);
						footList.add(true);
					} else {
						resultMap.put(2, topicSearchs.size());
						footList.add(false);
					}
					break;

				case 3: // 频道
					if (channelSearchs.size() > 2) {
						resultMap.put(3, 2);
						footList.add(true);
					} else {
						resultMap.put(3, channelSearchs.size());
						footList.add(false);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Appends to channelSearchs rather than replacing it, which is how the three channel arrays
	 * build up one list. Each item's url is parsed with Integer.valueOf, so a non-numeric url
	 * throws NumberFormatException out of the constructor. The subscription is built for the user
	 * found by the current login id.
	 */
	private void parserChannels(String key, JSONObject result, Context context)
			throws JSONException {

		JSONArray data2 = result.getJSONArray(key);
		for (int i = 0; i < data2.length(); i++) {
			JSONObject itemRes = (JSONObject) data2.get(i);
			TopicBlock block = new TopicBlock(itemRes, null);
			ArrayList<TopicItem> topicItems = block.getTopicItems();
			for (TopicItem item : topicItems) {
				Subscription subscription = VivaApplication.getUser(
						VivaApplication.getAppContext()).newSubscription(
						Integer.valueOf(item.getUrl()), item.getStypeid(),
						DAOFactory.getUserDAO()
								.getUser(Login.getLoginId(context)).getId());
				subscription.setSubcount(item.getSubCount());
				subscription.setName(item.getTitle());
				// An isFollowed of exactly 1 counts as subscribed; any other value counts as not
				// subscribed.
				subscription.setIssubscribed(item.getIsFollowed() == 1 ? true
						: false);
				// The item's description and image only fill gaps; values the Subscription already
				// has are kept.
				if (TextUtils.isEmpty(subscription.getDesc())) {
					subscription.setDesc(item.getDesc());
				}
				if (TextUtils.isEmpty(subscription.getLogo())) {
					subscription.setLogo(item.getImg());
				}
				// Entries whose name, taken from the item title, is empty are skipped.
				if (!TextUtils.isEmpty(subscription.getName())) {
					channelSearchs.add(subscription);
				}
			}

		}
	}

	public ArrayList<TopicItem> getTopicSearchs() {
		return topicSearchs;
	}

	public void setTopicSearchs(ArrayList<TopicItem> topicSearchs) {
		this.topicSearchs = topicSearchs;
	}

	/**
	 * Read with optInt, so 0 when the value cannot be read as a number.
	 */
	public int getPageCount() {
		return pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	

}
