package viva.reader.adapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

/**
 * List adapter that binds topic items and blocks to several row templates. Each template uses a
 * view holder cached in the row's tag.
 */
public class TopicInfoListAdapter extends BaseAdapter{

	Context mContext;
	private ImageDownloader mImageDownloader;
	private LayoutInflater mLayoutInflater;
	private float density;
	private Bundle bundle;

	/**
	 * Holder for template107 title rows.
	 */
	class ViewHolderTemplateTitle {
		TextView left;
		TextView right;
	}

	class ViewHolderTempte147 {
		TextView desc;
		TextView hot;
		TextView hotstring;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		ImageView isNew;
		TextView makeTop;
		RelativeLayout relaUser;
		CollectionTextView template103_collect;
		TopicTitleTextView title;
		TextView tv;
		TextView tvNum;
	}

	class ViewHolderTempte148 {
		TextView hot;
		TextView hotString;
		ImageView image;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		ImageView liveState;
		TextView makeTop;
		RelativeLayout relaUser;
		TextView time;
		TopicTitleTextView title;
		TextView tv;
		TextView tvNum;
	}

	/**
	 * Binds a template148 row. It inflates and caches a ViewHolderTempte148 in the view tag on
	 * first use, then reuses it for recycled views.
	 */
	private View getTemplate148View(final int position, View adapterView, final TopicItem topicItem) {
		ViewHolderTempte148 viewHolderTempte148;
		if(null == adapterView){
			adapterView = mLayoutInflater.inflate(R.layout.template148, null, false);
			viewHolderTempte148 = new ViewHolderTempte148();
			viewHolderTempte148.image = (ImageView) adapterView.findViewById(R.id.template148_imageview);
			viewHolderTempte148.title = (TopicTitleTextView) adapterView.findViewById(R.id.template148_title);//148
			viewHolderTempte148.hot = (TextView) adapterView.findViewById(R.id.template_hot_count_textView);
			viewHolderTempte148.time = (TextView) adapterView.findViewById(R.id.template_update_time_textView);
			viewHolderTempte148.makeTop = (TextView) adapterView.findViewById(R.id.template_make_top);
			viewHolderTempte148.liveState = (ImageView) adapterView.findViewById(R.id.template_live_state);
			viewHolderTempte148.hotString = (TextView) adapterView.findViewById(R.id.template_hot_count_textViewString);

			viewHolderTempte148.relaUser = (RelativeLayout) adapterView.findViewById(R.id.template148_user_rela);//148添加用户信息
			viewHolderTempte148.img1 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img1);
			viewHolderTempte148.img2 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img2);
			viewHolderTempte148.img3 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img3);
			viewHolderTempte148.tvNum = (TextView) adapterView.findViewById(R.id.tem146_user_num);
			viewHolderTempte148.tv = (TextView) adapterView.findViewById(R.id.tem146_user_text);
			
			
			adapterView.setTag(viewHolderTempte148);
		}else {
			viewHolderTempte148 = (ViewHolderTempte148)adapterView.getTag();
		}
		// Density is cast to int before multiplying, so fractional densities are truncated. For
		// example, 1.5 gives 100 x 90, not 150 x 135, and 2.75 gives 200 x 180.
		int width  = ((int)density)*100;
		int height = ((int)density)*90;
		bundle.putInt("width",width);
		bundle.putInt("height",height);
		mImageDownloader.download(topicItem.getImg(), viewHolderTempte148.image,bundle,mContext);
		// The bundle is a shared field reused for every row, so it is emptied right after the
		// download call. No width or height keys stay in it between rows.
		bundle.clear();
		// Read state is set both ways because the row view may be recycled.
		if (topicItem.isIsread()) {
			viewHolderTempte148.title.setRead(true);
		}else {
			viewHolderTempte148.title.setRead(false);
		}
		if (TextUtils.isEmpty(topicItem.getTitle())) {
			viewHolderTempte148.title.setVisibility(View.GONE);
		}else {
			viewHolderTempte148.title.setVisibility(View.VISIBLE);
			viewHolderTempte148.title.setText(topicItem.getTitle());
		}
		// Stype 18 rows show live state instead of the hot count. Statuses other than 1, 2 and 3
		// change neither time nor liveState. Rows of other stypes never touch time.
		if(topicItem.getStypeid() == 18){//直播
			viewHolderTempte148.hot.setVisibility(View.GONE);
			viewHolderTempte148.hotString.setVisibility(View.GONE);
			switch (topicItem.getStatus()) {
			case 1:
				//直播中
				viewHolderTempte148.time.setVisibility(View.VISIBLE);
				if (topicItem.getSubCount() <= 0) {
					viewHolderTempte148.time.setVisibility(View.GONE);
				}else {
					// Counts above 999999 are capped in the text. For example, 1000000 shows
					// "100万+人参与", 5230 shows "5230人参与", and 0 or less hides the line.
					if(topicItem.getSubCount()>999999){
						viewHolderTempte148.time.setText("100万+人参与");
					}else{
						viewHolderTempte148.time.setText(topicItem.getSubCount() + "人参与");
					}
				}
				viewHolderTempte148.liveState.setVisibility(View.VISIBLE);
				viewHolderTempte148.liveState.setImageResource(R.drawable.template_live_state_liveing);
				break;
			case 2:
				//预告
				if (topicItem.getTime() > 0) {

					viewHolderTempte148.time.setVisibility(View.VISIBLE);
					viewHolderTempte148.time.setText(  "" + DateUtil.getLiveTime(topicItem.getTime()) );
				}else {
					viewHolderTempte148.time.setVisibility(View.GONE);
				}
				viewHolderTempte148.liveState.setVisibility(View.VISIBLE);
				viewHolderTempte148.liveState.setImageResource(R.drawable.template_live_state_trailer);
				break;
			case 3:
				//回顾
				
				viewHolderTempte148.time.setVisibility(View.VISIBLE);
				if (topicItem.getSubCount() <= 0) {
					viewHolderTempte148.time.setVisibility(View.GONE);
				}else {
					if(topicItem.getSubCount()>999999){
						viewHolderTempte148.time.setText("100万+人参与");
					}else{
						viewHolderTempte148.time.setText(topicItem.getSubCount() + "人参与");
					}
				}
				viewHolderTempte148.liveState.setVisibility(View.VISIBLE);
				viewHolderTempte148.liveState.setImageResource(R.drawable.template_live_state_review);
				break;
			}
		}else {
			if (topicItem.getHot() > 0) {
				viewHolderTempte148.hotString.setVisibility(View.VISIBLE);
				viewHolderTempte148.hot.setVisibility(View.VISIBLE);
				viewHolderTempte148.hot.setText(String.valueOf(topicItem.getHot()));
			}else {
				viewHolderTempte148.hot.setVisibility(View.GONE);
				viewHolderTempte148.hotString.setVisibility(View.GONE);
			}
			viewHolderTempte148.liveState.setVisibility(View.GONE);
		}
		int type;//3好友  4兴趣用户
		// The recommender block appears only when userInfo exists and likeCount is positive. List
		// size drives the avatars separately. Sizes 0 or above 3 match no case, so the avatar
		// visibility is left as it was.
		if(topicItem.getUserInfo()!=null&&topicItem.getUserInfo().getLikeCount()>0){//判断是否是用户推荐的文章
			viewHolderTempte148.relaUser.setVisibility(View.VISIBLE);
			if (topicItem.getUserInfo().getLikeUserList().size()>0) {
				
				switch (topicItem.getUserInfo().getLikeUserList().size()) {
				case 1:
					viewHolderTempte148.img1.setVisibility(View.VISIBLE);
					viewHolderTempte148.img2.setVisibility(View.GONE);
					viewHolderTempte148.img3.setVisibility(View.GONE);
					// 判断登录状态 >1 已登录
					int status0= 1;
					// A status above 1 selects the logged-in default avatar, and anything else the
					// logged-out one. status0 only records which of the two applies.
					if(topicItem.getUserInfo().getLikeUserList().get(0).getStatus()>1){
						status0=2;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status0>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 2:
					viewHolderTempte148.img1.setVisibility(View.VISIBLE);
					viewHolderTempte148.img2.setVisibility(View.VISIBLE);
					viewHolderTempte148.img3.setVisibility(View.GONE);
					int status= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();

					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 3:
					viewHolderTempte148.img1.setVisibility(View.VISIBLE);
					viewHolderTempte148.img2.setVisibility(View.VISIBLE);
					viewHolderTempte148.img3.setVisibility(View.VISIBLE);
					int status1_1= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status2_1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();
					int status3_1= topicItem.getUserInfo().getLikeUserList().get(2).getStatus();


					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status1_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status2_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte148.img3,topicItem.getUserInfo().getLikeUserList().get(2).getHeadIcon(), (status3_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					break;
				}
			}
			int num = topicItem.getUserInfo().getLikeCount();//判断大小
			// The count is capped at two digits. For example, 150 shows "99+" and 42 shows "42".
			String sNum = num>99?"99+":""+num;
			viewHolderTempte148.tvNum.setText(sNum);
			// User info type 1 maps to list type 3 (friends). Every other type maps to 4
			// (same-interest users).
			if (topicItem.getUserInfo().getType() == 1) {
				type = 3;
				viewHolderTempte148.tv.setText("位好友向您推荐这篇文章");
			}else{
				type = 4;
				viewHolderTempte148.tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			// A final copy is needed because the anonymous listener below captures it.
			final int userlistType = type;
			viewHolderTempte148.relaUser.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					// String concatenation turns a null URL into the text "null" rather than
					// passing null.
					UserListActivity.invoke(mContext, userlistType, "" + topicItem.getUrl());	
				}
			});
		}else {
			viewHolderTempte148.relaUser.setVisibility(View.GONE);
		}
		// Listeners are rebound on every call because a recycled view still carries the previous
		// row's item and position.
		adapterView.setOnClickListener(getOnClickListener(topicItem, position));
		adapterView.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
		return adapterView;
	}
	
	/**
	 * Binds a template147-style row. `template` is a layout resource id, and that layout must
	 * contain every id looked up below. The cast to the holder on reuse assumes the recycled view
	 * came from this same method.
	 */
	private View getTemlpate147View(final int position, View adapterView, final TopicItem topicItem,final  int template) {
		ViewHolderTempte147 viewHolderTempte147;
		if(null == adapterView){
			adapterView = mLayoutInflater.inflate(template, null, false);
			viewHolderTempte147 = new ViewHolderTempte147();
			viewHolderTempte147.title = (TopicTitleTextView) adapterView.findViewById(R.id.template147_title);
			viewHolderTempte147.hot = (TextView) adapterView.findViewById(R.id.template_hot_count_textView);
			viewHolderTempte147.makeTop = (TextView) adapterView.findViewById(R.id.template_make_top);
			viewHolderTempte147.hotstring = (TextView) adapterView.findViewById(R.id.template_hot_count_textViewString);
			viewHolderTempte147.template103_collect = (CollectionTextView) adapterView.findViewById(R.id.template147_collect);
			viewHolderTempte147.isNew = (ImageView) adapterView.findViewById(R.id.me_hotarticle_isnew);
			viewHolderTempte147.desc = (TextView) adapterView.findViewById(R.id.template147_desc);
			viewHolderTempte147.relaUser = (RelativeLayout) adapterView.findViewById(R.id.template147_user_rela);//147添加用户信息
			viewHolderTempte147.img1 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img1);
			viewHolderTempte147.img2 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img2);
			viewHolderTempte147.img3 = (CircularImage) adapterView.findViewById(R.id.tem146_user_img3);
			viewHolderTempte147.tvNum = (TextView) adapterView.findViewById(R.id.tem146_user_num);
			viewHolderTempte147.tv = (TextView) adapterView.findViewById(R.id.tem146_user_text);
			adapterView.setTag(viewHolderTempte147);
		}else{
			viewHolderTempte147 = (ViewHolderTempte147) adapterView.getTag();
		}
		// The collect button's visibility, state and listener are reset on every bind so a
		// recycled view does not keep another item's values.
		viewHolderTempte147.template103_collect.setVisibility(topicItem.isShowCollect() ? View.VISIBLE : View.GONE);
		viewHolderTempte147.template103_collect.setCollect(topicItem.isCollect());
		viewHolderTempte147.template103_collect.setOnClickListener(getCollectListener(topicItem, position));
		viewHolderTempte147.isNew.setVisibility(topicItem.isShowNewMessage()? View.VISIBLE : View.GONE);
		viewHolderTempte147.title.setText(topicItem.getTitle());
		if (topicItem.isIsread()) {
			viewHolderTempte147.title.setRead(true);
		}else {
			viewHolderTempte147.title.setRead(false);
		}
		if (TextUtils.isEmpty(topicItem.getDesc())) {
			  viewHolderTempte147.desc.setVisibility(View.GONE);
		}else {
			  viewHolderTempte147.desc.setVisibility(View.VISIBLE);
		}
		// The description text is set even when hidden, so a hidden view never holds stale text.
		viewHolderTempte147.desc.setText(topicItem.getDesc());
		if (topicItem.getHot() > 0) {
			viewHolderTempte147.hotstring.setVisibility(View.VISIBLE);
			viewHolderTempte147.hot.setVisibility(View.VISIBLE);
			viewHolderTempte147.hot.setText(String.valueOf(topicItem.getHot()));
		}else {
			viewHolderTempte147.hotstring.setVisibility(View.GONE);
			viewHolderTempte147.hot.setVisibility(View.GONE);
		}
		int type;//3好友  4兴趣用户
		if(topicItem.getUserInfo()!=null&&topicItem.getUserInfo().getLikeCount()>0){//判断是否是用户推荐的文章
			viewHolderTempte147.relaUser.setVisibility(View.VISIBLE);
			if (topicItem.getUserInfo().getLikeUserList().size()>0) {
				switch (topicItem.getUserInfo().getLikeUserList().size()) {
				case 1:
					viewHolderTempte147.img1.setVisibility(View.VISIBLE);
					viewHolderTempte147.img2.setVisibility(View.GONE);
					viewHolderTempte147.img3.setVisibility(View.GONE);
					// 判断登录状态 >1 已登录
					int status0= 1;
					if(topicItem.getUserInfo().getLikeUserList().get(0).getStatus()>1){
						status0=2;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status0>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 2:
					viewHolderTempte147.img1.setVisibility(View.VISIBLE);
					viewHolderTempte147.img2.setVisibility(View.VISIBLE);
					viewHolderTempte147.img3.setVisibility(View.GONE);
					int status= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();

					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);

					break;
				case 3:
					viewHolderTempte147.img1.setVisibility(View.VISIBLE);
					viewHolderTempte147.img2.setVisibility(View.VISIBLE);
					viewHolderTempte147.img3.setVisibility(View.VISIBLE);
					int status1_1= topicItem.getUserInfo().getLikeUserList().get(0).getStatus();
					int status2_1= topicItem.getUserInfo().getLikeUserList().get(1).getStatus();
					int status3_1= topicItem.getUserInfo().getLikeUserList().get(2).getStatus();


					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img1,topicItem.getUserInfo().getLikeUserList().get(0).getHeadIcon(), (status1_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img2,topicItem.getUserInfo().getLikeUserList().get(1).getHeadIcon(), (status2_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolderTempte147.img3,topicItem.getUserInfo().getLikeUserList().get(2).getHeadIcon(), (status3_1>1)?R.drawable.me_default_img_login:R.drawable.me_default_img_unlogin, false);
					break;
				}
			}
			int num = topicItem.getUserInfo().getLikeCount();//判断大小
			String sNum = num>99?"99+":""+num;
			viewHolderTempte147.tvNum.setText(sNum);
			if (topicItem.getUserInfo().getType() == 1) {
				type = 3;
				viewHolderTempte147.tv.setText("位好友向您推荐这篇文章");
			}else{
				type = 4;
				viewHolderTempte147.tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			final int userlistType = type;
			viewHolderTempte147.relaUser.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					UserListActivity.invoke(mContext, userlistType, "" + topicItem.getUrl());	
				}
			});
		}else {
			viewHolderTempte147.relaUser.setVisibility(View.GONE);
		}
		adapterView.setOnClickListener(getOnClickListener(topicItem, position));
		adapterView.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
		return adapterView;
	}
	
	/**
	 * Only the first item of the block is shown, so the block must hold at least one item. The
	 * layout root must implement TopicFragmentData for the cast below.
	 */
	private View getTemplate151(int position, View convertView, TopicBlock block) {
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.fragment_media_discover_item,null,false);
		}
		TopicItem stributem = block.getTopicItems().get(0);
		// The item itself is modified. It takes the block's id and update count, and a zero time
		// is replaced with the current time once, which later binds then keep.
		stributem.setId(block.getId());
		stributem.setCount(block.getUpdateCount());
		if (stributem.getTime() == 0) {
			stributem.setTime(System.currentTimeMillis());
		}
		((TopicFragmentData)convertView).getData(stributem,-1,position);
		convertView.setOnClickListener(getOnClickListener(stributem, position));
		return convertView;
	}
	
	/**
	 * Sets the corner badge. It looks up item_angle_mark first and falls back to item_angle_mark1.
	 * It returns early when the view, the badge or the item is missing.
	 */
	private void setAngleMark(View view, TopicItem topicItem){
		if(view==null)return;
		View angle = view.findViewById(R.id.item_angle_mark);
		if(angle == null){
			angle = view.findViewById(R.id.item_angle_mark1);
			if(angle ==null)return ;
		}
		if(topicItem==null)return;
		int template = topicItem.getTemplate();
		// The badge starts hidden. Each later rule may show it and overwrite the previous image,
		// so the last matching rule wins.
		angle.setVisibility(View.GONE);
		int stypeid = topicItem.getStypeid();
		// Templates 129 and 130 set the badge background, not the image resource.
		if(topicItem.getTemplate() == 129 || topicItem.getTemplate() == 130){
			angle.setVisibility(View.VISIBLE);
			angle.setBackgroundResource(R.drawable.angle_mark_new);
		}
		if(angle!=null){
			boolean isImageView = angle instanceof ImageView;
			if(isImageView){
				// Stype 7 and 12 badges only apply when the badge is an ImageView.
				if(stypeid == 7){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_shangxun);
				}else if(stypeid == 12){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_tuiguang);
				}
			}
		}
		// Artificial items in the listed templates override earlier badges. Stype 2 and 5 get
		// their own marks, and every other stype gets the recommend mark.
		if(topicItem.isArtificial() && angle!=null && angle instanceof ImageView){
			if(template == 103 ||
					template == 102 ||
					template == 120 ||
					template == 124 ||
					template == 125 ||
					template == 126 ||
					template == 132 ||
					template == 133 ||
					template == 134 ||
					template == 137){
				if(stypeid == 2){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_mag);
				}else if(stypeid == 5){
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_topic);
				}else {
					angle.setVisibility(View.VISIBLE);
					((ImageView) angle).setImageResource(R.drawable.angle_mark_tuijian);
				}
			}
		}
	}
	
	/**
	 * Binds a block title row. Only datas[0] is used, so datas must hold at least one element. The
	 * right field is never bound here.
	 */
	private View getBlockTitleView(int position, View adapterView, String[] datas) {
		ViewHolderTemplateTitle viewHolderTemplateTitle;
		if (null == adapterView) {
			adapterView = mLayoutInflater.inflate(R.layout.template107, null);
			viewHolderTemplateTitle = new ViewHolderTemplateTitle();
			viewHolderTemplateTitle.left = (TextView) adapterView.findViewById(R.id.template107_title_textview);
			adapterView.setTag(viewHolderTemplateTitle);
		}else{
			viewHolderTemplateTitle = (ViewHolderTemplateTitle) adapterView.getTag();
		}
		viewHolderTemplateTitle.left.setText(datas[0]);
		return adapterView;
	}
	

}
