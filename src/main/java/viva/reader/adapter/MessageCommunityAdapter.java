/*
 * Backs the message-center lists with one BaseAdapter that turns each MessageBean into a row. The
 * row layout is chosen by the bean's numeric type and bound through six template builders. Every
 * builder follows the same path: reuse or inflate the layout, show or hide the unread marker from
 * the bean's status, fill in the texts, then attach click listeners. Each listener opens a screen
 * (or only marks the row) and then calls setRead. setRead flips the shared bean to read, lowers
 * the per-tab unread counter in the global config, refreshes the hosting MessagesActivity and
 * reports the read on a background thread.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.fragment.message.MessageCommunityFragment;
import viva.reader.fragment.message.MessageSystemFragment;
import viva.reader.fragment.message.MessageTopicsFragment;
import viva.reader.network.HttpHelper;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.ToastUtils;

/**
 * One adapter class serves three fragments; the constructor overload that is called fixes
 * mSelected, and that value decides which unread counter setRead lowers and which category is sent
 * to HttpHelper.markRead.
 */
public class MessageCommunityAdapter extends BaseAdapter{
	/**
	 * Used only in setRead, where its activity is cast to MessagesActivity to refresh the badge
	 * counts, so the fragment must be attached to a MessagesActivity when a row is clicked.
	 */
	Fragment mFragment;
	
	/**
	 * Used both to inflate layouts and to start activities from click handlers; the objectType 2
	 * branch in getTemple5 additionally casts it to FragmentActivity.
	 */
	private Context mContext;
	
	/**
	 * Stays 0 only if no constructor ran; each of the three constructors overwrites it, and
	 * setRead's switch ignores any value other than 1, 2 or 3.
	 */
	private int mSelected = 0;  //1:话题；2:社区；3：系统。
	
	/**
	 * The constructor keeps the caller's list reference, so status changes made here in getView
	 * and setRead are visible to the owning fragment and the reverse.
	 */
	List<MessageBean> messageLists;
	
	/**
	 * When true, getView marks each bean as read while drawing it, so only rows that are actually
	 * drawn are changed and no unread counter is lowered for them.
	 */
	public Boolean isReadAll = false;
	
	/**
	 * Obtained once from the system service and shared by all six template builders.
	 */
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Community-tab constructor: sets mSelected to 2, so reads reported from this tab lower the
	 * community counter.
	 */
	public MessageCommunityAdapter(MessageCommunityFragment mFragment, Context context,List<MessageBean> list) {
		this.mFragment=mFragment;
		mContext=context;
		this.messageLists=list;
		mSelected = 2;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	/**
	 * System-tab constructor: sets mSelected to 3, so setRead lowers the system message counter.
	 */
	public MessageCommunityAdapter(MessageSystemFragment mFragment, Context context,List<MessageBean> list) {
		this.mFragment=mFragment;
		mContext=context;
		this.messageLists=list;
		mSelected = 3;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	/**
	 * Topics-tab constructor: sets mSelected to 1, so setRead lowers the topic message counter.
	 */
	public MessageCommunityAdapter(MessageTopicsFragment mFragment, Context context,List<MessageBean> list) {
		this.mFragment=mFragment;
		mContext=context;
		this.messageLists=list;
		mSelected = 1;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		return messageLists.size();
	}

	@Override
	public Object getItem(int position) {
		return messageLists.get(position);
	}

	/**
	 * Uses the position as the id, so ids are not stable across list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Chooses a template by message type; for example a type 12 message goes to getTemple5, which
	 * shows the like string and the comment text from getCommentContent. The position is copied
	 * into a final local so the builders' click listeners can capture it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean messageList =new MessageBean() ;
		View view = null;
		final int pos = position;
		messageList = messageLists.get(position);
		// This runs before the templates read the status, so with isReadAll set the unread marker
		// is drawn hidden on the very first bind.
		if(isReadAll){
			messageList.setStatus(1);
		}
		
		//根据消息类型选择不同的布局
		switch (messageList.getType()) {
		// Types 1 and 2 share the two-line topic template, whose builder tells them apart by the
		// type argument.
		case 1:
		case 2:
			view = getTemple2(convertView, pos, messageList, messageList.getType() );
			break;
		// Type 3 uses the system template without the admin-message styling that types 15 to 26
		// get.
		case 3:
			view = getTemple3(convertView, pos, messageList, messageList.getType());
			break;
		case 4:
		case 5:
		case 6:
			view = getTemple1(convertView, pos, messageList, messageList.getType());
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			view = getTemple6(convertView, pos, messageList, messageList.getType() );
			break;
		case 11:
		case 12:
		case 13:
			view = getTemple5(convertView, pos, messageList, messageList.getType());
			break;
		case 14:
			view = getTemple4(convertView, pos, messageList);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			view = getTemple3(convertView, pos, messageList,messageList.getType());
			break;
		// Unknown types render as an empty View, so a bean with a new type shows a blank row
		// rather than failing.
		default:
			view = new View(mContext);
			break;
		}
		return view;
	}
	/**
	 * Caches the child views of the follow/like/comment template so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolderTemple1 {
		TextView message_item_temple1_name;
		TextView message_item_temple1_message; 
		TextView message_item_temple1_time; 
		TextView message_item_temple1_content; 
		ImageView message_item_temple1_isread; 
	}
	
	/**
	 * Binds types 4 to 6: user name, a fixed action string per type and the related content, with
	 * separate clicks on the name and on the content.
	 */
	private View getTemple1(View convertView, final int position, final MessageBean messageList, int type){
		View view = null;
		ViewHolderTemple1 halder = null;
		// A recycled view is reused only when its id matches this template's root id; a row of
		// another template arriving as convertView is discarded and a fresh layout is inflated,
		// which keeps the tag cast to this holder type valid.
		if(convertView != null && convertView.getId() == R.id.message_item_temple1){
			view = convertView;
			halder = (ViewHolderTemple1) convertView.getTag();
		}else{
			halder = new ViewHolderTemple1();
			view = mLayoutInflater.inflate(R.layout.message_item_temple1, null, false);
			halder.message_item_temple1_name = (TextView) view.findViewById(R.id.message_item_temple1_name);
			halder.message_item_temple1_message = (TextView) view.findViewById(R.id.message_item_temple1_message); 
			halder.message_item_temple1_time = (TextView) view.findViewById(R.id.message_item_temple1_time); 
			halder.message_item_temple1_content = (TextView) view.findViewById(R.id.message_item_temple1_content); 
			halder.message_item_temple1_isread = (ImageView) view.findViewById(R.id.message_item_temple1_isread); 
			view.setTag(halder); 
		}
		
		// Status 1 means read; the marker becomes INVISIBLE rather than GONE, so the row layout
		// keeps its width.
		if(messageList.getStatus() == 1){
			halder.message_item_temple1_isread.setVisibility(View.INVISIBLE);
		}
		else{
			halder.message_item_temple1_isread.setVisibility(View.VISIBLE);
		}
		
		halder.message_item_temple1_name.setText(messageList.getRelevantUserName());
		halder.message_item_temple1_content.setText(messageList.getObjectContent());
		// Any type other than 4, 5 or 6 leaves the message text unchanged, which on a recycled row
		// is whatever the previous binding set.
		switch (type) {
		case 4://有人关注了你
			halder.message_item_temple1_message.setText(R.string.message_item_temple1_follow_values);
			break;
		case 5://有人赞了你的评论
			halder.message_item_temple1_message.setText(R.string.message_item_temple1_like_values);
			break;
		case 6://有人评论了你的评论
			halder.message_item_temple1_message.setText(R.string.message_item_temple1_coment_values);
			break;
		default:
			break;
		}
		
		// The time text is the value DateUtil.getDistanceTime builds from the creation time,
		// prefixed with one space.
		halder.message_item_temple1_time.setText(" "+DateUtil.getDistanceTime(messageList.getCreateTime()));
		
		// Opens the profile of the user who caused the message, passing that user's id and the row
		// position in a nested bundle under the key "bundle"; the receiving screen must read the
		// key "posititon" with that spelling.
		halder.message_item_temple1_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("id", messageList.getRelevantUid());
				bundle.putInt("posititon", position);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		// Opens the related topic through TopicContentActivity.invoke with the topic id, the
		// content as title and the message's uid as createdId.
		halder.message_item_temple1_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", messageList.getObjectType());
				bundle.putString("title", messageList.getContent());
				bundle.putInt("createdId", messageList.getUid());
				bundle.putString("topicId", messageList.getObjectId());
				bundle.putString("topicArticleUrl", null);
				TopicContentActivity.invoke(mContext, bundle, 0);
				setRead(position, messageList.getMessageId() + "");
			}
		});
		return view;
	}
	
	/**
	 * Holder for the two-line topic template used by types 1 and 2.
	 */
	private class ViewHolderTemple2 {
		ImageView message_item_temple2_icon;
		TextView message_item_temple2_message; 
		TextView message_item_temple2_time;
		TextView message_item_temple2_content;
		ImageView message_item_temple2_isread;
	}
	
	/**
	 * Binds types 1 and 2; unlike the other templates the whole row is clickable, and the content
	 * is forced to a single line that is cut off with an ellipsis at the end.
	 */
	private View getTemple2(View convertView, final int position, final MessageBean messageList, int type){
		View view = null;
		ViewHolderTemple2 halder = null;
		if(convertView != null && convertView.getId() == R.id.message_item_temple2){
			view = convertView;
			halder = (ViewHolderTemple2) convertView.getTag();
		}else{
			halder = new ViewHolderTemple2();
			view = mLayoutInflater.inflate(R.layout.message_item_temple2, null, false);
			halder.message_item_temple2_icon = (ImageView) view.findViewById(R.id.message_item_temple2_icon);
			halder.message_item_temple2_message = (TextView) view.findViewById(R.id.message_item_temple2_message); 
			halder.message_item_temple2_time = (TextView) view.findViewById(R.id.message_item_temple2_time); 
			halder.message_item_temple2_content = (TextView) view.findViewById(R.id.message_item_temple2_content); 
			halder.message_item_temple2_isread = (ImageView) view.findViewById(R.id.message_item_temple2_isread); 
			view.setTag(halder); 
		}
		if(messageList.getStatus() == 1){
			halder.message_item_temple2_isread.setVisibility(View.INVISIBLE);
		}
		else{
			halder.message_item_temple2_isread.setVisibility(View.VISIBLE);
		}
		// The listener is set anew on every bind because the row view is reused, and a stale
		// listener would open the previous row's topic.
		switch (type) {
		case 1:
			halder.message_item_temple2_content.setSingleLine(true);
			halder.message_item_temple2_content.setEllipsize(TruncateAt.END);
			halder.message_item_temple2_message.setText(R.string.message_item_temple2_ok_values);
			
			// Type 1 opens the finished topic's content screen with the same bundle keys that
			// getTemple1 uses.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", messageList.getObjectType());
					bundle.putString("title", messageList.getContent());
					bundle.putInt("createdId", messageList.getUid());
					bundle.putString("topicId", messageList.getObjectId());
					bundle.putString("topicArticleUrl", null);
					TopicContentActivity.invoke(mContext, bundle, 0);
					setRead(position, messageList.getMessageId() + "");
				}
			});
			
			halder.message_item_temple2_content.setText(messageList.getObjectContent());
			break;
		case 2:
			halder.message_item_temple2_content.setSingleLine(true);
			halder.message_item_temple2_content.setEllipsize(TruncateAt.END);
			halder.message_item_temple2_message.setText(R.string.message_item_temple2_no_values);
			
			// Type 2 opens CreateTopicActivity with the object id instead, so the user lands on
			// topic editing rather than on viewing.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CreateTopicActivity.invoke(mContext, messageList.getObjectId(), null);
					setRead(position, messageList.getMessageId() + "");
				}
			});

			halder.message_item_temple2_content.setText(messageList.getObjectContent());
			break;
		default:
			break;
		}

		halder.message_item_temple2_time.setText(" "+DateUtil.getDistanceTime(messageList.getCreateTime()));
		return view;
	}
	/**
	 * Holder for the system-message template shared by types 3, 15 to 18 and 22 to 26.
	 */
	private class ViewHolderTemple3 {
		ImageView message_item_temple3_icon;
		TextView message_item_temple3_message; 
		TextView message_item_temple3_time;
		TextView message_item_temple3_content;
		ImageView message_item_temple3_isread;
	}
	/**
	 * Binds system notices. Every case sets the row click to at least mark the message read; only
	 * type 17 also opens a screen. For types 15 to 26 the icon is shown, the content may wrap, and
	 * the text color follows night mode.
	 */
	private View getTemple3(View convertView, final int position, final MessageBean messageList, int type){
		View view = null;
		ViewHolderTemple3 halder = null;
		if(convertView != null && convertView.getId() == R.id.message_item_temple3){
			view = convertView;
			halder = (ViewHolderTemple3) convertView.getTag();
		}else{
			halder = new ViewHolderTemple3();
			view = mLayoutInflater.inflate(R.layout.message_item_temple3, null, false);
			halder.message_item_temple3_icon = (ImageView) view.findViewById(R.id.message_item_temple3_icon);
			halder.message_item_temple3_message = (TextView) view.findViewById(R.id.message_item_temple3_message); 
			halder.message_item_temple3_time = (TextView) view.findViewById(R.id.message_item_temple3_time); 
			halder.message_item_temple3_content = (TextView) view.findViewById(R.id.message_item_temple3_content); 
			halder.message_item_temple3_isread = (ImageView) view.findViewById(R.id.message_item_temple3_isread); 
			view.setTag(halder); 
		}
		
		if(messageList.getStatus() == 1){
			halder.message_item_temple3_isread.setVisibility(View.INVISIBLE);
		}
		else{
			halder.message_item_temple3_isread.setVisibility(View.VISIBLE);
		}
		// The time is set before the switch, so even a type that matches no case still gets a
		// fresh time.
		halder.message_item_temple3_time.setText(" "+DateUtil.getDistanceTime(messageList.getCreateTime()));
		switch (type) {
		case 3:
			halder.message_item_temple3_content.setSingleLine(true);
			halder.message_item_temple3_content.setText(messageList.getObjectContent());
			// Type 3 has no target screen, so clicking the row only marks it read.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			break;
		case 15://评论被管理员删除
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			// Night mode reads the global config on each bind, so rows redrawn after a theme
			// switch pick up the new color.
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			// The notice is assembled locally around the object content, so a null object content
			// appears as the text "null" through string concatenation.
			halder.message_item_temple3_content.setText("您在："+messageList.getObjectContent()+" 下的评论被康乐周刊管理员删除，如有疑问，请联系客服MM。");
			break;
		case 16://被管理员禁言
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText("您已被康乐周刊管理员禁言，如有疑问，请联系客服MM。");
			break;
		case 17://客服MM
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			// setSingleLine(false) has already allowed wrapping, and this limit caps the
			// customer-service preview at two lines with an ellipsis at the end.
			halder.message_item_temple3_content.setMaxLines(2);
			halder.message_item_temple3_content.setEllipsize(TruncateAt.END);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The only system case that navigates: it opens MeHandleFragmentActivity with
					// the argument 6 and then marks the message read.
					MeHandleFragmentActivity.invoke(mContext, 6);
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText("[客服MM]："+messageList.getContent());
			break;
		case 18:
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText(messageList.getContent());
			break;
		case 22://已被管理员解除禁言
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText("您已被康乐周刊管理员解除禁言，快去互动吧。");
			break;
		case 23://举报评论已受理
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			// The report acknowledgment quotes three fields: the article title from
			// getObjectContent, the reported comment from getCommentContent and the stated reason
			// from getContent.
			halder.message_item_temple3_content.setText("感谢您举报《"+messageList.getObjectContent()+"》文章下的评论,评论内容为：“"+messageList.getCommentContent()+"”。举报原因："+messageList.getContent()+"，康乐周刊会在24小时内重点审核处理。");
			break;
		case 24://举报文章已受理
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText("感谢您举报《"+messageList.getObjectContent()+"》文章,举报原因："+messageList.getContent()+"，康乐周刊会在24小时内重点审核处理。");
			break;
		case 25://举报的评论已处理
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText("我们已处理了您举报的《"+messageList.getObjectContent()+"》文章下的评论，已对该评论做出处理，感谢您的举报。");
			break;
		case 26://举报的文章已处理
			halder.message_item_temple3_content.setSingleLine(false);
			halder.message_item_temple3_icon.setVisibility(View.VISIBLE);
			halder.message_item_temple3_message.setText(R.string.message_item_temple_system_values);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			if(VivaApplication.config.isNightMode()){
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#aaaaaa"));
			}else{
				halder.message_item_temple3_content.setTextColor(Color.parseColor("#888888"));
			}
			halder.message_item_temple3_content.setText("我们已处理了您举报的《"+messageList.getObjectContent()+"》文章，已对该文章做出处理，感谢您的举报。");
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * Holder for the new-follower template, the only one that shows an avatar.
	 */
	private class ViewHolderTemple4 {
		CircularImage message_item_temple4_imageView;
		TextView message_item_temple4_name; 
		TextView message_item_temple4_content; 
		TextView message_item_temple4_time;
		ImageView message_item_temple4_isread;
	}
	
	/**
	 * Binds type 14: loads the related user's head icon into the circular image, shows the name
	 * and time, and makes the whole row open that user's profile.
	 */
	private View getTemple4(View convertView, final int position, final MessageBean messageList){
		View view = null;
		ViewHolderTemple4 halder = null;
		if(convertView != null && convertView.getId() == R.id.message_item_temple4){
			view = convertView;
			halder = (ViewHolderTemple4) convertView.getTag();
		}else{
			halder = new ViewHolderTemple4();
			view = mLayoutInflater.inflate(R.layout.message_item_temple4, null, false);
			halder.message_item_temple4_imageView = (CircularImage) view.findViewById(R.id.message_item_temple4_imageView);
			halder.message_item_temple4_name = (TextView) view.findViewById(R.id.message_item_temple4_name); 
			halder.message_item_temple4_content = (TextView) view.findViewById(R.id.message_item_temple4_content); 
			halder.message_item_temple4_time = (TextView) view.findViewById(R.id.message_item_temple4_time); 
			halder.message_item_temple4_isread = (ImageView) view.findViewById(R.id.message_item_temple4_isread); 
			view.setTag(halder); 
		}
		
		if(messageList.getStatus() == 1){
			halder.message_item_temple4_isread.setVisibility(View.INVISIBLE);
		}
		else{
			halder.message_item_temple4_isread.setVisibility(View.VISIBLE);
		}
		
		// Passes the application context, the avatar URL and a default drawable to
		// VivaGeneralUtil.downloadImageStet, so the image load does not hold on to mContext.
		VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
				halder.message_item_temple4_imageView, messageList.getRelevantHeadIcon(),
				R.drawable.me_default_img_login, true, 0, null);
		
		halder.message_item_temple4_name.setText(messageList.getRelevantUserName());
		
		halder.message_item_temple4_time.setText(" "+DateUtil.getDistanceTime(messageList.getCreateTime()));
		
		// Uses the same profile intent as the name clicks in the other templates, including the
		// FLAG_ACTIVITY_CLEAR_TOP flag and the "posititon" key.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("id", messageList.getRelevantUid());
				bundle.putInt("posititon", position);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		return view;
	}
	
	/**
	 * Holder for the content-comment template used by types 11 to 13.
	 */
	private class ViewHolderTemple5 {
		TextView message_item_temple5_name;
		TextView message_item_temple5_message; 
		TextView message_item_temple5_time; 
		TextView message_item_temple5_content;
		TextView message_item_temple5_comment; 
		ImageView message_item_temple5_isread;
	}
	
	/**
	 * Binds types 11 to 13 with three separate click targets: the name opens the user's profile,
	 * the content opens a viewer picked by object type, and the comment opens the comment thread.
	 */
	private View getTemple5(View convertView, final int position, final MessageBean messageList, int type){
		View view = null;
		ViewHolderTemple5 halder = null;
		if(convertView != null && convertView.getId() == R.id.message_item_temple5){
			view = convertView;
			halder = (ViewHolderTemple5) convertView.getTag();
		}else{
			halder = new ViewHolderTemple5();
			view = mLayoutInflater.inflate(R.layout.message_item_temple5, null, false);
			halder.message_item_temple5_name = (TextView) view.findViewById(R.id.message_item_temple5_name);
			halder.message_item_temple5_message = (TextView) view.findViewById(R.id.message_item_temple5_message); 
			halder.message_item_temple5_time = (TextView) view.findViewById(R.id.message_item_temple5_time); 
			halder.message_item_temple5_content = (TextView) view.findViewById(R.id.message_item_temple5_content);
			halder.message_item_temple5_comment = (TextView) view.findViewById(R.id.message_item_temple5_comment); 
			halder.message_item_temple5_isread = (ImageView) view.findViewById(R.id.message_item_temple5_isread); 
			view.setTag(halder); 
		}
		
		if(messageList.getStatus() == 1){
			halder.message_item_temple5_isread.setVisibility(View.INVISIBLE);
		}
		else{
			halder.message_item_temple5_isread.setVisibility(View.VISIBLE);
		}
		
		halder.message_item_temple5_name.setText(messageList.getRelevantUserName());
		
		halder.message_item_temple5_content.setText(messageList.getObjectContent());
		
		// Types 11 and 13 show the reply text from getSecondCommentContent, while type 12 shows
		// the user's own comment from getCommentContent, the one that was liked.
		switch (type) {
		case 11://有人回复了你的评论
			halder.message_item_temple5_message.setText(R.string.message_item_temple5_coment_values);
			halder.message_item_temple5_comment.setText(messageList.getSecondCommentContent());
			break;
		case 12://有人赞了你的评论
			halder.message_item_temple5_message.setText(R.string.message_item_temple5_like_values);
			halder.message_item_temple5_comment.setText(messageList.getCommentContent());
			break;
		case 13://有人评论了你的内容
			halder.message_item_temple5_message.setText(R.string.message_item_temple5_coment_values);
			halder.message_item_temple5_comment.setText(messageList.getSecondCommentContent());
			break;
		default:
			break;
		}
		
		halder.message_item_temple5_time.setText(" "+DateUtil.getDistanceTime(messageList.getCreateTime()));
		
		// The profile launch is the same as in getTemple1 and getTemple6; each copy marks the
		// message read only after the activity has been started.
		halder.message_item_temple5_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("id", messageList.getRelevantUid());
				bundle.putInt("posititon", position);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		halder.message_item_temple5_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//根据内容类型打开不同界面
				if (messageList.getObjectType() == 1 || messageList.getObjectType() == 10) {
					// Types 1 and 10 share the shorter ArticleActivity.invoke overload, while type
					// 4 further down uses the long overload with extra arguments.
					ArticleActivity.invoke(mContext, messageList.getObjectId(),
							messageList.getObjectType(), false, "", messageList.getTagId(), 
							messageList.getObjectType()+"");
				} else if (messageList.getObjectType() == 2) {
					// Video content is addressed by magazine id and page number joined with a
					// colon, so magId 300 and page 7 give "300:7"; the cast requires mContext to
					// be a FragmentActivity.
					VPlayerActivity.invokeOnline((FragmentActivity) mContext, messageList.getMagId()+":"+messageList.getPageNum(),
							messageList.getTagId(), false);
				} else if (messageList.getObjectType() == 3) {
					PictureActivity.invoke(mContext, messageList.getObjectId(),
							String.valueOf(messageList.getObjectType()), true, messageList.getTagId());
				} else if (messageList.getObjectType() == 6) {
					// Type 6 opens a refreshable list with the fixed code 105, the object id as a
					// string and the object content.
					ReflashListActivity.invoke(mContext, 105, 
							String.valueOf(messageList.getObjectId()),
							false, messageList.getObjectContent());
				} else if (messageList.getObjectType() == 15) {
					// Type 15 builds its intent directly and passes getLinkId as the comic id, not
					// getObjectId.
					Intent intent = new Intent(mContext, ComicPageActivity.class);
					intent.putExtra("comicId", messageList.getLinkId());
					intent.putExtra("tagId",messageList.getTagId());
					mContext.startActivity(intent);
				} else if (messageList.getObjectType() == 14){
					MagshowCheckActivity.invoke(mContext, messageList.getObjectId(),
							messageList.getObjectContent(), "");
				} else if (messageList.getObjectType() == 4){
					ArticleActivity.invoke(mContext, messageList.getObjectId(),
							messageList.getObjectType(), false, "", messageList.getTagId(), null, 
							"", false, null, false, String.valueOf(messageList.getObjectType()));
				} else {
					// Unknown object types only show a toast, yet the call below still marks the
					// message read.
					ToastUtils.instance().showTextToast(R.string.click_type_not_find);
				}
				
				// Runs after every branch, so the message is marked read whether a screen opened
				// or only the toast appeared.
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		// Opens the comment thread by comment id; the message type is passed along as well.
		halder.message_item_temple5_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CommunityCommentFragement.invoke(mContext, messageList.getCommentId(), messageList.getType());
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		return view;
	}
	
	/**
	 * Holder for the topic-comment template used by types 7 to 10; it has the same fields as the
	 * content-comment holder but binds to another layout.
	 */
	private class ViewHolderTemple6 {
		TextView message_item_temple6_name;
		TextView message_item_temple6_message; 
		TextView message_item_temple6_time; 
		TextView message_item_temple6_content;
		TextView message_item_temple6_comment; 
		ImageView message_item_temple6_isread;
	}
	
	/**
	 * Binds types 7 to 10. It mirrors getTemple5 except that the content always opens the topic
	 * screen, and type 9 folds the user's name into the message line.
	 */
	private View getTemple6(View convertView, final int position, final MessageBean messageList, int type){
		View view = null;
		ViewHolderTemple6 halder = null;
		if(convertView != null && convertView.getId() == R.id.message_item_temple6){
			view = convertView;
			halder = (ViewHolderTemple6) convertView.getTag();
		}else{
			halder = new ViewHolderTemple6();
			view = mLayoutInflater.inflate(R.layout.message_item_temple6, null, false);
			halder.message_item_temple6_name = (TextView) view.findViewById(R.id.message_item_temple6_name);
			halder.message_item_temple6_message = (TextView) view.findViewById(R.id.message_item_temple6_message); 
			halder.message_item_temple6_time = (TextView) view.findViewById(R.id.message_item_temple6_time); 
			halder.message_item_temple6_content = (TextView) view.findViewById(R.id.message_item_temple6_content);
			halder.message_item_temple6_comment = (TextView) view.findViewById(R.id.message_item_temple6_comment); 
			halder.message_item_temple6_isread = (ImageView) view.findViewById(R.id.message_item_temple6_isread); 
			view.setTag(halder); 
		}
		
		if(messageList.getStatus() == 1){
			halder.message_item_temple6_isread.setVisibility(View.INVISIBLE);
		}
		else{
			halder.message_item_temple6_isread.setVisibility(View.VISIBLE);
		}
		
		halder.message_item_temple6_content.setText(messageList.getObjectContent());
		
		// a recycled view may still have the name hidden
		halder.message_item_temple6_name.setVisibility(View.VISIBLE);
		// Types 7 and 10 bind identically: the reply text from getSecondCommentContent under the
		// comment string.
		switch (type) {
		case 7:
			halder.message_item_temple6_name.setText(messageList.getRelevantUserName());
			halder.message_item_temple6_message.setText(R.string.message_item_temple5_coment_values);
			halder.message_item_temple6_comment.setText(messageList.getSecondCommentContent());
			break;
		case 8:
			halder.message_item_temple6_name.setText(messageList.getRelevantUserName());
			halder.message_item_temple6_message.setText(R.string.message_item_temple5_like_values);
			halder.message_item_temple6_comment.setText(messageList.getCommentContent());
			break;
		case 9://有人回答了你的提问
			// The name view is hidden here, and its click listener is still attached below, which
			// is why every other case must make it visible again.
			halder.message_item_temple6_name.setVisibility(View.GONE);
			halder.message_item_temple6_message.setText(messageList.getRelevantUserName()+"回答了您的提问");
			halder.message_item_temple6_comment.setText(messageList.getCommentContent());
			break;
		case 10:
			halder.message_item_temple6_name.setText(messageList.getRelevantUserName());
			halder.message_item_temple6_message.setText(R.string.message_item_temple5_coment_values);
			halder.message_item_temple6_comment.setText(messageList.getSecondCommentContent());
			break;
		default:
			break;
		}
		halder.message_item_temple6_time.setText(" "+DateUtil.getDistanceTime(messageList.getCreateTime()));
		
		halder.message_item_temple6_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("id", messageList.getRelevantUid());
				bundle.putInt("posititon", position);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		// The topic bundle here carries no createdId, unlike the topic launches in getTemple1 and
		// getTemple2.
		halder.message_item_temple6_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", messageList.getObjectType());
				bundle.putString("title", messageList.getContent());
				bundle.putString("topicId", messageList.getObjectId());
				bundle.putString("topicArticleUrl", null);
				TopicContentActivity.invoke(mContext, bundle, 0);
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		// Same comment-thread launch as in getTemple5, keyed by comment id and message type.
		halder.message_item_temple6_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CommunityCommentFragement.invoke(mContext, messageList.getCommentId(), messageList.getType());
				setRead(position, messageList.getMessageId() + "");
			}
		});
		
		return view;
	}
	
	/**
	 * Marks the bean at position as read and keeps the counters in step. An already read bean
	 * returns at once, so repeated clicks lower a counter only once: with mSelected 2 and a
	 * community count of 5, the first click leaves 4 and a second click on the same row leaves 4.
	 */
	private void setRead(final int position,final String messageid){
		
		// The position comes from the listener's capture at bind time, so if the list has changed
		// since then, this may look up a different bean than the one clicked.
		if(messageLists.get(position).getStatus() == 1){
			return;
		}else{
			messageLists.get(position).setStatus(1);
			
			// Redrawing the list is what hides the unread marker, since the templates read the
			// status only while binding.
			notifyDataSetChanged();
		}
		// The counter is lowered without a lower bound, and afterwards the hosting
		// MessagesActivity's setMsgNum is called to show the new totals.
		switch (mSelected) {
		case 1://话题
			VivaApplication.config.setTopicMsgCount(VivaApplication.config.getTopicMsgCount() - 1);
			break;
		case 2://社区
			VivaApplication.config.setCommunityMsgCount(VivaApplication.config.getCommunityMsgCount() - 1);
			break;
		case 3://系统
			VivaApplication.config.setSysMsgCount(VivaApplication.config.getSysMsgCount() - 1);
			break;
		default:
			break;
		}
		
		((MessagesActivity) mFragment.getActivity()).setMsgNum();
		
		// The read report runs on its own thread so the network call stays off the UI thread; its
		// result is not checked and the local status stays read either way.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				new HttpHelper().markRead(1,mSelected,messageid);
			}
		}).start();
	}
	
}
