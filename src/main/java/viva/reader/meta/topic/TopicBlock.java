/*
 * Holds one content block of a topic page and turns its JSON form into a list of TopicItem
 * objects. The callback constructor reads the block's id, template ("templet"), name, more, count,
 * update count and link URL. It then builds each element of "items" by a route chosen from the
 * template, and hands each result to an optional ChangeTemplate hook before storing it. The
 * one-argument constructor reads only id and template and builds items without the block's name,
 * more or count.
 */
package viva.reader.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topicfeed.TopicContentModel;

public class TopicBlock implements Serializable {
	private static final long serialVersionUID = 100035757L;
	private int id;
	private int temlpate;
	private int count;
	private int updateCount;
	private String name;
	private String more;
	private String linkUrl;
	/**
	 * Stays null until a constructor finds an "items" key; the setter stores the given list itself
	 * as the block's list.
	 */
	private ArrayList<TopicItem> topicItems;
	
	
	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTemplate() {
		return temlpate;
	}

	public void setTemplate(int temlpate) {
		this.temlpate = temlpate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public ArrayList<TopicItem> getTopicItems() {
		return topicItems;
	}

	public void setTopicItems(ArrayList<TopicItem> topicItems) {
		this.topicItems = topicItems;
	}
	
	/**
	 * Template codes; within this class only 131 and 143 to 146 change how items are built.
	 */
	public static final int TEMPLATE_101 = 101;
	public static final int TEMPLATE_102 = 102;
	public static final int TEMPLATE_103 = 103;
	public static final int TEMPLATE_104 = 104;
	public static final int TEMPLATE_105 = 105;
	public static final int TEMPLATE_106 = 106;
	public static final int TEMPLATE_107 = 107;
	public static final int TEMPLATE_108 = 108;
	public static final int TEMPLATE_109 = 109;
	public static final int TEMPLATE_110 = 110;
	public static final int TEMPLATE_111 = 111;
	public static final int TEMPLATE_112 = 112;
	public static final int TEMPLATE_113 = 113;
	public static final int TEMPLATE_114 = 114;
	public static final int TEMPLATE_115 = 115;
	public static final int TEMPLATE_116 = 116;
	public static final int TEMPLATE_117 = 117;
	public static final int TEMPLATE_118 = 118;
	public static final int TEMPLATE_119 = 119;
	public static final int TEMPLATE_120 = 120;
	public static final int TEMPLATE_121 = 121;
	public static final int TEMPLATE_122 = 122;
	public static final int TEMPLATE_123 = 123;
	public static final int TEMPLATE_124 = 124;
	public static final int TEMPLATE_125 = 125;
	public static final int TEMPLATE_126 = 126;
	public static final int TEMPLATE_127 = 127;
	public static final int TEMPLATE_128 = 128;
	public static final int TEMPLATE_129 = 129;
	public static final int TEMPLATE_130 = 130;
	public static final int TEMPLATE_131 = 131;
	public static final int TEMPLATE_132 = 132;
	public static final int TEMPLATE_133 = 133;
	public static final int TEMPLATE_134 = 134;
	public static final int TEMPLATE_135 = 135;
	public static final int TEMPLATE_136 = 136;
	public static final int TEMPLATE_137 = 137;
	public static final int TEMPLATE_138 = 138;
	public static final int TEMPLATE_10001 = 10001;
	public static final int TEMPLATE_10002 = 10002;
	public static final int TEMPLATE_10003 = 10003;
	public static final int TEMPLATE_141 = 141;
	public static final int TEMPLATE_142 = 142;
	public static final int TEMPLATE_20000 = 20000;
	public static final int TEMPLATE_20001 = 20001;
	public static final int TEMPLATE_20002 = 20002;
	public static final int TEMPLATE_20003 = 20003;
	public static final int TEMPLATE_20005 = 20005;
	public static final int TEMPLATE_143 = 143;
	public static final int TEMPLATE_144 = 144;
	public static final int TEMPLATE_145 = 145;
	public static final int TEMPLATE_146 = 146;
	public static final int TEMPLATE_147 = 147;
	public static final int TEMPLATE_148 = 148;
	public static final int TEMPLATE_149 = 149;
	public static final int TEMPLATE_154 = 154;
	public static final int TEMPLATE_160 = 160;
	public static final int TEMPLATE_151 = 151;
	public static final int TEMPLATE_152 = 152;
	public static final int TEMPLATE_153 = 153;

	public TopicBlock() {
	}

	/**
	 * Builds a block from JSON; each parsed item is passed to changeTemplate when it is given.
	 * @param obj
	 */
	public TopicBlock(JSONObject obj, ChangeTemplate changeTemplate) {
		// A JSONException from a non-array "items" or a non-object element ends parsing early:
		// fields already set stay, and topicItems keeps the items built so far or stays null.
		try {
			this.setId(obj.optInt("id"));
			if(obj.has("name")) {
				this.setName(obj.optString("name"));
			}
			// optInt yields 0 when "templet" is missing or not numeric, and the loop below treats
			// 0 like template 131.
			this.setTemplate(obj.optInt("templet"));
			if (obj.has("updatecount")){
				this.setUpdateCount(obj.optInt("updatecount"));
			}
			if (obj.has("more")) {
				this.setMore(obj.optString("more"));
			}
			if (obj.has("count")) {
				this.setCount(obj.optInt("count"));
			}
			if (obj.has("linkUrl")) {
				this.setLinkUrl(obj.optString("linkUrl"));
			}
			// Name, more, id and count must already be set above, because two of the TopicItem
			// routes below copy them from the getters; reading them later would hand items null
			// and 0.
			if (obj.has("items")) {
				JSONArray itemArray = obj.getJSONArray("items");
				// The list is created only after getJSONArray succeeds, so a malformed "items"
				// leaves topicItems null rather than empty.
				topicItems = new ArrayList<>();
				if (itemArray != null) {
					for (int i = 0; i < itemArray.length(); i++) {
						TopicItem topicItem ;
						// Template 131 or a missing template passes -999 to the item instead of
						// the block's template; e.g. templet 131 gives items built with -999,
						// while templet 120 gives items built with 120.
						if(getTemplate()== TEMPLATE_131||getTemplate()==0){
							topicItem = new TopicItem(itemArray.getJSONObject(i), -999,getName(), getMore(), String.valueOf(getId()),getCount());
						} else if(getTemplate() == TEMPLATE_143
								|| getTemplate() == TEMPLATE_144
								|| getTemplate() == TEMPLATE_145
								|| getTemplate() == TEMPLATE_146) {
							// Templates 143 to 146 parse the element as a TopicContentModel, wrap
							// it, and copy its URL and action plus the block's template onto the
							// item; block name, more, id and count are not passed on this route.
							TopicContentModel contentModel = new TopicContentModel(itemArray.getJSONObject(i));
							topicItem = new TopicItem(contentModel);
							topicItem.setUrl(contentModel.getUrl());
							topicItem.setAction(contentModel.getAction());
							topicItem.setTemplate(getTemplate());
						} else {

							topicItem = new TopicItem(itemArray.getJSONObject(i), getTemplate(),getName(), getMore(), String.valueOf(getId()), getCount());

						}
						// The hook sees each item after it is built and before it is added, so
						// whatever it changes is what the list holds; a null hook skips this step.
						if(changeTemplate != null){
							changeTemplate.changeTemplate(topicItem);
						}
						topicItems.add(topicItem);
					}
				}
			}
		} catch (JSONException e) {
			// The error is only printed; the caller gets a partly filled block and no exception.
			e.printStackTrace();
		}
	}

	/**
	 * Lighter parse: only id and template are read, so name, more, count, updateCount and linkUrl
	 * keep their defaults, and items get only the template and the id string. No hook is applied,
	 * and templates 143 to 146 take the ordinary route.
	 */
	public TopicBlock(JSONObject obj) {
		try {
			this.setId(obj.optInt("id"));
			this.setTemplate(obj.optInt("templet"));
			if (obj.has("items")) {
				JSONArray itemArray = obj.getJSONArray("items");
				topicItems = new ArrayList<>();
				if (itemArray != null) {
					for (int i = 0; i < itemArray.length(); i++) {
						TopicItem topicItem;
						if(getTemplate()== TEMPLATE_131||getTemplate()==0){
							topicItem = new TopicItem(itemArray.getJSONObject(i), -999,String.valueOf(getId()));
						}else{
							topicItem = new TopicItem(itemArray.getJSONObject(i), getTemplate(), String.valueOf(getId()));
						}

						topicItems.add(topicItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the callback constructor once per parsed item, so the caller can adjust an item in
	 * place before it joins the block.
	 */
	public interface ChangeTemplate{
		public void changeTemplate(TopicItem topicItem);
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
