package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BrandListActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

/**
 * List adapter that builds one row per template (113 to 117). Each builder inflates its layout
 * once, keeps its child views in a holder stored in the view tag, and re-binds all state on every
 * call.
 */
public class TopicInfoListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	Context mContext;
	String mTopicInfoId;
	private ImageDownloader mImageDownloader;
	private float density;
	private int type;
	private Bundle bundle;
	private int screenWidth;

	class ViewHolderTempte113 {
		TopicTitleTextView titletop;
		TopicTitleTextView titlebottom;
		TextView hottop;
		TextView hotbottom;
		TextView hottopString;
		TextView timetop;
		TextView timebottom;
		TextView sourcetop;
		TextView sourcebottom;
		TextView makeToptop;
		TextView makeTopbottom;
		TextView hotbottomString;
		LinearLayout topContainer;
		LinearLayout bottomContainer;
		ImageView image;
		TextView imagetext;
		ImageView leftTopProperty;
		ImageView videoProperty;
		TextView leftTopTextView;
		TextView pictureNumber;
		LinearLayout picTurecountainer;
	}

	/**
	 * Builds a template 113 row from a block: item 0 fills the image, items 1 and 2 fill the top
	 * and bottom text rows.
	 */
	private View getTemplate113View(final int position, View convertView,
			final TopicBlock temp) {
		ViewHolderTempte113 vstemp113 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template113, null,
					false);
			vstemp113 = new ViewHolderTempte113();
			vstemp113.image = (ImageView) convertView
					.findViewById(R.id.template113_magazine_poster);
			vstemp113.imagetext = (TextView) convertView
					.findViewById(R.id.tempate113_image_titme);
			vstemp113.titletop = (TopicTitleTextView) convertView
					.findViewById(R.id.template113_title_left);
			vstemp113.hottop = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textView_left);
			vstemp113.makeToptop = (TextView) convertView
					.findViewById(R.id.template113_make_top_left);
			vstemp113.hottopString = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textViewString_left);
			vstemp113.timetop = (TextView) convertView
					.findViewById(R.id.template113_update_time_textView_left);
			vstemp113.sourcetop = (TextView) convertView
					.findViewById(R.id.template113_source_textView_left);
			vstemp113.titlebottom = (TopicTitleTextView) convertView
					.findViewById(R.id.template113_title_right);
			vstemp113.hotbottom = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textView_right);
			vstemp113.makeTopbottom = (TextView) convertView
					.findViewById(R.id.template113_make_top_right);
			vstemp113.hotbottomString = (TextView) convertView
					.findViewById(R.id.template113_hot_count_textViewString_right);
			vstemp113.timebottom = (TextView) convertView
					.findViewById(R.id.template113_update_time_textView_right);
			vstemp113.sourcebottom = (TextView) convertView
					.findViewById(R.id.template113_source_textView_right);
			vstemp113.topContainer = (LinearLayout) convertView
					.findViewById(R.id.template113_topcontainer);
			vstemp113.bottomContainer = (LinearLayout) convertView
					.findViewById(R.id.template113_bottomcontainer);
			vstemp113.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template113_left_item_property);
			vstemp113.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template113_lefttop_textview);
			vstemp113.videoProperty = (ImageView) convertView
					.findViewById(R.id.template113_left_video_imageview);
			vstemp113.picTurecountainer = (LinearLayout) convertView
					.findViewById(R.id.tempate113_left_picture_containter);
			vstemp113.pictureNumber = (TextView) convertView
					.findViewById(R.id.template113_left_picnumber);
			convertView.setTag(vstemp113);
		} else {
			vstemp113 = (ViewHolderTempte113) convertView.getTag();
		}
		// Precondition: the block holds at least one item, or get(0) throws. Items 1 and 2 are
		// optional; when they are missing, their containers are left as the recycled view had
		// them.
		final TopicItem mstTopicLeft = (TopicItem) temp.getTopicItems().get(0);
		// Rows are recycled, so every badge is reset to GONE before the switch; otherwise a badge
		// from the previous item would stay on this one.
		vstemp113.leftTopTextView.setVisibility(View.GONE);
		vstemp113.picTurecountainer.setVisibility(View.GONE);
		vstemp113.leftTopProperty.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mstTopicLeft.getTitle())) {
			vstemp113.imagetext.setVisibility(View.VISIBLE);
			vstemp113.imagetext.setText(mstTopicLeft.getTitle());
		} else {
			vstemp113.imagetext.setVisibility(View.GONE);
		}
		// Here stypeid 6 shows a text label, while templates 114 and 115 use a drawable for the
		// same type. Cases 5 and 7 keep the reset state from above.
		switch (mstTopicLeft.getStypeid()) {
		case 3:// 图集
			vstemp113.picTurecountainer.setVisibility(View.VISIBLE);
			vstemp113.pictureNumber.setText(String.valueOf(mstTopicLeft
					.getPiccount()));
			break;
		case 6:// 活动
			vstemp113.leftTopTextView.setVisibility(View.VISIBLE);
			vstemp113.leftTopTextView.setText(R.string.text_activity);
			break;
		case 0:
		case 1:
			vstemp113.leftTopTextView.setVisibility(View.GONE);
			vstemp113.picTurecountainer.setVisibility(View.GONE);
			vstemp113.leftTopProperty.setVisibility(View.GONE);
			break;
		case 5:
			break;
		case 7:
			break;
		default:
			vstemp113.leftTopTextView.setVisibility(View.GONE);
			vstemp113.picTurecountainer.setVisibility(View.GONE);
			vstemp113.leftTopProperty.setVisibility(View.GONE);
		}

		if (mstTopicLeft != null) {
			mImageDownloader.download(mstTopicLeft.getImg(), vstemp113.image,
					null, mContext);
			// Listener indexes here are 0, 1 and 2, the item's place inside the block, not the
			// list position used by the other templates.
			vstemp113.image.setOnClickListener(getOnClickListener(mstTopicLeft, 0));
			vstemp113.image.setOnLongClickListener(getOnItemLongClickListener(mstTopicLeft, 0));
		}
		if (temp.getTopicItems().size() > 1) {
			TopicItem mostTopictop = (TopicItem) temp.getTopicItems().get(1);
			if (mostTopictop != null) {
				if (mostTopictop.getHot() > 0) {
					vstemp113.hottop.setVisibility(View.VISIBLE);
					vstemp113.hottopString.setVisibility(View.VISIBLE);
					vstemp113.hottop.setText(String.valueOf(mostTopictop
							.getHot()));
				} else {
					vstemp113.hottop.setVisibility(View.GONE);
					vstemp113.hottopString.setVisibility(View.GONE);
				}
				// The leading space goes in only when the source has text, so an empty source adds
				// no extra gap before the time.
				vstemp113.sourcetop
						.setText(TextUtils.isEmpty(mostTopictop.getSource()) ? mostTopictop
								.getSource() : " " + mostTopictop.getSource());
				// The time always gets a leading space, even when the source before it is empty.
				vstemp113.timetop.setText(" "
						+ DateUtil.getDistanceTime(mostTopictop.getTime()));
				vstemp113.titletop.setText(mostTopictop.getTitle());
				// setRead is called both ways, so a recycled title never keeps the read state of
				// an earlier item.
				if (mostTopictop.isIsread()) {
					vstemp113.titletop.setRead(true);
				}else {
					vstemp113.titletop.setRead(false);
				}
			}
			// Click targets are the whole top and bottom containers, so a tap anywhere on that
			// half opens the item.
			vstemp113.topContainer
					.setOnClickListener(getOnClickListener(mostTopictop, 1));
			vstemp113.topContainer
					.setOnLongClickListener(getOnItemLongClickListener(
							mostTopictop, 1));
		}
		if (temp.getTopicItems().size() > 2) {
			TopicItem mostTopicBottom = (TopicItem) temp.getTopicItems()
					.get(2);
			if (mostTopicBottom != null) {
				if (mostTopicBottom.getHot() > 0) {
					vstemp113.hotbottom.setVisibility(View.VISIBLE);
					vstemp113.hotbottomString.setVisibility(View.VISIBLE);
					vstemp113.hotbottom.setText(String.valueOf(mostTopicBottom
							.getHot()));
				} else{
					vstemp113.hotbottom.setVisibility(View.GONE);
					vstemp113.hotbottomString.setVisibility(View.GONE);
				}
				vstemp113.sourcebottom
						.setText(TextUtils.isEmpty(mostTopicBottom.getSource()) ? mostTopicBottom
								.getSource() : " "
								+ mostTopicBottom.getSource());
				vstemp113.timebottom.setText(" "
						+ DateUtil.getDistanceTime(mostTopicBottom.getTime()));
				vstemp113.titlebottom.setText(mostTopicBottom.getTitle());
				if (mostTopicBottom.isIsread()) {
					vstemp113.titlebottom.setRead(true);
				}else {
					vstemp113.titlebottom.setRead(false);
				}
			}
			vstemp113.bottomContainer
					.setOnClickListener(getOnClickListener(mostTopicBottom, 2));
			vstemp113.bottomContainer
					.setOnLongClickListener(getOnItemLongClickListener(
							mostTopicBottom, 2));
		}

		return convertView;
	}

	class ViewHolderTemplate114 {
		ImageView leftTopProperty;
		ImageView videoProperty;
		TextView leftTopTextView;
		TopicTitleTextView title;
		ImageView image;
		TextView pictureNumber;
		LinearLayout picTurecountainer;
	}

	/**
	 * Builds a single-item row with image, title and one type badge.
	 */
	private View getTemplate114View(final int position, View convertView,
			final TopicItem temp) {
		ViewHolderTemplate114 vsTemplaet114 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template114, null,
					false);
			vsTemplaet114 = new ViewHolderTemplate114();
			vsTemplaet114.image = (ImageView) convertView
					.findViewById(R.id.template114_imageview);
			vsTemplaet114.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template114_title);
			vsTemplaet114.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template114_lefttop_textview);
			vsTemplaet114.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template114_left_item_property);
			vsTemplaet114.picTurecountainer = (LinearLayout) convertView
					.findViewById(R.id.tempate114_left_picture_containter);
			vsTemplaet114.pictureNumber = (TextView) convertView
					.findViewById(R.id.template114_left_picnumber);
			vsTemplaet114.videoProperty = (ImageView) convertView
					.findViewById(R.id.template114_left_video_imageview);
			convertView.setTag(vsTemplaet114);
		} else {
			vsTemplaet114 = (ViewHolderTemplate114) convertView.getTag();
		}
		// Reset all badges first because the view may be recycled; each case below turns on only
		// the one it needs.
		vsTemplaet114.leftTopTextView.setVisibility(View.GONE);
		vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
		vsTemplaet114.picTurecountainer.setVisibility(View.GONE);
		vsTemplaet114.videoProperty.setVisibility(View.GONE);
		// For stypeid 6 the badge depends on status: 3 shows the expired drawable, 2 hides it, 1
		// shows the trailer drawable, and any other status leaves it visible with whatever image
		// it already has.
		switch (temp.getStypeid()) {
		case 6:
			vsTemplaet114.leftTopProperty.setVisibility(View.VISIBLE);
			if (temp.getStatus() == 3) {
				vsTemplaet114.leftTopProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (temp.getStatus() == 2) {
				vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
			} else if (temp.getStatus() == 1) {
				vsTemplaet114.leftTopProperty
						.setImageResource(R.drawable.trailer);
			}
			break;
		case 3:
			vsTemplaet114.picTurecountainer.setVisibility(View.VISIBLE);
			vsTemplaet114.pictureNumber.setText(String.valueOf(temp
					.getPiccount()));
			break;
		case 4:
			vsTemplaet114.videoProperty.setVisibility(View.VISIBLE);
			break;
		case 0:
		case 1:
			vsTemplaet114.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet114.picTurecountainer.setVisibility(View.GONE);
			break;
		case 5:
			break;
		case 7:
			break;
		default:
			vsTemplaet114.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet114.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet114.picTurecountainer.setVisibility(View.GONE);
		}
		mImageDownloader.download(temp.getImg(), vsTemplaet114.image, null,
				mContext);
		vsTemplaet114.title.setText(temp.getTitle());
		if (temp.isIsread()) {
			vsTemplaet114.title.setRead(true);
		}else {
			vsTemplaet114.title.setRead(false);
		}
		// Listeners are bound on every call, not only on inflate, because a recycled row must open
		// the item it now shows.
		convertView.setOnClickListener(getOnClickListener(temp, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(
				temp, position));
		return convertView;
	}

	class ViewHolderTemplate115 {
		ImageView image;
		TextView title;
		TextView piccount;
		ImageView leftTopProperty;
		ImageView video;
		TextView leftTopTextView;
		LinearLayout leftPictureContainer;
	}

	/**
	 * Builds a full-width image row; the title line is hidden when the title is empty.
	 */
	private View getTemplate115View(final int position, View convertView,
			final TopicItem temp) {
		ViewHolderTemplate115 vsTemplaet115 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template115, null,
					false);
			vsTemplaet115 = new ViewHolderTemplate115();
			vsTemplaet115.image = (ImageView) convertView
					.findViewById(R.id.template115_imageview);
			vsTemplaet115.title = (TextView) convertView
					.findViewById(R.id.tempate115_textview);
			vsTemplaet115.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template115top_textview);
			vsTemplaet115.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template115_item_property);
			vsTemplaet115.leftPictureContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate115_picture_containter);
			vsTemplaet115.piccount = (TextView) convertView
					.findViewById(R.id.template115_picnumber);
			convertView.setTag(vsTemplaet115);
		} else {
			vsTemplaet115 = (ViewHolderTemplate115) convertView.getTag();
		}
		// Same reset as in the other templates, so a recycled row starts with no badge showing.
		vsTemplaet115.leftTopTextView.setVisibility(View.GONE);
		vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
		vsTemplaet115.leftPictureContainer.setVisibility(View.GONE);
		switch (temp.getStypeid()) {
		case 6:
			vsTemplaet115.leftTopProperty.setVisibility(View.VISIBLE);
			if (temp.getStatus() == 3) {
				vsTemplaet115.leftTopProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (temp.getStatus() == 2) {
				vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
			} else if (temp.getStatus() == 1) {
				vsTemplaet115.leftTopProperty
						.setImageResource(R.drawable.trailer);
			}
			break;
		case 3:
			vsTemplaet115.leftPictureContainer.setVisibility(View.VISIBLE);
			vsTemplaet115.piccount.setText(String.valueOf(temp.getPiccount()));
			break;
		case 0:
		case 1:
			vsTemplaet115.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet115.leftPictureContainer.setVisibility(View.GONE);
			break;
		case 5:
			break;
		case 7:
			break;
		default:
			vsTemplaet115.leftTopTextView.setVisibility(View.GONE);
			vsTemplaet115.leftTopProperty.setVisibility(View.GONE);
			vsTemplaet115.leftPictureContainer.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(temp.getTitle())) {
			vsTemplaet115.title.setVisibility(View.VISIBLE);
			vsTemplaet115.title.setText(temp.getTitle());
		} else {
			vsTemplaet115.title.setVisibility(View.GONE);
		}

		// The bundle field is shared by every row. It is filled just before the download call and
		// emptied right after it returns, so these sizes never show up in a later call.
		bundle.putInt("width", screenWidth);
		bundle.putInt("height", (int) density*135 );
		mImageDownloader.download(temp.getImg(), vsTemplaet115.image, bundle,
				mContext);
		bundle.clear();
		convertView.setOnClickListener(getOnClickListener(temp, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(
				temp, position));
		return convertView;
	}

	class ViewHolderTempte116 {
		TopicTitleTextView title;
		ImageView image;
		TextView hot;
		TextView time;
		TextView makeTop;
		TextView hotStr;
		ImageView isNewMessage;
		ImageView imgType;
		CollectionTextView collectionView;
	}

	/**
	 * Builds a row with an optional thumbnail, a type icon, a collect button and either a hot
	 * count or a live status.
	 */
	private View getTemlpate116View(final int position, View convertView,
			final TopicItem temp) {

		ViewHolderTempte116 vstemp116 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template116, null,
					false);
			vstemp116 = new ViewHolderTempte116();
			vstemp116.image = (ImageView) convertView
					.findViewById(R.id.template116_imageview);
			vstemp116.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template116_title);
			vstemp116.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			vstemp116.time = (TextView) convertView
					.findViewById(R.id.template_update_time_textView);
			vstemp116.makeTop = (TextView) convertView
					.findViewById(R.id.template_make_top);
			vstemp116.hotStr = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);
			vstemp116.imgType = (ImageView) convertView
					.findViewById(R.id.template116_img_type);
			vstemp116.collectionView = (CollectionTextView) convertView
					.findViewById(R.id.template116_collect);
			convertView.setTag(vstemp116);
		} else {
			vstemp116 = (ViewHolderTempte116) convertView.getTag();
		}
		// The collect button is rebound on every call so its state and listener match this item,
		// not the one the recycled view last showed.
		vstemp116.collectionView.setVisibility(temp.isShowCollect() ? View.VISIBLE : View.GONE);
		vstemp116.collectionView.setCollect(temp.isCollect());
		vstemp116.collectionView.setOnClickListener(getCollectListener(temp, position));
		// Only an exact empty string hides the image; a null image URL still goes to the download
		// branch.
		if ("".equals(temp.getImg())) {
			vstemp116.image.setVisibility(View.GONE);
		} else {
			vstemp116.image.setVisibility(View.VISIBLE);
			int width=(int)density*100;
			int height=(int)density*90;
			bundle.putInt("width",width);
			bundle.putInt("height",height);
			mImageDownloader.download(temp.getImg(), vstemp116.image,
					bundle, mContext);
			bundle.clear();
		}
		// The type icon starts hidden for every row; only the cases that have an image turn it
		// back on.
		vstemp116.imgType.setVisibility(View.GONE);
		switch (temp.getStypeid()) {
		case 1:// 文字
			vstemp116.imgType.setVisibility(View.GONE);
			break;
		case 2: // 杂志
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_magazine);
			}
			break;
		case 3: // 图集
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_img);
			}

			break;
		case 4: // 视频
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_video);
			}
			break;
		case 5:
			vstemp116.imgType.setVisibility(View.GONE);

			break;
		case 6: // 活动
			vstemp116.imgType.setVisibility(View.GONE);
			break;
		case 7: // 专题
			vstemp116.imgType.setVisibility(View.GONE);
			break;
		case 15:
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_img);
			}
			break;
		case 18: // 直播
			if (!"".equals(temp.getImg())) {
				vstemp116.imgType.setVisibility(View.VISIBLE);
				vstemp116.imgType
						.setBackgroundResource(R.drawable.ic_collection_video);
			}
			break;
		default:
			break;
		}

		if (temp.isIsread()) {
			vstemp116.title.setRead(true);
		}else {
			vstemp116.title.setRead(false);
		}

		if (TextUtils.isEmpty(temp.getTitle())) {
			vstemp116.title.setVisibility(View.GONE);
		} else {
			vstemp116.title.setVisibility(View.VISIBLE);
			// 杂志显示副标题
			if (temp.getStypeid() == 2) {
				vstemp116.title.setText(temp.getSubtitle());
			} else {
				vstemp116.title.setText(temp.getTitle());
			}
		}
		// Live items use the time view for a status label and hide the hot count. Other items hide
		// the time and show the count only when it is above zero.
		if (temp.getStypeid() == 18) {

			vstemp116.hot.setVisibility(View.GONE);
			vstemp116.hotStr.setVisibility(View.GONE);
			vstemp116.time.setVisibility(View.VISIBLE);

			// Only statuses 1, 2 and 3 set a label; any other status leaves the text untouched.
			switch (temp.getStatus()) {
			case 1:
				vstemp116.time.setText("正在直播");
				break;
			case 2:
				vstemp116.time.setText("直播预告");
				break;
			case 3:
				vstemp116.time.setText("直播回顾");
				break;
			}
		} else {

			vstemp116.time.setVisibility(View.GONE);

			if (temp.getHot() > 0) {
				vstemp116.hotStr.setVisibility(View.VISIBLE);
				vstemp116.hot.setVisibility(View.VISIBLE);
				vstemp116.hot.setText(String.valueOf(temp.getHot()));
			} else {
				vstemp116.hot.setVisibility(View.GONE);
				vstemp116.hotStr.setVisibility(View.GONE);
			}
		}
		convertView.setOnClickListener(getOnClickListener(temp, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(
				temp, position));
		return convertView;
	}

	class ViewHolderTemplate117 {
		ImageView cover;
		TopicTitleTextView title;
		TextView subtitle;
		TextView read;
		LinearLayout download;
		LinearLayout footer;
	}

	/**
	 * Builds a magazine row with cover, title, optional subtitle, read and download actions and an
	 * optional brand footer.
	 */
	private View getTemplate117View(int position, View convertView, TopicItem temp) {
		ViewHolderTemplate117 tag;
		// Unlike the other builders, this one also re-inflates when the recycled view's id is not
		// template117, so a row left over from another layout is never cast to this holder.
		if (convertView == null || convertView.getId() != R.id.template117) {
			convertView = mLayoutInflater.inflate(R.layout.template117, null, false);
			tag = new ViewHolderTemplate117();
			tag.cover = (ImageView) convertView.findViewById(R.id.template117_magazine_poster);
			tag.title = (TopicTitleTextView) convertView.findViewById(R.id.template117_title);
			tag.subtitle = (TextView) convertView.findViewById(R.id.template117_subtitle);
			tag.read = (TextView) convertView.findViewById(R.id.template117_start_read);
			tag.download = (LinearLayout) convertView.findViewById(R.id.template117_download);
			tag.footer = (LinearLayout) convertView.findViewById(R.id.fragment_brand_footer_bottom);
			convertView.setTag(tag);
		} else {
			tag = (ViewHolderTemplate117) convertView.getTag();
		}

		tag.title.setText(temp.getTitle());
		if (temp.isIsread()) {
			tag.title.setRead(true);
		}else {
			tag.title.setRead(false);
		}
		if (TextUtils.isEmpty(temp.getSubtitle())) {
			tag.subtitle.setVisibility(View.GONE);
		} else {
			tag.subtitle.setVisibility(View.VISIBLE);
			tag.subtitle.setText(temp.getSubtitle());
		}
		// The read button and the cover use the same listener factory with opposite flags, so the
		// two taps can behave differently.
		tag.read.setOnClickListener(getReadClickListener(temp, true));
		tag.download.setOnClickListener(getDownloadClickListener(temp));
		mImageDownloader.download(temp.getMimg(), tag.cover, null, mContext);
		tag.cover.setOnClickListener(getReadClickListener(temp, false));


		// 处理品牌底部
		if (type == 2) {
			tag.footer.setVisibility(View.VISIBLE);
		}else {
			tag.footer.setVisibility(View.GONE);
		}
		// A non-numeric mTopicInfoId makes parseInt throw; it is printed and no new footer
		// listener is set on this pass. A null id falls back to 2.
		try {
			tag.footer.setOnClickListener(getFooterClick(type,
					mTopicInfoId != null ? Integer.parseInt(mTopicInfoId) : 2, temp));
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}


	/**
	 * Opens the brand list for bid; the type argument is not read.
	 */
	private View.OnClickListener getFooterClick(final int type ,final int bid, final TopicItem item){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandListActivity.invoke(mContext, bid, "");
			}
		};
	}
}
