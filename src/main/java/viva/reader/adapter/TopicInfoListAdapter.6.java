package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

/**
 * Binds TopicItem and TopicBlock data into one row layout per template. Each template method
 * inflates its layout once, caches its child views in a holder stored as the view's tag, and on
 * reuse only rebinds data.
 */
public class TopicInfoListAdapter extends BaseAdapter 
{	
	Context mContext;
	private float density;
	private ImageDownloader mImageDownloader;
	private int screenWidth;
	private LayoutInflater mLayoutInflater;
	private Bundle	bundle;

	/**
	 * Caches the template123 child views, so rebinding a recycled row needs no findViewById calls.
	 */
	class ViewHolderTempte123 {
		TopicTitleTextView title;
		ImageView poster;
		TextView subtitle;
		TextView time;
		LinearLayout leftContainer;
		TextView leftTopTextView;
		ImageView leftProperty;
		TextView pictureCount;
		TextView desc;
	}
	
	class ViewHolderTempte108 {
		TopicTitleTextView title;
		TextView makeTop;
		TextView desc;
		TextView hot;
		TextView hotstring;
		ImageView image;
		ImageView leftTopProperty; 
		TextView leftTopTextView;
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		ImageView videoProperty;
	}
	
	class ViewHolderTempte107 {
		TopicTitleTextView title;
	}

	class ViewHolderTempte106 {
		TextView leftTextView;
		TopicTitleTextView title;
	}

	class ViewHolderTempte105 {
		ImageView image;
		TextView leftTopTextView;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView bottomText;
	}
	
	class ViewHolderTempte103 {
		TopicTitleTextView title;
		TextView hot;
		TextView hotstring;
		ImageView isNew;
		TextView desc;
		CollectionTextView template103_collect;
		TextView makeTop;
	}

	class ViewHolderTempte20000 {
		View subscribe;
		View download;
		View more;
	}

	/**
	 * A fixed row of three shortcuts: subscription, downloads and the fourth tab. The position and
	 * block are not used.
	 */
	private View getTemplate20000View(int position, View convertView, TopicBlock mTopicBlock) 
	{
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template20000, null, false);
			ViewHolderTempte20000 holder = new ViewHolderTempte20000();

			holder.subscribe = convertView.findViewById(R.id.template20000_subscribe_layout);
			holder.download = convertView.findViewById(R.id.template20000_download_layout);
			holder.more = convertView.findViewById(R.id.template20000_more_layout);

			// Listeners are attached only when the view is inflated. This works because none of
			// them depend on position or on the block, so a recycled view keeps valid handlers.
			holder.subscribe.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(mContext,SubscriptionActivity.class);
					mContext.startActivity(intent);
				}
			});

			holder.download.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					DownloadActivity.invoke(mContext);
					// A pingback is recorded after the download screen is started.
					PingBackBean pingBackBean = new PingBackBean("011530001", "", "01153", "01117");
                    PingBackUtil.JsonToString(pingBackBean, mContext);
				}
			});
			holder.more.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// mContext must be an Activity, or this cast throws. The (0, 0) transition
					// switches tabs without an animation.
					TabHome.invoke(mContext, false, null, 3, -1);
					((Activity) mContext).overridePendingTransition(0, 0);
				}
			});

			convertView.setTag(holder);
		} else {
			// Nothing needs rebinding for this row, so the recycled view is returned as is.
			ViewHolderTempte20000 holder = (ViewHolderTempte20000) convertView.getTag();
		}
		return convertView;
	}	
	
	private View getTemplate123View(int position, View convertView,TopicItem mTopicItem)
	{
		ViewHolderTempte123 holder;
		
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template123, null, false);
			holder = new ViewHolderTempte123();
			holder.poster = (ImageView) convertView.findViewById(R.id.template123_magazine_poster);
			holder.title  = (TopicTitleTextView) convertView.findViewById(R.id.template123_title);
			holder.time   = (TextView) convertView.findViewById(R.id.template123_time);
			holder.subtitle = (TextView) convertView.findViewById(R.id.template123_subtitle);
			holder.time     = (TextView) convertView.findViewById(R.id.template123_time);
			holder.desc     = (TextView) convertView.findViewById(R.id.template123_desc);
			holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate123_left_picture_containter);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template123_lefttop_textview);
			holder.leftProperty    = (ImageView) convertView.findViewById(R.id.template123_left_item_property);
			holder.pictureCount    = (TextView) convertView.findViewById(R.id.template123_left_picnumber);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderTempte123) convertView.getTag();
		}
		
		// Reset the left-side markers before the switch, because a recycled row still shows
		// whatever the previous item turned on. Cases that do nothing, such as 5 and 7, rely on
		// this reset.
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		
		switch (mTopicItem.getStypeid()) 
		{
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText("" + String.valueOf(mTopicItem.getPiccount()));
			break;
		case 5:
		case 7:
			break;
		// stypeid 6 shows a status badge: status 3 shows the expired image, 1 shows the trailer
		// image, and 2 hides the badge.
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (mTopicItem.getStatus() == 3) 
			{
				holder.leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (mTopicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (mTopicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
		}
		holder.title.setText(mTopicItem.getTitle());
		// The read state is set both ways because a recycled title keeps the previous item's
		// state.
		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		}
		else {
			holder.title.setRead(false);
		}
		
		// An empty or null subtitle hides the view, so it takes up no space.
		if (TextUtils.isEmpty(mTopicItem.getSubtitle())) 
		{
			holder.subtitle.setVisibility(View.GONE);
		}else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(mTopicItem.getSubtitle());
		}
		
		holder.desc.setText(mTopicItem.getDesc());
		
		// Times of zero or below mean no time, and the view is hidden.
		if (mTopicItem.getTime() > 0) 
		{
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtil.getDistanceTime(mTopicItem.getTime()));
		}else {
			holder.time.setVisibility(View.GONE);
		}
		
		mImageDownloader.download(mTopicItem.getImg(), holder.poster, null,mContext);

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));

		return convertView;
	}


	/**
	 * layoutID must contain every id looked up below, because template128 reuses this binding.
	 * Every other template casts a recycled view's tag straight to its own holder, so convertView
	 * must come from the same template.
	 */
	private View getTemlpate103View(int position, View convertView,TopicItem mTopicItem,int layoutID) 
	{

		ViewHolderTempte103 holder;
		if (convertView == null) 
		{

			convertView = mLayoutInflater.inflate(layoutID, null, false);
			holder = new ViewHolderTempte103();
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template103_title);
			holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			holder.hotstring = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
			holder.template103_collect = (CollectionTextView) convertView.findViewById(R.id.template103_collect);
			holder.isNew = (ImageView) convertView.findViewById(R.id.me_hotarticle_isnew);
			holder.desc  = (TextView) convertView.findViewById(R.id.template103_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte103) convertView.getTag();
		}
		// Collect visibility, state and listener are rebound on every call, because the view may
		// have held a different item.
		holder.template103_collect.setVisibility(mTopicItem.isShowCollect() ? View.VISIBLE : View.GONE);
        holder.template103_collect.setCollect(mTopicItem.isCollect());
        holder.template103_collect.setOnClickListener(getCollectListener(mTopicItem, position));
		holder.isNew.setVisibility(mTopicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);
		holder.title.setText(mTopicItem.getTitle());
		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		}
		if (TextUtils.isEmpty(mTopicItem.getDesc())) 
		{
			holder.desc.setVisibility(View.GONE);
		}
		holder.desc.setText(mTopicItem.getDesc());
		// A hot count only shows together with its label, and only when it is above zero.
		if (mTopicItem.getHot() > 0) 
		{
			holder.hotstring.setVisibility(View.VISIBLE);
			holder.hot.setVisibility(View.VISIBLE);
			holder.hot.setText(String.valueOf(mTopicItem.getHot()));
		} else {
			holder.hotstring.setVisibility(View.GONE);
			holder.hot.setVisibility(View.GONE);
		}


		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}

	private View getTemlpate127View(int position, View convertView,TopicItem mTopicItem) 
	{
		// Template 127 uses the 102 binding with its own layout, then fills in the time field that
		// only that layout has.
		View mView = getTemlpate102View(position, convertView, mTopicItem,R.layout.template127);
		if (mTopicItem.getTime() > 0) 
		{
			((TextView) mView.findViewById(R.id.item_changdu_time)).setText(DateUtil.parserTimeLongToMDHM(mTopicItem.getTime()));
		}
		return mView;
	}

	private View getTemlpate128View(int position, View convertView,TopicItem mTopicItem) 
	{
		// Template 128 uses the 103 binding with its own layout, so template128 must also contain
		// every id that binding looks up.
		View mView = getTemlpate103View(position, convertView, mTopicItem,R.layout.template128);
		if (mTopicItem.getTime() > 0) 
		{
			((TextView) mView.findViewById(R.id.item_changdu_time)).setText(DateUtil.parserTimeLongToMDHM(mTopicItem.getTime()));
		}
		return mView;
	}


	private View getTemlpate105View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte105 holder;
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template105, null, false);
			holder = new ViewHolderTempte105();

			holder.image = (ImageView) convertView.findViewById(R.id.template105_image);
			// The height is fixed at 14/34 of the screen width using integer division. For
			// example, 1080 * 14 / 34 = 444. The image's parent must be a RelativeLayout to accept
			// these params.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 14 / 34);
			holder.image.setLayoutParams(layoutParams);
			holder.leftProperty = (ImageView) convertView.findViewById(R.id.template105_left_property);
			holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate105_picture_containter);
			holder.pictureCount  = (TextView) convertView.findViewById(R.id.template105_picnumber);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template105_lefttop_textview);
			holder.bottomText = (TextView) convertView.findViewById(R.id.tempate105_bottom_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte105) convertView.getTag();
		}
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);

		switch (mTopicItem.getStypeid()) 
		{
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText(String.valueOf(mTopicItem.getPiccount()));
			break;
		case 5:
		case 7:
			break;
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (mTopicItem.getStatus() == 3) 
			{
				holder.leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (mTopicItem.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);
			} else if (mTopicItem.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		}

		// density is cast to int before it is multiplied, so 3.0 gives 1080 - 90 = 990, but 2.75
		// also subtracts only 60. The height is (int)(3.0 * 135) = 405. Both values are halved
		// when put into the bundle.
		int width = screenWidth - (int) density * 30;
		int height = (int) (density * 135);
		bundle.putInt("width", width / 2);
		bundle.putInt("height", height / 2);
		mImageDownloader.download(mTopicItem.getImg(), holder.image, bundle,mContext);
		// The bundle is a single shared field, so it is emptied after each use. This keeps one
		// row's width and height from carrying into the next call.
		bundle.clear();

		if (!TextUtils.isEmpty(mTopicItem.getTitle())) 
		{
			holder.bottomText.setVisibility(View.VISIBLE);
			holder.bottomText.setText(mTopicItem.getTitle());
		} else {
			holder.bottomText.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}



	private View getTemlpate106View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte106 holder;
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template106, null, false);
			holder = new ViewHolderTempte106();
			holder.leftTextView = (TextView) convertView.findViewById(R.id.template106_tip_textview);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template106_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte106) convertView.getTag();
		}

		holder.title.setText(mTopicItem.getDesc());

		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}


	private View getTemlpate107View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte107 holder;
		// A recycled view is reused only if its root carries the id template107, so the
		// template107 layout's root must keep that id. Any other view, such as one recycled from
		// another template, is inflated afresh rather than cast to the wrong holder.
		if (convertView == null || convertView.getId() != R.id.template107) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template107, null, false);
			holder = new ViewHolderTempte107();
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template107_title_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte107) convertView.getTag();
		}

		holder.title.setText(mTopicItem.getTitle());
		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		}

		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}

	private View getTemlpate108View(int position, View convertView,TopicItem mTopicItem) 
	{
		ViewHolderTempte108 holder;
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.template108, null, false);

			holder = new ViewHolderTempte108();
			holder.image = (ImageView) convertView.findViewById(R.id.template108_magazine_poster);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template108_title);
			holder.makeTop = (TextView) convertView.findViewById(R.id.template108_make_top);
			holder.desc  = (TextView) convertView.findViewById(R.id.template108_desc);
			holder.hot = (TextView) convertView.findViewById(R.id.template108_hot_count_textView);
			holder.hotstring = (TextView) convertView.findViewById(R.id.template108_hot_count_textViewString);
			holder.leftTopProperty = (ImageView) convertView.findViewById(R.id.template108_left_item_property);
			holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template108_lefttop_textview);
			holder.picTurecountainer = (LinearLayout) convertView.findViewById(R.id.tempate108_left_picture_containter);
			holder.pictureNumber    = (TextView) convertView.findViewById(R.id.template108_left_picnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte108) convertView.getTag();
		}


		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftTopProperty.setVisibility(View.GONE);
		holder.picTurecountainer.setVisibility(View.GONE);

		switch (mTopicItem.getStypeid()) 
		{
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftTopProperty.setVisibility(View.GONE);
			holder.picTurecountainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.picTurecountainer.setVisibility(View.VISIBLE);
			holder.pictureNumber.setText(String.valueOf(mTopicItem.getPiccount()));
			break;
		case 4:
			holder.videoProperty.setVisibility(View.VISIBLE);
			break;
		case 5:
		case 7:
			break;
		case 6:
			holder.leftTopProperty.setVisibility(View.VISIBLE);
			if (mTopicItem.getStatus() == 3) 
			{
				holder.leftTopProperty.setImageResource(R.drawable.activity_expire);
			} else if (mTopicItem.getStatus() == 2) {
				holder.leftTopProperty.setVisibility(View.GONE);
			} else if (mTopicItem.getStatus() == 1) {
				holder.leftTopProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftTopProperty.setVisibility(View.GONE);
			holder.picTurecountainer.setVisibility(View.GONE);
			break;
		}

		mImageDownloader.download(mTopicItem.getImg(), holder.image,null,mContext);
		holder.title.setText(mTopicItem.getTitle());
		holder.desc.setText(mTopicItem.getDesc());
		if (mTopicItem.getHot() > 0) 
		{
			holder.hotstring.setVisibility(View.VISIBLE);
			holder.hot.setVisibility(View.VISIBLE);
			holder.hot.setText(String.valueOf(mTopicItem.getHot()));
		} else {
			holder.hotstring.setVisibility(View.GONE);
			holder.hot.setVisibility(View.GONE);
		}

		if (mTopicItem.isIsread()) 
		{
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}


		convertView.setOnClickListener(getOnClickListener(mTopicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(mTopicItem,position));
		return convertView;
	}

	/**
	 * Holds only the container, because this template rebuilds its child rows on every bind.
	 */
	class Template109Holder 
	{
		LinearLayout con;
	}

	private View getTemlpate109View(int position, View convertView,TopicBlock mTopicBlock)
	{
		Template109Holder holder;
		View mView;
		if (convertView == null) 
		{

			mView = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.template109, null, false);

			holder = new Template109Holder();
			holder.con = (LinearLayout) mView
					.findViewById(R.id.template109_container);
			mView.setTag(holder);
		} else {
			holder = (Template109Holder) convertView.getTag();
			mView = convertView;
		}

		// The container still holds the rows of whatever block this view showed before. New child
		// rows are inflated on every bind, so the old ones must be dropped first.
		holder.con.removeAllViews();

		for (int i = 0; i < mTopicBlock.getCount(); i++) {
			// This assumes getTopicItems() holds at least getCount() entries.
			final TopicItem mTI = (TopicItem) mTopicBlock.getTopicItems().get(i);

			LinearLayout m = (LinearLayout) mLayoutInflater.inflate(R.layout.template109_item,
					null);

			TopicTitleTextView title = (TopicTitleTextView) m.findViewById(R.id.template109_item_title);
			TextView hot = (TextView) m
					.findViewById(R.id.template_hot_count_textView);
			
			TextView leftTop = (TextView) m.findViewById(R.id.template109_item_lefttop_textview);
			TextView hotstring = (TextView) m.findViewById(R.id.template_hot_count_textViewString);
			View line = m.findViewById(R.id.template109_item_line);
			RelativeLayout bottom = (RelativeLayout) m.findViewById(R.id.template109_item_bottom_con);
			
			// The last row hides its divider line, so the block does not end with a separator.
			if(i==mTopicBlock.getCount()-1)
			{
				line.setVisibility(View.GONE);
			}
			
			title.setText(mTI.getTitle());
			if (mTI.isIsread()) 
			{
				title.setRead(true);
			}else {
				title.setRead(false);
			}
			
			// The left-top label appears only for stypeid 3 with a non-empty type name. All other
			// items hide it.
			if (mTI.getStypename() != null && !TextUtils.isEmpty(mTI.getStypename())) 
			{
				if(mTI.getStypeid()==3)
				{
					leftTop.setVisibility(View.VISIBLE);
					leftTop.setText(mTI.getStypename());
				}else {
					leftTop.setVisibility(View.GONE);
				}
			}else {
				leftTop.setVisibility(View.GONE);
			}
			
			
			
			if (mTI.getHot() > 0) 
			{
				hotstring.setVisibility(View.VISIBLE);
				hot.setVisibility(View.VISIBLE);
				hot.setText(String.valueOf(mTI.getHot()));
			}else {
				hotstring.setVisibility(View.GONE);
				hot.setVisibility(View.GONE);
			}
			
			// The bottom bar is hidden only when time, source and hot are all absent, so rows with
			// no metadata take no extra height.
			if (mTI.getTime() > 0 || !TextUtils.isEmpty(mTI.getSource()) || mTI.getHot() > 0) 
			{
				bottom.setVisibility(View.VISIBLE);
			} else {
				bottom.setVisibility(View.GONE);
			}
			
			
			// The index within the block, not the adapter position, is passed to the listeners.
			m.setOnClickListener(getOnClickListener(mTI, i));
			m.setOnLongClickListener(getOnItemLongClickListener(mTI,i));
			holder.con.addView(m);
		}
		return mView;
	}
}
