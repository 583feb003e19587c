/*
 * Binds a TopicItem video entry to a feed row made of a title, an inline player, a hot count and
 * comment, share and collect buttons. After inflation the child views are looked up and given this
 * view as click listener. getData then fills them, hides the whole row when the item's channels
 * value is empty, and routes playback and row taps to whichever of three host activities is the
 * context. onClick reads the bound mData and mTopicInfoId, so getData and setmTopicInfoId are
 * expected to run before any button tap.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.io.File;
import java.io.IOException;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.util.VideoHelper;

/**
 * The player view and the three buttons share onClick here, while the row itself gets a separate
 * listener in getData.
 */
public class Template152View extends LinearLayout implements TopicFragmentData,View.OnClickListener{

	private TextView template152_title;
	private VivaPlayerFeedView template152_playerfeedview;
	private LinearLayout template152_comment_button;
	private TextView template152_comment_count;
	private LinearLayout template152_share_button;
	private LinearLayout template152_collect_button;
	/**
	 * Shows the collected state; its isCollected() value decides whether a collect tap adds or
	 * removes the item.
	 */
	private CollectMenu template152_collect;
	/**
	 * Set from outside through setmTopicInfoId; only its part before the first underscore is used,
	 * as the channel id passed on by comment, share and collect.
	 */
	private String mTopicInfoId;	
	private TextView template_hot_count_textView; 
	/**
	 * Item from the latest valid getData call; the button handlers read it, and the collect
	 * handler writes its followed flag back.
	 */
	private TopicItem mData;
	private RelativeLayout template_152_bottom_relativeLayout;
	
	public Template152View(Context context , AttributeSet attrs){
		super(context, attrs);
	}
	
	public Template152View(Context context){
		super(context);
	}
	
	/**
	 * Must run after the layout children exist, which is why onFinishInflate calls it; an id
	 * missing from the layout leaves a null field, and the listener calls below would then throw.
	 */
	public void autoLoad_template152(){
		template152_title = (TextView) findViewById(R.id.template152_title);
		template152_playerfeedview = (VivaPlayerFeedView) findViewById(R.id.template152_playerfeedview);
		template152_comment_button = (LinearLayout) findViewById(R.id.template152_comment_button);
		template152_comment_count = (TextView) findViewById(R.id.template152_comment_count);
		template152_share_button = (LinearLayout) findViewById(R.id.template152_share_button);
		template152_collect_button = (LinearLayout) findViewById(R.id.template152_collect_button);
		template152_collect = (CollectMenu) findViewById(R.id.template152_collect);
		template_hot_count_textView = (TextView) findViewById(R.id.template_hot_count_textView);
		template_152_bottom_relativeLayout = (RelativeLayout) findViewById(R.id.template_152_bottom_relativeLayout);
		// The player view is routed to onClick too, but its id matches no case there, so such taps
		// end in the default branch.
		template152_playerfeedview.setOnClickListener(this);
		
		template152_share_button.setOnClickListener(this);
		template152_comment_button.setOnClickListener(this);
		template152_collect_button.setOnClickListener(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor preview, so no lookups or listeners are set there.
		if(isInEditMode()) return;
		autoLoad_template152();
	}

	/**
	 * Empty overload of the interface; binding happens only in the three-argument form.
	 */
	@Override
	public void getData(Object data, ArticleCommentBar articleCommentBar, XListView xListView, int offset, int position, boolean digg, int impression, int read) {
		
	}

	@Override
	public void getData(Object data, int position,final int mPosition) {
		// Wrong or missing data returns at once and leaves the view as any earlier bind left it.
		if(data == null || !(data instanceof TopicItem) || getContext() == null)
		{
			return ;
		}
		mData = (TopicItem) data;		
		if(TextUtils.isEmpty(mData.getChannels())){ //当videoId为空时，当做错误 数据处理
			// Each part is hidden separately, so every later bind with a valid item must set them
			// all back to VISIBLE, as the following lines do.
			this.setVisibility(View.GONE);
			template152_playerfeedview.setVisibility(View.GONE);
			template152_title.setVisibility(View.GONE);
			template_152_bottom_relativeLayout.setVisibility(View.GONE);
			return;
		}
		this.setVisibility(View.VISIBLE);
		template152_playerfeedview.setVisibility(View.VISIBLE);
		template152_title.setVisibility(View.VISIBLE);
		template_152_bottom_relativeLayout.setVisibility(View.VISIBLE);
		// A fresh VivaVideo is built per bind; subCount is treated as a duration and converted by
		// DateUtil, and the same value is later sent as duration in the share link.
		VivaVideo video = new VivaVideo();
		video.videoTitle = mData.getTitle();
		video.videoSource = mData.getChannels();
		video.videoCoverUrl = mData.getImg();
		video.videoDuration = DateUtil.parserTimeLongToHMS(mData.getSubCount());
		template152_title.setText(video.videoTitle);
		template152_playerfeedview.setVivaVideo(video);
		// mPosition, not position, is what the player reports back through onPlay and what the row
		// click forwards.
		template152_playerfeedview.setPosition(mPosition);
		// Three ranges: 0 shows a fixed label instead of a number, 1 to 999999 is shown as is
		// (1234 gives "1234"), and larger counts go through CommonUtils.getCount with 万 appended;
		// negative values fall into the middle branch.
		if(mData.getCommentCount() == 0){
			template152_comment_count.setText("沙发");
		}else if(mData.getCommentCount() <= 999999){
			template152_comment_count.setText(mData.getCommentCount()+"");
		}else{
			template152_comment_count.setText(CommonUtils.getCount(mData.getCommentCount()) +"万");
		}
		
		// Only 0 and 1 update the menu; any other value leaves whatever state the menu already
		// had.
		if(mData.getIsFollowed() == 0){
			template152_collect.setCollected(false, true);
		}else if(mData.getIsFollowed() == 1){
			template152_collect.setCollected(true, true);
		}
		template_hot_count_textView.setText(String.valueOf(mData.getHot()));
		
		// Play requests go to the host activity with this player view, the position and the
		// geometry from the callback; in any other context the request is dropped.
		template152_playerfeedview.setListener(new VivaPlayerFeedView.PlayerFeedViewListener() {
			public void onPlay(int position, int x, int y, int videoWidth, int videoHeight, VivaVideo video) {
				if (getContext() != null && getContext() instanceof AudiovisualActivity) {
					((AudiovisualActivity)getContext()).play(template152_playerfeedview, position, x, y, videoWidth, videoHeight, video);
				}else if (getContext() != null && getContext() instanceof InterestPageFragmentActivity) {
					((InterestPageFragmentActivity)getContext()).play(template152_playerfeedview, position, x, y, videoWidth, videoHeight, video);
				}else if (getContext() != null && getContext() instanceof InterestActivity) {
					((InterestActivity)getContext()).play(template152_playerfeedview, position, x, y, videoWidth, videoHeight, video);
				}
				
			}
		});
		// Taps on the row outside the buttons open the detail view through the host activity,
		// passing the captured mPosition and whatever item mData holds at tap time.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContext() != null && getContext() instanceof AudiovisualActivity){
					((AudiovisualActivity)getContext()).forwardDetail(mPosition,mData);
				}else if(getContext() != null && getContext() instanceof InterestPageFragmentActivity){
					((InterestPageFragmentActivity)getContext()).forwardDetail(mPosition,mData);
				}else if(getContext() != null && getContext() instanceof InterestActivity){
					((InterestActivity)getContext()).forwardDetail(mPosition,mData);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// All button taps are ignored while the feed video is in full screen.
		if(VideoHelper.isFeedFullScreen) return;
		String channelID = "";
		// A null mTopicInfoId throws here and is caught, leaving channelID empty; "12_34" gives
		// "12", and a value without an underscore is used whole.
		try {
			channelID = mTopicInfoId.split("_")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (view.getId()) {
		case R.id.template152_comment_button:
			if(getContext() != null){
				// Opens comments with the item's url as id and its stypeid as type, and passes the
				// item itself last.
				CommentActivity.invoke(getContext(), mData.getUrl(), String.valueOf(mData.getStypeid()), mData.getTitle(), "", "", mData.getSource(), false,channelID,null,0,false,mData);
			}
			break;
		case R.id.template152_share_button:
			if(getContext() != null){
				ShareModel share = new ShareModel(1);
				// The share image is cached in the image dir under the MD5 of the item id; when
				// the bitmap is null no file is written, and a failed write is only logged.
				Bitmap bitmap = BitmapUtil.getVideoShareImg(mData.getImg());
				String imgName = MD5.md5(String.valueOf(mData.getId()));
				File file = new File(FileUtil.instance().getImgDir(), imgName);
				if(bitmap != null){
					byte[] picByte = BitmapUtil.bitmap2Bytes(bitmap);
					try {
						FileUtil.saveFile(file,picByte,0,picByte.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				share.setId(mData.getUrl());
				share.setType(String.valueOf(mData.getStypeid()));
				// The link is the file url with query parameters appended: version, type, action
				// 101, the channels value as video id and subCount as duration.
				share.link = mData.getFileurl()+".share&installversion="+VivaApplication.sVersion+"&type="+String.valueOf(mData.getStypeid())+"&action=101"+"&vvideoId="+mData.getChannels()+"&duration="+mData.getSubCount();
				share.content = AppConfig.getCurrentShareContent();
				share.title = mData.getTitle();
				share.imageUrl = mData.getImg();
				share.picPath = CommonUtils.getViodePic(String.valueOf(mData.getId()));
				// Only these two hosts show the share menu; in any other context the model is
				// built and then dropped.
				if(getContext() instanceof AudiovisualActivity){
					ShareMenuFragment fragment = ShareMenuFragment.newInstance(share,ArticleActivity.TAG,false,channelID,mData.getUrl());
					fragment.show(((AudiovisualActivity)getContext()).getSupportFragmentManager());
				}else if(getContext() instanceof InterestPageFragmentActivity){
					ShareMenuFragment fragment = ShareMenuFragment.newInstance(share,ArticleActivity.TAG,false,channelID,mData.getUrl());
					fragment.show(((InterestPageFragmentActivity)getContext()).getSupportFragmentManager());
				}
			}
			// Runs after the share branch even when the context is null.
			TabHome.hide();
			break;
		case R.id.template152_collect_button:
			if(getContext() != null){
				// A collected item means this tap removes it: isTakeOff true sends false to
				// handleCollect with flag 0 and stores isFollowed 0, otherwise true, flag 1 and
				// isFollowed 1.
				boolean isTakeOff = template152_collect.isCollected();
				// The pingback records the item url under e43 and, under e81, 1 for a removal or 0
				// for an add.
				PingBackBean bean = new PingBackBean("00070003", "", "01197", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e43", mData.getUrl());
				extra.setMap("e81", isTakeOff? "1" : "0");
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, getContext());
				// The local flag is updated so a later getData on the same item shows the new
				// state; hosts other than these two skip both handleCollect and the update.
				if(getContext() instanceof AudiovisualActivity)
				{
					if(isTakeOff)
					{
						CommonUtils.handleCollect((Activity)getContext(), template152_collect, !isTakeOff, mData.getUrl(),""+mData.getStypeid(), ((AudiovisualActivity)getContext()).getSupportFragmentManager(),true,0,channelID);
						mData.setIsFollowed(0);
					}
					else
					{
						CommonUtils.handleCollect((Activity)getContext(), template152_collect, !isTakeOff, mData.getUrl(),""+mData.getStypeid(), ((AudiovisualActivity)getContext()).getSupportFragmentManager(),true,1,channelID);
						mData.setIsFollowed(1);
					}
				}				
				else if(getContext() instanceof InterestPageFragmentActivity)
				{
					if(isTakeOff)
					{
						CommonUtils.handleCollect((Activity)getContext(), template152_collect, !isTakeOff, mData.getUrl(),""+mData.getStypeid(), ((InterestPageFragmentActivity)getContext()).getSupportFragmentManager(),true,0,channelID);
						mData.setIsFollowed(0);
					}
					else
					{
						CommonUtils.handleCollect((Activity)getContext(), template152_collect, !isTakeOff, mData.getUrl(),""+mData.getStypeid(), ((InterestPageFragmentActivity)getContext()).getSupportFragmentManager(),true,1,channelID);
						mData.setIsFollowed(1);
					}
					
				}
				// The collection sync runs in the background after any collect tap, whatever the
				// host.
				AppUtil.startTask(new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						MyCollectionFragment.submitCollect(getContext());
						return null;
					}
				}, new Void[0]);	
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * Must be called before a button tap to get a non-empty channel id; see the catch in onClick.
	 */
	public void setmTopicInfoId(String mTopicInfoId) {
		this.mTopicInfoId = mTopicInfoId;
	}
}
