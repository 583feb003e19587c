package viva.reader.widget.topic;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of a topic page; TopicContentActivity sets it up and adds it to its header.
 */
public class CustomTopicWebView extends WebView {

	public CustomTopicWebView(Context context) {
		super(context);
	}
}
