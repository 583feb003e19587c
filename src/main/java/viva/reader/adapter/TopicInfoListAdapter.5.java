package viva.reader.adapter;

import android.content.Context;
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
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.TopicTitleTextView;

/**
 * This adapter binds topic items into several row templates. It shares one Bundle for image size
 * hints, which is why each download that uses the bundle must clear it afterwards.
 */
public class TopicInfoListAdapter extends BaseAdapter {
    String mTopicInfoId;//记录当前话题的id
    Context mContext;
    private Bundle bundle;//下载图片用的bundle
    private ImageDownloader mImageDownloader;
    private LayoutInflater mLayoutInflater;
    private float density;
	private int screenWidth;
	class ViewHolderTempte102 {
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView time;
		TextView hotString;
		ImageView videoProperty;
		ImageView isNewMessage;
		ImageView leftProperty;
		TextView leftTopTextView;
		LinearLayout leftContainer;
		TextView pictureCount;
		ImageView liveState;
		RelativeLayout subcom;
		RelativeLayout titlecom;
		ImageView lin;
	}
	
	class ViewHolderTempte104 {
		ImageView poster;
		TopicTitleTextView title;
		TextView hot;
		TextView hotStirng;
		TextView makeTop;
		TextView subtitle;
		TextView desc;
		LinearLayout leftContainer;
		TextView leftTopTextView;
		ImageView leftProperty;
		TextView pictureCount;
		ImageView angleMark;
	}
	/**
	 * Returns null when model is null, so callers must handle a null view. The child views are
	 * looked up on every call, not cached in a holder.
	 */
	private View initContanter(RelativeLayout contaner, TopicItem model, int positon, boolean isSelected) {
		if (model == null) {
			return null;
		}
		RelativeLayout jingxuan_item_contaner = (RelativeLayout)contaner.findViewById(R.id.jingxuan_item_contaner);
		// Padding goes on the inner item container when the layout has one, and on contaner itself
		// otherwise.
		RelativeLayout parentView = jingxuan_item_contaner == null ? contaner : jingxuan_item_contaner;
		// 标题文字模块
		TopicTitleTextView jingxuan_item_text_single = (TopicTitleTextView)contaner
				.findViewById(R.id.jingxuan_item_text_single);
		LinearLayout jingxuan_item_text_single_l = (LinearLayout)contaner
				.findViewById(R.id.jingxuan_item_text_single_l);
		RelativeLayout jingxuan_item_text_single_r = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_text_single_r);
		TextView jingxuan_item_wen_hot_img = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_hot_img);
		TextView jingxuan_item_wen_hot = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_hot);
		TextView jingxuan_item_wen_source = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_source);
		TextView jingxuan_item_wen_time = (TextView) contaner
				.findViewById(R.id.jingxuan_item_wen_time);
		// 图文模块
		RelativeLayout jingxuan_item_img_text_contaner = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_img_text_contaner);
		ImageView jingxuan_item_image_title = (ImageView)contaner.findViewById(R.id.jingxuan_item_image_title);
		TopicTitleTextView jingxuan_item_title_right = (TopicTitleTextView)contaner
				.findViewById(R.id.jingxuan_item_title_right);
		RelativeLayout jingxuan_item_text_single_r1 = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_text_single_r1);
		TextView jingxuan_item_tuwen_hot_img = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_hot_img);
		TextView jingxuan_item_tuwen_hot = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_hot);
		TextView jingxuan_item_tuwen_source = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_source);
		TextView jingxuan_item_tuwen_time = (TextView) contaner
				.findViewById(R.id.jingxuan_item_tuwen_time);
		// 大图模块
		RelativeLayout jingxuan_item_img_single_contaner = (RelativeLayout)contaner
				.findViewById(R.id.jingxuan_item_img_single_contaner);
		ImageView jingxuan_item_big_image = (ImageView)contaner.findViewById(R.id.jingxuan_item_big_image);
		TextView jingxuan_item_bottom_text = (TextView)contaner
				.findViewById(R.id.jingxuan_item_bottom_text);

		int padding_m = mContext.getResources().getDimensionPixelSize(
				R.dimen.jingxuan_item_padding_m);

		// Only templates 132, 133 and 134 change visibility here. Any other template keeps
		// whatever the container already shows and uses the default padding_m.
		if (model.getTemplate() == 132) {
			// 大图
			jingxuan_item_img_single_contaner.setVisibility(View.VISIBLE);
			jingxuan_item_img_text_contaner.setVisibility(View.GONE);
			jingxuan_item_text_single_l.setVisibility(View.GONE);
			// The size is half of 600x320 dp, in pixels. For example, density 2.0 gives 600x320 px
			// and density 3.0 gives 900x480 px.
			int big_width = (int) (600 * density / 2);
			int big_height = (int) (320 * density / 2);
			bundle.putInt("width", big_width);
			bundle.putInt("height", big_height);
			mImageDownloader.download(model.getImg(), jingxuan_item_big_image, bundle, mContext);
			// The bundle is a shared field, so it is cleared right after each download. Otherwise
			// this width and height would carry into the next download that passes the bundle.
			// Keep the order: put the sizes, download, then clear.
			bundle.clear();
			if (!TextUtils.isEmpty(model.getTitle())) {
				jingxuan_item_bottom_text.setVisibility(View.VISIBLE);
				jingxuan_item_bottom_text.setText(model.getTitle());
			} else {
				jingxuan_item_bottom_text.setVisibility(View.GONE);
			}
			// Each template swaps in its own vertical padding base, and the padding code after the
			// branches depends on it.
			padding_m = mContext.getResources().getDimensionPixelSize(
					R.dimen.jingxuan_item_padding_l);
		} else if (model.getTemplate() == 133) {
			// 有图加文字,图在左，文字在右
			jingxuan_item_img_single_contaner.setVisibility(View.GONE);
			jingxuan_item_img_text_contaner.setVisibility(View.VISIBLE);
			jingxuan_item_text_single_l.setVisibility(View.GONE);

			jingxuan_item_title_right.setText(model.getTitle());
			jingxuan_item_title_right.setRead(model.isIsread());
			jingxuan_item_text_single_r1.setVisibility(View.VISIBLE);
			if (model.getHot() > 0) {
				jingxuan_item_tuwen_hot_img.setVisibility(View.VISIBLE);
				jingxuan_item_tuwen_hot.setVisibility(View.VISIBLE);
				jingxuan_item_tuwen_hot.setText(String.valueOf(model.getHot()));
			} else {
				jingxuan_item_tuwen_hot_img.setVisibility(View.GONE);
				jingxuan_item_tuwen_hot.setVisibility(View.GONE);
			}
			// A leading space is added only when the source is non-empty, so an empty source adds
			// no stray gap.
			jingxuan_item_tuwen_source.setText(TextUtils.isEmpty(model
					.getSource()) ? model.getSource() : " " + model.getSource());
			// An activity (stypeid 6) with a time shows a date instead of a relative time. Status
			// 1 shows the start date, and statuses 2 and 3 show the stop date.
			if (model.getStypeid() == 6 && model.getTime() > 0)
            {
                jingxuan_item_tuwen_time.setVisibility(View.VISIBLE);
                if (model.getStatus() == 3) {
                    jingxuan_item_tuwen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 2) {
            	    jingxuan_item_tuwen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 1) {
                	jingxuan_item_tuwen_time.setText(" "+ mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(model.getTime()));
                  }
            }else if(model.getTime()>0){
            	// Other items with a time show the distance from now.
            	jingxuan_item_tuwen_time.setVisibility(View.VISIBLE);
            	jingxuan_item_tuwen_time.setText(" "+ DateUtil.getDistanceTime(model.getTime()));
            }else{
            	jingxuan_item_tuwen_time.setVisibility(View.GONE);
            }
			mImageDownloader.download(model.getImg(), jingxuan_item_image_title, null, mContext);
			padding_m = mContext.getResources().getDimensionPixelSize(
					R.dimen.jingxuan_item_padding_h);
		} else if (model.getTemplate() == 134) {
			// 无图纯文字，带热度和源的。
			jingxuan_item_img_single_contaner.setVisibility(View.GONE);
			jingxuan_item_img_text_contaner.setVisibility(View.GONE);
			jingxuan_item_text_single_l.setVisibility(View.VISIBLE);
			jingxuan_item_text_single_r.setVisibility(View.VISIBLE);
			if (model.getHot() > 0) {
				jingxuan_item_wen_hot_img.setVisibility(View.VISIBLE);
				jingxuan_item_wen_hot.setVisibility(View.VISIBLE);
				jingxuan_item_wen_hot.setText(String.valueOf(model.getHot()));
			} else {
				jingxuan_item_wen_hot_img.setVisibility(View.GONE);
				jingxuan_item_wen_hot.setVisibility(View.GONE);
			}
			jingxuan_item_wen_source.setText(TextUtils.isEmpty(model.getSource()) ? model
					.getSource() : " " + model.getSource());
			if (model.getStypeid() == 6 && model.getTime() > 0)
            {
				jingxuan_item_wen_time.setVisibility(View.VISIBLE);
                if (model.getStatus() == 3) {
                	jingxuan_item_wen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 2) {
                	jingxuan_item_wen_time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
                 } else if (model.getStatus() == 1) {
                	 jingxuan_item_wen_time.setText(" "+ mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(model.getTime()));
                  }
            }else if(model.getTime()>0){
            	jingxuan_item_wen_time.setVisibility(View.VISIBLE);
            	jingxuan_item_wen_time.setText(" "+DateUtil.getDistanceTime(model.getTime()));
            }else{
            	jingxuan_item_wen_time.setVisibility(View.GONE);
            }
			jingxuan_item_text_single.setText(model.getTitle());
			jingxuan_item_text_single.setRead(model.isIsread());
			padding_m = mContext.getResources().getDimensionPixelSize(
					R.dimen.jingxuan_item_padding_m);
		}

		int padding_l = mContext.getResources().getDimensionPixelSize(
				R.dimen.jingxuan_item_padding_l);

		// The big-image template gets asymmetric padding. With padding_m = 20, it gets 15 on top
		// and 30 at the bottom. All other templates get padding_m - 5 above and below. Both cases
		// shrink the side padding by 5.
		if (model.getTemplate() == 132) {
			padding_l += -5;
			int padding_top = padding_m - 5;
			padding_m += 10;
			parentView.setPadding(padding_l, padding_top, padding_l,
					padding_m);
		} else {
			padding_m -= 5;
			padding_l += -5;
			parentView.setPadding(padding_l, padding_m, padding_l, padding_m);
		}
		// The listeners capture this model and position, so they are set again each time the
		// container is filled.
		contaner.setOnClickListener(getOnClickListener(model, positon));
		contaner.setOnLongClickListener(getOnItemLongClickListener(model,positon));
		// The angle mark is only ever added here. Nothing in this method removes it when
		// isSelected is false.
		if (isSelected) {
			setAngleMark(contaner, model);
		}
		return contaner;
	}

	// 帖子模板102
	private View getTemlpate102View(int position, View convertView,
			TopicItem model,int layout) {
		// Views are recycled through the holder tag. Every field bound below must be set, or
		// hidden, on each call, or it keeps the previous row's state.
		ViewHolderTempte102 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null,
					false);
			holder = new ViewHolderTempte102();
			holder.image = (ImageView) convertView
					.findViewById(R.id.template102_imageview);
			holder.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template102_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView
					.findViewById(R.id.template_make_top);
			holder.time = (TextView) convertView
					.findViewById(R.id.template_update_time_textView);
			holder.liveState = (ImageView) convertView
					.findViewById(R.id.template_live_state);

			holder.hotString = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);
			holder.isNewMessage = (ImageView) convertView
					.findViewById(R.id.is_new_message);

			holder.leftProperty = (ImageView) convertView
					.findViewById(R.id.template102_lefttop_imageview);
			holder.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate102_picture_containter);
			holder.pictureCount = (TextView) convertView
					.findViewById(R.id.template102_picnumber);
			holder.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template102_lefttop_textview);
			holder.videoProperty = (ImageView) convertView
					.findViewById(R.id.template102_video_imageview);
			holder.subcom = (RelativeLayout) convertView
					.findViewById(R.id.template102_subcom);
			holder.titlecom = (RelativeLayout) convertView
					.findViewById(R.id.template102_titlecom);
			holder.lin = (ImageView) convertView
					.findViewById(R.id.template102_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte102) convertView.getTag();
		}
		holder.isNewMessage.setVisibility(model.isShowNewMessage() ? View.VISIBLE
				: View.GONE);
		// The target width is the screen width less 40 dp, and the height cap is 190 dp. For
		// example, with a screen width of 1080 and density 3.0, that is 960x570 px.
		int iconWidth_t = (int) (screenWidth - 40 * density);
		int iconHeight_t = (int) (190 * density);
		String tempSubId=DataTools.getSubId(mTopicInfoId);
		// Only sub ids "4" and "25001" request the image at full target size. All others request
		// half size, for example 480x285 instead of 960x570. getSubId may return null, which falls
		// through to half size.
		if (tempSubId != null && (tempSubId.equals("4") || tempSubId.equals("25001"))) {
			bundle.putInt("width", iconWidth_t);
			bundle.putInt("height", iconHeight_t);
		} else {
			bundle.putInt("width", iconWidth_t / 2);
			bundle.putInt("height", iconHeight_t / 2);
		}

		if (model.getImgheight() > 0) {
			// Only a source that is shorter than the cap gets a computed height. A taller source,
			// or one with no height, uses the 190 dp cap directly.
			if (model.getImgheight() < iconHeight_t) {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.image
						.getLayoutParams();
				// The image is scaled to the target width and keeps its aspect ratio. For example,
				// a 480x200 source against a width of 960 gives rat 0.5 and a height of 400 px.
				float rat = (float) model.getImgwidth() / iconWidth_t;
				int h = (int) (model.getImgheight() / rat);
				// The scaled height is never taller than 190 dp, even if the ratio would make it
				// taller.
				rl.height = h > 190 * density ? (int)(190*density) : h;
				holder.image.setLayoutParams(rl);
			} else {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.image
						.getLayoutParams();
				rl.height = (int)(190*density);
				holder.image.setLayoutParams(rl);
			}
		} else {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			rl.height = (int)(190*density);
			holder.image.setLayoutParams(rl);
		}

		mImageDownloader.download(model.getImg(), holder.image, bundle, mContext);
		// Same rule as in initContanter: the next row must not inherit this row's size hints from
		// the shared bundle.
		bundle.clear();
		//隐藏其他
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
		
		// The left badges were all hidden just above, so each case only turns on what it needs.
		// Type 3 shows the picture count, type 4 the video mark, and type 6 the activity state.
		int stypeId=model.getStypeid();
		switch (stypeId) {
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText(String.valueOf(model
					.getPiccount()));
			break;
		case 4:
			holder.videoProperty.setVisibility(View.VISIBLE);
			break;
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (model.getStatus() == 3) {
				holder.leftProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (model.getStatus() == 2) {
				// An activity in status 2 shows no badge at all.
				holder.leftProperty.setVisibility(View.GONE);

			} else if (model.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		case 5:
		case 7:
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		}

		// title处理已读未读
		holder.title.setRead(false);
		if (model.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}
		// 处理文字
		if (TextUtils.isEmpty(model.getTitle())) {
			holder.title.setVisibility(View.GONE);
			holder.titlecom.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(model.getTitle());
			holder.titlecom.setVisibility(View.VISIBLE);
		}
		// 处理热度
		if (model.getStypeid() == 18) {
			// Live items (stypeid 18) never show hot. The time view holds either the participant
			// count or the scheduled live time, depending on status.
			holder.hot.setVisibility(View.GONE);
			holder.hotString.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			// 直播的 显示时间
			switch (model.getStatus()) {
			// Status 1 means live and status 3 means review. In both, a count of 0 or less hides
			// the text, and anything above 999999 is shown as 100万+.
			case 1:
				holder.time.setVisibility(View.VISIBLE);
				// 直播中
				if (model.getSubCount() <=0)
					holder.time.setVisibility(View.GONE);
				else if (model.getSubCount() > 999999)
					holder.time.setText("100万+人参与");
				else
					holder.time.setText(model.getSubCount() + "人参与");
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_liveing);
				break;
			case 2:
				// 预告
				if (model.getTime() > 0) {
					// Status 2 is a trailer. The live time is shown only when a time is set.
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(""+DateUtil.getLiveTime(model.getTime()));
				} else
					holder.time.setVisibility(View.GONE);
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_trailer);
				break;
			case 3:
				// 回顾
				holder.time.setVisibility(View.VISIBLE);
				if (model.getSubCount() <=0)
					holder.time.setVisibility(View.GONE);
				else if (model.getSubCount() > 999999)
					holder.time.setText("100万+人参与");
				else
					holder.time.setText(model.getSubCount() + "人参与");
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_review);
				break;
			default:
				break;
			}
		} else {
			if (model.getHot() > 0) {
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(model.getHot()));
			} else {
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}
			if (model.getStypeid() == 6 && model.getTime() > 0)
			{
				holder.time.setVisibility(View.VISIBLE);
	            if (model.getStatus() == 3) {
	            	holder.time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
	             } else if (model.getStatus() == 2) {
	            	 holder.time.setText(" "+ mContext.getText(R.string.activity_stop_time)+ DateUtil.parserTimeLongToYmd(model.getTime()));
	             } else if (model.getStatus() == 1) {
	            	 holder.time.setText(" "+ mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(model.getTime()));
	              }
				// For activities with a date, the date replaces the hot count even when hot > 0.
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
	        }
			// Non-live rows clear the live badge that a recycled view may still show.
			holder.liveState.setVisibility(View.GONE);
		}
		// The listeners are rebound on every call because a recycled view now stands for a
		// different model and position.
		convertView.setOnClickListener(getOnClickListener(model, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(model,position));
		
		// 判断帖子时间源及热度是否都为0 ，若都为0，则整体不显示
		if (model.getTime() <= 0 && TextUtils.isEmpty(model.getSource()) && model.getHot() <= 0) {
			// The bottom info row is hidden only when time, source and hot are all empty. It
			// ignores subCount, so a live item with participants but no time, source or hot loses
			// its count.
			holder.subcom.setVisibility(View.GONE);
		} else {
			holder.subcom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// 帖子模板104
	private View getTemlpate104View(int position, View convertView,
			TopicItem model) {
		ViewHolderTempte104 holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template104, null,
					false);
			holder = new ViewHolderTempte104();
			holder.poster = (ImageView) convertView
					.findViewById(R.id.template104_magazine_poster);
			holder.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template104_title);
			holder.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			holder.makeTop = (TextView) convertView
					.findViewById(R.id.template_make_top);
			holder.hotStirng = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);


			holder.subtitle = (TextView) convertView
					.findViewById(R.id.template104_subtitle);
			holder.desc = (TextView) convertView
					.findViewById(R.id.template104_desc);
			holder.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate104_left_picture_containter);
			holder.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template104_lefttop_textview);
			holder.leftProperty = (ImageView) convertView
					.findViewById(R.id.template104_left_item_property);
			holder.pictureCount = (TextView) convertView
					.findViewById(R.id.template104_left_picnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte104) convertView.getTag();
		}

		// The badges are reset before the stypeid switch, for the same recycling reason as in
		// template 102.
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		
		int stypeId=model.getStypeid();
		switch (stypeId) {
		case 1:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.pictureCount.setText("" + String.valueOf(model
					.getPiccount()));
			break;
		case 6:
			holder.leftProperty.setVisibility(View.VISIBLE);
			if (model.getStatus() == 3) {
				holder.leftProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (model.getStatus() == 2) {
				holder.leftProperty.setVisibility(View.GONE);

			} else if (model.getStatus() == 1) {
				holder.leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		case 5:
		case 7:
			break;
		default:
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
			break;
		}

		// 处理文字
		holder.title.setText(model.getTitle());
		if (model.isIsread()) {
			holder.title.setRead(true);

		} else {
			holder.title.setRead(false);
		}
		// The subtitle is hidden when it is empty. The desc is always set, even when it is empty.
		if (TextUtils.isEmpty(model.getSubtitle())) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(model.getSubtitle());
		}
		holder.desc.setText(model.getDesc());
		// 处理热度
		if (model.getHot() > 0) {
			holder.hot.setVisibility(View.VISIBLE);
			holder.hotStirng.setVisibility(View.VISIBLE);
			holder.hot.setText(String.valueOf(model.getHot()));
		} else {
			holder.hot.setVisibility(View.GONE);
			holder.hotStirng.setVisibility(View.GONE);
		}
		// The poster download passes no bundle, so it sends no size hints.
		mImageDownloader.download(model.getImg(), holder.poster, null, mContext);

		convertView.setOnClickListener(getOnClickListener(model, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(model,
				position));
		return convertView;
	}
}
