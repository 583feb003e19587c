package viva.reader.adapter;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;
import com.solnorix.view.AdHeadView;
import com.solnorix.view.AdSpecialHeadView;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.bean.OrderInfo;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.CountView;
import viva.reader.widget.TopicTitleTextView;

public class TopicInfoListAdapter extends BaseAdapter {
	private static final String TAG;
	class ViewHolderTemplate110{
		LinearLayout leftPictureContainerLeft;
		LinearLayout leftPictureContainerRight;
		ImageView left;
		ImageView leftTopPropertyleft;
		TextView leftTopTextViewLeft;
		TextView piccountleft;
		TextView textViewLeft;
		ImageView videoLeft;
		ImageView right;
		ImageView leftTopPropertyRight;
		TextView leftTopTextViewRight;
		TextView piccountright;
		TextView textViewRight;
		ImageView videoRight;
		
	}
	
	class ViewHolderTemplate111{
		LinearLayout leftPictureContainerLeft;
		LinearLayout leftPictureContainerCenter;
		LinearLayout leftPictureContainerRight;
		ImageView left;
		ImageView leftTopPropertyleft;
		TextView leftTopTextViewLeft;
		TextView piccountleft;
		TextView textViewLeft;
		ImageView videoLeft;
		ImageView center;
		ImageView leftTopPropertyCenter;
		ImageView videoCenter;
		TextView leftTopTextViewCenter;
		TextView piccountcenter;
		TextView textViewCenter;
		ImageView right;
		ImageView leftTopPropertyRight;
		TextView leftTopTextViewRight;
		TextView piccountright;
		TextView textViewRight;
		ImageView videoRight;
	}
	
	class ViewHolderTemplate112{
		LinearLayout leftPictureContainerLeft;
		ImageView left;
		ImageView leftTopPropertyleft;
		TextView leftTopTextViewLeft;
		TextView piccountleft;
		TextView textViewLeft;
		ImageView videoLeft;
	}
	
	class ViewHolderTempte113{
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		ImageView leftTopProperty;
		TextView leftTopTextView;
		ImageView image;
		ImageView videoProperty;
		TextView timetop;
		TextView timebottom;
		TextView hottop;
		TextView hotbottom;
		TextView makeTopbottom;
		TextView makeToptop;
		TextView sourcetop;
		TextView sourcebottom;
		TopicTitleTextView titletop;
		TopicTitleTextView titlebottom;
		TextView imagetext;
		TextView hottopString;
		TextView hotbottomString;
		LinearLayout topContainer;
		LinearLayout bottomContainer;
	}

	
	class ViewHolderTemplate114{		
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		ImageView leftTopProperty;
		TextView leftTopTextView;
		ImageView image;
		ImageView videoProperty;
		TopicTitleTextView title;
	}

	
	class ViewHolderTemplate115{		
		LinearLayout leftPictureContainer;
		TextView piccount;
		ImageView leftTopProperty;
		TextView leftTopTextView;
		ImageView image;
		ImageView video;
		TextView title;
	}
	
	class ViewHolderTempate9{
		ImageView img;
		TextView content;
	}
	
	class ViewHolderTempte20002{
		Button  btnBoy;
		Button  btnGirl;
	}
	
	class ViewHolderTempte20003{
		LinearLayout template20003_linearlayout;
		Button hot;
		Button classify;
		Button recommend;
		LinearLayout template20003_order_more;
		Button newest;
	}
	class HolderGallery{
		ImageView image;
	}
	
	class ViewHolderTempte102{
		ImageView image;
		TopicTitleTextView title;
		TextView time;
		TextView hot;
		TextView hotString;
		ImageView isNewMessage;
		TextView makeTop;
		ImageView leftProperty;
		TextView leftTopTextView;
		ImageView videoProperty;
		TextView pictureCount;
		LinearLayout leftContainer;
		ImageView lin;
		ImageView liveState;
		RelativeLayout subcom;
		RelativeLayout titlecom;
	}
	
	class ViewHolderTempte103{
		TopicTitleTextView title;
		TextView desc;
		TextView hot;
		TextView hotstring;
		ImageView isNew;
		TextView makeTop;
		CollectionTextView template103_collect;
	}
	
	class ViewHolderTempte104{
		ImageView poster;
		TopicTitleTextView title;
		TextView subtitle;
		TextView desc;
		TextView hot;
		TextView hotStirng;
		TextView makeTop;
		ImageView angleMark;
		ImageView leftProperty;
		TextView leftTopTextView;
		TextView pictureCount;
		LinearLayout leftContainer;
	}
	
	class ViewHolderTempte105{
		ImageView image;
		TextView bottomText;
		ImageView leftProperty;
		TextView leftTopTextView;
		TextView pictureCount;
		LinearLayout leftContainer;
	}
	
	class ViewHolderTempte106{
		TopicTitleTextView title;
		TextView leftTextView;
	}
	
	class ViewHolderTempte107{
		TopicTitleTextView title;
	}
	
	class ViewHolderTempte108{
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		ImageView leftTopProperty;
		TextView leftTopTextView;
		ImageView image;
		ImageView videoProperty;
		TopicTitleTextView title;
		TextView desc;
		TextView hot;
		TextView hotstring;
		TextView makeTop;
	}
	
	class ViewHolderTempte116{
		ImageView image;
		TopicTitleTextView title;
		TextView time;
		TextView hot;
		CollectionTextView collectionView;
		ImageView isNewMessage;
		TextView makeTop;
		ImageView imgType;
		TextView hotStr;
	}
	
	class ViewHolderTemplateTitle{
		TextView left;
		TextView right;
	}
	
	class Template109Holder{
		LinearLayout con;
	}
	
	class ViewHolderTemplate117{
		ImageView cover;
		TopicTitleTextView title;
		TextView subtitle;
		TextView read;
		LinearLayout download;
		LinearLayout footer;
	}
	
	class ViewHolderTempte118{
		ImageView image;
		TopicTitleTextView title;
		TextView time;
		TextView hot;
		ImageView isNewMessage;
		TextView makeTop;
		ImageView leftProperty;
		TextView leftTopTextView;
		ImageView videoProperty;
		TextView pictureCount;
		TextView source;
		LinearLayout leftContainer;
	}
	
	class ViewHolderTempte119{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		ImageView isNewMessage;
		TextView makeTop;
		ImageView leftProperty;
		TextView leftTopTextView;
		ImageView videoProperty;
		TextView pictureCount;
		LinearLayout leftContainer;
		CollectionTextView collectionView119;
	}
	class ViewHolderTempte120{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView pictureCount;
		LinearLayout leftContainer;
		TextView hotString;
	}
	class ViewHolder121{
		TextView time;
	}
	class ViewHolder122{
		ImageView bigimage;
		ImageView smallImage;
		TextView name;
		TextView count;
		Button subscribe;
		CheckBox orderBtn;
		TextView desc;
		
	}
	class ViewHolderTempte123{
		ImageView poster;
		TextView subtitle;
		TextView desc;
		ImageView leftProperty;
		TextView leftTopTextView;
		TextView pictureCount;
		TopicTitleTextView title;
		LinearLayout leftContainer;
		TextView time;
	}
	
	class ViewHolderTemplte131{
		LinearLayout template131_item_container;
		LinearLayout innerContanter;
		RelativeLayout contanter4;
		TextView contanter5;
		TextView itemNameTv;
		TextView itemNnmTv;
	}
	
	class ViewHolderTempte147{
		TopicTitleTextView title;
		TextView desc;
		TextView hot;
		TextView hotstring;
		ImageView isNew;
		TextView makeTop;
		CollectionTextView template103_collect;
		RelativeLayout relaUser;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		TextView tv;
		TextView tvNum;
	}
	
	class ViewHolderTempte148{
		ImageView image;
		TopicTitleTextView title;
		TextView time;
		TextView hot;
		TextView hotString;
		TextView makeTop;
		ImageView liveState;
		RelativeLayout relaUser;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		TextView tv;
		TextView tvNum;
	}
	
	class ViewHolder149{
		ImageView coverone;
		ImageView covertwo;
		ImageView coverthree;
		RelativeLayout sub_Hot;
		RelativeLayout relaCover;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		RelativeLayout relaUser;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		TextView tv;
		TextView tvNum;
	}
	
	class ViewHolderMagazineThree{
		ImageView pic_one;
		ImageView pic_two;
		ImageView pic_three;
		TextView title;
		TextView time;
	}

	private class ViewHolderZhuanti{
		LinearLayout left_big_lin;
		LinearLayout right_big_lin;
		ImageView left;
		ImageView right;
		ImageView right_logo;
		ImageView left_logo;
		TopicTitleTextView left_text;
		TopicTitleTextView right_text;
	}

	private class ViewHolderAdFeed{
		AdFeedView view;
		RelativeLayout layout;
	}
	
	private class ViewHolderAdHeader{
		FrameLayout contentLayout;
		AdHeadView view;
	}
	
	private class ViewHolderTemplate10003{
		AdSpecialHeadView headview;
		FrameLayout view;
	}
	
	class ViewHolderTempte20000{
		View subscribe;
		View more;
		View download;
		
	}
	class ViewHolderTemplatezixunThree{
		ImageView coverone;
		ImageView covertwo;
		ImageView coverthree;
		RelativeLayout sub_Hot;
		TopicTitleTextView title;
		TextView hot;
		
	}
	public class ViewHolderTemplate101 {
		TextView title;
		public CountView radio;
		public Gallery pager;
		RelativeLayout bottomBar;
	}
	
	/**
	 * ListView needs every value returned by getItemViewType to fall between 0 and this number
	 * minus one. Adding templates past 60 means raising this too.
	 */
	public int getViewTypeCount(){
		return 60;
	}
	class HolderBannerView {  
		AdFocusView bannerView;
	}
	class HolderLiveBanner{  
		ImageView template101_live_image;
		ImageView template101_live_state;
	}
	/**
	 * Feeds a banner carousel. With more than one item it reports the list size plus 500 and wraps
	 * positions with a modulo, so the carousel can keep scrolling forward. A single item is shown
	 * once, with no wrap.
	 */
	private class Template05Adapter extends BaseAdapter {
		int mTotalCount;
		List<TopicItem> mTopicItems;
		
		public Template05Adapter(List<TopicItem> paramTopic) {
			mTopicItems = paramTopic;
			
			mTotalCount = 0;
			if (mTopicItems != null) {
				// Example: 3 items gives a count of 503. Position 7 maps to item 7 % 3 = 1 and
				// position 502 to item 1. An empty list gives 0.
				mTotalCount = mTopicItems.size() + 500;
			}
			VivaLog.d(TAG, "Template05Adapter(). " + mTopicItems.size());
		}
		
		@Override
		public int getCount() {
			// With exactly one item the padded count is not used, so positions past 0 never reach
			// getItem or getView.
			return mTopicItems.size()>1?mTotalCount:mTopicItems.size();
		}
		
		@Override
		public Object getItem(int paramInt) {
			// The modulo must match the one in getView and getItemId, so that one position always
			// refers to the same TopicItem.
			return mTopicItems.size()>1?(TopicItem) mTopicItems.get(paramInt % mTopicItems.size()):(TopicItem)mTopicItems.get(paramInt);
		}
		
		@Override
		public long getItemId(int paramInt) {
			// The id is the wrapped list index, not the scroll position. Repeated copies of one
			// item therefore share an id.
			return mTopicItems.size()>1?(int) (paramInt % mTopicItems.size()):paramInt;
		}
		
		@Override
		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			TopicItem mTopicItem = null;
			if(mTopicItems.size()>1){
				mTopicItem= (TopicItem) mTopicItems.get(paramInt % mTopicItems.size());
			}else{
				mTopicItem= (TopicItem) mTopicItems.get(paramInt);
			}
			
			int width = screenWidth;
			// The banner keeps a 15:7 ratio to the screen width, e.g. 720 px wide gives 720 * 7 /
			// 15 = 336 px high. Integer division rounds down.
			int height = screenWidth * 7 / 15;
			// Ad data is checked first, so an item that has ad data is drawn as an ad even when
			// its type is the live type.
			if (mTopicItem.getAdData() != null) {
				return adBannerView(paramView, mTopicItem.getAdData(), width, height);
			}
			// 18 is the live item type
			if (mTopicItem.getStypeid() == 18) {
				return liveBannerImageView(paramView, width, height, mTopicItem);
			}
			
			return bannerImageView(paramView, width, height, mTopicItem);
		}
	}
	
	private Bundle bundle;
	Context mContext;
	private int screenWidth;
	
	public interface OnCollectStateChangeLitener{
		public void onColectClick(TopicItem topic,boolean isbulei);
	}
	
	/**
	 * A new listener is built on each call. The host activity is read when the click happens, not
	 * when the listener is created.
	 */
	private android.view.View.OnClickListener clickListener(){
		return new  android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the two host types below fill the order info and the flag. Any other
				// context, including InterestActivity, sends a null "orderinfo" and skips the
				// flag-gated pingbacks.
				Boolean yuleType=false;
				OrderInfo info=null;
				if(mContext instanceof SelfMediaActivity){
					yuleType=false;
					info=new OrderInfo();
					info.setmList(((SelfMediaActivity)mContext).mTagModeList);
					
				}else if(mContext instanceof InterestPageFragmentActivity){
					yuleType=true;
					info=new OrderInfo();
					info.setmList(((InterestPageFragmentActivity)mContext).mTagZiModeList);
				}
				switch (v.getId()) {
				case R.id.template20003_order_more: //更多
					// This branch and the SelfMediaActivity one do the same thing. Clicks from any
					// other context do nothing here.
					if(mContext instanceof InterestPageFragmentActivity||mContext instanceof InterestActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960005", "", "01196", ""), mContext);
						Bundle bundle=new Bundle();
						bundle.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle, mContext);
					}else if(mContext instanceof SelfMediaActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960005", "", "01196", ""), mContext);
						Bundle bundle=new Bundle();
						bundle.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle, mContext);
					}
					break;
				case R.id.template20003_recommend: //推荐
					// This pingback is sent only when the host is InterestPageFragmentActivity.
					// The search opens from every context.
					if(yuleType){
						PingBackUtil.JsonToString(new PingBackBean("011960001", "", "01196", ""), mContext);
					}
					Bundle bundle=new Bundle();
					// "media_category" picks the list order in the search screen: 1 for recommend
					// here, 2 for hot and 3 for newest below.
					bundle.putInt("media_category", 1);
					bundle.putString("media_search_content", "category");
					bundle.putSerializable("orderinfo", info);
					MediaSearchActivity.invoke(mContext,bundle);
					break;
				case R.id.template20003_classify: //分类
					// Like "more", this only acts for the interest hosts and SelfMediaActivity. It
					// opens the same category screen with the same order info.
					if(mContext instanceof InterestPageFragmentActivity||mContext instanceof InterestActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960004", "", "01196", ""), mContext);
						Bundle bundle33=new Bundle();
						bundle33.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle33, mContext);
					}else if(mContext instanceof SelfMediaActivity){
						PingBackUtil.JsonToString(new PingBackBean("011960004", "", "01196", ""), mContext);
						Bundle bundle33=new Bundle();
						bundle33.putSerializable("orderinfo", info);	
						CategoryActivity.invoke(bundle33, mContext);
					}
					
					
					break;
				case R.id.template20003_hot: //最热
					if(yuleType){
						PingBackUtil.JsonToString(new PingBackBean("011960002", "", "01196", ""), mContext);
					}
					Bundle bundle2=new Bundle();
					bundle2.putInt("media_category", 2);
					bundle2.putString("media_search_content", "category");
					bundle2.putSerializable("orderinfo", info);
					MediaSearchActivity.invoke(mContext,bundle2);
					
					
					break;
				case R.id.template20003_newest: //最新
					if(yuleType){
						PingBackUtil.JsonToString(new PingBackBean("011960003", "", "01196", ""),mContext);
					}
					Bundle bundle3=new Bundle();
					bundle3.putInt("media_category", 3);
					bundle3.putString("media_search_content", "category");
					bundle3.putSerializable("orderinfo", info);
					MediaSearchActivity.invoke(mContext,bundle3);
					break;
				}
				
			}
		};
	}
	
	@Override
	public long getItemId(int paramInt) {
		// The outer adapter uses the row position itself as its id.
		return paramInt;
	}
}
