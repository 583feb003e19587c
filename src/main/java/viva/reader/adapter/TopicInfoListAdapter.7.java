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
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.ImageDownloader;

/**
 * Binds TopicBlocks to row views. Template110 shows two items side by side, template111 shows
 * three, and template112 shows one.
 */
public class TopicInfoListAdapter extends BaseAdapter {
	/*
	 * topic info adapter
	 */
	
	Context mContext; 
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader; 
	/**
	 * Reused for every sized download. Each request puts width and height, then clears the bundle.
	 */
	private Bundle bundle; 
	/**
	 * Scale factor used to turn dp values into pixels. It must be in the same pixel units as
	 * screenWidth for the width math to hold.
	 */
	private float density;
	private int screenWidth;
	
	/**
	 * Holds the views of a two-slot row, so a recycled row skips findViewById.
	 */
	class ViewHolderTemplate110 {

		ImageView left;
		LinearLayout leftPictureContainerLeft;
		ImageView leftTopPropertyleft;
		TextView textViewLeft;
		TextView leftTopTextViewLeft;
		ImageView videoLeft;
		TextView piccountleft;
		
		ImageView right;
		LinearLayout leftPictureContainerRight;
		ImageView leftTopPropertyRight;
		TextView textViewRight;
		TextView leftTopTextViewRight;
		ImageView videoRight;
		TextView piccountright;

	}
	
	/**
	 * Three-slot row: left, center and right, each with the same set of views.
	 */
	class ViewHolderTemplate111 {

		ImageView left;
		LinearLayout leftPictureContainerLeft;
		ImageView leftTopPropertyleft;
		TextView textViewLeft;
		TextView leftTopTextViewLeft;
		ImageView videoLeft;
		TextView piccountleft;
		
		ImageView center;
		LinearLayout leftPictureContainerCenter;
		ImageView leftTopPropertyCenter;
		TextView textViewCenter;
		TextView leftTopTextViewCenter;
		ImageView videoCenter;
		TextView piccountcenter;
		
		ImageView right;
		LinearLayout leftPictureContainerRight;
		ImageView leftTopPropertyRight;
		TextView textViewRight;
		TextView leftTopTextViewRight;
		ImageView videoRight;
		TextView piccountright;

	}
	
	/**
	 * Single-slot row; only the left set exists.
	 */
	class ViewHolderTemplate112 {
		ImageView left;
		LinearLayout leftPictureContainerLeft;
		ImageView leftTopPropertyleft;
		TextView textViewLeft;
		TextView leftTopTextViewLeft;
		ImageView videoLeft;
		TextView piccountleft;
		
	}

	/*
	 * 110
	 */

	private View getTemplate110View(int position, View convertView, TopicBlock topicBlock) {
		// Integer pixels. The cast truncates (screenWidth - 30dp) and then halves it: screenWidth
		// 1080 at density 3.0 gives (1080 - 90) / 2 = 495.
		int itemWidth = (int) (screenWidth - 30 * density) / 2;
		ViewHolderTemplate110 mViewHolderTemplate110 ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template110, null);
			mViewHolderTemplate110 = new ViewHolderTemplate110();
			// 左侧
			mViewHolderTemplate110.left = (ImageView) convertView.findViewById(R.id.template110_left_imageview);
			mViewHolderTemplate110.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate110_left_picture_containter);
			mViewHolderTemplate110.leftTopPropertyleft = (ImageView) convertView.findViewById(R.id.template110_left_item_property);
			mViewHolderTemplate110.textViewLeft = (TextView) convertView.findViewById(R.id.tempate110_left_textview);
			mViewHolderTemplate110.leftTopTextViewLeft = (TextView) convertView.findViewById(R.id.template110_lefttop_textview);
			mViewHolderTemplate110.videoLeft = (ImageView) convertView.findViewById(R.id.template110_left_video_imageview);
			mViewHolderTemplate110.piccountleft = (TextView) convertView.findViewById(R.id.template110_left_picnumber);
			// 右侧
			mViewHolderTemplate110.right = (ImageView) convertView.findViewById(R.id.template110_right_imageview);
			mViewHolderTemplate110.leftPictureContainerRight = (LinearLayout) convertView.findViewById(R.id.tempate110_right_picture_containter);
			mViewHolderTemplate110.leftTopPropertyRight = (ImageView) convertView.findViewById(R.id.template110_right_item_property);
			mViewHolderTemplate110.textViewRight = (TextView) convertView.findViewById(R.id.tempate110_right_textview);
			mViewHolderTemplate110.leftTopTextViewRight = (TextView) convertView.findViewById(R.id.template110_righttop_textview) ;
			mViewHolderTemplate110.videoRight = (ImageView) convertView.findViewById(R.id.template110_right_video_imageview);
			mViewHolderTemplate110.piccountright = (TextView) convertView.findViewById(R.id.template110_right_picnumber);
			// The holder rides on the view's tag. This tag is what lets the else branch reuse the
			// view lookups.
			convertView.setTag(mViewHolderTemplate110);
		}else{
			 // The cast assumes a recycled view was inflated by this same template. A row from
			 // another template would fail here with ClassCastException.
			 mViewHolderTemplate110 = (ViewHolderTemplate110) convertView.getTag();
		}
		
		// The block must hold at least one item. Only the later slots have a fallback.
		TopicItem topicItem = topicBlock.getTopicItems().get(0);
		TopicItem topicItem2;
		if(topicBlock.getTopicItems().size()>1){
			topicItem2  = topicBlock.getTopicItems().get(1);
		}else{
			// With a single item, an empty TopicItem fills the right half, so every right-hand
			// view is still bound.
			topicItem2 = new TopicItem();
		}		
		
		// left part
		mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.GONE);
		mViewHolderTemplate110.leftTopPropertyleft.setVisibility(View.GONE);
		mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.GONE);
		
		// Type 3 shows the picture-count box and type 6 shows the activity label. Types 1, 4, 5, 7
		// and unknown types leave every badge hidden.
		switch (topicItem.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			// Converted to a String so the count is shown as text. If the count is an int, passing
			// it directly would pick the resource-id overload of setText.
			mViewHolderTemplate110.piccountleft.setText(String
					.valueOf(topicItem.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			// An int argument here is a string resource id, so the label comes from the app's
			// resources.
			mViewHolderTemplate110.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate110.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		}

		// The cast binds to density before the multiply, so only the whole part is scaled. At
		// density 3.0 this sends 495 - 15 = 480. At density 1.5 it subtracts 5 px, not 7.5.
		bundle.putInt("width", itemWidth-(int)density*5);
		bundle.putInt("height", itemWidth-(int)density*5);
		// Forces a square image of the same side as the size hints above. These params assume the
		// image's parent in template110 is a RelativeLayout.
		mViewHolderTemplate110.left.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-(int)density*5, itemWidth-(int)density*5));
		mImageDownloader.download(topicItem.getImg(),
				mViewHolderTemplate110.left, bundle, mContext);
		// The bundle is a shared field. Clearing it right after the request keeps these keys from
		// carrying over into the next request built in it.
		bundle.clear();
		
		// The second argument is the slot index within the row: 0 left, 1 right here, and 2 for
		// the third slot in template111.
		mViewHolderTemplate110.left.setOnClickListener(getOnClickListener(topicItem, 0));
		mViewHolderTemplate110.left.setOnLongClickListener(getOnItemLongClickListener(topicItem, 0));
		
		// TextUtils.isEmpty is true for both null and "", so a missing title collapses the caption
		// instead of leaving a blank line.
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			mViewHolderTemplate110.textViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.textViewLeft.setText(topicItem.getTitle());
		} else {
			mViewHolderTemplate110.textViewLeft.setVisibility(View.GONE);
		}
		
		// right part
		mViewHolderTemplate110.leftTopTextViewRight
		.setVisibility(View.GONE);
		mViewHolderTemplate110.leftTopPropertyRight.setVisibility(View.GONE);
		mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.GONE);
		
		switch (topicItem2.getStypeid()) {
		case 1:
			mViewHolderTemplate110.leftTopTextViewRight.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		case 4://视频 
			mViewHolderTemplate110.videoRight.setVisibility(View.VISIBLE);
			break;
		case 3: //图集
			mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.piccountright.setText(String
					.valueOf(topicItem2.getPiccount()));
			break;
		case 5:
		case 7:
			break;
		case 6: // 活动
			mViewHolderTemplate110.leftTopTextViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.leftTopTextViewRight.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate110.leftTopTextViewRight
			.setVisibility(View.GONE);
			mViewHolderTemplate110.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate110.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		}

		// Same square size as the left image, so both halves line up.
		bundle.putInt("width", itemWidth-(int)density*5);
		bundle.putInt("height", itemWidth-(int)density*5);
		mViewHolderTemplate110.right.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-(int)density*5, itemWidth-(int)density*5));
		mImageDownloader.download(topicItem2.getImg(),
				mViewHolderTemplate110.right, bundle, mContext);
		bundle.clear();
		
		mViewHolderTemplate110.right.setOnClickListener(getOnClickListener(topicItem2, 1));
		mViewHolderTemplate110.right.setOnLongClickListener(getOnItemLongClickListener(topicItem2, 1));
		
		mViewHolderTemplate110.textViewRight.setText(topicItem2.getTitle());
		if (!TextUtils.isEmpty(topicItem2.getTitle())) {
			mViewHolderTemplate110.textViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate110.textViewRight.setText(topicItem2.getTitle());
		} else {
			mViewHolderTemplate110.textViewRight.setVisibility(View.GONE);
		}
		
		return convertView;

	}
	
	
	/**
	 * Three items per row. Missing second or third items fall back to empty TopicItems, as in
	 * template110.
	 */
	private View getTemplate111View(int position, View convertView, TopicBlock topicBlock) {

		ViewHolderTemplate111 mViewHolderTemplate111 ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template111, null);
			mViewHolderTemplate111 = new ViewHolderTemplate111();
			
			// left part
			mViewHolderTemplate111.left = (ImageView) convertView.findViewById(R.id.template111_left_imageview);
			mViewHolderTemplate111.leftPictureContainerLeft = (LinearLayout) convertView
					.findViewById(R.id.tempate111_left_picture_containter);
			
			mViewHolderTemplate111.leftTopPropertyleft = (ImageView) convertView
					.findViewById(R.id.template111_left_item_property);
			mViewHolderTemplate111.textViewLeft = (TextView) convertView
					.findViewById(R.id.tempate111_left_textview);
			mViewHolderTemplate111.leftTopTextViewLeft = (TextView) convertView
					.findViewById(R.id.template111_lefttop_textview);
			mViewHolderTemplate111.videoLeft = (ImageView) convertView
					.findViewById(R.id.template111_left_video_imageview);
			mViewHolderTemplate111.piccountleft = (TextView) convertView.findViewById(R.id.template111_left_picnumber);
			
			// center 
			mViewHolderTemplate111.center = (ImageView) convertView
					.findViewById(R.id.template111_center_imageview);
			mViewHolderTemplate111.leftPictureContainerCenter = (LinearLayout) convertView
					.findViewById(R.id.tempate111_center_picture_containter);
			
			mViewHolderTemplate111.leftTopPropertyCenter = (ImageView) convertView
					.findViewById(R.id.template111_center_item_property);
			mViewHolderTemplate111.textViewCenter = (TextView) convertView
					.findViewById(R.id.tempate111_center_textview);
			mViewHolderTemplate111.leftTopTextViewCenter = (TextView) convertView
					.findViewById(R.id.template111_centertop_textview);
			mViewHolderTemplate111.videoCenter = (ImageView) convertView
					.findViewById(R.id.template111_center_video_imageview);
			mViewHolderTemplate111.piccountcenter = (TextView) convertView.findViewById(R.id.template111_center_picnumber);
			
			// right part
			mViewHolderTemplate111.right = (ImageView) convertView
					.findViewById(R.id.template111_right_imageview);
			mViewHolderTemplate111.leftPictureContainerRight = (LinearLayout) convertView
					.findViewById(R.id.tempate111_right_picture_containter);
			
			mViewHolderTemplate111.leftTopPropertyRight = (ImageView) convertView
					.findViewById(R.id.template111_right_item_property);
			mViewHolderTemplate111.textViewRight = (TextView) convertView
					.findViewById(R.id.tempate111_right_textview);
			mViewHolderTemplate111.leftTopTextViewRight = (TextView) convertView
					.findViewById(R.id.template111_righttop_textview);
			mViewHolderTemplate111.videoRight = (ImageView) convertView
					.findViewById(R.id.template111_right_video_imageview);
			mViewHolderTemplate111.piccountright = (TextView) convertView.findViewById(R.id.template111_right_picnumber);
			
			convertView.setTag(mViewHolderTemplate111);
		}else{
			mViewHolderTemplate111 = (ViewHolderTemplate111) convertView.getTag();
		}
		
		// As in template110, the first item must exist.
		TopicItem topicItem = topicBlock.getTopicItems().get(0);
		TopicItem topicItem2;
		if(topicBlock.getTopicItems().size()>1){
			topicItem2 = topicBlock.getTopicItems().get(1);
		}else{
			topicItem2 = new TopicItem();
		}
		
		TopicItem topicItem3;
		if(topicBlock.getTopicItems().size()>2){
			topicItem3 = topicBlock.getTopicItems().get(2);
		}else{
			topicItem3 = new TopicItem();
		}
		
		// left part
		mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.GONE);
		mViewHolderTemplate111.leftTopPropertyleft.setVisibility(View.GONE);
		mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.GONE);			
		
		
		switch (topicItem.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.piccountleft.setText(String.valueOf(topicItem.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate111.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyleft.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		}

		// No size bundle is passed, so these images get no width or height hints, unlike templates
		// 110 and 112.
		mImageDownloader.download(topicItem.getImg(), mViewHolderTemplate111.left, null, mContext); 
		
		mViewHolderTemplate111.left.setOnClickListener(getOnClickListener(topicItem, 0));
		mViewHolderTemplate111.left.setOnLongClickListener(getOnItemLongClickListener(topicItem, 0));
		
		mViewHolderTemplate111.textViewLeft.setText(topicItem.getTitle());
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			mViewHolderTemplate111.textViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.textViewLeft.setText(topicItem.getTitle());
		} else {
			mViewHolderTemplate111.textViewLeft.setVisibility(View.GONE);
		}

		// center part
		mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.GONE);
		mViewHolderTemplate111.leftTopPropertyCenter.setVisibility(View.GONE);
		mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.GONE);	

		// Same type rules as the left slot, applied to the center views.
		switch (topicItem2.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.piccountcenter.setText(String.valueOf(topicItem2.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.leftTopTextViewCenter.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate111.leftTopTextViewCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyCenter.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerCenter.setVisibility(View.GONE);
			break;
		}
		
		mImageDownloader.download(topicItem2.getImg(),
				mViewHolderTemplate111.center, null, mContext);
	
		mViewHolderTemplate111.center.setOnClickListener(getOnClickListener(topicItem2, 1));
		mViewHolderTemplate111.center.setOnLongClickListener(getOnItemLongClickListener(topicItem2, 1));
		
		if (!TextUtils.isEmpty(topicItem2.getTitle())) {
			mViewHolderTemplate111.textViewCenter.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.textViewCenter.setText(topicItem2.getTitle());
		} else {
			mViewHolderTemplate111.textViewCenter.setVisibility(View.GONE);
		}
		
		// right part
		mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.GONE);
		mViewHolderTemplate111.leftTopPropertyRight.setVisibility(View.GONE);
		mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.GONE);	
		
		// Same type rules again, applied to the right views with the third item.
		switch (topicItem3.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.piccountright.setText(String.valueOf(topicItem3.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.leftTopTextViewRight.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate111.leftTopTextViewRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftTopPropertyRight.setVisibility(View.GONE);
			mViewHolderTemplate111.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		}
		
		mImageDownloader.download(topicItem3.getImg(),
				mViewHolderTemplate111.right, null, mContext);
		mViewHolderTemplate111.right.setOnClickListener(getOnClickListener(topicItem3, 2));
		mViewHolderTemplate111.right.setOnLongClickListener(getOnItemLongClickListener(topicItem3, 2));
		
		if (!TextUtils.isEmpty(topicItem3.getTitle())) {
			mViewHolderTemplate111.textViewRight.setVisibility(View.VISIBLE);
			mViewHolderTemplate111.textViewRight.setText(topicItem3.getTitle());
		} else {
			mViewHolderTemplate111.textViewRight.setVisibility(View.GONE);
		}

		return convertView;

	}
	
	/*
	 * 112
	 */

	private View getTemplate112View(int position, View convertView, TopicBlock topicBlock) {
		// One item per row, so only index 0 is read.
		ViewHolderTemplate112 mViewHolderTemplate112 ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template112, null);
			mViewHolderTemplate112 = new ViewHolderTemplate112();
			// 左侧
			mViewHolderTemplate112.left = (ImageView) convertView.findViewById(R.id.template112_left_imageview);
			mViewHolderTemplate112.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate112_left_picture_containter);
			mViewHolderTemplate112.leftTopPropertyleft = (ImageView) convertView.findViewById(R.id.template112_left_item_property);
			mViewHolderTemplate112.textViewLeft = (TextView) convertView.findViewById(R.id.tempate112_left_textview);
			mViewHolderTemplate112.leftTopTextViewLeft = (TextView) convertView.findViewById(R.id.template112_lefttop_textview);
			mViewHolderTemplate112.videoLeft = (ImageView) convertView.findViewById(R.id.template112_left_video_imageview);
			mViewHolderTemplate112.piccountleft = (TextView) convertView.findViewById(R.id.template112_left_picnumber);
			
			convertView.setTag(mViewHolderTemplate112);
		}else{
			 mViewHolderTemplate112 = (ViewHolderTemplate112) convertView.getTag();
		}
		
		TopicItem topicItem = topicBlock.getTopicItems().get(0);
		
	
		// left part
		mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.GONE);
		mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.GONE);
		mViewHolderTemplate112.leftTopPropertyleft.setVisibility(View.GONE);
		
		switch (topicItem.getStypeid()) {
		case 1:
		case 4:
		case 5:
		case 7:
			mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftTopPropertyleft.setVisibility(View.GONE);
			break;
		case 3:  // 图集
			mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate112.piccountleft.setText(String
					.valueOf(topicItem.getPiccount()));
			break;
		case 6:  // 活动
			mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate112.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		default:
			mViewHolderTemplate112.leftTopTextViewLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftPictureContainerLeft.setVisibility(View.GONE);
			mViewHolderTemplate112.leftTopPropertyleft.setVisibility(View.GONE);
			break;
		}
		// Same half-width as template110, but with a fixed 135dp height: at density 2.0 that is
		// 270 px. The image's own layout params are not changed here.
		int itemWidth = (int) (screenWidth -30*density)/2;
		int itemHeight = (int) (135 * density);
		bundle.putInt("width", itemWidth);
		bundle.putInt("height", itemHeight);
		mImageDownloader.download(topicItem.getImg(),
				mViewHolderTemplate112.left, bundle, mContext);
		// Cleared after the request for the same reason as in template110.
		bundle.clear();
		mViewHolderTemplate112.left.setOnClickListener(getOnClickListener(topicItem, 0));
		mViewHolderTemplate112.left.setOnLongClickListener(getOnItemLongClickListener(topicItem, 0));
		
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			mViewHolderTemplate112.textViewLeft.setVisibility(View.VISIBLE);
			mViewHolderTemplate112.textViewLeft.setText(topicItem.getTitle());
		} else {
			mViewHolderTemplate112.textViewLeft.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
