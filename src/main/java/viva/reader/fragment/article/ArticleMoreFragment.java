/*
 * Builds the footer page shown under an article or picture set: source link, up to three related
 * magazines with a subscribe button, up to six related items, a heat button with an optional ad
 * over it, a bottom banner ad, three share buttons and a short comment preview. newInstance packs
 * the arguments, onCreate unpacks them and picks the page id, and onCreateView inflates one of two
 * layouts by the caller tag, wires the listeners, starts the comment request and inserts both ads.
 * Pressing the heat ad starts a Timer that posts MSG_ADD_NUM every 50 ms to handleMessage, which
 * raises the counter i; releasing posts MSG_TIP_SHOW, which animates the count, sends it through
 * heat(i) and shows a toast. Accepted clicks go through onClick and then dataReporting, which
 * sends the matching pingback.
 */
package viva.reader.fragment.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.ContentFootVo;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.NewMeta_Mag;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.OpenQQMttLoader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/*推荐文章*/
@SuppressLint("ResourceAsColor") public class ArticleMoreFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,Handler.Callback{
	/**
	 * Covers of up to three related magazines; they are looked up only inside the magType 1 branch
	 * of onCreateView, so they stay null for every other footer.
	 */
	private ImageView mag_one,mag_two,mag_three;
    /**
     * Footer data read from the arguments; onCreateView dereferences it with no null check, so
     * newInstance must be given a non-null meta.
     */
    private ArticleMoreMetaInterface mArticleMoreMeta;
	private ViewGroup mRelativeContainer;
	private HeatButton mHeatButton;
	private HeatNumberView mHeatLabel;
	private ImageDownloader imgDowner;
	private View mLayout;
	private TextView toastNum;
	private TextView toastNumD;
	/**
	 * Set in onStop and cleared in onResume; while true, handleMessage drops every message so a
	 * counter run cannot update views that are no longer visible.
	 */
	private boolean isStop;
	/**
	 * When true, onCreateView pushes the source link container down by a 50 dp top margin.
	 */
	private boolean isMoreMargin;
	private TextView from;
	private ImageView to_Subscribe; //订阅按钮
	private List<NewMeta_Mag> mag_List;
	private TextView source_address;
	private TextView source_mag_address;
	
	/**
	 * Plays the tick sound on each counter step; created in onCreateView only while isAdShow is
	 * false and released in onDestroy.
	 */
	private SoundPool sp;
	/**
	 * Sound id returned by SoundPool.load and passed to play on every tick.
	 */
	private int music;
	/**
	 * Host activity when it is an ArticleActivity; the cast in onAttach throws for any other host,
	 * the exception is caught, and this stays null.
	 */
	private ArticleActivity aa;

	private static final int MSG_TIP_SHOW = 3;
	private static final int MSG_ADD_NUM = 4;
	/**
	 * Ticks fired by the current timer task; the task cancels its timer once this passes 99, so
	 * one press yields at most 100 ticks, about five seconds at 50 ms each.
	 */
	private int limit;
	
	/**
	 * Heat points counted in the current press: zeroed by longClickStart, raised by one per
	 * MSG_ADD_NUM, sent through heat(i) when the release animation ends, then zeroed again.
	 */
	private int i;
	private Handler handler;
	/**
	 * Picks the toast variant: 0 until the first toast of a non-full press, 1 afterwards, so later
	 * toasts show the second image.
	 */
	private int j;
	private Timer mAdTimer;
	private TimerTask mAdTask;
	/**
	 * Time of the last accepted call to isFastDoubleClick, in milliseconds; 0 until the first
	 * call, which therefore always passes.
	 */
	private long lastShowTime;
	
	private LinearLayout con;
	private LinearLayout con_mag;
	/**
	 * Whether the heat intro animation has already played; saved in onSaveInstanceState so it does
	 * not replay after the fragment is recreated.
	 */
	private boolean hasAnimated; // 抖动动画
	// 评论部分
	private String mArticleId, mArticleType;
	private LinearLayout llCommentContainer;
	private ExpandableListView commentListView;
	public CommentAdapter mCommentAdapter;
	private static final String TAG=ArticleMoreFragment.class.getSimpleName();
	private static final String KEY_HAS_ANIMATED = "has_animated";
	/**
	 * Set when the heat ad reports a popup; while set, the heat toast is suppressed. It is cleared
	 * after every release animation and at the start of addSdkHeatView.
	 */
	private boolean isAdPopViewShow;
	/**
	 * Holds the heat ad view; hidden by addSdkHeatView and shown again only when an ad view is
	 * added.
	 */
	private RelativeLayout rlHeatContainer;
	private PictureActivity pictureActivity;
	private LinearLayout bottom_left_share;
	private LinearLayout bottom_center_share;
	private LinearLayout bottom_right_share;
	/**
	 * Value 1 turns on the related magazine block and sends the source link to VPlayerActivity
	 * instead of a browser.
	 */
	private int magType;
	private RelativeLayout rlIntoChannel;
	private TextView channelNameTv;
	/**
	 * Channel entry data; set only when the meta has a foot item, so its click case relies on the
	 * entry being visible only in that case.
	 */
	private ContentFootVo mContentFootVo;
	private LinearLayout con_linear_new;
	private VPlayerActivity magActivity;
	
	/**
	 * comeFrom receives the newsSource parameter and must equal ArticleActivity.TAG or
	 * PictureActivity.TAG for onCreateView to inflate a layout; the "newsSource" key carries
	 * channelName instead.
	 */
	public static ArticleMoreFragment newInstance(ArticleMoreMetaInterface meta,boolean ismoreMargin,String newsSource,String newsTitle, String channelName, String tagId, int tagType,boolean isFromZQ) {
	    ArticleMoreFragment articleMoreFragment = new ArticleMoreFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("articleRelativeMeta", meta);
	    args.putBoolean("moreMargin", ismoreMargin);
	    args.putString("comeFrom", newsSource);
	    args.putString("newsTitle", newsTitle);
	    args.putString("newsSource", channelName);
	    args.putString("tagid", tagId);
	    args.putInt("tagtype", tagType);
	    args.putBoolean("isFromZQ", isFromZQ);
	    articleMoreFragment.setArguments(args);
	    return articleMoreFragment;
	}
	
	/**
	 * Starts empty rather than null, but onCreate overwrites it from the arguments, which can give
	 * null if the key is absent.
	 */
	private String comeFrom ="";
	private String newsTitle;
	private String newsSource;
	
	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
	    return super.getLayoutInflater(savedInstanceState);
	}
	
	public View getLayout() {
	    return mLayout;
	}
	
	/**
	 * The cast is attempted once per attach; a non-article host leaves aa null, and later code
	 * uses that null to choose the picture or player branch.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        aa = (ArticleActivity)activity;
		} catch (Exception e) {
		}
	}
	
	int resId;
	ViewGroup popularizeContainer;
	private boolean isAll = false;
	/**
	 * Runs before onCreateView, so the ad views and the argument fields are already reset or
	 * filled when the view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Dropping the ad references makes addSdkHeatView decide afresh which heat ad to create
	    // for this instance.
	    adHotView = null;
	    adView = null;
	    if (savedInstanceState!= null) {
	        hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
		}
	    Bundle bundle = getArguments();
	    if (bundle != null) {
	        mArticleMoreMeta = (ArticleMoreMetaInterface) bundle.getSerializable("articleRelativeMeta");
	        isMoreMargin  = bundle.getBoolean("moreMargin");
			comeFrom = bundle.getString("comeFrom");
			newsTitle = bundle.getString("newsTitle");
			newsSource = bundle.getString("newsSource");
			tagid = bundle.getString("tagid");
			tagType = bundle.getInt("tagtype");
			isFromZQ = bundle.getBoolean("isFromZQ");
			// pageID is set only for the two known caller tags; forwardArticle later compares it
			// to pick whether to send its picture-page event.
			if (comeFrom != null && comeFrom.equals(ArticleActivity.TAG)) {
				pageID = "01121";
			}else if (comeFrom != null && comeFrom.equals(PictureActivity.TAG)) {
				pageID = "01127";
			}
		}
	}

	/**
	 * Channel tag id; combined with tagType into the ad channel key and passed to every activity
	 * launched from the related lists.
	 */
	private String tagid = "";
	private boolean isADImage = false;
	/**
	 * Heat count read by HeatTask on its background thread; heat() stores it just before starting
	 * the task.
	 */
	private int numCount;
	private Toast toast;
	/**
	 * Value 10 skips the banner ad, 4 turns related news into a video grid, and 0 with a tag id is
	 * replaced by CommonUtils.getTagType when building the ad key.
	 */
	private int tagType;
	/**
	 * True when the host activity reported that it showed its own heat tip; while true, the heat
	 * toast is skipped and the flag is cleared instead.
	 */
	private boolean taskTipShow = false;
	/**
	 * Running 1-based index given to related news rows; it is not reset between calls, so a second
	 * list numbers its rows after the first.
	 */
	private int position = 0;
	/**
	 * True once a heat ad view has been placed; it mutes the tick sound and stops onCreateView
	 * from creating a new sound pool.
	 */
	private boolean isAdShow;
	
	/** 白天模式背景色 */
	private String[] white = new String[]{"#f5f5f5","#fff1e0","#f2efd7","#eeebf4"};
	/** 夜间模式背景色 */
	private String[] black = new String[]{"#2e2e2e","#392e2b","#3c3a33","#2e2f39"};
	/**
	 * When true, both ads come from lists already held by GetAd instead of a lookup by channel
	 * key.
	 */
	private boolean isFromZQ = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created on the main thread with this fragment as callback, so timer ticks posted from
		// the Timer thread are handled on the UI thread.
		handler = new Handler(this);
	    imgDowner = ImageDownloader.instance();
	    imgDowner.setUIHandler(null);

		// Only the two known caller tags inflate a layout; any other value leaves mLayout null and
		// every lookup below depends on it.
		if (comeFrom != null && comeFrom.equals(ArticleActivity.TAG)) {
			mLayout = inflater.inflate(R.layout.article_more, container, false);
		}else if (comeFrom != null && comeFrom.equals(PictureActivity.TAG)) {
			mLayout = inflater.inflate(R.layout.article_more_pictrue, container, false);
		}
		
		//查看信号源
		con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);
        con_mag = (LinearLayout) mLayout.findViewById(R.id.source_uri_container_mag);
		from = (TextView) mLayout.findViewById(R.id.label_relative_mag);
		to_Subscribe = (ImageView) mLayout.findViewById(R.id.label_relative_dingtye);
		source_address = (TextView) mLayout.findViewById(R.id.source_uri);
		source_mag_address = (TextView) mLayout.findViewById(R.id.source_uri_magazine);
		con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
		// 评论
		llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
		commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);

		rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);
		// 添加分享按钮
		bottom_left_share = (LinearLayout) mLayout.findViewById(R.id.bottom_left_share);
		bottom_center_share = (LinearLayout) mLayout.findViewById(R.id.bottom_center_share);
		bottom_right_share = (LinearLayout) mLayout.findViewById(R.id.bottom_right_share);

		// 主题跳转部分
		rlIntoChannel = (RelativeLayout) mLayout.findViewById(R.id.article_channel_linalayout);
		channelNameTv = (TextView) mLayout.findViewById(R.id.article_channel_name);
        // The channel entry is shown and clickable only for a foot item with a positive id; its
        // label is the channel name with the channel suffix appended.
        if(mArticleMoreMeta.getContentFootVo()!=null){
        	mContentFootVo = mArticleMoreMeta.getContentFootVo();
        	if(mContentFootVo.getId()>0){
        		rlIntoChannel.setVisibility(View.VISIBLE);
				rlIntoChannel.setOnClickListener(this);
				channelNameTv.setText(mContentFootVo.getName()+"频道");
        	}
        }

        setShareMenuSize();
		// Ids are cleared first and then taken from the host: ArticleActivity via aa,
		// PictureActivity directly; a VPlayerActivity host is only remembered, so both ids stay
		// null.
		mArticleId = null;
		mArticleType = null;
		if (aa != null) {
		   mArticleId = aa.getArticleId();
		   mArticleType = aa.getArticleType();
	       }else if (getActivity() != null && getActivity() instanceof PictureActivity) {
	           pictureActivity = (PictureActivity) getActivity();
	           mArticleId = ((PictureActivity) getActivity()).getArticleId();
	           mArticleType = ((PictureActivity) getActivity()).getArticleType();
	       }else if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
	           magActivity = (VPlayerActivity) getActivity();
	       }
		
		// The picture layout hides its split line from the start; note this call uses comeFrom
		// without the null check used above.
		if (comeFrom.equals(PictureActivity.TAG)) {
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);

		}
		
		// Without a primary url both the source link row and the magazine source label are hidden.
		if (TextUtils.isEmpty(mArticleMoreMeta.getPriurl())) {
			con.setVisibility(View.GONE);
			source_mag_address.setVisibility(View.GONE);
		}
		
		mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);
		magType = mArticleMoreMeta.getMagType();
		mag_List = mArticleMoreMeta.getRelativeMag();
		// Placeholder image for magazine covers, chosen by the current night mode setting.
		if (true == VivaApplication.config.isNightMode()) {
		    resId = R.drawable.night_default_loading_internest;
		    }else {
		    resId = R.drawable.day_default_loading_internest;
		    }
		
        // Magazine block, entered only for magType 1 with at least one related magazine; the
        // cover, subscribe, magazine source and heat container listeners are attached only here.
        if (magType == 1 && mag_List != null &&mag_List.size()>0) {
            mag_one =(ImageView) mLayout.findViewById(R.id.relative_mag_one);
            mag_two =(ImageView) mLayout.findViewById(R.id.relative_mag_two);
            mag_three =(ImageView) mLayout.findViewById(R.id.relative_mag_three);
        //相关杂志部分
        mLayout.findViewById(R.id.relative_mag_linear).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.relative_mag_linearlayout).setVisibility(View.VISIBLE);
		//数据加载与显示
		con_mag.setVisibility(View.VISIBLE);
		source_address.setVisibility(View.GONE);
		source_mag_address.setVisibility(View.VISIBLE);
		
		// Disables the subscribe button when a subscription matches the brand: its id must equal
		// the brand id and its type must equal the value from getIconUrl, both parsed as integers;
		// blank values skip the entry.
		ArrayList<Subscription> mSubscripList = VivaApplication.getUser(getActivity()).getmSubScription();
		if(mSubscripList != null){
		for (int i = 0; i < mSubscripList.size(); i++) {
			if(mArticleMoreMeta.getNewMeta_Brand_Mag() != null){
				String id = mArticleMoreMeta.getNewMeta_Brand_Mag().getId();
				String iconUrl = mArticleMoreMeta.getNewMeta_Brand_Mag().getIconUrl();
				int mId = mSubscripList.get(i).getId();
				int mSubType = mSubscripList.get(i).getType();
				if(TextUtils.isEmpty(id) ||TextUtils.isEmpty(iconUrl)){
					continue;
				}

				if((Integer.parseInt(id) == mId && Integer.parseInt(iconUrl) == mSubType)
						|| (Integer.parseInt(id) == mId && Integer.parseInt(iconUrl) == mSubType)){
					to_Subscribe.setEnabled(false);
					break;
				}else{
					to_Subscribe.setEnabled(true);
				}
			}
			}
		}
		
		
		// Cover size: screen width minus four paddings, split in three, with height four thirds of
		// width. For a 1080 px screen with 60 px of padding each cover is 340 by 453 px.
		int linearWidth = VivaApplication.config.getWidth() - (mLayout.findViewById(R.id.relative_mag_linearlayout).getPaddingLeft()+
				mLayout.findViewById(R.id.relative_mag_linearlayout).getPaddingRight()+
				mLayout.findViewById(R.id.relative_view_one).getPaddingLeft()+
				mLayout.findViewById(R.id.relative_view_two).getPaddingRight());
		int wid = linearWidth/3;
		int high = wid * 4 /3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, high);
		// Only the first three magazines get a cover; the three views share one LayoutParams
		// object, and any further entries are ignored.
		for (int i = 0; i < mag_List.size(); i++) {
			if(i==0){
				mag_one.setVisibility(View.VISIBLE);
				mag_one.setLayoutParams(params);
				VivaGeneralUtil.downloadImage(getActivity(), mag_one, mag_List.get(i).getImg(), resId,false);
			}else if(i==1){
				mag_two.setVisibility(View.VISIBLE);
				mag_two.setLayoutParams(params);
				VivaGeneralUtil.downloadImage(getActivity(), mag_two, mag_List.get(i).getImg(), resId,false);
			}else if(i==2){
			    mag_three.setVisibility(View.VISIBLE);
			    mag_three.setLayoutParams(params);
			    VivaGeneralUtil.downloadImage(getActivity(), mag_three, mag_List.get(i).getImg(), resId,false);
			}
		}
		
		mLayout.findViewById(R.id.seacher_more).setOnClickListener(this);
		
		// The origin label is set only when the brand has a non-empty name; otherwise the layout
		// text is kept.
		if (mArticleMoreMeta.getNewMeta_Brand_Mag() != null) {
			String str = mArticleMoreMeta.getNewMeta_Brand_Mag().getName();
			if (!TextUtils.isEmpty(str)) {
				from.setText("来自《"+str+"》");
			    }
		    }
		mag_one.setOnClickListener(this);
		mag_two.setOnClickListener(this);
		mag_three.setOnClickListener(this);
		to_Subscribe.setOnClickListener(this);
		con_mag.setOnClickListener(this);
		source_mag_address.setOnClickListener(this);
		rlHeatContainer.setOnClickListener(this);
		
	    }

        // The plain source link gets its listener for every footer type, unlike the magazine views
        // above.
        source_address.setOnClickListener(this);
		
		// The 50 dp margin is converted with the screen density; at density 3 it becomes 150 px.
		if(isMoreMargin){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)con.getLayoutParams();
			params.topMargin = (int) (50 * getActivity().getResources().getDisplayMetrics().density);
			con.setLayoutParams(params);
		}
	        
	        mLayout.findViewById(R.id.button_heat).setOnClickListener(this);
	        mRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);
	        toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
	        toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);
	        // An existing pool is released before a new one is made so only one pool is held; it
	        // allows 10 streams on the system audio stream.
	        if (!isAdShow) {
	        	if (sp != null) {
	        		sp.release();
	        	}
	        	sp = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
		        music=sp.load(getActivity(), R.raw.hott, 1);
	        }
	        mHeatButton.setBoolean(isADImage);
	        mHeatButton.setHandler(handler);
	        
	        // The button is seeded with the article's heat and the logged-in user's default heat
	        // count read from the user DAO; the label starts from the article heat.
	        int count= mArticleMoreMeta.getHot();
	        int defHotCount =  DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
	        mHeatButton.setHot(count, defHotCount);
	        mHeatButton.setOnClickListener(this);
	        mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
	        mHeatLabel.setTotalNumber(mArticleMoreMeta.getHot());
	        
	        // The bottom banner ad is inserted for every tagType except 10.
	        if(tagType != 10){
	        	addSdkArticleBannerView();
	        }
	        // The initial related list always uses the latest items, never the hottest.
	        showRelative(true);
	        
	        // In an article host the activity also receives touches from the list, the heat button
	        // and the whole page.
	        if (aa != null) {
	        	mRelativeContainer.setOnTouchListener(aa);
	        	mHeatButton.setOnTouchListener(aa);
	        	mLayout.setOnTouchListener(aa);
			}
	        // Comments load in the background; the heat ad is inserted last because it calls
	        // setBoolean on the heat button created above.
	        AppUtil.startTask(new HttpTask());
	        addSdkHeatView();
	        return mLayout;
	}

	
	/**
	 * Gives the three share buttons a fixed 94 by 34 dp size pinned left, centre and right, and
	 * routes their clicks to onClick; at density 2 each is 188 by 68 px.
	 */
	private void setShareMenuSize() {
		int w = (int) AndroidUtil.dip2px(getActivity(), 94);
		int h = (int) AndroidUtil.dip2px(getActivity(), 34);
		RelativeLayout.LayoutParams lpLeft1 = new RelativeLayout.LayoutParams(w, h);
		RelativeLayout.LayoutParams lpCenter1 = new RelativeLayout.LayoutParams(w, h);
		RelativeLayout.LayoutParams lpRight1 = new RelativeLayout.LayoutParams(w, h);
		lpLeft1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpCenter1.addRule(RelativeLayout.CENTER_IN_PARENT);
		lpRight1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottom_left_share.setLayoutParams(lpLeft1);
		bottom_center_share.setLayoutParams(lpCenter1);
		bottom_right_share.setLayoutParams(lpRight1);
		bottom_left_share.setOnClickListener(this);
		bottom_center_share.setOnClickListener(this);
		bottom_right_share.setOnClickListener(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    isStop =false;
	    if (comeFrom != null && comeFrom.equals(ArticleActivity.TAG)) {
            if (VivaApplication.config.isNightMode()) {
                    int blackBackgound = SharedPreferencesUtil.getBlackBackgound(getActivity());
                    mLayout.setBackgroundColor(Color.parseColor(black[blackBackgound]));
                    if(mCommentAdapter != null){
                            mCommentAdapter.setArticleColor(Color.parseColor(black[blackBackgound]));
                    }
	            }else{
                    int whiteBackgound = SharedPreferencesUtil.getWhiteBackgound(getActivity());
                    mLayout.setBackgroundColor(Color.parseColor(white[whiteBackgound]));
                    if(mCommentAdapter != null){
                            mCommentAdapter.setArticleColor(Color.parseColor(white[whiteBackgound]));
                    }
	            }
	    }else if (comeFrom != null && comeFrom.equals(PictureActivity.TAG)) {
            int blackBackgound = SharedPreferencesUtil.getBlackBackgound(getActivity());
    	    mLayout.setBackgroundColor(Color.parseColor("#212121"));
    	    if(mCommentAdapter != null){
    	            mCommentAdapter.setArticleColor(Color.parseColor(black[blackBackgound]));
    	    }
	    }
	}
	
	/**
	 * @param outState
	 *            状态保存
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
	}
	
	/**
	 * Whether the heat label was on screen at the last scroll check; starts true so clicks work
	 * before any scroll.
	 */
	boolean inScreen = true;
	
	
	/**
	 * Counts scroll calls only once; the first scroll forces inScreen to false so the intro can
	 * still play when the label was visible from the start.
	 */
	int indexScreen = 0;
	/**
	 * 滚动时检查热度控件是否进入屏幕，首次进入时播放动画
	 */
	public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
	    // The label counts as visible when its top in window coordinates lies strictly between 0
	    // and the screen height; only the move from outside to inside plays the 1.5 second
	    // animation, and hasAnimated stops any repeat.
	    if (indexScreen == 0) {
	        inScreen = false;
	        indexScreen ++;
	    }
	    
		if (mHeatLabel != null && !hasAnimated) {
			int loc[] = new int[2];
			mHeatLabel.getLocationInWindow(loc);
			int heightPixels = getResources().getDisplayMetrics().heightPixels;
	        if (loc[1] > 0 && loc[1] < heightPixels) {
			    //在屏幕内
	            if (!inScreen) {
	    		    mHeatButton.setAnimDuration(1500);
	    		    mHeatButton.startAnimation();
	    		    mHeatLabel.perfromWholeAnim();
	    		    inScreen = true;
	    		    hasAnimated = true;
	    		}
	        }else {
	            //不在屏幕内
	            inScreen = false;
	        }
		}
	}
	
	@Override
	public void onClick(View v) {
	    // Clicks are ignored only after a scroll has marked the label off screen and before the
	    // intro has played.
	    if(!hasAnimated && !inScreen){
	        return;
	    }
		int viewId = v.getId();
		switch (viewId) {
			// 点击频道小图标能进入频道聚合页
			case R.id.article_channel_linalayout:
				// The channel page is opened with the meta type parsed as an integer and the
				// channel name from the foot item.
				InterestActivity.invoke(getActivity(), mContentFootVo.getId(), Integer.parseInt(mArticleMoreMeta.getType()), Login.getLoginId(getActivity()), 108,"",mContentFootVo.getName(),true);
				break;
			case R.id.news_relative_item_container :
			    // The tag was set to the row's NewsMeta in showRelativeNews.
			    forwardArticle((NewsMeta)v.getTag());
				break;
			case R.id.label_relative_dingtye:
				// Subscribes to the brand; a result of 1 adds one to the local subscriber count,
				// and in both cases the button is realigned and disabled.
				if (! TextUtils.isEmpty(mArticleMoreMeta.getNewMeta_Brand_Mag().getId())) {
				    Subscription subscription = VivaApplication.getUser(getActivity()).newSubscription(
				    		Integer.parseInt(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()), 2, Login.getLoginId(getActivity()));
				    int res = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getActivity().getSupportFragmentManager());
					if(res == 1){
						int count = subscription.getSubcount();
						subscription.setSubcount(count+1);
					}
				    android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_mag_linear);
				    to_Subscribe.setLayoutParams(layoutParams);
				    to_Subscribe.setEnabled(false);
				}
				break;
			// Each cover opens the online magazine by its id and finishes the host activity.
			case R.id.relative_mag_one:
				VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(0).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
				getActivity().finish();
			break;
			case R.id.relative_mag_two:
				VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(1).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
				getActivity().finish();
			break;
			case R.id.relative_mag_three:
				VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(2).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
				getActivity().finish();
			break;
			// Opens the brand page for the brand id and finishes the host; an empty id does
			// nothing.
			case R.id.seacher_more:
				if (!TextUtils.isEmpty(mArticleMoreMeta.getNewMeta_Brand_Mag().getId())) {
				    Subscription subscription = VivaApplication.getUser(getActivity()).newSubscription(
				    		Integer.parseInt(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()), 2, Login.getLoginId(getActivity()));
				    BrandActivity.invoke(getActivity(), subscription);
				    getActivity().finish();
				}
			break;
			// Opens the magazine from the primary url, sends an event carrying the article id,
			// channel and heat, then finishes the host.
			case R.id.source_uri_magazine:
				VPlayerActivity.invokeOnline(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
		        PingBackBean bean = new PingBackBean("00021007", "", "", "");
		   		PingBackExtra pe= new PingBackExtra();
		   		pe.setMap("e52", mArticleMoreMeta.getId());
		   		pe.setMap("e53", newsSource);
		   		pe.setMap("e64", mArticleMoreMeta.getHot()+"");
		   		bean.setJsonBeanExtra(pe);
		   		PingBackUtil.JsonToString(bean,getActivity());
				getActivity().finish();
			break;
			case R.id.source_uri_container_mag:
				VPlayerActivity.genIntent(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
			break;
			// For magType 1 the magazine is opened and the event carries the heat under e64;
			// otherwise playback is paused, the url is opened in a browser and e64 carries the
			// url.
			case R.id.source_uri:
			case R.id.source_uri_container:
			    if (magType == 1) {
					VPlayerActivity.invokeOnline(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId(), false);
			        PingBackBean bean5th = new PingBackBean("00021007", "","","");
			   		PingBackExtra pe5th= new PingBackExtra();
			   		pe5th.setMap("e52", mArticleMoreMeta.getId());
			   		pe5th.setMap("e53", newsSource);
			   		pe5th.setMap("e64", mArticleMoreMeta.getHot()+"");
			   		bean5th.setJsonBeanExtra(pe5th);
			   		PingBackUtil.JsonToString(bean5th,getActivity());
			    }else{
			    	VivaPlayerInstance.onViewPause();
			        linkUrl(mArticleMoreMeta.getPriurl());
			        PingBackBean beanSource = new PingBackBean("00021007", "","","");
			   		PingBackExtra peSource= new PingBackExtra();
			   		peSource.setMap("e52", mArticleMoreMeta.getId());
			   		peSource.setMap("e53", newsSource);
			   		peSource.setMap("e64", mArticleMoreMeta.getPriurl());
			   		beanSource.setJsonBeanExtra(peSource);
			   		PingBackUtil.JsonToString(beanSource,getActivity());
			    }
			break;
			// The clicked button id is passed on so the host knows which share target was chosen;
			// other hosts ignore the click.
			case R.id.bottom_left_share:
			case R.id.bottom_center_share:
			case R.id.bottom_right_share:
				if (getActivity() != null && getActivity() instanceof ArticleActivity) {
					((ArticleActivity)getActivity()).share(true, viewId);
				}else if (getActivity() != null && getActivity() instanceof PictureActivity) {
					((PictureActivity)getActivity()).intentToShare(true,viewId);
					
				}
				break;
			default:
				break;
		}
		// Runs after every click that passed the check at the top, whatever the case above did.
		dataReporting(v);
	}
	
	/**
	 * Sends one pingback per click, chosen by caller tag and view id. The magazine cover and
	 * more-button cases send their own events and leave id null; other cases set id and at most
	 * one extra for the shared send at the end, and unlisted views send nothing.
	 */
	private void dataReporting(View v) {
		String id = null;
		String extraKey = null;
		String extraValue = null;
		String pageId = "";
		String subPageId = "";
		int viewId = v.getId();
		// 文章页
		if(comeFrom.equals(ArticleActivity.TAG)){
			pageId = "01121";
			switch(viewId){
				case R.id.article_channel_linalayout:
					id = "011210015";
					extraValue = mArticleMoreMeta.getId();
					extraKey = "e52";
					break;
				case R.id.relative_mag_one:
					subPageId = "01132";
					PingBackBean bean = new PingBackBean("011210011", "","01121", subPageId);
					PingBackExtra pe = new PingBackExtra();
					pe.setMap("e42", String.valueOf(mag_List.get(0).getId()));
					bean.setJsonBeanExtra(pe);
					PingBackUtil.JsonToString(bean,getActivity());
					break;
				case R.id.relative_mag_two:
					subPageId = "01132";
					PingBackBean bean1 = new PingBackBean("011210011", "","01121", subPageId);
					PingBackExtra pe1 = new PingBackExtra();
					pe1.setMap("e42", String.valueOf(mag_List.get(1).getId()));
					bean1.setJsonBeanExtra(pe1);
					PingBackUtil.JsonToString(bean1,getActivity());
					break;
				case R.id.relative_mag_three:
					subPageId = "01132";
					PingBackBean bean2 = new PingBackBean("011210011", "","01121", subPageId);
					PingBackExtra pe2 = new PingBackExtra();
					pe2.setMap("e42", String.valueOf(mag_List.get(2).getId()));
					bean2.setJsonBeanExtra(pe2);
					PingBackUtil.JsonToString(bean2,getActivity());
					break;
				case R.id.seacher_more:
					// The sub page id depends on whether the subscribe button is still enabled,
					// which onCreateView and the subscribe click tie to the subscription state.
					if(to_Subscribe.isEnabled()){
						subPageId = "01137";
						PingBackBean bean3 = new PingBackBean("011210010", "","01121", subPageId);
						PingBackExtra pe3 = new PingBackExtra();
						pe3.setMap("e67", mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
						bean3.setJsonBeanExtra(pe3);
						PingBackUtil.JsonToString(bean3,getActivity());
					}else{
						subPageId = "01145";
						PingBackBean bean4 = new PingBackBean("011210010", "","01121", subPageId);
						PingBackExtra pe4 = new PingBackExtra();
						pe4.setMap("e67", mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
						bean4.setJsonBeanExtra(pe4);
						PingBackUtil.JsonToString(bean4,getActivity());
					}
					break;
				//推荐阅读
				case R.id.news_relative_item_container:
					id = "011210009";
					extraValue = String.valueOf(((NewsMeta)v.getTag()).getPosition());
					extraKey = "e45";
					break;
				case R.id.button_heat:
					id = "011210004";
					break;
			}
		}
		// 图集页
		else if(comeFrom.equals(PictureActivity.TAG)){
			pageId = "01127";
			switch(viewId){
				case R.id.news_relative_item_container:
					id = "011270003";
					extraValue = String.valueOf(((NewsMeta)v.getTag()).getPosition());
					extraKey = "e45";
					break;
				case R.id.button_heat:
					id = "011270001";
					break;
				case R.id.source_uri:
				case R.id.source_uri_container:
					id = "011270002";
					break;
			}
		}
		if (id != null) {
			PingBackBean bean = new PingBackBean(id, "", pageId, subPageId);
			if(null != extraValue){
				PingBackExtra pe = new PingBackExtra();
				pe.setMap(extraKey, extraValue);
				bean.setJsonBeanExtra(pe);
			}
			PingBackUtil.JsonToString(bean,getActivity());
		}
	}

	/**
	 * Records a heat of count points: the meta's hot value rises by one while the label is given
	 * the full count, the button plays an 800 ms animation, and HeatTask sends numCount to the
	 * server.
	 */
	private void heat(int count){
   	 numCount = count;
   	 mArticleMoreMeta.setHot(mArticleMoreMeta.getHot() + 1);
   	 mHeatButton.setAnimDuration(800);
   	 mHeatButton.heat();
   	 mHeatLabel.handleHeat(count);
   	 AppUtil.startTask(new HeatTask());
    }
	
	/**
	 * Hides both floating counters so they are not left half-animated and stops all three ad
	 * views.
	 */
	@Override
	public void onStop() {
		super.onStop();
		isStop =true;
		
		if (toastNumD != null && toastNum != null) {
			if (toastNumD.isShown()) {
				toastNumD.setVisibility(View.GONE);
			}
			
			if (toastNum.isShown()) {
				toastNum.setVisibility(View.GONE);
			}
		}
		
		if (adHotView != null) {
			adHotView.stop();
		}
		if (adView != null) {
			adView.stop();
		}
		if (adBannerView != null) {
			adBannerView.stop();
		}
	}
	
	/**
	 * Category 1 shows news, as a video grid when tagType is 4; category 2 shows galleries; any
	 * other category leaves the container as inflated.
	 */
	private void showRelative(boolean latest) {
		switch (mArticleMoreMeta.getCategory()) {
			case 1:
				if(tagType == 4){
					showRelativeNews(latest,true);
				}else{
					showRelativeNews(latest,false);
				}
				break;
			case 2:
				showRelativeGallery(latest);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Clears the container and shows at most six items; with none, the heading, split line and
	 * label row are hidden.
	 */
	private void showRelativeNews(boolean latest,boolean isVideo) {
		mRelativeContainer.removeAllViews();
		List relativeNews = null;
		if (latest) {
			relativeNews = mArticleMoreMeta.getRelativeLatest();
		}else {
			relativeNews = mArticleMoreMeta.getRelativeHotest();
		}
		
		ArrayList<NewsMeta> views = new ArrayList<NewsMeta>();
		// A longer list is cut to its first six, so nine items give indexes 0 to 5.
		if(relativeNews.size() > 6){
			for (int i = 0; i < 6; i++) {
				views.add((NewsMeta) relativeNews.get(i));
			}
		}else{
			views.addAll(relativeNews);
		}
		if(views.size()==0){
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		}
		if(isVideo){
			// Video rows use the same two-column grid as galleries, through the NewsMeta
			// constructor of GridAdapter.
			LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GridView mGrid =(GridView)mLayoutInflater.inflate(R.layout.article_relative_pic_layout,mRelativeContainer, false);
			mGrid.setOnItemClickListener(this);
			mGrid.setAdapter(new GridAdapter(views));
			mRelativeContainer.addView(mGrid);
		}else{
			LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
			for (NewsMeta meta : views) {
			    View newsItemView = mLayoutInflater .inflate(R.layout.article_relative_layout, mRelativeContainer, false);
			    // Pre-increment makes the first row 1; six rows are numbered 1 to 6 on the first
			    // call.
			    meta.setPosition(++position);
				newsItemView.setTag(meta);
				newsItemView.setOnClickListener(this);
				TextView relative_list_item_title=(TextView) newsItemView.findViewById(R.id.relative_list_item_title);
				relative_list_item_title.setText(meta.getTitle());
				TextView relative_list_item_subtitle=(TextView) newsItemView.findViewById(R.id.relative_list_item_subtitle);
				relative_list_item_subtitle.setText(DateUtil.getDistanceTimeForList(meta.getTime()));
				
				ImageView imageView = (ImageView) newsItemView.findViewById(R.id.relative_imageview);
				
				
				// Every caller except the article page gets the dark placeholder and night text
				// colours.
				if (!comeFrom.equals(ArticleActivity.TAG)) {
					imageView.setImageResource(R.drawable.night_default_image);
					relative_list_item_title.setTextColor(getActivity().getResources().getColor(R.color.night_139));
					relative_list_item_subtitle.setTextColor(getActivity().getResources().getColor(R.color.night_140));
				}
				
				// A row without an image url hides its image view instead of showing the
				// placeholder.
				if (StringUtil.isEmpty(meta.getImg())) {
					imageView.setVisibility(View.GONE);
				}else {
					imageView.setVisibility(View.VISIBLE);
					imgDowner.download(meta.getImg(), imageView, null,getActivity());
				}
				mRelativeContainer.addView(newsItemView);	
				if(aa != null){
					newsItemView.setOnTouchListener(aa);
					relative_list_item_title.setOnTouchListener(aa);
			    }
			}
		}
	}
	
	/**
	 * Same six-item cap and empty-state hiding as showRelativeNews, but always as a grid.
	 */
	private void showRelativeGallery(boolean latest) {
		mRelativeContainer.removeAllViews();
		List relativeGallery = null;
		if (latest) {
			relativeGallery = mArticleMoreMeta.getRelativeLatest();
		}else {
			relativeGallery = mArticleMoreMeta.getRelativeHotest();
		}
		
		List<GalleryMeta> views = new ArrayList<GalleryMeta>();
		if(relativeGallery.size() > 6){
			for (int i = 0; i < 6; i++) {
				views.add((GalleryMeta) relativeGallery.get(i));
			}
		}else{
			views.addAll(relativeGallery);
		}
		if(views.size()==0){
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		}
		
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView mGrid =(GridView)mLayoutInflater.inflate(R.layout.article_relative_pic_layout,mRelativeContainer, false);
		mGrid.setOnItemClickListener(this);
		mGrid.setAdapter(new GridAdapter(views));
		mRelativeContainer.addView(mGrid);	
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
  	}
	
	
	/**
	 * Builds the cell click handler: it always sends an event with the cell's 0-based position,
	 * then opens a GalleryMeta in PictureActivity or a NewsMeta as a video article; other objects
	 * only send the event.
	 */
	private View.OnClickListener getOnGalleryClickListener(final Object object,final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PingBackBean bean = new PingBackBean("011270003", "", "01127", "01127");
				PingBackExtra pe = new PingBackExtra();
				pe.setMap("e45", String.valueOf(position));
				bean.setJsonBeanExtra(pe);
				PingBackUtil.JsonToString(bean,getActivity());
				if (object != null &&object instanceof GalleryMeta) {
					GalleryMeta meta =	(GalleryMeta)object;
					PictureActivity.invoke(getActivity(), String.valueOf(meta.getId()),String.valueOf(meta.getType()), true,tagid);
				}else if (object != null &&object instanceof NewsMeta) {
					NewsMeta meta =	(NewsMeta)object;
					// The video details go with the article launch; the duration is formatted by
					// DateUtil.parserTimeLongToHMS and the player is reset first by onBackInit.
					VivaVideo vivaVideo = new VivaVideo();
					 vivaVideo.videoSource = meta.getVideo_id();
					 vivaVideo.videoCoverUrl = meta.getImg();
					 vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(meta.getVideo_duration());
					 vivaVideo.videoTitle = meta.getTitle();
					 VivaPlayerInstance.onBackInit();
					 // Falls back to -1 when the type is not a number, so the launch still
					 // happens.
					 int type = -1;
					 try{
						 type = Integer.parseInt(meta.getType());
					 }catch (Exception e) {
						 e.printStackTrace();
					 }
					 ArticleActivity.invoke(getActivity(), meta.getId(),type, false, meta.getResouce(),tagid,vivaVideo,meta.getUrl(),false,null,false,tagType+"");
				}
			}
		};
	}
	
	/**
	 * Serves gallery or news items depending on which constructor ran; only one list is set, and
	 * every method checks the gallery list first.
	 */
	class GridAdapter extends BaseAdapter{

		private int itemWidth;
		private int itemHeight;
		private List<GalleryMeta> mGalleryMeta;
		private List<NewsMeta> mNewsMeta;
		LayoutInflater inflater;

		class ViewHolder{
			ImageView coverView;
			TextView titleView;
			TextView subtitleView;
			TextView play_text;
			RelativeLayout play_layout;
		}
		
		public GridAdapter(List<GalleryMeta> galleryMetas){
			mGalleryMeta = galleryMetas;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Cells are 105 dp high and take half of the screen minus 25 dp on each side and a 10
			// dp gap; on a 1080 px screen at density 3 that is 450 by 315 px.
			itemHeight = (int) (105 * getActivity().getResources().getDisplayMetrics().density);
			itemWidth = (getActivity().getResources().getDisplayMetrics().widthPixels - (int) (25 * getActivity().getResources().getDisplayMetrics().density) * 2 - (int) (10 * getActivity().getResources().getDisplayMetrics().density)) / 2;
		}
		
		/**
		 * The overload is picked by static type: showRelativeNews passes an ArrayList of NewsMeta
		 * and lands here, while showRelativeGallery passes a List and uses the gallery
		 * constructor.
		 */
		public GridAdapter(ArrayList<NewsMeta> newsMetas){
			mNewsMeta = newsMetas;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemHeight = (int) (105 * getActivity().getResources().getDisplayMetrics().density);
			itemWidth = (getActivity().getResources().getDisplayMetrics().widthPixels - (int) (25 * getActivity().getResources().getDisplayMetrics().density) * 2 - (int) (10 * getActivity().getResources().getDisplayMetrics().density)) / 2;
		}
		
		@Override
		public int getCount() {
			if(mGalleryMeta != null){
				return mGalleryMeta.size();
			}else if(mNewsMeta != null){
				return mNewsMeta.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if(mGalleryMeta != null){
				return mGalleryMeta.get(position);
			}else if(mNewsMeta != null){
				return mNewsMeta.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the ViewHolder stored in the view's tag; the click listener is set again on each
		 * bind so a recycled cell opens its current item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.article_relative_pic_item, parent, false);
				holder.coverView = (ImageView) view.findViewById(R.id.imageview);
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.play_layout=(RelativeLayout) view.findViewById(R.id.play_layout);
				holder.subtitleView = (TextView) view.findViewById(R.id.time);
				holder.play_text=(TextView) view.findViewById(R.id.play_text);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			if (!comeFrom.equals(ArticleActivity.TAG)) {
				holder.coverView.setBackgroundResource(R.drawable.night_default_image);
				holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.night_139));
				holder.subtitleView.setTextColor(getActivity().getResources().getColor(R.color.night_140));
			}
			// Galleries hide the play badge; news cells show it with the video duration in white.
			if(mGalleryMeta != null){
				holder.play_layout.setVisibility(View.GONE);
				GalleryMeta meta = mGalleryMeta.get(position);
				holder.titleView.setText(meta.getTitle());
				if(meta.getTime() > 0){
					holder.subtitleView.setText(DateUtil.getDistanceTime(meta.getTime()));
				}
				// The width and height bundle is passed to the image downloader with the cell size
				// computed in the constructor.
				Bundle bundleGalleryRelative = new Bundle();
				bundleGalleryRelative.putInt("width", itemWidth);
				bundleGalleryRelative.putInt("height", itemHeight);
				imgDowner.download(meta.getCover(), holder.coverView, bundleGalleryRelative, getActivity());
				view.setOnClickListener(getOnGalleryClickListener(meta,position));
				}else if(mNewsMeta != null){
					holder.play_layout.setVisibility(View.VISIBLE);
					NewsMeta meta = mNewsMeta.get(position);
					holder.titleView.setText(meta.getTitle());
					if(meta.getTime() > 0){
						holder.subtitleView.setText(DateUtil.getDistanceTime(meta.getTime()));
					}
					holder.play_text.setTextColor(Color.parseColor("#ffffff"));
					holder.play_text.setText(DateUtil.parserTimeLongToHMS(meta.getVideo_duration()));
					Bundle bundleNewsRelative = new Bundle();
					bundleNewsRelative.putInt("width", itemWidth);
					bundleNewsRelative.putInt("height", itemHeight);
					imgDowner.download(meta.getImg(), holder.coverView, bundleNewsRelative, getActivity());
					view.setOnClickListener(getOnGalleryClickListener(meta,position));
			}
			return view;
		}
	}
	
	/**
	 * Opens a related article: sets ArticleActivity.SOURCE to "1", parses the type with -1 on
	 * failure, launches the article, sends an event only for the picture page, and saves the item
	 * to history with the article id stored as its url.
	 */
	private void forwardArticle(NewsMeta meta){
		ArticleActivity.SOURCE = "1";
		String url=meta.getUrl();
		int type = -1;
        try {
			type = Integer.parseInt(meta.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArticleActivity.invoke(getActivity(), meta.getId(),type, false, newsSource,tagid,null,url,tagType+"");
		if(pageID.equals("01127")){
			PingBackBean bean = new PingBackBean("011270003", "", "01127", "");
			PingBackExtra pe = new PingBackExtra();
			pe.setMap("e40", "");
			bean.setJsonBeanExtra(pe);
			PingBackUtil.JsonToString(bean,getActivity());
		}
		TopicItem item = new TopicItem();
		item.setUrl(meta.getId());
		item.setTitle(meta.getTitle());
		item.setAction(type);
		FileUtil.instance().saveHistory(item);
	}
	
	
	/**
	 * An empty url does nothing; otherwise the external browser loader is used when installed,
	 * else the in-app WebActivity.
	 */
	private void linkUrl(String url){
		if(!TextUtils.isEmpty(url)) {
			if(OpenQQMttLoader.isBrowserInstalled(getActivity())){
				OpenQQMttLoader.loadUrl(getActivity(), url, null);
			}else {
				WebActivity.invoke(getActivity(), url ,"");
			}
		}
	}
	
	/**
	 * Clears queued handler messages so ticks or tips already posted are not handled after detach.
	 */
	@Override
	public void onDetach() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		isAll = false;
		super.onDetach();
	}
	
	/**
	 * Frees the sound pool created in onCreateView; clearing the field lets a later release check
	 * skip it.
	 */
	@Override
	public void onDestroy() {
		if (sp != null) {
			sp.release();
			sp = null;
		}
		super.onDestroy();
	}

	/**
	 * Removes the banner view from its container when the view hierarchy is torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if (popularizeContainer != null) {
            popularizeContainer.removeAllViews();
        }
	}
	
	/**
	 * Cancels a pending toast and stops the banner ad each time the page is paused.
	 */
	@Override
	public void onPause() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (adBannerView != null) {
			adBannerView.stop();
		}
		super.onPause();
	}
	
	/**
	 * Sends the article id, type and numCount on a background thread; the result is not used.
	 */
	private class HeatTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			HttpHelper httpHelper = new HttpHelper();
			httpHelper.heat(mArticleMoreMeta.getId(), mArticleMoreMeta.getType(),numCount+"");
			return null;
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		VivaLog.d(TAG, "handleMessage(). msg: " + msg.what);
		// While stopped the message is consumed and nothing is updated.
		if (isStop) {//界面已退到后台
			return true;
		}
		if (msg!= null) {
			switch (msg.what) {
			case MSG_TIP_SHOW:
				// A release with no counted tick leaves i at 0, so nothing is animated, sent or
				// reported.
				if (i == 0) {
					return true;
				}
				taskTipShow = false;
				// While an ad popup is showing, CommonUtils is told so during the host's animation
				// check and cleared afterwards; a true result from the host means it showed its
				// own tip, and that suppresses the toast.
				if (isAdPopViewShow) {
					CommonUtils.getCommonInstance().setIfAdShow(true);
				}
				if(getActivity() instanceof ArticleActivity){
					if ( ((ArticleActivity)getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat)) {
						taskTipShow = true;
					}
				}else if(getActivity() instanceof PictureActivity){
					if (((PictureActivity)getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat)) {
						taskTipShow = true;
					}
				}
				CommonUtils.getCommonInstance().setIfAdShow(false);
				if (isAdPopViewShow) {
					taskTipShow = false;
				}
				// The small counter is swapped for the large one, which plays the hot_num_long
				// animation and keeps its end state through setFillAfter.
				toastNum.setVisibility(View.GONE);
				toastNumD.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					Animation outanim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.hot_num_long);
					toastNumD.setAnimation(outanim);
					outanim.setFillAfter(true);
					outanim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							toastNumD.setVisibility(View.GONE);
							// The count is sent only when the animation ends, so heat gets the
							// final value of i.
							heat(i);
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
							// A press that reached 100 ticks shows the third image; otherwise the
							// first toast uses the layout as inflated and later ones show the
							// second image.
							if (i == 100) {
								LayoutInflater inflater = getActivity()
										.getLayoutInflater();
								View layout = inflater.inflate(
										R.layout.toast_font, null);
								ImageView iv_three = (ImageView) layout
										.findViewById(R.id.toast_font_imageview_three);
								ImageView iv_two = (ImageView) layout
										.findViewById(R.id.toast_font_imageview_two);
								ImageView iv = (ImageView) layout
										.findViewById(R.id.toast_font_imageview);
								if (iv_three.getVisibility() == View.GONE) {
									iv_three.setVisibility(View.VISIBLE);
								}
								if (iv_three.getVisibility() == View.VISIBLE) {
									iv_two.setVisibility(View.GONE);
									iv.setVisibility(View.GONE);
								}
								// The toast is shown only when neither the host tip nor the ad
								// popup appeared; otherwise the host flag is cleared for the next
								// press.
								if(!taskTipShow&&!isAdPopViewShow){
									toast = new Toast(getActivity());
								    toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(layout);
									toast.show();
								}else{
									taskTipShow = false;
								}
								j = 1;
							} else if (j == 0) {
								LayoutInflater inflater = getActivity()
										.getLayoutInflater();
								View layout = inflater.inflate(
										R.layout.toast_font, null);
								if(!taskTipShow&&!isAdPopViewShow){
									toast = new Toast(getActivity());
								    toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(layout);
									toast.show();
								}else{
									taskTipShow = false;
								}
								j = 1;
							} else if (j == 1) {
								LayoutInflater inflater = getActivity()
										.getLayoutInflater();
								View layout = inflater.inflate(
										R.layout.toast_font, null);
								ImageView iv_three = (ImageView) layout
										.findViewById(R.id.toast_font_imageview_three);
								ImageView iv_two = (ImageView) layout
										.findViewById(R.id.toast_font_imageview_two);
								ImageView iv = (ImageView) layout
										.findViewById(R.id.toast_font_imageview);
								if (iv_two.getVisibility() == View.GONE) {
									iv_two.setVisibility(View.VISIBLE);
								}
								if (iv_two.getVisibility() == View.VISIBLE) {
									iv_three.setVisibility(View.GONE);
									iv.setVisibility(View.GONE);
								}
								if(!taskTipShow&&!isAdPopViewShow){
									toast = new Toast(getActivity());
								    toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(layout);
									toast.show();
								}else{
									taskTipShow = false;
								}
							}
							// Both flags are reset after each release so the next press starts
							// from zero.
							isAdPopViewShow = false;
							i = 0;
						}
					});
				}
				// Sends the heat event for the article or picture page; other caller tags send
				// nothing.
				String id = null;
				String page = "";
				if (comeFrom.equals(ArticleActivity.TAG)) {
					id = "011210004";
					page = "01121";
				}else if (comeFrom.equals(PictureActivity.TAG)) {
					id = "011270001";
					page = "01127";
				}
				if (id != null) {
					PingBackBean bean = new PingBackBean(id, "", page, "");
					PingBackExtra pe=new PingBackExtra();
					bean.setJsonBeanExtra(pe);
					PingBackUtil.JsonToString(bean, getActivity());
				}
				break;
			case MSG_ADD_NUM:
			    // Each tick shows the small counter, plays the tick sound unless an ad sits in the
			    // heat area, and grows the text from 21 to 29 sp over the first nine ticks before
			    // it stays at 29.
			    if (!toastNum.isShown()) {
					toastNum.setVisibility(View.VISIBLE);
				}
		        if (!isAdShow) {
		        	sp.play(music, 1, 1, 0, 0, 1.0f);
		        }
				i = i + 1;
				if (i < 10) {
					try {
						Thread.sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					toastNum.setTextSize(20 + i);
				}
				toastNum.setText(i + "");
				toastNumD.setText(i + "");
				break;
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * 是否快速点击
	 */
	private boolean isFastDoubleClick() {
		// Returns true when less than 8 s passed since the last accepted call; only accepted calls
		// update lastShowTime, so a burst stays blocked until 8 s after its first call, and two
		// calls in the same millisecond both pass.
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastShowTime;
		if (0 < timeD && timeD < 8000) {
			return true;
		}
		lastShowTime = currentTime;
		return false;
	}
	
	 /**
	  * Returns 0 until onCreateView has created the label.
	  */
	 public int getHeatNumber(){
		 return mHeatLabel == null ? 0 : mHeatLabel.getTotalNumber();
	 }
	 

	/**
	 * Accumulates comment items across successful loads; it is appended to and never cleared here.
	 */
	public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();

	/**
	 * Fetches the comment list for the host's article ids in the background; a result with code 0
	 * goes to onSucceed, a null result or any other code to onError.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			   return helper.getCommentList(mArticleId,mArticleType, "0", "5", 3);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			if (result != null && result.getCode() == 0) {
				onSucceed(result);
			} else {
				onError();
			}
		}
	}

	/**
	 * Ignores results that arrive after the fragment lost its activity. The comment count reaches
	 * the host even when it is zero, but the list is shown only when there are items; the adapter
	 * is built from the items just stored in the host's newModel.
	 */
	private void onSucceed(Result<CommentListNewModel> result) {
		if(getActivity() == null){
			return;
		}
		int commentCount = 0;
		CommentListNewModel data = result.getData();
		if (data != null){
			commentCount = data.getCommentCount();
		}

		if(aa != null){
			aa.mHotFinish = true;
		    aa.setCommentCount(commentCount);
		}else if(getActivity() != null && getActivity() instanceof PictureActivity){
			((PictureActivity)getActivity()).setCommentCount(commentCount);
		}

		if (data != null && data.getListNewModelItems().size() > 0) {
			llCommentContainer.setVisibility(View.VISIBLE);
			newModelItems.addAll(data.getListNewModelItems());
			if(aa != null){
				aa.newModel.setListNewModelItems(data.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), aa.newModel.getListNewModelItems(),null);
			}else if(getActivity() != null && getActivity() instanceof PictureActivity){
				pictureActivity.newModel.setListNewModelItems(data.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), pictureActivity.newModel.getListNewModelItems(),null);
			}
			commentListView.setAdapter(mCommentAdapter);
			mCommentAdapter.setArticleFlag(true);
			if (!comeFrom.equals(ArticleActivity.TAG)) {
				mCommentAdapter.setFromPicture(true);
			}
			// Any tap on a comment opens the full comment page of the host, with a pingback for
			// article and picture hosts.
			commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {
					
					if(aa != null){
						PingBackUtil.JsonToString(new PingBackBean("011210014", "", "01121", ""),aa);
						aa.intentToComment(false);
					}else if(getActivity() != null && getActivity() instanceof PictureActivity){
						((PictureActivity)getActivity()).intentToComment(false);
						PingBackUtil.JsonToString(new PingBackBean("011250009","","01125",""),getActivity());
					}else if(getActivity() != null && getActivity() instanceof VPlayerActivity){
						((VPlayerActivity)getActivity()).intentToComment(false);
					}
					// Returning true stops the list from expanding the tapped group.
					return true;
				}
				
			});
		}
	}
	
	private void onError() {
	}
	
	private AdView adView = null;
	
	private AdHotView adHotView = null;

	/**
	 * 插入热点广告条
	 */
	private void addSdkHeatView(){
		// Builds the ad placed over the heat button. The channel key is "tagType.tagid", so
		// tagType 3 and tagid "55" give "3.55"; with tagType 0 the type is looked up from tagid,
		// and with no tagid the key stays empty.
		isAdShow = false;
		isAdPopViewShow = false;
		if(getActivity() == null){
			return;
		}
		String channel = "";
		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);
		if (tagType != 0 && !TextUtils.isEmpty(tagid)) {
			channel = tagType + "." + tagid;
		}else if (!TextUtils.isEmpty(tagid)) {
			tagType=CommonUtils.getTagType(tagid);
			channel = tagType + "." + tagid;
		}
		VivaLog.d(TAG, "addSdkHeatView(). channel: " + channel);
		// A preloaded heat ad is used only when isFromZQ is true and the list has entries;
		// otherwise GetAd builds a view for the channel key.
		if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
				adHotView = new AdHotView(getActivity());
				adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
				adHotView.create();
				adHotView.setListener(new AdHotView.OnShowPopupListener() {
					@Override
					public void onPopupShow(View view) {
						if (view != null) {
							isAdPopViewShow = true;
						}
					}
				}, new AdHotView.OnHotAdViewListener() {
					@Override
					public void onLongClickStart() {
						longClickStart();
					}
					@Override
					public void onLongClickEnd() {
						longClickEnd();
					}

					// A single tap runs the counter for 50 ms, enough for the first tick, which
					// fires at 0 ms.
					@Override
					public void onClick() {
						longClickStart();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								longClickEnd();
							}
						}, 50);
					}
				});
		}else{
			adView = GetAd.instance().getHotView(getActivity(), channel, new AdHotView.OnShowPopupListener() {
				@Override
				public void onPopupShow(View view) {
					if (view != null) {
						isAdPopViewShow = true;
					}
				}
			}, new AdHotView.OnHotAdViewListener() {
				@Override
				public void onLongClickStart() {
					longClickStart();
				}
				@Override
				public void onLongClickEnd() {
					longClickEnd();
				}

				@Override
				public void onClick() {
					longClickStart();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							longClickEnd();
						}
					}, 50);
				}
			});
		}
		// The container stays hidden unless one of the two ad views is added below.
		rlHeatContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams paramsIndex = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (adHotView != null) {
			adHotView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(getActivity(), adData);
				}

				@Override
				public void onJumpApp(Context context, AdData adData) {
				}
			});
		}else if(adView!=null){
			adView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(getActivity(), adData);
				}

				@Override
				public void onJumpApp(Context context, AdData adData) {
				}
			});
		}

		// With an ad in place the heat button is switched by setBoolean(true) and isAdShow mutes
		// the tick sound.
		if (adHotView != null) {
			rlHeatContainer.addView(adHotView, paramsIndex);
			rlHeatContainer.setVisibility(View.VISIBLE);
			mHeatButton.setBoolean(true);
			isAdShow = true;
		}else if (adView != null) {
			rlHeatContainer.addView(adView, paramsIndex);
			rlHeatContainer.setVisibility(View.VISIBLE);
			mHeatButton.setBoolean(true);
			isAdShow = true;
		}
	}

	AdView adBannerView;
	/**
	 * 插入底栏广告条
	 */
	private void addSdkArticleBannerView(){
		// Builds the bottom banner from the first ad entry: the preloaded banner list when
		// isFromZQ is true and that list exists, else GetAd's channel ads of type FOOT_BAN. The
		// view class comes from the ad type and may be null, and then the container stays hidden.
		if(getActivity() == null){
			return;
		}
		popularizeContainer = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
		popularizeContainer.setVisibility(View.GONE);
		adBannerView = null;
		String channel = "";
		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);
		if (tagType != 0 && !TextUtils.isEmpty(tagid)) {
			channel = tagType + "." + tagid;
		}else if (!TextUtils.isEmpty(tagid)) {
			tagType=CommonUtils.getTagType(tagid);
			channel = tagType + "." + tagid;
		}
		VivaLog.d(TAG, "addSdkArticleBannerView(). channel: " + channel);
		List<AdData> adDataList = null;
		if (isFromZQ && GetAd.instance().getmBannerViewList() != null) {
			adDataList = GetAd.instance().getmBannerViewList();
		}else{
			adDataList = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), channel, "FOOT_BAN");
		}
		if(adDataList != null && adDataList.size() > 0 && adDataList.get(0) != null){
			final AdData adData = adDataList.get(0);
			adBannerView = AdView.getAdViewByAdViewType(getActivity(), adData.type);
			if(adBannerView != null){
				adBannerView.setAdData(adData);
				adBannerView.setShareListener(new OnShareListener() {
					@Override
					public void onShare(AdData adData) {
						GetAd.instance().adShare(getActivity(), adData);
					}

					@Override
					public void onJumpApp(Context context, AdData adData) {
						TopicItemClickUtil.adOnClick(getActivity(), adData, "");
					}
				});
				adBannerView.create();
			}
		}

		if(adBannerView != null){
			RelativeLayout.LayoutParams paramsIndex = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsIndex.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			popularizeContainer.addView(adBannerView, paramsIndex);
			popularizeContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开始长按计时，每50毫秒累加一次热度数
	 */
	private void longClickStart() {
		// Cancels any running timer and zeroes i and limit first, so a new press never runs
		// alongside an old timer. The task runs on the Timer thread and only posts messages;
		// counting happens in handleMessage on the main thread.
		VivaLog.d(TAG, "longClickStart(). current time: " + System.currentTimeMillis());
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		i=0;
		limit = 0;
		final Timer timer = new Timer();
		mAdTimer = timer;
		mAdTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_ADD_NUM;
				if(handler != null){
					handler.sendMessage(msg);
				}
				limit++;
				if (limit > 99) {
					// At 100 ticks the timer cancels itself even if the press has not ended.
					timer.cancel();
				}
			}
		};
		mAdTimer.schedule(mAdTask, 0, 50);
	}

	/**
	 * 取消长按计时器并提示结果
	 */
	private void longClickEnd() {
		// The tip message is queued behind tick messages already posted, so handleMessage sees the
		// final count when it starts the release animation.
		VivaLog.d(TAG, "longClickEnd(). current time: " + System.currentTimeMillis());
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		Message msg = new Message();
		msg.what = MSG_TIP_SHOW;
		if(handler != null){
			handler.sendMessage(msg);
		}
	}
}
