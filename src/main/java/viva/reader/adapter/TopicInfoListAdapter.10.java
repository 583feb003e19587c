package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

/**
 * Adapter that builds and binds list rows for topic items, covering the
 * various row templates and the subscription button state.
 */
public class TopicInfoListAdapter extends BaseAdapter {

    /**
     * The screen width in pixels. The image sizes below are computed from it and from density.
     */
    private int screenWidth;
    private float density;

	/**
	 * This one field is overwritten by each bind of a template 122 row. It holds the state of the
	 * header bound last.
	 */
	int mOrderType; // 是否订阅 0:未订阅 1:已订阅

	private ImageDownloader mImageDownloader;
	private LayoutInflater mLayoutInflater;
	Context mContext;
	String mTopicInfoId;
	
	/**
	 * A scratch bundle reused for every image request. It carries width and height keys and is
	 * emptied after each use.
	 */
	private Bundle bundle;

	// 模板118专用
	class ViewHolderTempte118{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView source;
		TextView time;
		ImageView isNewMessage;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		ImageView videoProperty;
	}

	// 模板119专用
	class ViewHolderTempte119{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		ImageView isNewMessage;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		ImageView videoProperty;
		CollectionTextView collectionView119;
	}
	
	// 模板120专用
	class ViewHolderTempte120{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView hotString;
		TextView makeTop;
		LinearLayout leftContainer;
		TextView pictureCount;
	}

	// 模板121中的时间
	class ViewHolder121{
		TextView time;
	}
	
	// 专辑详情头部
	class ViewHolder122{
		ImageView smallImage;
		ImageView bigimage;
		TextView name ;
		TextView count;
		TextView desc;
		Button subscribe;
		CheckBox orderBtn;
	}

	/**
	 * Binds a template 118 row: a full-width picture with a title, hot count, source, relative
	 * time and a badge for the item's stypeid.
	 */
	private View getTemlpate118View(final int position, View convertView, final TopicItem topicItem) {

		ViewHolderTempte118 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template118, null,
					false);
			holder = new ViewHolderTempte118();
			holder.image = (ImageView) convertView
					.findViewById(R.id.template118_imageview);
			holder.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template118_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.template118_hot_count_textView);
			holder.makeTop = (TextView) convertView
					.findViewById(R.id.template118_make_top);
			holder.source = (TextView) convertView
					.findViewById(R.id.template118_source_textView);
			holder.time = (TextView) convertView
					.findViewById(R.id.template118_update_time_textView);
			holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template118_lefttop_imageview);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate118_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template118_picnumber);
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template118_lefttop_textview);
            holder.videoProperty = (ImageView) convertView.findViewById(R.id.template118_video_imageview);

			convertView.setTag(holder);
		} else {
			// The cast assumes convertView was inflated by this same method. A view from another
			// template would throw ClassCastException.
			holder = (ViewHolderTempte118) convertView.getTag();
		}

		if (topicItem.isShowNewMessage()) {
			holder.isNewMessage.setVisibility(View.VISIBLE);
		} else {
			holder.isNewMessage.setVisibility(View.GONE);
		}


		// Width is the screen minus 20dp, and the height is the item's image height rescaled
		// against a 720px-wide screen. At screenWidth 1080 and density 3, width is 1020 and resize
		// is 1.5, so an image height of 400 becomes 600. The height is then capped at the width,
		// so the picture is never taller than it is wide.
		int width = (int) (screenWidth - 20 * density);
		float resize = screenWidth / 720f;
		int height;
		if (screenWidth >= 720) {
			height = (int) (topicItem.getImgheight() * resize);
		} else {
			height = (int) (topicItem.getImgheight() / resize);
		}
		height = Math.min(height, width);
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		mImageDownloader.download(topicItem.getImg(), holder.image,
				bundle, mContext);
		// The bundle is shared by every row, so it is cleared after each download. This keeps one
		// row's width and height keys out of the next request.
		bundle.clear();

		// The row may be a recycled view, so every corner badge is hidden first. Only the branch
		// for the current stypeid turns one back on, so no badge carries over from the item shown
		// before.
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
        int stypeId = topicItem.getStypeid();
        if(stypeId != 1){
            switch (stypeId){
                case 3://组图
                    holder.leftContainer.setVisibility(View.VISIBLE);
                    holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));

                    break;
                case 4: // 视频
                    holder.videoProperty.setVisibility(View.VISIBLE);

                    break;
                case 5:
				case 7:
                    break;
                // For activities, status 3 shows the expired badge, status 2 hides the badge and
                // status 1 shows the trailer badge.
                case 6:
                    holder.leftProperty.setVisibility(View.VISIBLE);

                    if (topicItem.getStatus() == 3) {
                        holder.leftProperty.setImageResource(R.drawable.activity_expire);
                    } else if (topicItem.getStatus() == 2) {
                        holder.leftProperty.setVisibility(View.GONE);
                    } else if (topicItem.getStatus() == 1) {
                        holder.leftProperty.setImageResource(R.drawable.trailer);
                    }
                    break;
                default:
                    holder.leftTopTextView.setVisibility(View.GONE);
                    holder.leftProperty.setVisibility(View.GONE);
                    holder.leftContainer.setVisibility(View.GONE);
                    break;
            }
        }else {
            holder.leftTopTextView.setVisibility(View.GONE);
            holder.leftProperty.setVisibility(View.GONE);
            holder.leftContainer.setVisibility(View.GONE);
        }
		// 已读未读状态
		if (topicItem.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}

		if (TextUtils.isEmpty(topicItem.getTitle())) {
			holder.title.setVisibility(View.GONE);
		} else {

			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(topicItem.getTitle());

		}
		holder.hot.setText(String.valueOf(topicItem.getHot()));
		// For activities with a time, the status badge is set again here after the switch above.
		if(topicItem.getStypeid() == 6 && topicItem.getTime() > 0){
			holder.time.setVisibility(View.VISIBLE);
			if (topicItem.getStatus() == 3) {
				holder.leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (topicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (topicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
		}else{
			if (topicItem.getTime() > 0) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(" "
						+ DateUtil.getDistanceTime(topicItem.getTime()));
			} else {
				holder.time.setVisibility(View.GONE);
			}
		}
		// A leading space is added only when the source is non-empty. A null or empty source is
		// passed through unchanged.
		holder.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : " "+ topicItem.getSource());

        // Listeners are attached again on each bind so they act on the item and position now
        // shown, not those the recycled view last held.
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Binds a template 119 row. It has the same picture and badges as 118, but no source or time,
	 * and it adds a collect toggle.
	 */
	private View getTemlpate119View(final int position, View convertView, final TopicItem topicItem) {

		ViewHolderTempte119 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template119, null,false);
			holder = new ViewHolderTempte119();
			holder.image = (ImageView) convertView.findViewById(R.id.template119_imageview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template119_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template119_lefttop_imageview);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate119_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template119_picnumber);
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template119_lefttop_textview);
            holder.videoProperty = (ImageView) convertView.findViewById(R.id.template119_video_imageview);
			holder.collectionView119 = (CollectionTextView) convertView.findViewById(R.id.template119_collect);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte119) convertView.getTag();
		}

		// The collect view is rebound on every call, so a recycled row shows this item's collected
		// state and its click refers to this item and position.
		if (topicItem.isShowCollect()) {
			holder.collectionView119.setVisibility(View.VISIBLE);
		} else {
			holder.collectionView119.setVisibility(View.GONE);
		}
		holder.collectionView119.setCollect(topicItem.isCollect());
		holder.collectionView119.setOnClickListener(getCollectListener(topicItem, position));

		if (topicItem.isShowNewMessage()) {
			holder.isNewMessage.setVisibility(View.VISIBLE);
		} else {
			holder.isNewMessage.setVisibility(View.GONE);
		}


		int width = (int) (screenWidth - 20 * density);
		float resize = screenWidth / 720f;
		int height = 0;
		if (screenWidth >=720){
			height = (int)(topicItem.getImgheight()*resize);
		}else {
			height = (int)(topicItem.getImgheight()/resize);
		}
		height = Math.min(height, width);
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		mImageDownloader.download(topicItem.getImg(), holder.image,
				bundle, mContext);
		bundle.clear();

		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
		int stypeId = topicItem.getStypeid();
        if(stypeId != 1){
            switch (stypeId){
                case 3://组图
                    holder.leftContainer.setVisibility(View.VISIBLE);
                    holder.pictureCount.setText(""+String.valueOf(topicItem.getPiccount()));

                    break;
                case 4://视频
                    holder.videoProperty.setVisibility(View.VISIBLE);

                    break;
                case 5:
                case 7:
                    break;
                case 6://活动
                    holder.leftProperty.setVisibility(View.VISIBLE);
                    if (topicItem.getStatus() == 3) {
                        holder.leftProperty.setImageResource(R.drawable.activity_expire);
                    } else if (topicItem.getStatus() == 2) {
                        holder.leftProperty.setVisibility(View.GONE);
                    } else if (topicItem.getStatus() == 1) {
                        holder.leftProperty.setImageResource(R.drawable.trailer);
                    }
                    break;
                default:
                    holder.leftTopTextView.setVisibility(View.GONE);
                    holder.leftProperty.setVisibility(View.GONE);
                    holder.leftContainer.setVisibility(View.GONE);
                    break;
            }
        }else {
            holder.leftTopTextView.setVisibility(View.GONE);
            holder.leftProperty.setVisibility(View.GONE);
            holder.leftContainer.setVisibility(View.GONE);
        }
		// 已读未读状态
		if (topicItem.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}

		if (TextUtils.isEmpty(topicItem.getTitle())) {
			holder.title.setVisibility(View.GONE);
		} else {

			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(topicItem.getTitle());

		}
		holder.hot.setText(String.valueOf(topicItem.getHot()));
		// 活动状态角标
		if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0){
			if (topicItem.getStatus() == 3)
				holder.leftProperty.setImageResource(R.drawable.activity_expire);

			else if (topicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (topicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
		}

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Binds a template 120 row with a fixed-size thumbnail. Only the picture-set badge (stypeid 3)
	 * is shown.
	 */
	private View getTemlpate120View(final int position, View convertView, final TopicItem topicItem) {
		ViewHolderTempte120 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template120, null, false);
			holder = new ViewHolderTempte120();
			holder.image = (ImageView) convertView.findViewById(R.id.template120_imageview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template120_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);

            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate120_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template120_picnumber);

			convertView.setTag(holder);
		} else {
			// Only a tag of this holder type is reused. Otherwise holder stays null, nothing below
			// is bound, and the view is returned as it came.
			if (convertView.getTag() instanceof ViewHolderTempte120) {
				holder = (ViewHolderTempte120) convertView.getTag();
			}
		}

		if (holder != null) {
			holder.leftContainer.setVisibility(View.GONE);
			switch (topicItem.getStypeid()){
				case 2:
					break;
				case 3:
					holder.leftContainer.setVisibility(View.VISIBLE);
					holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
					break;
				default:
					holder.leftContainer.setVisibility(View.GONE);
					break;
			}

			// The cast binds to density before the multiplication, so the fractional part is
			// dropped first. At density 2.75 this requests 200 by 180 pixels, not 275 by 247.
			int width =(int)density*100;
			int height = (int)density*90;
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			mImageDownloader.download(topicItem.getImg(), holder.image, bundle, mContext);
            bundle.clear();

			// 已读未读状态
			if (topicItem.isIsread()) {
				holder.title.setRead(true);

			} else {
				holder.title.setRead(false);
			}
			if (TextUtils.isEmpty(topicItem.getTitle())) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(topicItem.getTitle());
			}

			// A hot count of zero or less hides both the number and its label.
			if (topicItem.getHot() > 0) {
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(topicItem.getHot()));
			} else {
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}


			convertView.setOnClickListener(getOnClickListener(topicItem, position));
			convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));

		}

		return convertView;
	}

	private View getTemlpate121View(int position, View convertView, TopicItem topicItem) {

		ViewHolder121 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
			holder = new ViewHolder121();
			holder.time = (TextView) convertView.findViewById(R.id.template121_timer);

			convertView.setTag(holder);
		} else {
			// Templates 121 and 20001 share this layout and holder and differ only in how the time
			// is formatted. A recycled view from either one binds correctly in the other.
			holder = (ViewHolder121) convertView.getTag();
		}
		holder.time.setText(DateUtil.getTimeLineTime(topicItem.getTime()));

		return convertView;
	}

	private View getTemlpate20001View(int position, View convertView, TopicItem topicItem) {

		ViewHolder121 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
			holder = new ViewHolder121();
			holder.time = (TextView) convertView.findViewById(R.id.template121_timer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder121) convertView.getTag();
		}
		// Same layout and holder as template 121, but the time is formatted as month and day.
		holder.time.setText(DateUtil.parserTimeLongToMD(topicItem.getTime()));

		return convertView;
	}

	/**
	 * Binds the album header: a big image with a small cover overlapping its bottom edge, the
	 * name, description and count, and two subscribe controls.
	 */
	private View getTemplate122View( int position, View convertView, final TopicItem topicItem) {

		ViewHolder122 holder = null;
		if (convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template122, null, false);
			holder = new ViewHolder122();
			holder.bigimage = (ImageView)convertView.findViewById(R.id.template122_bigimage);
			holder.smallImage = (ImageView)convertView.findViewById(R.id.template122_smallimage);
			holder.count = (TextView)convertView.findViewById(R.id.template122_ordercount);
			holder.desc = (TextView)convertView.findViewById(R.id.template122_desc);
			holder.name = (TextView)convertView.findViewById(R.id.template122_caption);
			holder.subscribe = (Button)convertView.findViewById(R.id.template122_subscribe_btn);

			// The header image spans the full width at a 9:4 ratio, using integer division. At
			// 1080px wide it is 480px tall.
			holder.bigimage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,screenWidth*4/9));
			holder.orderBtn = (CheckBox)convertView.findViewById(R.id.template122_order_btn);
			// The small cover is 75 by 70 dp and aligned to the big image's bottom edge. The
			// negative bottom margin of 28dp pushes it past that edge so it overlaps below the big
			// image. At density 3 this is 225 by 210 px with a margin of -84.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (75 * density),(int) (70 * density));
			param.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.template122_bigimage);
			param.bottomMargin = -(int)(28* density);
			param.leftMargin = (int)(17*density);
			holder.smallImage.setLayoutParams(param);
			
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder122) convertView.getTag();
		}
		holder.name.setText(topicItem.getStypename());
		holder.desc.setText(topicItem.getDesc());
		holder.count.setText(getFormater(topicItem.getCount()));
		// No download is requested when the URL is empty. The header passes a null bundle, so no
		// size hint is sent.
		if (!TextUtils.isEmpty(topicItem.getImg())) {
			mImageDownloader.download(topicItem.getImg(), holder.smallImage,
					null, mContext);
		}
		if (!TextUtils.isEmpty(topicItem.getBigimg())) {
			mImageDownloader.download(topicItem.getBigimg(), holder.bigimage,
					null, mContext);
		}

		holder.bigimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the web page only when the item has a URL. Otherwise it does
				// nothing.
				if (!TextUtils.isEmpty(topicItem.getUrl())) {
					WebActivity.invoke(mContext,topicItem.getUrl(), topicItem.getStypename());
				}
			}
		});
		// The empty listener makes the small image clickable, so a tap on it is consumed here and
		// does nothing.
		holder.smallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		// 设置订阅按钮
		String itemId = DataTools.getSubId(mTopicInfoId);
		String itemType = DataTools.getSubType(mTopicInfoId);

		int uid = Login.getLoginId(mContext);
		// Both ids come from mTopicInfoId as strings. A value that is not a plain integer makes
		// Integer.parseInt throw NumberFormatException here.
		Subscription subItem = VivaApplication.getUser(mContext).newSubscription(Integer.parseInt(itemId), Integer.parseInt(itemType), uid);
		ArrayList<Subscription> subList = VivaApplication.getUser(mContext).getmSubScription();
		// When the item has a name, it is copied onto the new subscription before the stored list
		// is compared by id and type.
		if (subItem != null) {
			if (!TextUtils.isEmpty(topicItem.getStypename())) {
				subItem.setName(topicItem.getStypename());
			}
			// Whatever this loop sets, the branch below sets the same texts, colours and
			// mOrderType again. So subItem.isIssubscribed() decides the state the row finally
			// shows.
			for (Subscription sub : subList) {
				if (sub.getId() == subItem.getId()
						&& sub.getType() == subItem.getType()) {
					mOrderType = 1;
					holder.subscribe.setText(R.string.cancel_order);
					holder.orderBtn.setText(R.string.has_order);
					if(VivaApplication.config.isNightMode()){
						holder.orderBtn.setTextColor(Color.parseColor("#464646"));
					}else {
						holder.orderBtn.setTextColor(Color.parseColor("#cccccc"));
					}
					if(VivaApplication.config.isNightMode()){
						holder.subscribe.setTextColor(Color.parseColor("#464646"));
					}else {
						holder.subscribe.setTextColor(Color.parseColor("#cccccc"));
					}
				}
			}
		}
		if (subItem.isIssubscribed()) { // 如果订阅过
			holder.subscribe.setText(R.string.has_order);
			holder.orderBtn.setText(R.string.has_order);
			if(VivaApplication.config.isNightMode()){
				holder.subscribe.setTextColor(Color.parseColor("#464646"));
				holder.orderBtn.setTextColor(Color.parseColor("#464646"));
			}else {
				holder.subscribe.setTextColor(Color.parseColor("#cccccc"));
				holder.orderBtn.setTextColor(Color.parseColor("#cccccc"));
			}
			mOrderType = 1;
		} else {
			holder.subscribe.setText(R.string.order);
			holder.orderBtn.setText(R.string.order);
			if(VivaApplication.config.isNightMode()){
				holder.subscribe.setTextColor(Color.parseColor("#fd6b6c"));
				holder.orderBtn.setTextColor(Color.parseColor("#fd6b6c"));
			}else {
				holder.subscribe.setTextColor(Color.parseColor("#ff6c6c"));
				holder.orderBtn.setTextColor(Color.parseColor("#ff6c6c"));
			}
			mOrderType = 0;
		}

		// Both buttons share the same holder and subscription. They differ only in the last
		// argument, 0 for the check box and 1 for the button.
		holder.orderBtn
				.setOnClickListener(getTemplate122SubCLick(holder, subItem, 0));
		holder.subscribe.setOnClickListener(getTemplate122SubCLick(holder, subItem,
				1));
		return convertView;
	}

}
