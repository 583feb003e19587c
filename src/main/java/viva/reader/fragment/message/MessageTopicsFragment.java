/*
 * Loads and pages exactly as the system message list, changing only the requested category and
 * storing its unread count as the topic count.
 */
package viva.reader.fragment.message;

import java.util.List;

import viva.reader.adapter.MessageCommunityAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;

/**
 * Topic message list (category 1) of MessagesActivity; it loads like the system list.
 */
public class MessageTopicsFragment extends MessageSystemFragment {

	@Override
	protected int getCategory() {
		return 1;
	}

	@Override
	protected MessageCommunityAdapter createAdapter(List<MessageBean> list) {
		return new MessageCommunityAdapter(this, getActivity(), list);
	}

	@Override
	protected void saveUnreadCount(int count) {
		// Keeps the topic count apart from the system count saved by the base class.
		VivaApplication.config.setTopicMsgCount(count);
	}
}
