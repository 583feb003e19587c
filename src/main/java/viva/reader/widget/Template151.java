/*
 * Binds one list row that shows either a TopicItem or a Subscription, choosing its visible parts
 * by the host Activity and by the item. When the layout finishes inflating, the view looks up its
 * children and arranges them for the host screen. getData then sends the item to the matching
 * setter, which fills text, the unread badge, night or day colors and the icon. Subscription rows
 * also get two click listeners: one opens a detail screen, and one subscribes or unsubscribes,
 * reports a pingback and asks the host screen to refresh.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;

public class Template151 extends RelativeLayout  implements TopicFragmentData{

	private ImageView media_default_bg;
	private ImageView media_dis_icon_iv;
	private TextView media_dis_name_tv;
	private TextView media_dis_desc_tv;
	private TextView media_dis_time_tv;
	private CheckBox media_dis_book_cb;
	private TextView media_dis_update_count;
	/**
	 * The last Subscription and TopicItem passed to getData; each click listener captures its own
	 * subscription rather than reading these fields.
	 */
	private Subscription mSub;
	private TopicItem mData;
	public Template151(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Template151(Context context){
		super(context);
	}
	/**
	 * Must run after inflation, because findViewById only finds children once they exist; every
	 * later setter uses these fields.
	 */
	public void autoLoad_fragment_media_discover_item(){
		media_default_bg = ((ImageView)findViewById(R.id.media_default_bg));
		media_dis_icon_iv=((ImageView)findViewById(R.id.media_dis_icon_iv));
		media_dis_name_tv=((TextView)findViewById(R.id.media_dis_name_tv));
		media_dis_desc_tv=((TextView)findViewById(R.id.media_dis_desc_tv));
		media_dis_time_tv = (TextView)findViewById(R.id.media_dis_time_tv);
		media_dis_book_cb=((CheckBox)findViewById(R.id.media_dis_book_cb));
		
		media_dis_update_count = ((TextView)findViewById(R.id.media_dis_update_count));
		
		// Interest screens hide the book checkbox and show the time and the update count, while
		// category and self-media screens do the opposite. Any other host, such as the search
		// screen, keeps the layout's own visibilities.
		if(getContext() != null && (getContext() instanceof InterestPageFragmentActivity || getContext() instanceof InterestActivity)) {
			media_dis_book_cb.setVisibility(View.GONE);
			media_dis_time_tv.setVisibility(View.VISIBLE);
			media_dis_update_count.setVisibility(View.VISIBLE);
			// The desc text is anchored left of the update count so that a long description stops
			// before the badge instead of running under it.
			RelativeLayout.LayoutParams lp = (LayoutParams) media_dis_desc_tv.getLayoutParams();
			lp.addRule(RelativeLayout.LEFT_OF,R.id.media_dis_update_count);
			media_dis_desc_tv.setLayoutParams(lp);
		}
		else if(getContext() != null && (getContext() instanceof CategoryActivity || getContext() instanceof SelfMediaActivity)) {
			media_dis_book_cb.setVisibility(View.VISIBLE);
			media_dis_time_tv.setVisibility(View.GONE);
			media_dis_update_count.setVisibility(View.GONE);
			
		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor there is no running app, so the child lookup and host checks are
		// skipped there.
		if(isInEditMode()) return;
		autoLoad_fragment_media_discover_item();
	}

	@Override
	public void getData(Object data, int i, int itemtype) {
		// Only TopicItem and Subscription are handled; any other data type leaves the row as it
		// was.
		if(data == null || getContext() == null) return;
		if(data instanceof TopicItem){
			mData = (TopicItem)data;
			setTopicItemData((TopicItem)data);
		}else if(data instanceof Subscription){
			mSub = (Subscription) data;
			setSubscriptionData(mSub, itemtype);
		}
	}
	private void setTopicItemData(TopicItem item){
		// The unread count is read from shared preferences, keyed by the login id and the item's
		// block id, both as strings.
		int count = SharedPreferencesUtil.getChangDuHaoNotReadCount(getContext(),String.valueOf(Login.getLoginId(getContext())), ""+item.getBlockid());
		media_dis_name_tv.setText(item.getTitle());
		if(TextUtils.isEmpty(item.getSubtitle())){
			media_dis_desc_tv.setText(item.getDesc());
			
		}
		else{
			media_dis_desc_tv.setText(item.getSubtitle());
		}
		
		// Badge text by count: 150 gives "99+", 42 gives "42", 5 gives " 5 " with padding spaces
		// so that one digit fills the badge like two, and 0 or below hides the badge.
		if(count > 99){
			media_dis_update_count.setText("99+");
			media_dis_update_count.setVisibility(View.VISIBLE);
		}
		else if(count <= 0){
			media_dis_update_count.setVisibility(View.GONE);
		}else{
			if(count < 10) {
				media_dis_update_count.setText(" "+String.valueOf(count) + " ");
				media_dis_update_count.setVisibility(View.VISIBLE);
			}
			else{
				media_dis_update_count.setText(String.valueOf(count));
				media_dis_update_count.setVisibility(View.VISIBLE);
			}
		}
		
		media_dis_time_tv.setText(DateUtil.getDistanceTime(item.getTime()));
		
		// The checkbox is shown only if its current text is not empty; this setter never sets that
		// text itself.
		if(TextUtils.isEmpty(media_dis_book_cb.getText().toString())){
			media_dis_book_cb.setVisibility(View.GONE);
		}else{
			media_dis_book_cb.setVisibility(View.VISIBLE);
		}
		
		// In day mode only the background is set, so the name and desc keep whatever text colors
		// they already have.
		if(true == VivaApplication.config.isNightMode()){
			this.setBackgroundColor(Color.parseColor("#383838"));
			media_dis_name_tv.setTextColor(Color.parseColor("#dddddd"));
			media_dis_desc_tv.setTextColor(Color.parseColor("#888888"));
		}
		else{
			this.setBackgroundColor(Color.parseColor("#F8F8F8"));
			
		}
		int defaultIcon = (true == VivaApplication.config.isNightMode()) ? R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest;
		Bundle extra = new Bundle();
		extra.putInt("width", 600);
		extra.putInt("height", 600);
		// The placeholder drawable follows night mode and is shown until the image at
		// item.getImg() has loaded.
		VivaGeneralUtil.downloadImageWithScaleType(VivaApplication.getAppContext(), media_dis_icon_iv,item.getImg(), defaultIcon, true, true);
	}
	private void setSubscriptionData(final Subscription sub, int itemtype){
		// The name and description are given red spans wherever the current search keyword occurs
		// in them.
		SpannableString st = setKeyRed(sub.getName(), VivaApplication.config.mSearchKeyWord);
		media_dis_name_tv.setText(st);
		SpannableString ssb = setKeyRed(sub.getDesc(), VivaApplication.config.mSearchKeyWord);
		media_dis_desc_tv.setText(ssb);
		media_dis_book_cb.setVisibility(View.VISIBLE);
		
			// The label, text color and checked state all follow the subscription's isIssubscribed
			// flag, with separate colors for night and day.
			if(sub.isIssubscribed()){
				media_dis_book_cb.setText(R.string.has_order);
				if (VivaApplication.config.isNightMode()) {
					media_dis_book_cb.setTextColor(Color.parseColor("#464646"));
				}
				else{
					media_dis_book_cb.setTextColor(Color.parseColor("#cccccc"));
				}
				media_dis_book_cb.setChecked(true);
			}
			else{
				media_dis_book_cb.setText(R.string.order);
				if (VivaApplication.config.isNightMode()) {
					media_dis_book_cb.setTextColor(Color.parseColor("#fd6b6c"));
				}
				else{
					media_dis_book_cb.setTextColor(Color.parseColor("#ff6c6c"));
				}
				media_dis_book_cb.setChecked(false);
			}
		
		if(true == VivaApplication.config.isNightMode()){
			this.setBackgroundColor(Color.parseColor("#383838"));
			media_dis_name_tv.setTextColor(Color.parseColor("#dddddd"));
			media_dis_desc_tv.setTextColor(Color.parseColor("#888888"));
		}
		
		int defaultIcon = R.drawable.day_default_loading_internest;
		if(true == VivaApplication.config.isNightMode()){
			defaultIcon = R.drawable.night_default_loading_internest;
		}
		// Listeners are set again on each bind, so a recycled row acts on the subscription it now
		// shows.
		setOnClickListener(getOnClickListener(sub));
		media_dis_book_cb.setOnClickListener(getOnSubClickListener(sub, media_dis_book_cb, itemtype));
		Bundle extra = new Bundle();
		extra.putInt("width", 600);
		extra.putInt("height", 600);
		// Only type 10 shows the icon, description, background image and time and loads the logo;
		// every other type shows a name-only row. The update count is hidden in both cases.
		if(sub.getType()!=10){
			media_dis_icon_iv.setVisibility(View.GONE);
			media_dis_desc_tv.setVisibility(View.GONE);
			media_default_bg.setVisibility(View.GONE);
			media_dis_time_tv.setVisibility(View.GONE);
			media_dis_update_count.setVisibility(View.GONE);
		}else{
			media_dis_icon_iv.setVisibility(View.VISIBLE);
			media_dis_desc_tv.setVisibility(View.VISIBLE);
			media_default_bg.setVisibility(View.VISIBLE);
			media_dis_time_tv.setVisibility(View.VISIBLE);
			media_dis_update_count.setVisibility(View.GONE);
			VivaGeneralUtil.downloadImageWithScaleType(VivaApplication.getAppContext(), media_dis_icon_iv, sub.getLogo(), defaultIcon, true, true);
			
		}
	}
	@Override
	public void getData(Object data, ArticleCommentBar articlecommentBar,
			XListView listView, int currentfocus, int currentpos,
			boolean isnightmode, int itemType, int type) {
			
		
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * The CheckBox has already toggled itself when onClick runs, so each failure branch sets the
	 * old state back.
	 */
	private OnClickListener getOnSubClickListener(final Subscription subscription, final CheckBox book, int itemType) {

		
		return   new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!subscription.isIssubscribed()) {
					// The view's context is cast to Activity here, so the row must live in an
					// Activity. A return of 1 counts as success.
					int ret=VivaApplication.getUser(getContext()).subscribe(subscription, (Activity)getContext(),null);
					if(ret==1){
						book.setChecked(true);
						subscription.setSubcount(subscription.getSubcount()+1);
						// After a local success, the change is sent to the server in the
						// background, and the cached subscription is deleted once the server
						// reports success.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								HttpHelper helper = new HttpHelper();
								if(helper.submitSub(subscription).getData()){
									DAOFactory.getSubscriptionDAO().delSubInCache(subscription, Login.getLoginId(getContext()));
								}
							}
						});
					}else{
						book.setChecked(false);
					}
					
					// A pingback is sent whether or not the subscribe call succeeded; e51 gives
					// the direction.
					PingBackBean beanpoint=new PingBackBean("00021017","","01165","");
					PingBackExtra extrapoint = new PingBackExtra();
					extrapoint.setMap("e48", subscription.getId() + "");//媒体ID
					extrapoint.setMap("e44", subscription.getName());//媒体名称
					extrapoint.setMap("e51", "1");//e51类型(1 订阅; 0 取消订阅)
					extrapoint.setMap("e83", "0");
					beanpoint.setJsonBeanExtra(extrapoint);
					PingBackUtil.JsonToString(beanpoint,getContext());
					
				}
				else{
					// Unsubscribe mirrors the subscribe branch: on success it unchecks the box,
					// lowers the count by one and syncs in the background; otherwise it rechecks
					// the box.
					int ret=VivaApplication.getUser(getContext()).unSubscribe(subscription, getContext());
					if(ret==1){
						book.setChecked(false);
						subscription.setSubcount(subscription.getSubcount()-1);
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								HttpHelper helper = new HttpHelper();
								if(helper.submitSub(subscription).getData()){
									DAOFactory.getSubscriptionDAO().delSubInCache(subscription, Login.getLoginId(getContext()));
								}
							}
						});
						subscription.getSubcount();
						
					}else{
						book.setChecked(true);
					}
					
					PingBackBean beanpoint=new PingBackBean("00021017","","01165","");
					PingBackExtra extrapoint = new PingBackExtra();
					extrapoint.setMap("e48", subscription.getId() + "");//媒体ID
					extrapoint.setMap("e44", subscription.getName());//媒体名称
					extrapoint.setMap("e51", "0");//e51类型(1 订阅; 0 取消订阅)
					extrapoint.setMap("e83", "0");
					beanpoint.setJsonBeanExtra(extrapoint);
					PingBackUtil.JsonToString(beanpoint,getContext());
					
				}
				// The host screen is asked to refresh so that other rows and counts show the new
				// subscription state.
				if(getContext() instanceof SelfMediaActivity) {
					((SelfMediaActivity)getContext()).reloadData(false);
				}
				else if(getContext() instanceof CategoryActivity) {
					((CategoryActivity)getContext()).notifyData();
				}
				else if(getContext() instanceof MediaSearchActivity) {
					((MediaSearchActivity)getContext()).notifyData();
				}
			}
		};
	}
	/**
	 * The subscription is stored on the user object before navigating. Types 1 and 10 open
	 * InterestActivity with that type, and any other type opens BrandActivity.
	 */
	private OnClickListener getOnClickListener(final Subscription subscription) {
		return ((new OnClickListener() {
			@Override
			public void onClick(View v) {
				VivaApplication.getUser(getContext()).putSubscription(subscription);
				if (subscription.getType() == 1) {
					InterestActivity.invoke(getContext(), subscription.getId(), subscription.getType(), subscription.getUser_id(),1, "");
				}
				else if(subscription.getType() == 10){
					InterestActivity.invoke(getContext(), subscription.getId(), subscription.getType(), subscription.getUser_id(),10, "");
					// Type 10 also keeps the subscription in the shared CommonUtils instance,
					// where the opened screen can reach it.
					CommonUtils.getCommonInstance().mediaDiscoverItem = subscription;
				}
				else {
					BrandActivity.invoke(getContext(), subscription, false, 1);
				}
				
			}
		}));
	}
	
	// Colors every occurrence of the search keyword red
	private SpannableString setKeyRed(String str,String mSearchKeyWord) {
		String word = mSearchKeyWord;
		if(word == null) word = "";
        SpannableString sb = new SpannableString(str);
        // Pattern.quote makes the keyword literal, so characters such as "+" or "." in "c++" or
        // "a.b" match as themselves and not as regex syntax.
        Pattern p = Pattern.compile(Pattern.quote(word));
        Matcher matcher = p.matcher(sb);
        // Each match gets its own span, so keyword "ab" in "xabyab" colors the ranges 1 to 3 and 4
        // to 6. EXCLUSIVE_EXCLUSIVE keeps the red from spreading to text inserted at either edge.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            sb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
	}


}
