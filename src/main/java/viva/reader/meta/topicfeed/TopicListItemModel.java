package viva.reader.meta.topicfeed;

import java.io.Serializable;

/**
 * One row of the topic feed. The rows are cached with Java serialization, so every field must stay
 * serializable.
 */
public class TopicListItemModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private TopicContentModel model;

	public TopicListItemModel(TopicContentModel model) {
		this.model = model;
	}

	public TopicContentModel getModel() {
		return model;
	}
}
