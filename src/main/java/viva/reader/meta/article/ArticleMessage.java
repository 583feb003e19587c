package viva.reader.meta.article;

import java.io.Serializable;

import viva.reader.meta.topicfeed.TopicGetContentModel;

/**
 * What is kept of an opened article or topic for reading it offline: the page url as loaded, its
 * model and the last comment count.
 */
public class ArticleMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String articlUrl;
	private NewsModel modelMessage;
	private TopicGetContentModel contentModel;
	private int mCommentCount;

	public String getArticlUrl() {
		return articlUrl;
	}

	public void setArticlUrl(String articlUrl) {
		this.articlUrl = articlUrl;
	}

	public NewsModel getModelMessage() {
		return modelMessage;
	}

	public void setModelMessage(NewsModel modelMessage) {
		this.modelMessage = modelMessage;
	}

	public TopicGetContentModel getContentModel() {
		return contentModel;
	}

	public void setContentModel(TopicGetContentModel contentModel) {
		this.contentModel = contentModel;
	}

	public int getmCommentCount() {
		return mCommentCount;
	}

	public void setmCommentCount(int mCommentCount) {
		this.mCommentCount = mCommentCount;
	}
}
