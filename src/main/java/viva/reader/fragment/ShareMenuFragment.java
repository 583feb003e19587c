/*
 * Shows a bottom share sheet over the current activity and sends each tapped target through an
 * analytics call and a share helper. A caller gets the single shared instance from newInstance and
 * calls show, which adds the sheet to the activity content on the back stack. onCreate then turns
 * the arguments into origin flags. onClick first sends one analytics event chosen by those flags,
 * then starts the share, then closes the sheet through exitShareWindow. The instance, the model
 * and the handler are static, so reportShare can run without an instance; onDestroyView clears the
 * instance so the next newInstance builds a fresh one.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.solnorix.player.utils.VivaPlayerInstance;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagzineShowActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.activity.WBShareActivity;
import viva.reader.ad.AdShareActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.ChannelFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.share.WxShare;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

public class ShareMenuFragment extends BaseFragment implements
		View.OnClickListener, Animation.AnimationListener {

	private ViewGroup mLayout;
	private ViewGroup mContentPanel;
	private View mEmptyPanel;
	/**
	 * Single shared instance. newInstance builds one only while this is null, and only
	 * onDestroyView resets it, so arguments passed while a sheet exists are ignored.
	 */
	private static ShareMenuFragment fragment;
	/**
	 * Static so the static reportShare, reached through mHandler, can read the model without an
	 * instance; each onCreate overwrites it from the arguments.
	 */
	private static ShareModel mShareModel;
	/**
	 * Share-target codes passed as sharetype and sent as extra e23. The buttons pass these values:
	 * wx 4, qq_zone 1, wx_friend 3, qq_friend 5, sina_weibo 0, tencent_weibo 2, email 7, copy_line
	 * 6.
	 */
	public static final int SINA = 1;
	public static final int QQZONE = 2;
	public static final int TENCENT = 3;
	public static final int WEIXIN = 4;
	public static final int QFRIEND = 5;
	/**
	 * Message 1 runs reportShare later on this handler's looper, not inside the click; copy_line
	 * posts it this way.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				reportShare();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the existing instance unchanged when one is alive. Otherwise it packs all five
	 * values into the arguments under the keys that onCreate reads.
	 */
	public static ShareMenuFragment newInstance(ShareModel shareModel,
			String comeForm, boolean fromSelfMedia, String tagid,
			String articleid) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", shareModel);
			bundle.putString("comeFrom", comeForm);
			bundle.putBoolean("fromSelfMedia", fromSelfMedia);
			bundle.putString("tagid", tagid);
			bundle.putString("mArticleId", articleid);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * Short form without the self-media values; onCreate then sees fromSelfMedia as false and
	 * fills tagid and mArticleId with empty strings.
	 */
	public static ShareMenuFragment newInstance(ShareModel shareModel,
			String comeForm) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", shareModel);
			bundle.putString("comeFrom", comeForm);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Origin tag from the arguments. onCreate matches it against activity TAG values and a few
	 * literal names, and a null origin marks an ad share.
	 */
	private String comeFrom = "";
	/**
	 * True from show until exitShareWindow or onDestroyView. It stops show from adding the
	 * fragment twice and tells onDestroyView whether the player still needs resuming.
	 */
	public boolean isShow = false;

	private boolean isFromMagShow = false;
	
	private boolean isFromVideo = false;
	private boolean isFromLive = false;
	private boolean isFromSelfMedia = false;
	private boolean isFromSelfMediaPin = false;
	private boolean isFromBrand = false;
	private boolean isFromMagShowCheck;
	private boolean isFromTopic;
	private boolean isFromMyPersonality;
	private String tagid;
	private String mArticleId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations turns off the pending activity transition.
		getActivity().overridePendingTransition(0, 0);
		VivaApplication.fragmentManager = getFragmentManager();
		Bundle args = getArguments();
		if (args != null) {
			mShareModel = (ShareModel) args.getSerializable("shareModel");
			comeFrom=args.getString("comeFrom");
			isFromSelfMedia = args.getBoolean("fromSelfMedia", false);
			// The two-argument getString with a default is not used on older API levels, so the
			// else branch uses containsKey to get the same empty default when a key is absent. If
			// a key is present but null, the first branch yields an empty string and the second
			// yields null.
			if (Build.VERSION.SDK_INT > 12) {
				tagid = args.getString("tagid", "");
				mArticleId = args.getString("mArticleId", "");
			} else {
				if(args.containsKey("tagid")){
					tagid = args.getString("tagid");
				}else{
					tagid ="";
				}
				if(args.containsKey("mArticleId")){
					mArticleId = args.getString("mArticleId");
				}else{
					mArticleId ="";
				}
			}
			// Any non-null origin clears the ad-share flag, and only a null origin sets it, which
			// later makes destoryAdShare finish AdShareActivity. PictureActivity,
			// VPlayerGalleryActivity, ReflashListActivity and unlisted origins leave every origin
			// flag false, so their clicks fall through to reportPingbackArticle unless the model
			// type sets the video or live flag.
			if (comeFrom != null) {
				VivaApplication.config.isAdShare = false;
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pageID = "01122";
				} else if (comeFrom.equals(PictureActivity.TAG)) {

				} else if (comeFrom.equals(VPlayerActivity.TAG)) {
					// VPlayerActivity is the only origin that sets isShareFromMag, which sends its
					// clicks to reportPingBack.
					pageID = "01131";
					isShareFromMag = true;
				} else if (comeFrom.equals(VPlayerGalleryActivity.TAG)) {

				} else if (comeFrom.equals("BrandFragment")) {
					isFromBrand = true;
				} else if (comeFrom.equals(ReflashListActivity.TAG)) {

				} else if (comeFrom.equals(MagzineShowActivity.TAG)) {
					isFromMagShow = true;
				} else if (comeFrom.equals(MagshowCheckActivity.TAG)) {
					isFromMagShowCheck = true;
				} else if (comeFrom.equals("TopicContentActivity")) {
					isFromTopic = true;
				} else if (comeFrom.equals(ChannelFragment.TAG)) {
					isFromMyPersonality = true;
				}else if(comeFrom.equals("InterestActivity")){
					isFromSelfMediaPin = true;
				}
			}else{
				VivaApplication.config.isAdShare = true;
			}
			// Model type "4" marks a video share and "18" a live share. onClick checks these after
			// the mag show, mag show check, isShareFromMag and topic flags, so any of those wins.
			if(mShareModel != null && !TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))) {
				isFromVideo = true;
			}
			if(mShareModel != null && !TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
				isFromLive = true;
			}
		}

	}

	/**
	 * Finishes the ad-share host activity only when onCreate saw a null origin. onDestroyView
	 * resets the flag, so a call after the sheet is gone does nothing.
	 */
	public void destoryAdShare() {
		if (VivaApplication.config.isAdShare) {
			if (AdShareActivity.instance != null) {
				AdShareActivity.instance.finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager attaches the returned view.
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_share_menu_new, container, false);

		mLayout.findViewById(R.id.wx).setOnClickListener(this);
		mLayout.findViewById(R.id.qq_zone).setOnClickListener(this);
		mLayout.findViewById(R.id.wx_friend).setOnClickListener(this);
		mLayout.findViewById(R.id.sina_weibo).setOnClickListener(this);
		mLayout.findViewById(R.id.tencent_weibo).setOnClickListener(this);
		mLayout.findViewById(R.id.email).setOnClickListener(this);
		mLayout.findViewById(R.id.copy_line).setOnClickListener(this);
		mLayout.findViewById(R.id.qq_friend).setOnClickListener(this);

		mContentPanel = (ViewGroup)mLayout.findViewById(R.id.content_panel);
		// This fragment listens to the slide-in, so onAnimationEnd shows the empty panel only
		// after the content panel has finished sliding in.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
		anim.setAnimationListener(this);
		mContentPanel.startAnimation(anim);

		mLayout.findViewById(R.id.share_text_cancle).setOnClickListener(this);
		
		mEmptyPanel = mLayout.findViewById(R.id.empty_panel);
		// Tapping the empty panel outside the content closes the sheet, much like cancel.
		mEmptyPanel.setOnClickListener(this);
		
		// When opened from ChannelFragment, the tab bar is hidden while the sheet shows;
		// exitShareWindow and onDestroyView show it again.
		if (isFromMyPersonality) {
			TabHome.hide();
		}
		return mLayout;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The visibility check keeps a second end callback from restarting the fade.
		if(mEmptyPanel != null && mEmptyPanel.getVisibility() != View.VISIBLE) {
			mEmptyPanel.setVisibility(View.VISIBLE);
			Animation animBg = AnimationUtils.loadAnimation(getActivity(), R.anim.bg_fade_in_share);
			mEmptyPanel.startAnimation(animBg);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Each share button follows the same order: one analytics event, the share itself, closing the
	 * sheet, then pausing the player. The first true flag picks the reporter, in this fixed order:
	 * mag show, mag show check, isShareFromMag, topic, video, live, self-media pin, brand,
	 * otherwise article. Changing the order changes which event an origin with several flags
	 * sends.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wx:
			// wx sets isClickedWx to true and wx_friend sets it to false. shareToWX passes the
			// negation to WxShare, so the flag must be set before shareToWX runs.
			isClickedWx = true;
			if(isFromMagShow){
				reportPingbackMagShow(WEIXIN);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(WEIXIN);
			}else if(isShareFromMag) {
				reportPingBack(WEIXIN);
			} else if (isFromTopic) {
				reportPingbackTopic(WEIXIN);
			} else if (isFromVideo) {
				reportPingbackVideo(WEIXIN);
			} else if (isFromLive) {
				reportPingbackLive(WEIXIN);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(WEIXIN);
			} else if (isFromBrand) {
				reportPingbackBrand(WEIXIN);
			} else {
				reportPingbackArticle(WEIXIN);
			}
			shareToWX();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.qq_zone:
			if(isFromMagShow){
				reportPingbackMagShow(1);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(1);	
			}else if(isShareFromMag) {
				reportPingBack(1);
			} else if (isFromTopic) {
				reportPingbackTopic(1);
			} else if (isFromVideo) {
				reportPingbackVideo(1);
			} else if (isFromLive) {
				reportPingbackLive(1);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(1);
			} else if (isFromBrand) {
				reportPingbackBrand(1);
			} else {
				reportPingbackArticle(1);
			}
			// The model is copied into the shared config before the helper is called, with qq
			// share type 2 here, 5 for qq_friend and 3 for tencent_weibo.
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(2);
			shareToQQZone();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.wx_friend:
			isClickedWx = false;
			if(isFromMagShow){
				reportPingbackMagShow(TENCENT);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(TENCENT);
			}else if(isShareFromMag) {
				reportPingBack(TENCENT);
			} else if (isFromTopic) {
				reportPingbackTopic(TENCENT);
			} else if (isFromVideo) {
				reportPingbackVideo(TENCENT);
			} else if (isFromLive) {
				reportPingbackLive(TENCENT);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(TENCENT);
			} else if (isFromBrand) {
				reportPingbackBrand(TENCENT);
			} else {
				reportPingbackArticle(TENCENT);
			}
			shareToWX();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.qq_friend:
			if(isFromMagShow){
				reportPingbackMagShow(QFRIEND);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(QFRIEND);
			}
			else if(isShareFromMag) {
				reportPingBack(QFRIEND);
			} else if (isFromTopic) {
				reportPingbackTopic(QFRIEND);
			} else if (isFromVideo) {
				reportPingbackVideo(QFRIEND);
			} else if (isFromLive) {
				reportPingbackLive(QFRIEND);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(QFRIEND);
			} else if (isFromBrand) {
				reportPingbackBrand(QFRIEND);
			} else {
				reportPingbackArticle(QFRIEND);
			}
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(5);
			shareToQQFriend();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.sina_weibo:
			if(isFromMagShow){
				reportPingbackMagShow(0);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(0);
			}else if(isShareFromMag) {
				reportPingBack(0);
			} else if (isFromTopic) {
				reportPingbackTopic(0);
			} else if (isFromVideo) {
				reportPingbackVideo(0);
			} else if (isFromLive) {
				reportPingbackLive(0);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(0);
			} else if (isFromBrand) {
				reportPingbackBrand(0);
			} else {
				reportPingbackArticle(0);
			}
			shareToSinaWB();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.tencent_weibo:
			if(isFromMagShow){
				reportPingbackMagShow(QQZONE);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(QQZONE);
			}else if(isShareFromMag) {
				reportPingBack(QQZONE);
			} else if (isFromTopic) {
				reportPingbackTopic(QQZONE);
			} else if (isFromVideo) {
				reportPingbackVideo(QQZONE);
			} else if (isFromLive) {
				reportPingbackLive(QQZONE);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(QQZONE);
			} else if (isFromBrand) {
				reportPingbackBrand(QQZONE);
			} else {
				reportPingbackArticle(QQZONE);
			}
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(3);
			shareToTencentWB();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.email:
			if(isFromMagShow){
				reportPingbackMagShow(EMAIL);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(EMAIL);
			}else if(isShareFromMag) {
				reportPingBack(EMAIL);
			} else if (isFromTopic) {
				reportPingbackTopic(EMAIL);
			} else if (isFromVideo) {
				reportPingbackVideo(EMAIL);
			} else if (isFromLive) {
				reportPingbackLive(EMAIL);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(EMAIL);
			} else if (isFromBrand) {
				reportPingbackBrand(EMAIL);
			} else {
				reportPingbackArticle(EMAIL);
			}
			shareToEmail();
			// reportShare is called directly here, while copy_line posts it through mHandler. No
			// other target calls it in this class.
			reportShare();
			exitShareWindow();
			destoryAdShare();
			onPauseVideo();
			break;
		case R.id.copy_line:
			if(isFromMagShow){
				reportPingbackMagShow(LINK);
			}else if(isFromMagShowCheck){
				reportPingbackMagShowCheck(LINK);
			}
			else if(isShareFromMag) {
				reportPingBack(LINK);
			} else if (isFromTopic) {
				reportPingbackTopic(LINK);
			} else if (isFromVideo) {
				reportPingbackVideo(LINK);
			} else if (isFromLive) {
				reportPingbackLive(LINK);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(LINK);
			} else if (isFromBrand) {
				reportPingbackBrand(LINK);
			} else {
				reportPingbackArticle(LINK);
			}
			// With a null model nothing is copied and no toast shows, but the sheet still closes.
			if (mShareModel != null) {
		        // From API 11 the link goes through ClipData to the content ClipboardManager.
		        // Older levels use the text ClipboardManager; both store it as plain text.
		        if (Build.VERSION.SDK_INT >= 11){
		            // 得到剪贴板管理器
		            ClipboardManager clip =(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		            ClipData clipdata = ClipData.newPlainText("simple text", mShareModel.link);
		            clip.setPrimaryClip(clipdata);
		        } else {
		            // 得到剪贴板管理器
		            android.text.ClipboardManager clip =(android.text.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		            clip.setText(mShareModel.link);
		        }
		        ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
			}
			exitShareWindow();
			mHandler.sendEmptyMessage(1);
			destoryAdShare();
			break;
		case R.id.empty_panel:
			exitShareWindow();
			// Only a tap outside the content clears isShareFromMag.
			isShareFromMag = false;
			destoryAdShare();
			break;
		case R.id.share_text_cancle:
			exitShareWindow();
			destoryAdShare();
			onPauseVideo();
			break;
		default:
			mShareModel.toString();
			break;
		}
	}
	/**
	 * Pauses the shared player. onResume already pauses it when the sheet appears, and
	 * exitShareWindow or onDestroyView resume it.
	 */
	private void onPauseVideo() {
		VivaPlayerInstance.onViewPause();
	}
	/**
	 * Each reporter builds a PingBackBean with fixed codes. It puts the item id under its own
	 * extra key and the share target under e23, then hands the bean and the activity to
	 * PingBackUtil. Every branch except the self-media ones reads mShareModel.getId().
	 */
	private void reportPingbackMagShow(int sharetype){
		PingBackBean bean = new PingBackBean("011750003", "01185", "01185", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e42", "");
		extra.setMap("e43", mShareModel.getId()); 
		extra.setMap("e23", ""+sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	private void reportPingbackMagShowCheck(int sharetype){
		PingBackBean bean = new PingBackBean("011750003", "01189", "01189", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e42", "");
		extra.setMap("e43", mShareModel.getId()); 
		extra.setMap("e23", ""+sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	private void reportPingbackTopic(int sharetype) {
		PingBackBean bean = new PingBackBean(
				"00060001",
				"01193",
				"01193", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e86", mShareModel.getId());
		extra.setMap("e23", "" + sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	private void reportPingbackVideo(int sharetype) {
		PingBackBean bean = new PingBackBean(
				"00070002", 
				"01197",
				"01197", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e43", mShareModel.getId());
		extra.setMap("e23", "" + sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	
	private void reportPingbackLive(int sharetype) {
		PingBackBean bean = new PingBackBean(
				"00080002", 
				"01198",
				"01198", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e43", mShareModel.getId());
		extra.setMap("e23", "" + sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	
	private void reportPingbackPin(int sharetype){
		PingBackBean bean = new PingBackBean(
				"00021018",
				"", 
				"", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e42", mShareModel.getId());
		extra.setMap("e23", "" + sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	
	private void reportPingbackBrand(int sharetype){
		PingBackBean bean = new PingBackBean(
				"00021019",
				"", 
				"", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e67", mShareModel.getId());
		extra.setMap("e23", "" + sharetype);
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, getActivity());
	}
	/**
	 * In the self-media branch the ids come from the tagid and mArticleId arguments, not from the
	 * model. The short newInstance form leaves both as empty strings.
	 */
	private void reportPingBack(int sharetype){
		if(isFromSelfMedia) {
			PingBackBean bean = new PingBackBean(
					"00021014",
					"", 
					"", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e42", tagid);
			extra.setMap("e43", mArticleId); 
			extra.setMap("e23", ""+sharetype);
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		} else {
			PingBackBean bean = new PingBackBean("00021005", "", "", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e42", "");
			extra.setMap("e43", mShareModel.getId()); 
			extra.setMap("e23", ""+sharetype);
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		}
		
	}
	private void reportPingbackArticle(int sharetype){
		if(isFromSelfMedia) {
			PingBackBean bean = new PingBackBean("00021014", "", "", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e42", tagid);
			extra.setMap("e43", mArticleId); 
			extra.setMap("e23", ""+sharetype);
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		} else {
			PingBackBean bean = new PingBackBean(
					"00021013", 
					"01121", 
					"01122", "");
			PingBackExtra extra = new PingBackExtra();
			// Unlike the other reporters, the non-self-media article event also sends the title,
			// under e53.
			extra.setMap("e52", mShareModel.getId());
			extra.setMap("e53", mShareModel.title);  
			extra.setMap("e23", ""+sharetype);
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		}
		
	}
	/**
	 * Static so mHandler can call it. It returns without reporting unless the model has both a
	 * non-empty id and a non-empty type, then hands both to HttpHelper.reportShare.
	 */
	private static void reportShare() {
		if (mShareModel == null)
			return;
		String id = mShareModel.getId();
		String type = mShareModel.getType();
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type))
			return;
		new HttpHelper().reportShare(id, type);
	}

	/**
	 * The do-while(false) lets break skip the share when the network check returns false. That
	 * path also finishes the ad-share host, which shareToSinaWB does not do.
	 */
	private void shareToQQZone() {
		do{
			if (!NetworkUtil.showToastIfNetDisable(getActivity())) {
				destoryAdShare();
				break;
			}
			shareQqZoneOrLoginQQ(getActivity());
		}while(false);
	}

	private void shareToQQFriend() {
		do{
			if (!NetworkUtil.showToastIfNetDisable(getActivity())) {
				destoryAdShare();
				break;
			}
			shareQqFriendOrLoginQQ(getActivity());
		}while(false);
	}

	private void shareToWX() {
		do {
			if (!NetworkUtil.showToastIfNetDisable(getActivity())) {
				destoryAdShare();
				break;
			}
			shareWXOrLoginWX();
		} while (false);

	}

	/**
	 * Unlike the other targets, a failed network check here leaves any ad-share host open.
	 */
	private void shareToSinaWB() {
		do {
			if (!NetworkUtil.showToastIfNetDisable(getActivity())) {
				break;
			}
			shareOrLoginSina();
		} while (false);
	}

	private void shareToTencentWB() {
		do {
			if (!NetworkUtil.showToastIfNetDisable(getActivity())) {
				destoryAdShare();
				break;
			}
			shareOrLoginQQ(getActivity());
		} while (false);
	}

	/**
	 * Inside the loop, return and break both end the method, so a null model skips the intent
	 * without any message.
	 */
	private void shareToEmail() {
		do {
			if (!NetworkUtil.showToastIfNetDisable(getActivity())) {
				break;
			}

			if (mShareModel == null) {
				return;
			}

			// Intent.setData clears the type set just before it, so the intent resolves by its
			// mailto: scheme. The subject is the title, and the body is the content and the link
			// separated by a newline.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setType("text/plain");
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, mShareModel.title);
			intent.putExtra(Intent.EXTRA_TEXT, mShareModel.content + "\n"
					+ mShareModel.link);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				String email_err = getActivity().getResources().getString(
						R.string.fail_no_email_client);
				ToastUtils.instance().showTextToast(email_err, Toast.LENGTH_LONG);
			}
		} while (false);
	}

	/**
	 * Pops the back-stack entry added by show, so this closes the sheet only when it was opened
	 * through show. It clears isShow before onDestroyView runs, so onDestroyView skips its player
	 * resume. Here the player resumes only when the host is AdShareActivity.
	 */
	private void exitShareWindow() {
		if (getActivity() != null && getFragmentManager() != null)
			getFragmentManager().popBackStack();
		if (isFromMyPersonality
				|| (getActivity() != null && getActivity() instanceof AudiovisualActivity)) {
			TabHome.show();
		}
		isShow = false;
		if (getActivity() != null && getActivity() instanceof AdShareActivity)
			VivaPlayerInstance.onViewResume();
	}

	/**
	 * The isShow guard keeps repeated calls from adding the same fragment twice. It is added over
	 * android.R.id.content so it covers the whole activity. The commit allows state loss, so a
	 * call after onSaveInstanceState does not throw.
	 */
	public void show(FragmentManager manager) {
		if (isShow) {
			return;
		}

		isShow = true;
		manager.beginTransaction()
				.add(android.R.id.content, this)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Also reached when the sheet leaves by the back key without exitShareWindow. In that case
		// isShow is still true and the player is resumed here. Clearing fragment lets the next
		// newInstance build a fresh sheet with new arguments.
		if(isFromMyPersonality || (getActivity() != null && getActivity() instanceof AudiovisualActivity) || (getActivity() != null && getActivity() instanceof InterestPageFragmentActivity)) {
			TabHome.show();
		}
		VivaApplication.config.isAdShare = false;
		if (isShow) {
			VivaPlayerInstance.onViewResume();
		}
		isShow = false;
		fragment = null;
	}

	private void shareOrLoginQQ(Context context) {
		TencentShare share = new TencentShare(mShareModel, getActivity());
		share.share();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().overridePendingTransition(0, 0);
		// Pauses playback each time the sheet resumes, so video underneath stays stopped while the
		// sheet is shown.
		VivaPlayerInstance.onViewPause();
	}

	private void shareWXOrLoginWX() {
		IWXAPI api = WXUtil.getWechatAPI(VivaApplication.getInstance()
				.getApplicationContext());
		// Shares when the WX app is installed or reports API support. Otherwise it opens a web
		// page through the application context, which needs FLAG_ACTIVITY_NEW_TASK because that
		// context is not an activity, and then finishes any ad-share host.
		if (api.isWXAppInstalled() || api.isWXAppSupportAPI()) {
			shareToWX(VivaApplication.getAppContext(), mShareModel);
		} else { // 如果没有安装微信客户端
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("http://weixin.qq.com/m"));
			VivaApplication.getAppContext().startActivity(intent);
			destoryAdShare();
		}
	}

	/**
	 * The second argument is the negation of isClickedWx, so it is true for wx_friend and false
	 * for wx.
	 */
	public void shareToWX(Context context, ShareModel model) {
		WxShare share = new WxShare(context, !isClickedWx, model, isFromMagShow);
		share.share();
	}

	private void shareQqZoneOrLoginQQ(Context context) {
		QqZoneShare share = new QqZoneShare(context, mShareModel);
		share.share();
	}

	private void shareQqFriendOrLoginQQ(Context context) {
		QqFriendShare share = new QqFriendShare(context, mShareModel);
		share.share();
	}

	private void shareOrLoginSina() {
		WBShareActivity.invoke(getActivity(), mShareModel);
	}

	/**
	 * Set only for the VPlayerActivity origin and cleared only by a tap outside the content.
	 */
	private boolean isShareFromMag;
	private boolean isClickedWx = false;
	/**
	 * Share-target codes for email and copy link. They are declared apart from the public codes
	 * but sent the same way, as e23.
	 */
	private static final int EMAIL = 7;
	private static final int LINK = 6;

}
