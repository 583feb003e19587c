package viva.reader.adapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.LikeUserImg;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.TopicTitleTextView;

public class TopicInfoListAdapter extends BaseAdapter {

	private static final String TAG;

	ArrayList<Object> mData;
	Context mContext;

	private LayoutInflater mLayoutInflater;
	
	private ImageDownloader mImageDownloader;
	private Resources res;
	

	/**
	 * These are column sizes for three-image rows. They are recomputed on every template-149 bind.
	 */
	int mLayoutMargin;
	int mCloWidth;
	int mCloHeight;
	
	private Bundle bundle;

	private OnCollectStateChangeLitener mCollectListener;
	
	// 专题信息的id
	String mTopicInfoId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@@getView@@@@@@@@@@@@@@" + position + "====" + convertView);
		// Rows come in three kinds: a TopicBlock, a single TopicItem, or a String[] of block
		// titles.
		Object obj = mData.get(position);
		View view = null;
		if (obj instanceof TopicBlock) {
			TopicBlock block = (TopicBlock) obj;
			int type = block.getTemplate();
			Log.d(TAG, "TopicBlock -- type: " + type);
			switch (type) {
			//轮播
			case 101:
				view = getGalleryBannerView(position, convertView, block);
				break;
			case 135:
				view = getTemplate131View(position, convertView, block);
				break;
			
			case 137:
				view =getTemplateMagazineThree(position,convertView,block);
				break;
			case 142:
				view =getTemplateZhuantiBigMig(position,convertView,block);
				break;
			case 151:
				view = getTemplate151(position, convertView, block);
				break;
			
			case 109:
				view = getTemlpate109View(position, convertView, block);
	            break;
			case 20000:
				view = getTemplate20000View(position, convertView, block);
				break;
			case 20003:
				view = getTemplate20003View(position, convertView, block);
				break;
			case 20005:
				view = getTemplate20005(block,convertView,position);
				break;	
			case 110:
				view = getTemplate110View(position, convertView, block);
				break;
			case 111:
				view = getTemplate111View(position, convertView, block);
				break;
			case 112:
				view = getTemplate112View(position, convertView, block);
				break;
			case 113:
				view = getTemplate113View(position, convertView, block);
				break;
			case 129:
			case 130:
				view = gettemplate129View(position, convertView, block);
				break;
			case 131:
				view = getTemplate131View(position, convertView, block);
				break;
			default:
				break;
			}
			
			// For a block, the corner mark comes from its first item, and only when the block has
			// items.
			if(block != null){
				List<TopicItem> list = block.getTopicItems();
				TopicItem item = null;
				if(list != null && list.size() > 0){
					item = list.get(0);
					setAngleMark(view, item);
				}
			}
		} else if (obj instanceof TopicItem) {
			TopicItem item = (TopicItem) obj;
			int type = item.getTemplate();
			Log.d(TAG, "TopicItem -- type: " + type);
			switch (type) {
			case 108:
				view = getTemlpate108View(position, convertView, item);
				break;
			case 102:
				view = getTemlpate102View(position, convertView, item, R.layout.template102);
				break;
			case 154:
				view = getTemlpate102View(position, convertView, item, R.layout.template102);
				break;
			case 124:
				view = getTemlpate102View(position, convertView, item, R.layout.template102);
				break;
			case 103:
			case 126:
				view = getTemlpate103View(position, convertView, item, R.layout.template103);
				break;
			case 116:
			case 160:
				view = getTemlpate116View(position, convertView, item);
				break;
			case 104:
				view = getTemlpate104View(position, convertView, item);
				break;
			case 105:
				view = getTemlpate105View(position, convertView, item);
				break;
			case 106:
				view = getTemlpate106View(position, convertView, item);
				break;
			case 114:
				view = getTemplate114View(position, convertView, item);
				break;
			case 136:
			case 141:
				view = getTemplatezixunThree(position,convertView,item);
				break;
			case 115:
				view = getTemplate115View(position, convertView, item);
				break;
			case 118:
				view = getTemlpate118View(position, convertView, item);
				break;
			case 119:
				view = getTemlpate119View(position, convertView, item);
				break;
			case 120:
			case 125:
				view = getTemlpate120View(position, convertView, item);
				break;
			case 121:
				view = getTemlpate121View(position, convertView, item);
				break;
			case 128:
				view = getTemlpate128View(position, convertView, item);
				break;
			case 127:
				view = getTemlpate127View(position, convertView, item);
				break;
			case 123:
				view = getTemplate123View(position, convertView, item);
				break;
			case 20002:
				view = getTemplate20002View(position, convertView, item);
				break;
			case 20001:
				view = getTemlpate20001View(position, convertView, item);
				break;
			case 122:
				view = getTemplate122View(position, convertView, item);
				break;
			case 143:
			case 144:
			case 145:
			case 146:
				view = getTopicFragmentContent(convertView,item,1,position);
				break;
			case 147:
				view = getTemlpate147View(position, convertView, item,R.layout.template147);
				break;
			case 10002:
				view = getTemplate10002(convertView,item);
				break;
			case 152:
				view = getTemplate152(convertView,item,position);
				break;
			case 10003:
				view = getTemplate10003(convertView,item);
				break;
			case 10001:
				view = getTemplate10001(convertView,item);
				break;
			case 148:
			case 153:
				view = getTemplate148View(position, convertView, item);
				break;
			case 149:
				view = getTemplate149View(position, convertView, item);
				break;
			}
			
			setAngleMark(view, item);
			
		} else if (obj instanceof String[]) {
			String[] titles = (String[]) obj;
			view = getBlockTitleView(position, convertView, titles);
		}
		// An unknown element type or template leaves view null. A blank View is returned instead,
		// because the adapter must not return null.
		if (view == null) {
			view = new View(mContext);
		}
		return view;
	}
	
	/**
	 * This builds a row with a title, an optional hot count, up to three equal-width covers and an
	 * optional strip of users who liked it. A recycled convertView is expected to carry a
	 * ViewHolder149 tag.
	 */
	private View getTemplate149View(final int position, View convertView,final TopicItem item) {
		
		int margin = (int) res.getDimension(R.dimen.magazine_row_left_margin);
		mLayoutMargin = margin * 3
				+ (int) (res.getDimension(R.dimen.magazine_list_margin));
		// Each of the three covers gets a third of the screen width once three row margins and the
		// list margin are taken off. The height is 80% of that width. Integer division drops the
		// remainder. For example, a width of 1080, a margin of 10 and a list margin of 30 give
		// 1080 - 60 = 1020, so each cover is 340 wide and 272 high.
		mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
		mCloHeight = mCloWidth * 80 / 100;
		
		ViewHolder149 viewHolder;
		// The views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.template149, null, false);
			viewHolder = new ViewHolder149();
			viewHolder.relaCover = (RelativeLayout) convertView.findViewById(R.id.template149_linearlayout);
			viewHolder.title = (TopicTitleTextView) convertView.findViewById(R.id.template149_textview);
			viewHolder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			viewHolder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
			viewHolder.sub_Hot = (RelativeLayout) convertView.findViewById(R.id.template149_subcom);
			viewHolder.coverone = (ImageView) convertView.findViewById(R.id.template149_imageone);
			viewHolder.covertwo = (ImageView) convertView.findViewById(R.id.template149_imagetwo);
			viewHolder.coverthree = (ImageView) convertView.findViewById(R.id.template149_imagethree);
			viewHolder.relaUser = (RelativeLayout) convertView.findViewById(R.id.template149_user_rela);
			viewHolder.img1 = (CircularImage) convertView.findViewById(R.id.tem146_user_img1);
			viewHolder.img2 = (CircularImage) convertView.findViewById(R.id.tem146_user_img2);
			viewHolder.img3 = (CircularImage) convertView.findViewById(R.id.tem146_user_img3);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tem146_user_num);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tem146_user_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder149) convertView.getTag();
		}
		
		viewHolder.title.setText(item.getTitle());

		// The hot count is shown only when both the hot value and the time are positive.
		if (!(item.getHot() > 0 && item.getTime() > 0)) {
			viewHolder.sub_Hot.setVisibility(View.GONE);
		} else {
			viewHolder.sub_Hot.setVisibility(View.VISIBLE);
			viewHolder.hot.setText(String.valueOf(item.getHot()));
		}
		
		// The read state is set in both branches because the holder is reused across items.
		if(item.isIsread()){
			viewHolder.title.setRead(true);
		}else{
			viewHolder.title.setRead(false);			
		}
		// The cover row is hidden only when all three image strings are empty. That means getImg,
		// getImage02 and getImage03 must not return null, or isEmpty throws.
		if (item.getImg().isEmpty()&&item.getImage02().isEmpty()&&item.getImage03().isEmpty()) {
			viewHolder.relaCover.setVisibility(View.GONE);
		} else {
			viewHolder.relaCover.setVisibility(View.VISIBLE);
			//第一张图片
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) viewHolder.coverone.getLayoutParams();
		    rp.width = mCloWidth;
		    rp.height = mCloHeight;
		    viewHolder.coverone.setLayoutParams(rp);
	        // The shared bundle carries the target size to all three downloads. It is cleared
	        // afterwards so the next bind does not inherit these keys.
	        bundle.putInt("width", mCloWidth);
	        bundle.putInt("height", mCloHeight);
			mImageDownloader.download(item.getImg(),viewHolder.coverone,bundle,mContext);
			//第二张图片
			RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) viewHolder.covertwo.getLayoutParams();
		    rp1.width = mCloWidth;
		    rp1.height = mCloHeight;
		    viewHolder.covertwo.setLayoutParams(rp1);
			mImageDownloader.download(item.getImage02(),viewHolder.covertwo,bundle,mContext);
			//第三张图片
			RelativeLayout.LayoutParams rp2 = (RelativeLayout.LayoutParams) viewHolder.coverthree.getLayoutParams();
		    rp2.width = mCloWidth;
		    rp2.height = mCloHeight;
		    viewHolder.coverthree.setLayoutParams(rp2);
			mImageDownloader.download(item.getImage03(),viewHolder.coverthree,bundle,mContext);
			bundle.clear();
		}
		//设置用户信息
		if(item.getUserInfo() != null && item.getUserInfo().getLikeCount() > 0) {
			viewHolder.relaUser.setVisibility(View.VISIBLE);
			// Only like-list sizes 1 to 3 set the avatars. Any other size leaves the avatar views
			// as the last binding of this recycled row left them.
			if (item.getUserInfo().getLikeUserList().size() > 0) {
				switch (item.getUserInfo().getLikeUserList().size()) {
				case 1:
					viewHolder.img1.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.GONE);
					viewHolder.img3.setVisibility(View.GONE);
					int logo =0;
					// A status above 1 picks the logged-in placeholder; anything else picks the
					// logged-out one.
					if (((LikeUserImg) item.getUserInfo().getLikeUserList().get(0)).getStatus()>1) {
						logo = R.drawable.me_default_img_login;
					}else {
						logo = R.drawable.me_default_img_unlogin;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img1,
							((LikeUserImg) item.getUserInfo().getLikeUserList().get(0)).getHeadIcon(), logo, false);
					break;
				case 2:
					viewHolder.img1.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.VISIBLE);
					viewHolder.img3.setVisibility(View.GONE);
					int logo1 =0;
					int logo2 =0;
					if (((LikeUserImg) item.getUserInfo().getLikeUserList().get(0)).getStatus()>1) {
						logo1 = R.drawable.me_default_img_login;
					}else {
						logo1 = R.drawable.me_default_img_unlogin;
					}
					if (((LikeUserImg) item.getUserInfo().getLikeUserList().get(1)).getStatus()>1) {
						logo2 = R.drawable.me_default_img_login;
					}else {
						logo2 = R.drawable.me_default_img_unlogin;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img1,
							((LikeUserImg) item.getUserInfo().getLikeUserList().get(0)).getHeadIcon(), logo1, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img2,
							((LikeUserImg) item.getUserInfo().getLikeUserList().get(1)).getHeadIcon(), logo2, false);
					break;
				case 3:
					viewHolder.img1.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.VISIBLE);
					viewHolder.img3.setVisibility(View.VISIBLE);
					int logo3 =0;
					int logo4 =0;
					int logo5 =0;
					if (((LikeUserImg) item.getUserInfo().getLikeUserList().get(0)).getStatus()>1) {
						logo3 = R.drawable.me_default_img_login;
					}else {
						logo3 = R.drawable.me_default_img_unlogin;
					}
					if (((LikeUserImg) item.getUserInfo().getLikeUserList().get(1)).getStatus()>1) {
						logo4 = R.drawable.me_default_img_login;
					}else {
						logo4 = R.drawable.me_default_img_unlogin;
					}
					if (((LikeUserImg) item.getUserInfo().getLikeUserList().get(2)).getStatus()>1) {
						logo5 = R.drawable.me_default_img_login;
					}else {
						logo5 = R.drawable.me_default_img_unlogin;
					}
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img1,
							((LikeUserImg) item.getUserInfo().getLikeUserList().get(0)).getHeadIcon(), logo3, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img2,
							((LikeUserImg) item.getUserInfo().getLikeUserList().get(1)).getHeadIcon(), logo4, false);
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), viewHolder.img3,
							((LikeUserImg) item.getUserInfo().getLikeUserList().get(2)).getHeadIcon(), logo5, false);
					break;
				}
			}
			int num = item.getUserInfo().getLikeCount();
			String userNum = "";
			// The count is capped for display: 150 shows as "99+" and 42 shows as "42".
			if (num > 99) {
				userNum = "99+";
			} else {
				userNum +=""+ num;
			}
			viewHolder.tvNum.setText(userNum);
			
			// User type 1 opens the user list with type 3 and the friends caption; every other
			// type uses 4. The value is copied into a final local so the click listener can
			// capture it.
			int type = 4;
			if(item.getUserInfo().getType() == 1){
				type = 3;
				// This caption follows the count in tvNum, so it starts mid-sentence.
				viewHolder.tv.setText("位好友向您推荐这篇文章");
			}else{
				viewHolder.tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			final int userlistType = type;
			viewHolder.relaUser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserListActivity.invoke(mContext, userlistType, "" + item.getUrl());
				}
			});
		}else {
			viewHolder.relaUser.setVisibility(View.GONE);
		}
		
		// The ping-back is sent before opening the item. The item is marked read only after the
		// click, so the next bind shows it as read. The collect listener is optional.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PingBackUtil.JsonToString(new PingBackBean("011070015","","01163","01121"),mContext);
				TopicItemClickUtil.onFocusClick(item, mContext, position, false, mTopicInfoId);
				item.setIsread(true);	
				if(mCollectListener != null){
					mCollectListener.onColectClick(item, false);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * This holds the child views of one template-149 row and is stored as the row's tag.
	 */
	class ViewHolder149 {
		RelativeLayout relaCover;
		TopicTitleTextView title;
		TextView hot;
		RelativeLayout sub_Hot;
		TextView makeTop;
		ImageView coverone;
		ImageView covertwo;
		ImageView coverthree;
		RelativeLayout relaUser;
		CircularImage img1;
		CircularImage img2;
		CircularImage img3;
		TextView tvNum;
		TextView tv;
	}
}
