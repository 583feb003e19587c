package viva.reader.adapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFocusView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;

import viva.reader.R;
import viva.reader.activity.ComicListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.TipGallery;

public class TopicInfoListAdapter extends BaseAdapter {

	/* 热门订阅ImageLoader参数 */
	private Bundle bundle;
	private boolean isFromHotArticle;
	int mOrderType;

	private long mTimesamp;

	Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader;
	String mTopicInfoId;
	private Gallery mGallery = null;

	@Override
	public boolean isEmpty() {
		// Kept consistent with getCount, so a list with zero items reports empty.
		return getCount()==0;
	}

	class HolderLiveBanner {
		ImageView template101_live_image;
		ImageView template101_live_state;
	}

	class HolderGallery {
		ImageView image;
	}

	class HolderBannerView {
		AdFocusView bannerView;
	}

	class ViewHolderTempte20002 {
		Button btnBoy;
		Button btnGirl;
	}
	class ViewHolder122 {
		ImageView smallImage;
		TextView name;
		TextView desc;
		TextView count;
		CheckBox orderBtn;
		Button subscribe;
		ImageView bigimage;
	}

	class ViewHolderTempte20003 {
		Button hot;
		Button newest;
		Button classify;
		Button recommend;
		LinearLayout template20003_linearlayout;
		LinearLayout template20003_order_more;
	}

	private View adBannerView(View convertView, AdData adData, int width, int height) {
		View view = convertView;
		HolderBannerView holder = null;
		if (convertView == null) {
			holder = new HolderBannerView();
			view = new AdFocusView(mContext);
			view.setId(VivaApplication.adBannerViewId);
			view.setTag(holder);
		} else {
			holder = (HolderBannerView) view.getTag();
		}
		// A recycled convertView must be one built by this method, because its tag is read as a
		// HolderBannerView and the view itself is cast to AdFocusView.
		holder.bannerView = (AdFocusView) view;
		// Gallery layout params are used because the banner is placed inside a Gallery.
		holder.bannerView.setLayoutParams(new Gallery.LayoutParams(width,	height));
		holder.bannerView.setAdData(adData);
		holder.bannerView.setShareListener(new OnShareListener() {
			@Override
			public void onShare(AdData ad) {
				GetAd.instance().adShare(mContext, ad);
			}
			@Override
			public void onJumpApp(Context context, AdData ad) {
				TopicItemClickUtil.adOnClick(mContext, ad, mTopicInfoId);
			}
		});
		// This runs on every bind, recycled views included, after the ad data and share listener
		// have been replaced.
		holder.bannerView.create();
		return view;
	}

	private View liveBannerImageView(View convertView, int width, int height, TopicItem item) {
		View view = convertView;
		HolderLiveBanner holder = null;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.template101_live_item, null);
			holder = new HolderLiveBanner();
			holder.template101_live_image = (ImageView) view.findViewById(R.id.template101_live_image);
			holder.template101_live_state = (ImageView) view.findViewById(R.id.template101_live_state);
			view.setTag(holder);
		} else {
			holder = (HolderLiveBanner) view.getTag();
		}
		holder.template101_live_image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		// Only http and https URLs are downloaded. For any other value, a recycled view keeps the
		// image it last showed.
		if (URLUtil.isHttpUrl(item.getImg()) || URLUtil.isHttpsUrl(item.getImg())) {
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			mImageDownloader.download(item.getImg(), holder.template101_live_image, bundle, mContext);
			// The bundle is one field shared by every image request, so clearing it after each
			// download keeps this call's width and height out of the next request. It must already
			// exist when this runs.
			bundle.clear();
		}
		// Status 1, 2 and 3 pick the live, trailer and review badges. Any other value leaves the
		// badge untouched, so a recycled view may keep the previous item's badge.
		switch (item.getStatus()) {
		case 1:
			holder.template101_live_state.setImageResource(R.drawable.template_live_state_liveing);
			break;
		case 2:
			holder.template101_live_state.setImageResource(R.drawable.template_live_state_trailer);
			break;
		case 3:
			holder.template101_live_state.setImageResource(R.drawable.template_live_state_review);
			break;
		default:
			break;
		}
		return view;
	}

	private View bannerImageView(View convertView, int width, int height, TopicItem item) {
		View view = convertView;
		HolderGallery holder = null;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.template101_item, null);
			holder = new HolderGallery();
			holder.image = (ImageView) view.findViewById(R.id.template101_image);
			view.setTag(holder);
		} else {
			holder = (HolderGallery) view.getTag();
		}
		// The root of template101_item must itself be an ImageView, since the whole row view is
		// cast and sized as the banner image.
		ImageView image = (ImageView) view;
		image.setLayoutParams(new Gallery.LayoutParams(width, height));
		if (URLUtil.isHttpUrl(item.getImg()) || URLUtil.isHttpsUrl(item.getImg())) {
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			mImageDownloader.download(item.getImg(), image, bundle,	mContext);
			bundle.clear();
		}
		return view;
	}

	/**
	 * 获取时间戳
	 */
	public long getmTimesamp() {
		return mTimesamp;
	}

	public void setmTimesamp(long timesamp) {
		mTimesamp = timesamp;
	}

	public void setFromHotArticle(boolean isFromHotArticle){
		this.isFromHotArticle = isFromHotArticle;
	}

	public boolean isFromHotArticle(){
		return isFromHotArticle;
	}

	@SuppressWarnings("unused")
	private String getFormater(int num) {
		NumberFormat nformat = NumberFormat.getNumberInstance();
		return nformat.format(num);
	}

	/**
	 * @Description 停止当前顶部图片滚动
	 */
	public void stopBanner() {
		// The instanceof check is already false for null. Only a TipGallery has a timer to
		// control.
		if (mGallery != null && mGallery instanceof TipGallery) {
			((TipGallery) mGallery).stopTimer();
		}
	}

	public void cancelBannerTimer() {
		VivaLog.d("TopicInfoListAdapter","cancelBannerTimer()");
		if (mGallery != null && mGallery instanceof TipGallery) {
			VivaLog.d("TopicInfoListAdapter","cancelBannerTimer() -- timer is canceled");
			((TipGallery) mGallery).cancelTimer();
			// Dropping the reference makes later start and stop calls no-ops until a gallery is
			// assigned again.
			mGallery = null;
		}
	}

	public void startBanner() {
		if (mGallery != null && mGallery instanceof TipGallery) {
			((TipGallery) mGallery).startTimer();
		}
	}
	// 判断 templateId 是否等于 TopicBlock 中某个 public int 常量
	private boolean refl(int templateId) {
		try {
			Class<?> forName = Class.forName("viva.reader.meta.topic.TopicBlock");
			// Creating an instance needs an accessible no-argument constructor; if there is none,
			// the caught exception makes the method return false.
			forName.newInstance();
			Field[] declaredFields = forName.getDeclaredFields();
			for (int i = 0; i < declaredFields.length; i++) {
				Field field = declaredFields[i];
				field.setAccessible(true);// 启用反射访问声明为private的变量，而不会触发Java中的反射检查
				int modifiers = field.getModifiers();
				if (field.getType() == int.class
						&& Modifier.isPublic(modifiers)) {
					int int1 = field.getInt(field.getName());
					if (templateId == int1) {
						return true;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	private View getTemplate20002View(int pos, View convertView, final TopicItem topicItem) {
		final ViewHolderTempte20002 holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20002, null, false);
			holder = new ViewHolderTempte20002();
			//女生
			holder.btnGirl = (Button) convertView.findViewById(R.id.template101_btn_right);
			//男生
			holder.btnBoy = (Button) convertView.findViewById(R.id.template101_btn_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte20002) convertView.getTag();
		}
		// Listeners are set again on every bind, so a recycled row never keeps a stale handler.
		// The right button opens group 2 and the left opens group 1, each with its own ping-back
		// id.
		holder.btnGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 2);
				mContext.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("011740002", "","01163","01174"), mContext);
			}
		});
		holder.btnBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 1);
				mContext.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("011740001", "","01163","01174"), mContext);
			}
		});
		return convertView;
	}

	private View getTemplate20005(TopicBlock topicBlock, View convertView,int position ){

		if (convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.template20005, null, false);
		}

		// The block's link URL is overwritten with this adapter's topic info id before binding.
		// The inflated root of template20005 must implement TopicFragmentData, or the cast below
		// fails.
		topicBlock.setLinkUrl(mTopicInfoId);
		((TopicFragmentData) convertView).getData(topicBlock,-1,position);

		return convertView;
	}

	private View getTemplate20003View(int pos, View convertView,
									  final TopicBlock topicBlock) {
		final ViewHolderTempte20003 holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20003, null, false);
			holder = new ViewHolderTempte20003();
			holder.template20003_linearlayout = (LinearLayout) convertView.findViewById(R.id.template20003_linearlayout);
			holder.template20003_order_more = (LinearLayout) convertView.findViewById(R.id.template20003_order_more);
			holder.hot = (Button) convertView.findViewById(R.id.template20003_hot);
			holder.newest = (Button) convertView.findViewById(R.id.template20003_newest);
			holder.classify = (Button) convertView.findViewById(R.id.template20003_classify);
			holder.recommend = (Button) convertView.findViewById(R.id.template20003_recommend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTempte20003) convertView.getTag();
		}

		// Night mode sets the layout colors plus button text colors and selector backgrounds. Day
		// mode resets only the two layout backgrounds, so button styling comes from the layout or
		// from an earlier night-mode bind of the same view.
		if (VivaApplication.config.isNightMode()) {
			holder.template20003_linearlayout.setBackgroundColor(Color.parseColor("#262626"));
			holder.template20003_order_more.setBackgroundColor(Color.parseColor("#262626"));
			holder.hot.setTextColor(Color.parseColor("#dddddd"));
			holder.newest.setTextColor(Color.parseColor("#dddddd"));
			holder.classify.setTextColor(Color.parseColor("#dddddd"));
			holder.recommend.setTextColor(Color.parseColor("#dddddd"));

			holder.hot.setBackgroundResource(R.drawable.magshow_photo_item_selector);
			holder.newest.setBackgroundResource(R.drawable.magshow_photo_item_selector);
			holder.classify.setBackgroundResource(R.drawable.magshow_photo_item_selector);
			holder.recommend.setBackgroundResource(R.drawable.magshow_photo_item_selector);
		} else {
			holder.template20003_linearlayout.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.template20003_order_more.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		// Only the exact string "1" shows the row; null or any other value hides it.
		if ("1".equals(topicBlock.getMore())) {
			holder.template20003_linearlayout.setVisibility(View.VISIBLE);
		} else {
			holder.template20003_linearlayout.setVisibility(View.GONE);
		}

		holder.hot.setOnClickListener(clickListener());
		holder.newest.setOnClickListener(clickListener());
		holder.classify.setOnClickListener(clickListener());
		holder.recommend.setOnClickListener(clickListener());
		holder.template20003_order_more.setOnClickListener(clickListener());

		return convertView;
	}

	/**
	 * Toggles the subscription using the adapter-wide mOrderType: 1 unsubscribes and 0 subscribes.
	 * subType 0 updates orderBtn and any other value updates the subscribe button. Nothing flips
	 * unless the user call returns 1.
	 */
	private View.OnClickListener getTemplate122SubCLick(final ViewHolder122 holder, final Subscription sub, final int subType){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOrderType == 1){
					if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(false);
					}

					int result = VivaApplication.getUser(mContext).unSubscribe(sub, mContext);
					if (result == 1) {

						mOrderType = 0;
						if (subType == 0) {
							holder.orderBtn.setText(R.string.order);
						} else {
							holder.subscribe.setText(R.string.order);
						}

						if (VivaApplication.config.isNightMode()) {
							if (subType == 0) {
								holder.orderBtn.setTextColor(Color.parseColor("#fd6b6c"));
							} else {
								holder.subscribe.setTextColor(Color.parseColor("#fd6b6c"));
							}
						} else {
							if (subType == 0) {
								holder.orderBtn.setTextColor(Color.parseColor("#ff6c6c"));
							} else {
								holder.subscribe.setTextColor(Color.parseColor("#ff6c6c"));
							}
						}
						// The server submission runs in a background task after the label has
						// already changed. The cached subscription is removed only when the server
						// reports true.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								boolean isDelOrder = (Boolean) new HttpHelper().submitSub(sub).getData();
								if(isDelOrder){
									DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
								}
							}});
						// The subscriber count changes by one locally without waiting for the
						// background submission.
						sub.setSubcount(sub.getSubcount() - 1);
					}
				}else if(mOrderType == 0) {
					if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(true);
					}
					// Subscribing needs the activity's fragment manager, so with any other context
					// type the click does nothing beyond setting the discover flag.
					if (mContext instanceof FragmentActivity) {
						int result = VivaApplication.getUser(mContext).subscribe(sub, (FragmentActivity) mContext,
								((FragmentActivity) mContext).getSupportFragmentManager());
						if (result == 1) {
							sub.setSubcount(sub.getSubcount() + 1);
							if(subType == 0){
								holder.orderBtn.setText(R.string.has_order);
							}else{
								holder.subscribe.setText(R.string.has_order);
							}
							if (VivaApplication.config.isNightMode()) {
								if(subType == 0){
									holder.orderBtn.setTextColor(Color.parseColor("#464646"));
								}else{
									holder.subscribe.setTextColor(Color.parseColor("#464646"));
								}
							} else {
								if(subType == 0){
									holder.orderBtn.setTextColor(Color.parseColor("#cccccc"));
								}else{
									holder.subscribe.setTextColor(Color.parseColor("#cccccc"));
								}
							}
							mOrderType = 1;
							AppUtil.startUnImportTask(new Runnable() {
								@Override
								public void run() {
									boolean isCacheOrder = (Boolean) new HttpHelper().submitSub(sub).getData();
									if(isCacheOrder){
										DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
									}
								}});
						}
					}
				}
			}
		};
	}
	private View.OnClickListener getReadClickListener(final TopicItem topic, final boolean hasRead){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bookmark is stored per user uid and topic id.
				final int page = SharedPreferencesUtil.getBookmark (mContext, VivaApplication.getUser(mContext).getUid(), String.valueOf(topic.getId()));// 阅读到的页数
				// The read ping-back is sent only when the topic has not been read before.
				if (!hasRead) {
					PingBackUtil.JsonToString(new PingBackBean(
							"011380005", "", "01137",""), mContext);
				}
				// A saved page above 1 offers to resume. The right button opens at "id:page" and
				// the left one opens from the start. Pages 0 and 1 open directly.
				if (page>1) {
					if (mContext instanceof FragmentActivity) {
					AlertDialogFragment.newInstance().showView(
							((FragmentActivity) mContext).getSupportFragmentManager(),mContext.getString(R.string.download_is_continue_read),
						mContext.getString(R.string.cancel),mContext.getString(R.string.comfirm),  new AlertDialogFragment.OnButtonListener(){
								@Override
								public void onClickRight() {
										// For example, topic 123 bookmarked at page 5 opens as
										// "123:5".
										VPlayerActivity.invokeOnline ((FragmentActivity) mContext,String.valueOf(topic.getId())+":"+String.valueOf (page),DataTools.getSubId(mTopicInfoId),false);
								}

								@Override
								public void onClickLeft(String textString) {
										VPlayerActivity.invokeOnline ((FragmentActivity) mContext,String.valueOf(topic.getId()),DataTools.getSubId(mTopicInfoId),false);
								}
						});
					}
				}else{
						VPlayerActivity.invokeOnline ((FragmentActivity)  mContext,String.valueOf(topic.getId()),DataTools.getSubId(mTopicInfoId),false);
				}

			}
		};
	}
	private View.OnClickListener getDownloadClickListener(final TopicItem topic){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadService.startDownload (mContext, String.valueOf(topic.getId()),1);
				PingBackUtil.JsonToString(new PingBackBean("011380006", "",
						"01137", ""), mContext);
				// A second ping-back records the topic id under e42 and "0" under e54.
				PingBackBean bean =new PingBackBean("00021001", "", "", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e42", String.valueOf(topic.getId()));
				extra.setMap("e54", "0");
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, mContext);
			}
		};
	}
}
