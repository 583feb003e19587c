/*
 * Binds a list of live-room chat messages to list rows, showing each sender's avatar, nickname,
 * role label, relative send time, text with tappable links, attached image, stamp, pin marker and
 * any quoted reply. The add and remove methods edit the message list in place and then call
 * notifyDataSetChanged so the rows redraw. getView fills each row and wires its clicks: nickname
 * and avatar open a user's community page, taps on the row and text go to
 * ChatFragment.copyUserComment, image taps open VPlayerGalleryActivity, and link taps start an
 * ACTION_VIEW intent. The comment bar of the hosting LiveDetailActivity has its input hidden
 * before the community page or gallery opens.
 */
package viva.reader.liveroom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.websocket.model.Message;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewHolderUtils;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CustomLinkMovementMethod;
import viva.reader.widget.HttpTextView;

/**
 * viva.reader.liveroom.ChatAdapter
 */
public class ChatAdapter extends BaseAdapter{

	/**
	 * Messages backing the rows; the constructor stores the caller's list reference as is, so
	 * edits made here act on that same list object.
	 */
	private ArrayList<Message> mList;
	private Context mContext = null;
    /**
     * Row views from the most recent getView call; each bind overwrites them, so the click
     * listeners use the captured final message and position rather than these fields.
     */
    private ImageView senderIcon,replierIcon,messageStamp,messageStick,imageMessageContent,replierImageMessageContent;
    private TextView senderNickName,senderRole,sendTime,replierNickName,replierRole,replierTime,replierTextMessageContent;
    private HttpTextView textMessageContent;
	private LinearLayout messageLayout,replyLayout;
	private RelativeLayout relativeLayout;
	private ChatFragment chatFragment;
	private int liveType = -1;
	private LiveDetailActivity pActivity;
	private Bundle bundle;

	public ChatAdapter(ArrayList<Message> mList, Context ctx, int type, ChatFragment pFragment, LiveDetailActivity pActivity) {
		this.mList = mList;
		this.mContext = ctx;
		this.liveType = type;
		this.chatFragment = pFragment;
		this.pActivity = pActivity;
		// Size hints shared by every downloadNoScaleLive call: the screen width from config and a
		// fixed height of 600.
		bundle = new Bundle();
		bundle.putInt("width", VivaApplication.config.getWidth());
		bundle.putInt("height", 600);
	}
	
	/**
	 * Appends the batch at the end, creating the list first if it was null, then refreshes the
	 * rows.
	 */
	public void addData(ArrayList<Message> mlist) {
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		mList.addAll(mlist);
		notifyDataSetChanged();
	}


	public void addDataPosition(ArrayList<Message> mlist,int position) {
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		// An index past the end falls back to the front: with 3 messages and position 5, the batch
		// is inserted at index 0. A negative position reaches ArrayList.addAll, which throws
		// IndexOutOfBoundsException.
		if(position>mList.size()){
			position = 0 ;
		}
		mList.addAll(position,mlist);
		notifyDataSetChanged();
	}
	
	public void addDataPositionSimpleData(Message message,int position) {
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		// Unlike addDataPosition, an index past the end appends: with 3 messages and position 5,
		// the message goes to index 3.
		if(position>mList.size()){
			mList.add(mList.size(), message);
		}else{
			mList.add(position, message);
		}
		notifyDataSetChanged();
	}

	public void removeAdDataPositionSimpleData(Message message) {
		if (mList != null) {
			// ArrayList.remove drops the first element that equals message; if none matches, the
			// list is unchanged but the rows are still refreshed.
			mList.remove(message);
		}
		notifyDataSetChanged();
	}
	
	public void clearData() {
		if (mList == null || mList.isEmpty()) {
			return;
		}
		// Empties the list without calling notifyDataSetChanged, so the rows change only when a
		// later add or remove notifies.
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList == null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// position + 1 > size means the index is at or past the end: with 2 messages, position 2
		// returns null.
		if (mList == null || position + 1 > mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids shift whenever messages are inserted at the front.
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View v = view;
		if (null == v) {
			// Inflates only when no recycled view is given; a recycled row keeps the text and
			// visibility of its previous message, so each branch below sets both states.
			v = LayoutInflater.from(mContext).inflate(R.layout.fragment_live_chat_content, null);
		}
		//初始化控件

		messageLayout = (LinearLayout) ViewHolderUtils.getViewHolderView(v, R.id.ll_text_message_content);
		senderIcon = (ImageView) ViewHolderUtils.getViewHolderView(v, R.id.sender_icon);
		senderNickName = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.sender_nickname);
		senderRole = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.sender_role);
		sendTime = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.send_time);
		textMessageContent = (HttpTextView) ViewHolderUtils.getViewHolderView(v, R.id.text_message_content);
		imageMessageContent = (ImageView) ViewHolderUtils.getViewHolderView(v, R.id.image_message_content);
		messageStamp = (ImageView) ViewHolderUtils.getViewHolderView(v, R.id.message_stamp);
		messageStick = (ImageView) ViewHolderUtils.getViewHolderView(v, R.id.message_stick);
		relativeLayout = (RelativeLayout) ViewHolderUtils.getViewHolderView(v, R.id.rl_layout);
		replyLayout = (LinearLayout) ViewHolderUtils.getViewHolderView(v, R.id.chat_bottom_layout);
        replierIcon = (ImageView) ViewHolderUtils.getViewHolderView(v, R.id.replier_icon);
        replierNickName = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.replier_nickname);
        replierRole = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.replier_role);
        replierTime = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.replier_time);
        replierTextMessageContent = (TextView) ViewHolderUtils.getViewHolderView(v, R.id.replier_text_message_content);
        replierImageMessageContent = (ImageView) ViewHolderUtils.getViewHolderView(v, R.id.replier_image_message_content);
		// Indexes the list directly, so position must be below getCount().
		final Message message = mList.get(position);

		if (message != null) {
			senderNickName.setText(message.user.name);
			// A user status of 1 or lower loads with an empty URL and the not-logged-in drawable;
			// higher statuses load the avatar URL with the logged-in drawable.
			if(message.user.status <= 1) {
				// 未登录
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), senderIcon, "",
						R.drawable.me_default_img_unlogin, true, 0, null);
			}
			else {
				// 已登录
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), senderIcon, message.user.avatar,
						R.drawable.me_default_img_login, true, 0, null);
			}
			// Hidden first, so a role other than HOST or GUEST, or no role, leaves no stale label
			// from a recycled row.
			senderRole.setVisibility(View.GONE);
			if(message.user.role != null && !message.user.role.equals("")) {
				if(message.user.role.equals("HOST")){
					senderRole.setText(mContext.getString(R.string.live_detail_role_host));
					senderRole.setVisibility(View.VISIBLE);
				}
				else if(message.user.role.equals("GUEST")) {
					senderRole.setText(mContext.getString(R.string.live_detail_role_guest));
					senderRole.setVisibility(View.VISIBLE);
				}
				else if(message.user.role.equals("GENERAL")){
					senderRole.setText("");
					senderRole.setVisibility(View.GONE);
				}

				senderRole.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				}));
			}
			// Send time is shown as DateUtil's relative text for createTime.
			sendTime.setText(DateUtil.getDistanceTime(message.createTime));
			// Text goes through HttpTextView with URL detection on and CustomLinkMovementMethod so
			// detected links respond to taps; empty content hides the view.
			if(message.content != null && !StringUtil.isEmpty(message.content)){
				textMessageContent.setVisibility(View.VISIBLE);
				textMessageContent.setOpenRegionUrl(true);
				textMessageContent.setUrlText(message.content);
				textMessageContent.setMovementMethod(CustomLinkMovementMethod.getInstance());
			}
			else{
				textMessageContent.setVisibility(View.GONE);
			}

            if(!StringUtil.isEmpty(message.user.avatar)) {
				senderIcon.setTag(message.user.avatar);
			}

			// Night and day mode show the image the same way: an unscaled download using the
			// shared bundle, with the view tagged by the image URL; a message without an image
			// hides the view.
			if (VivaApplication.config.isNightMode()){
				if(!StringUtil.isEmpty(message.image)) {
					imageMessageContent.setVisibility(View.VISIBLE);
					ImageDownloader.instance().downloadNoScaleLive(message.image,imageMessageContent,bundle,false,VivaApplication.getAppContext());
					imageMessageContent.setTag(message.image);
				}
				else{
					imageMessageContent.setVisibility(View.GONE);
				}
			} else {
				if(!StringUtil.isEmpty(message.image)) {
					imageMessageContent.setVisibility(View.VISIBLE);
					ImageDownloader.instance().downloadNoScaleLive(message.image,imageMessageContent,bundle,false,VivaApplication.getAppContext());
					imageMessageContent.setTag(message.image);
				}
				else{
					imageMessageContent.setVisibility(View.GONE);
				}
			}


			if(message.stamp != null && !StringUtil.isEmpty(message.stamp)){
				messageStamp.setVisibility(View.VISIBLE);
				// stamp must be a numeric string, or Integer.valueOf throws NumberFormatException;
				// CommonUtils.setCommentStamp maps the number to the drawable shown.
				messageStamp.setImageResource(CommonUtils.setCommentStamp(Integer.valueOf(message.stamp)));
			}
			else {
				messageStamp.setVisibility(View.GONE);
			}

			// The pin marker shows only for a nonzero order on the first row: a message with order
			// 2 at position 0 shows it, the same message at position 1 does not.
			if(Double.valueOf(message.order) != null && message.order != 0 && position == 0){
				messageStick.setVisibility(View.VISIBLE);
			}
			else {
				messageStick.setVisibility(View.GONE);
			}

			// A non-null refer fills the quoted-reply block with the referenced message's
			// nickname, text, image and role under the same rules as the sender; refer.user must
			// then be non-null.
			if(message.refer != null){
				replyLayout.setVisibility(View.VISIBLE);
				replierNickName.setText(message.refer.user.name);
				if(message.refer.content != null && !StringUtil.isEmpty(message.refer.content)) {
					replierTextMessageContent.setVisibility(View.VISIBLE);
					replierTextMessageContent.setText(message.refer.content);
				}
				else{
					replierTextMessageContent.setVisibility(View.GONE);
				}
				if (VivaApplication.config.isNightMode()){
					if(!StringUtil.isEmpty(message.refer.image)) {
						replierImageMessageContent.setVisibility(View.VISIBLE);
						ImageDownloader.instance().downloadNoScaleLive(message.refer.image,replierImageMessageContent,bundle,false,VivaApplication.getAppContext());
						replierImageMessageContent.setTag(message.refer.image);
					}
					else{
						replierImageMessageContent.setVisibility(View.GONE);
					}
				} else {
					if(!StringUtil.isEmpty(message.refer.image)) {
						replierImageMessageContent.setVisibility(View.VISIBLE);
						ImageDownloader.instance().downloadNoScaleLive(message.refer.image,replierImageMessageContent,bundle,false,VivaApplication.getAppContext());
						replierImageMessageContent.setTag(message.refer.image);
					}
					else{
						replierImageMessageContent.setVisibility(View.GONE);
					}
				}
				replierRole.setVisibility(View.GONE);
				if(message.refer.user.role != null && !message.refer.user.role.equals("")) {
					if(message.refer.user.role.equals("HOST")){
						replierRole.setText(mContext.getString(R.string.live_detail_role_host));
						replierRole.setVisibility(View.VISIBLE);
					}
					else if(message.refer.user.role.equals("GUEST")) {
						replierRole.setText(mContext.getString(R.string.live_detail_role_guest));
						replierRole.setVisibility(View.VISIBLE);
					}
					else if(message.refer.user.role.equals("GENERAL")){
						replierRole.setText("");
						replierRole.setVisibility(View.GONE);
					}

					replierRole.setOnClickListener((new View.OnClickListener() {
						@Override
						public void onClick(View view) {

						}
					}));
				}
			}
			else{
				replyLayout.setVisibility(View.GONE);
			}

			// Nickname and avatar taps open a community page only for GENERAL senders; userId must
			// parse as an int, or Integer.valueOf throws NumberFormatException.
			senderNickName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("GENERAL".equals(message.user.role)){
						toTaCommunityActivity(Integer.valueOf(message.user.userId));
					}
				}
			});

			senderIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("GENERAL".equals(message.user.role)) {
						toTaCommunityActivity(Integer.valueOf(message.user.userId));
					}
				}
			});

			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the row index and whether the sender's userId string equals the
					// logged-in id; the row, the text and the message layout all make this same
					// call.
					chatFragment.copyUserComment(position, message.user.userId.equals(String.valueOf(Login.getLoginId(mContext))));
				}
			});

			textMessageContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					chatFragment.copyUserComment(position, message.user.userId.equals(String.valueOf(Login.getLoginId(mContext))));
				}
			});

			imageMessageContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the comment bar's input, then opens the gallery at index 0 with this
					// single image URL.
					if (pActivity.mArticleCommentBar != null) {
						pActivity.mArticleCommentBar.HideInputManager();
					}
					String[] urlList = {message.image};
					VPlayerGalleryActivity.invoke(mContext, 0, urlList);
				}
			});

			// Taps on the quoted image act like taps on the sender image but open refer.image.
			replierImageMessageContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pActivity.mArticleCommentBar != null) {
						pActivity.mArticleCommentBar.HideInputManager();
					}
					String[] urlList = {message.refer.image};
					VPlayerGalleryActivity.invoke(mContext, 0, urlList);
				}
			});

			messageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					chatFragment.copyUserComment(position, message.user.userId.equals(String.valueOf(Login.getLoginId(mContext))));
				}
			});

			textMessageContent.setUrlClickListener(new HttpTextView.OnUrlClickListener() {
                @Override
                public void OnUrlClick(View v, String text) {
					String finalUrl = text;
					if (!text.trim().startsWith("http://") && !text.startsWith("https://")) {
						finalUrl = "http://" + text;
					}
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(finalUrl);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                }
            });


		}

		return v;
	}

	/**
	 * 跳转个人主页
	 */
	public void toTaCommunityActivity(int userId){
		if (pActivity.mArticleCommentBar != null) {
			pActivity.mArticleCommentBar.HideInputManager();
		}

		// Starts TaCommunityActivity with CLEAR_TOP and a nested Bundle under the extra key
		// bundle, holding id as the user id and posititon set to -1.
		Intent intent = new Intent(mContext, TaCommunityActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("id", userId);
		bundle.putInt("posititon", -1);
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
	}
	
}
