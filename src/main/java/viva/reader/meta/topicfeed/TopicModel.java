package viva.reader.meta.topicfeed;

import java.util.ArrayList;

/**
 * A topic loaded for editing: title, text, picture urls and whether it is anonymous (1).
 */
public class TopicModel {
	private String title;
	private String content;
	private ArrayList<String> imgList;
	private int topicIsAnonymous;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}

	public void setTopicIsAnonymous(int topicIsAnonymous) {
		this.topicIsAnonymous = topicIsAnonymous;
	}
}
