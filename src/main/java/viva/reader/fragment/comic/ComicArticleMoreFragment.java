/*
 * End-of-chapter page for a comic reader: it shows a heat button with a press-and-hold counter,
 * previous/next chapter buttons, up to six recent comics, a short comment preview and ad views.
 * onAttach records an ArticleActivity host, and onCreateView then unpacks the arguments from
 * newInstance, builds every section and starts the comment request and ad lookups. A hold on the
 * heat ad view starts a Timer that posts message 4 every 50 ms; each message raises the counter i
 * on the main thread. Releasing posts message 3, and when its animation ends heat(i) applies the
 * count and HeatTask sends it to the server.
 */
package viva.reader.fragment.comic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

@SuppressLint("ResourceAsColor")
public class ComicArticleMoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {
	/**
	 * Bundle key under which hasAnimated survives recreation, so the entry animation of the heat
	 * button is not replayed.
	 */
	private static final String KEY_HAS_ANIMATED = "has_animated";
	private static final String TAG = "ComicArticleMoreFragment";

	private View mLayout;
	private TextView tvForward,tvBackWard;
	private LinearLayout con;
	private LinearLayout con_linear_new;
	private ImageDownloader imgDowner;
	private Timer mAdTimer;
	private TimerTask mAdTask;
	private Handler handler;
	private Toast toast;
	private TextView toastNum;//加热提示语
	private TextView toastNumD;
	/**
	 * i counts heat ticks in the current press, incremented by message 4 and reset to 0 after the
	 * release animation; j is the toast stage: 0 until the first heat toast is shown, then 1 for
	 * good.
	 */
	private int i,j;
	/**
	 * Counts timer ticks on the Timer thread; the timer cancels itself once this passes 99, so one
	 * press yields at most 100 ticks.
	 */
	private int limit;
	private VPlayerActivity magActivity;
	private ComicPictureActivity pictureActivity;
	private int magType;
	private List<NewestListItem> mag_List;
	private ArticleMoreMetaInterface mArticleMoreMeta;
	private HeatButton mHeatButton;
	private HeatNumberView mHeatLabel;
	private int numCount;
	private RelativeLayout rlHeatContainer;
	/**
	 * Set once the heat button and label have run their entry animation in onScrollChanged;
	 * onClick also reads it.
	 */
	private boolean hasAnimated;
	private long lastShowTime;
	private ViewGroup mRelativeContainer;
	private SoundPool sp;
	private int music;
	/**
	 * When set and GetAd holds cached lists, the heat and banner ads are built from those lists
	 * instead of a channel lookup.
	 */
	private boolean isFromZQ;
	/**
	 * True once a heat ad view has been attached; while set, the heat sound is neither loaded (on
	 * a later view creation) nor played.
	 */
	private boolean isAdShow;
	/**
	 * Set by the ad popup listeners when a popup view appears; while set, the heat toast is
	 * suppressed, and it is cleared after each release animation.
	 */
	private boolean isAdPopViewShow;
	/**
	 * Starts true so clicks work before any scroll; the first onScrollChanged sets it false, and
	 * it turns true again when the heat label scrolls into the window and animates.
	 */
	boolean inScreen = true;
	/**
	 * Makes the first onScrollChanged call reset inScreen only once.
	 */
	int indexScreen = 0;
	private ChapterDetail mGalleryMeta;
	public CommentAdapter mCommentAdapter;
	private LinearLayout llCommentContainer;
	private ExpandableListView commentListView;
	public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
	private boolean isMoreMargin;//传递是否缩短边距
	private String comeFrom = "";
	private String newsTitle;
	private String newsSource;
	private ArticleActivity aa;
	/**
	 * Day-mode comment background colors, indexed by the saved white background choice (0 to 3).
	 */
	private String[] white={"#f5f5f5","#fff1e0","#f2efd7","#eeebf4"};
	/**
	 * Night-mode page and comment background colors, indexed by the saved black background choice
	 * (0 to 3).
	 */
	private String[] black={"#2e2e2e","#392e2b","#3c3a33","#2e2f39"};
	private boolean taskTipShow = false;//任务提示框是否展示
	private String tagid = "";//频道id
	private String tagType = "";//频道类型
	private boolean isADImage = false;
	private boolean isAll = false;
	/**
	 * Position of the current chapter in reading order; with isReverse it is mirrored against
	 * chapterList (see onClick).
	 */
	private int positionChapter;
	private Comic comic;
	private String mArticleId;
	private String mArticleType;
	private ArrayList<Chapter> chapterList;
	private LinearLayout bottom_left_share,bottom_center_share,bottom_right_share;
	private boolean isReverse;//升序、降序
	private boolean isStop;

	/**
	 * Packs every argument into the Bundle that onCreateView reads back under the same keys; the
	 * comic must not be null, since onCreateView calls comic.getId() unconditionally.
	 */
	public static ComicArticleMoreFragment newInstance(ChapterDetail chapterDetail, boolean isMoreMargin,
													   String comeFrom, String newsTitle, String newsSource, String tagid, int position, Comic comic, String tagType, boolean isFromZQ) {
		ComicArticleMoreFragment instance = new ComicArticleMoreFragment();
		Bundle args = new Bundle();
		args.putSerializable("mGalleryMeta", chapterDetail);
		args.putBoolean("moreMargin", isMoreMargin);
		args.putString("comeFrom", comeFrom);
		args.putString("newsTitle", newsTitle);
		args.putString("newsSource", newsSource);
		args.putString("tagid", tagid);
		args.putInt("position", position);
		args.putSerializable("comic",comic);
		args.putString("tagType", tagType);
		args.putBoolean("isFromZQ", isFromZQ);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	public View getLayout(){
		return mLayout;
	}

	/**
	 * The cast fails for any other host, and the exception is swallowed, so aa stays null unless
	 * the host is an ArticleActivity; the other methods test aa first to pick the host type.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			aa = (ArticleActivity) activity;
		} catch (Exception e) {
		}
	}

	/**
	 * Clears any ad views left from an earlier instance state and restores the animation flag, so
	 * a recreated fragment does not replay the heat entry animation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adHotView = null;
		adView = null;
		if (savedInstanceState != null) {
			this.hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
		}
	}

	int resId;
	/**
	 * Builds the page in a fixed order: arguments, views, chapter buttons, host ids, heat button,
	 * related list, then the comment request and the heat ad. addSdkHeatView runs last because it
	 * sets isAdShow and can change the heat button mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle b = getArguments();
		if(b != null) {
			mGalleryMeta = (ChapterDetail) b.getSerializable("mGalleryMeta");
			isMoreMargin = b.getBoolean("moreMargin");
			comeFrom = b.getString("comeFrom");
			newsTitle = b.getString("newsTitle");
			newsSource = b.getString("newsSource");
			positionChapter = b.getInt("position");
			tagid = b.getString("tagid");
			comic = (Comic)b.getSerializable("comic");
			tagType = b.getString("tagType");
			isFromZQ = b.getBoolean("isFromZQ");
			// pageID is only assigned for the two known hosts; any other comeFrom leaves it as it
			// was.
			if (comeFrom != null) {
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pageID = "01121";
				} else if (comeFrom.equals(ComicPictureActivity.TAG)) {
					pageID = "01127";
				}
			}
		}
		handler = new Handler(this); //注册hander,用于动画显示加热效果
		imgDowner = ImageDownloader.instance();
		mLayout = inflater.inflate(R.layout.fragment_comic_article_more, container, false);
		con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);

		con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
		llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
		commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);

		rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);
		tvForward = (TextView) mLayout.findViewById(R.id.comic_more_forward);
		tvBackWard = (TextView) mLayout.findViewById(R.id.comic_more_backward);
		bottom_left_share = (LinearLayout) mLayout.findViewById(R.id.bottom_left_share);
		bottom_center_share = (LinearLayout) mLayout.findViewById(R.id.bottom_center_share);
		bottom_right_share = (LinearLayout) mLayout.findViewById(R.id.bottom_right_share);
		setShareMenuSize();
		// The per-comic reading order is stored as bytes under this prefix plus the comic id; only
		// the exact text "true" selects reversed order, and a missing entry or decoding failure
		// means normal order.
		String head = "ComicComicPageOrder";
		String key = head + comic.getId();
		if(FileUtil.instance().getComicXml(key) != null){
			byte[] byteXml = FileUtil.instance().getComicXml(key);
			String xml = "";
			try {
				xml = new String(byteXml,VivaHttpRequest.CHARSET_UTF8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(xml.equals("true")){
				isReverse = true;
			}else {
				isReverse = false;
			}
		}else {
			isReverse = false;
		}
		// Reads the chapter list shared through VivaApplication; an empty shared list gives a
		// local empty list, so size()-1 is -1 and no boundary case below matches.
		if (!VivaApplication.listChapter.isEmpty()){
			chapterList =  VivaApplication.listChapter;
		}else {
			chapterList = new ArrayList<Chapter>();
		}
		// Reversed order: position 0 disables backward and the last position disables forward,
		// shown with the grey disabled background and #777777 text.
		if(isReverse){
			if(positionChapter == 0){
				tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvBackWard.setClickable(false);
				tvForward.setClickable(true);
			}
			if(positionChapter == chapterList.size()-1){
				tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setClickable(true);
				tvForward.setClickable(false);
			}
			// A single chapter matches both checks above, so this block runs last and disables
			// both buttons.
			if(positionChapter == 0 && positionChapter == chapterList.size()-1){
				tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setClickable(false);
				tvBackWard.setClickable(false);
			}
		}else {
			// Normal order mirrors the rules above: position 0 disables forward and the last
			// position disables backward.
			if(positionChapter == 0){
				tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvForward.setClickable(false);
				tvBackWard.setClickable(true);
			}
			if(positionChapter == chapterList.size()-1){
				tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
				tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setClickable(true);
				tvBackWard.setClickable(false);
			}
			if(positionChapter == 0 && positionChapter == chapterList.size()-1){
				tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
				tvForward.setTextColor(Color.parseColor("#777777"));
				tvBackWard.setTextColor(Color.parseColor("#777777"));
				tvForward.setClickable(false);
				tvBackWard.setClickable(false);
			}
		}
		tvForward.setOnClickListener(this);
		tvBackWard.setOnClickListener(this);

		// The article id and type feed the comment request in HttpTask; a VPlayerActivity host
		// leaves both null.
		mArticleId = null;
		mArticleType = null;
		if (aa != null) {
			mArticleId = aa.getArticleId();
			mArticleType = aa.getArticleType();
		} else if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
			pictureActivity = (ComicPictureActivity) getActivity();
			mArticleId = ((ComicPictureActivity) getActivity()).getArticleId();
			mArticleType = ((ComicPictureActivity) getActivity()).getArticleType();
		} else if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
			magActivity = (VPlayerActivity) getActivity();
		}
		//加热按钮
		mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);

		magType = mGalleryMeta.getType();

		//订阅推荐
		mag_List = new ArrayList<NewestListItem>();
		resId = R.drawable.night_default_loading_internest;
		//最多显示6条
		if(VivaApplication.newestList.size() > 6){
			for(int i=0; i< 6; i++){
				mag_List.add(VivaApplication.newestList.get(i));
			}
		}else{
			mag_List.addAll(VivaApplication.newestList);
		}

		if(isMoreMargin){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) con.getLayoutParams();
			// Converts 50 dp to pixels with the display density, e.g. 50 × 2.0 = 100 px on a
			// density-2 screen.
			layoutParams.topMargin = (int) (50 * getActivity().getResources().getDisplayMetrics().density);
			con.setLayoutParams(layoutParams);
		}

		mLayout.findViewById(R.id.button_heat).setOnClickListener(this);
		mRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);
		//加热动画提示语
		toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
		toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);
		//加热按钮声音
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// isAdShow is set only by addSdkHeatView, which runs later in this method, so here it is
		// false on the first creation and keeps the value from the previous view otherwise.
		if(!isAdShow){
			sp.release();
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = sp.load(getActivity(), R.raw.hott, 1); //指定音频文件
		}
		mHeatButton.setBoolean(isADImage);
		mHeatButton.setHandler(handler);
		int gHot = mGalleryMeta.getHot();//GalleryHeat
		// Passes the chapter's heat total and the logged-in user's heat count to the button.
		int userHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();//用户的已加热数量
		mHeatButton.setHot(gHot, userHot);//设置图片的已加热数量和用户的已加热数量
		mHeatButton.setOnClickListener(this);

		mLayout.findViewById(R.id.text_ad).setOnClickListener(this);

		//加热数目显示
		mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
		//设置加热提示语数字初始值
		mHeatLabel.setTotalNumber(mGalleryMeta.getHot());

		// Article页面添加SDK配置的横幅文章推广，此方法获取数据并添加、刷新View
		addSdkArticleBannerView();

		// Fills the recent-comics rows from mag_List, which was capped at six entries above.
		showRelative(true);
		if (aa != null) {
			mRelativeContainer.setOnTouchListener(aa);
			mHeatButton.setOnTouchListener(aa);
			mLayout.setOnTouchListener(aa);
		}
		// Loads the comment preview in the background; the result arrives in onSucceed.
		AppUtil.startTask(new HttpTask());
		// 加热广告
		addSdkHeatView();

		return mLayout;
	}

	/**
	 * Gives the three share buttons the same 94 × 34 dp size and anchors them left, center and
	 * right; clicks go to onClick, which forwards them only to a ComicPictureActivity host.
	 */
	private void setShareMenuSize(){
		int w = (int)AndroidUtil.dip2px(getActivity(), 94);
		int h = (int)AndroidUtil.dip2px(getActivity(), 34);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w,h);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w,h);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottom_left_share.setLayoutParams(params);
		bottom_center_share.setLayoutParams(params1);
		bottom_right_share.setLayoutParams(params2);
		bottom_left_share.setOnClickListener(this);
		bottom_center_share.setOnClickListener(this);
		bottom_right_share.setOnClickListener(this);
	}


	/**
	 * Colors are reapplied on every resume so that a day or night switch made elsewhere takes
	 * effect; isStop is cleared here so handleMessage processes messages.
	 */
	@Override
	public void onResume() {
		// 白天or夜间模式
		super.onResume();
		isStop = false;
		// Night mode colors both the page and the comment adapter from the black palette at the
		// saved index.
		if(VivaApplication.config.isNightMode()) {
			int imgPostion = SharedPreferencesUtil.getBlackBackgound(getActivity());
			mLayout.setBackgroundColor(Color.parseColor(black[imgPostion]));
			if(mCommentAdapter != null)
				mCommentAdapter.setArticleColor(Color.parseColor(black[imgPostion]));
		}else {
			int imgPostion = SharedPreferencesUtil.getWhiteBackgound(getActivity());
			// Day mode keeps the page background at #212121 and uses the white palette only for
			// the comment adapter.
			mLayout.setBackgroundColor(Color.parseColor("#212121"));
			if(mCommentAdapter != null)
				mCommentAdapter.setArticleColor(Color.parseColor(white[imgPostion]));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
	}

	/**
	 * 滚动监听，当进入页面时加热图标执行动画效果
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The first scroll event always marks the heat area as off screen, so the entry animation
		// can only start on a later event.
		if (indexScreen == 0){
			inScreen = false;
			indexScreen ++;
		}
		if (mHeatLabel == null || hasAnimated) { // 加热按钮动画已经执行，则停止
			return;
		}

		// The label counts as visible when its top edge lies between 0 and the screen height in
		// window coordinates; leaving that band marks it off screen again.
		int[] location = new int[2];
		mHeatLabel.getLocationInWindow(location);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int gap = 0;

		if (location[1] > gap && location[1] < screenHeight) {
			// Runs the 1500 ms entry animation once; hasAnimated then makes later calls return
			// early.
			if (!inScreen){
				mHeatButton.setAnimDuration(1500);
				mHeatButton.startAnimation();
				mHeatLabel.perfromWholeAnim();
				inScreen = true;
				hasAnimated = true;
			}
		} else {
			inScreen = false;
		}
	}

	/**
	 * Handles the chapter and share buttons, then reports the click through dataReporting.
	 */
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// Clicks are ignored only while the entry animation has not run and the heat area is
		// marked off screen.
		if(!hasAnimated && !inScreen){
			return;
		}
		switch (viewID) {
			case R.id.source_uri_container_mag:
				VPlayerActivity.genIntent(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
				break;
			case R.id.bottom_left_share :
			case R.id.bottom_center_share :
			case R.id.bottom_right_share :
				if(getActivity() != null && getActivity() instanceof ComicPictureActivity){
					((ComicPictureActivity)getActivity()).intentToShare(true,viewID);
				}
				break;
			// In reversed order, position p maps to list index size-1-p, so moving back to p-1
			// reads index size-p; e.g. with 5 chapters and p = 2 it opens index 3 as position 1.
			case R.id.comic_more_backward:
				if(isReverse){
					if(positionChapter>0){
						ScreenManager.destroyActivityPic();
						String id = chapterList.get(chapterList.size()-1-positionChapter+1).getId();
						ComicPictureActivity.invoke(getActivity(), id, "15",false,"",comic.getId(),comic,positionChapter - 1,tagType,false);
					}
				}else {
					// In normal order the position equals the list index, so backward opens index
					// p+1.
					if(positionChapter>=0 && positionChapter< chapterList.size()-1){
						ScreenManager.destroyActivityPic();
						String id = chapterList.get(positionChapter+1).getId();
						ComicPictureActivity.invoke(getActivity(), id, "15",false,"",comic.getId(),comic,positionChapter+1,tagType,false);
					}
				}
				break;
			case R.id.comic_more_forward:
				// Reversed forward opens position p+1, i.e. index size-2-p; e.g. with 5 chapters
				// and p = 2 it opens index 1 as position 3.
				if(isReverse){
					if(positionChapter>=0 && positionChapter< chapterList.size()-1){
						ScreenManager.destroyActivityPic();
						String id = chapterList.get(chapterList.size()-1-positionChapter-1).getId();
						ComicPictureActivity.invoke(getActivity(), id, "15",false,"",comic.getId(),comic,positionChapter+1,tagType,false);
					}
				}else {
					// Normal forward opens index p-1; position 0 has no earlier chapter and does
					// nothing.
					if(positionChapter>0 && positionChapter <= chapterList.size()-1){
						ScreenManager.destroyActivityPic();
						String id = chapterList.get(positionChapter-1).getId();
						ComicPictureActivity.invoke(getActivity(), id, "15",false,"",comic.getId(),comic,positionChapter-1,tagType,false);
					}
				}

				break;
		}

		// Runs for every click that passes the gate, including navigation clicks that did nothing.
		dataReporting(v);
	}

	/**
	 * Maps the clicked view and the host named by comeFrom to a pingback event. Magazine rows send
	 * their own event at once with the magazine id under e42, read from mag_List positions 0 to 2;
	 * the other matched views share the send at the end, with an extra only when a position was
	 * read from the view tag.
	 */
	private void dataReporting(View v) {
		int viewID = v.getId();
		String pageId = "";
		String refPageId = "";
		String eventId = null;
		String extraKey = null;
		String extraValue = null;
		if (comeFrom.equals(ArticleActivity.TAG)) { // 页面上的加热
			pageId = "01121";
			if (viewID == R.id.button_heat) {
				eventId = "011210004";
			} else if (viewID == R.id.relative_mag_one) {
				refPageId = "01132";
				PingBackBean pingBack = new PingBackBean("011210011", "", pageId, refPageId);
				PingBackExtra bean = new PingBackExtra();
				bean.setMap("e42", String.valueOf(mag_List.get(0).getId()));
				pingBack.setJsonBeanExtra(bean);
				PingBackUtil.JsonToString(pingBack, getActivity());
			} else if (viewID == R.id.relative_mag_two) {
				refPageId = "01132";
				PingBackBean pingBack = new PingBackBean("011210011", "", pageId, refPageId);
				PingBackExtra bean = new PingBackExtra();
				bean.setMap("e42", String.valueOf(mag_List.get(1).getId()));
				pingBack.setJsonBeanExtra(bean);
				PingBackUtil.JsonToString(pingBack, getActivity());
			} else if (viewID == R.id.relative_mag_three) {
				refPageId = "01132";
				PingBackBean pingBack = new PingBackBean("011210011", "", pageId, refPageId);
				PingBackExtra bean = new PingBackExtra();
				bean.setMap("e42", String.valueOf(mag_List.get(2).getId()));
				pingBack.setJsonBeanExtra(bean);
				PingBackUtil.JsonToString(pingBack, getActivity());
			} else if (viewID == R.id.news_relative_item_container) {
				eventId = "011210009";
				extraKey = "e45";
				extraValue = String.valueOf(((NewsMeta) v.getTag()).getPosition());
			}
		} else if (comeFrom.equals(ComicPictureActivity.TAG)) {
			pageId = "01127";
			if (viewID == R.id.button_heat) {
				eventId = "011270001";
			} else if (viewID == R.id.news_relative_item_container) {
				eventId = "011270003";
				extraKey = "e45";
				extraValue = String.valueOf(((NewsMeta) v.getTag()).getPosition());
			}
		}
		// A null eventId means the view or host was not matched, and nothing is sent.
		if(eventId != null){
			PingBackBean pingBack = new PingBackBean(eventId, "", pageId, refPageId);
			if (extraValue != null) {
				PingBackExtra bean = new PingBackExtra();
				bean.setMap(extraKey, extraValue);
				pingBack.setJsonBeanExtra(bean);
			}
			PingBackUtil.JsonToString(pingBack, getActivity());
		}
	}

	/**
	 * Applies one completed press: num is the tick count shown to the user and stored in numCount
	 * for HeatTask.
	 */
	private void heat(int num) {
		numCount = num;
		// The local heat total grows by one per press whatever num is, while the label and the
		// server request receive num.
		int heat = mGalleryMeta.getHot() + 1;
		mGalleryMeta.setHot(heat);
		mHeatButton.setAnimDuration(800);
		mHeatButton.heat();
		mHeatLabel.handleHeat(num);
		AppUtil.startTask(new HeatTask());
	}

	/**
	 * Only forwards to showRelativeNews.
	 */
	private void showRelative(boolean getTapped) {
		showRelativeNews(getTapped);
	}

	/**
	 * Rebuilds the related rows from scratch, so repeated calls do not stack rows; an empty list
	 * hides the heading, split line and container.
	 */
	private void showRelativeNews(boolean getTapped) {
		mRelativeContainer.removeAllViews();
		List<NewestListItem> mag_List = this.mag_List;
		if (mag_List.size() == 0) {                  //如果没有相关新闻，就将相关新闻的框框隐藏掉
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		for (int i = 0; i < mag_List.size(); i++) {
			final NewestListItem newsMeta = mag_List.get(i);
			View view = inflater.inflate(R.layout.article_relative_layout, mRelativeContainer, false);
			view.setTag(newsMeta);
			// Each row opens the comic's page screen after calling ScreenManager to destroy the
			// page and picture activities, then saves the comic to history with action 111 and its
			// id as the url.
			view.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											ScreenManager.destroyActivityPage();
											ScreenManager.destroyActivityPic();
											Intent i = new Intent(getActivity(), ComicPageActivity.class);
											i.putExtra("comicId", newsMeta.getId());
											startActivity(i);
											TopicItem item = new TopicItem();
											item.setUrl(newsMeta.getId());
											item.setTitle(newsMeta.getTitle());
											item.setAction(111);
											FileUtil.instance().saveHistory(item);
										}
									}
			);

			((TextView) view.findViewById(R.id.relative_list_item_title)).setText(newsMeta.getTitle());
			((TextView) view.findViewById(R.id.relative_list_item_subtitle)).setText("" + DateUtil.parserComicTimeLongToMD(newsMeta.getLastTime()));
			ImageView image = (ImageView) view.findViewById(R.id.relative_imageview);
			image.setImageResource(R.drawable.night_default_image);
			((TextView) view.findViewById(R.id.relative_list_item_title)).setTextColor(getActivity().getResources().getColor(R.color.night_139));
			((TextView) view.findViewById(R.id.relative_list_item_subtitle)).setTextColor(getActivity().getResources().getColor(R.color.night_140));
			// A row without a cover hides its image instead of downloading; otherwise the night
			// placeholder is replaced by the download.
			if (StringUtil.isEmpty(newsMeta.getCover())) {
				image.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				imgDowner.download(newsMeta.getCover(), image, null, getActivity());
			}
			mRelativeContainer.addView(view);
			// With an ArticleActivity host the rows forward touches to it, as the heat button and
			// page do in onCreateView.
			if (aa != null) {
				view.setOnTouchListener(aa);
				((TextView) view.findViewById(R.id.relative_list_item_title)).setOnTouchListener(aa);
			}
		}
	}

	/**
	 * Cancels a pending heat toast so it does not outlive the host.
	 */
	@Override
	public void onDetach() {
		if(toast != null){
			toast.cancel();
			toast = null;
		}
		isAll = false;
		super.onDetach();
	}

	/**
	 * Releases the SoundPool created in onCreateView; the next view creation builds a new one.
	 */
	@Override
	public void onDestroyView() {
		if (sp != null) {
			sp.release();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		//暂停reader时候 没交付的toast 应该取消掉
		if(toast != null){
			toast.cancel();
			toast = null;
		}
		super.onPause();
	}

	/**
	 * Runs on the main thread for messages from the timer and from longClickEnd: 4 is one tick of
	 * a held press and 3 is its release. Once isStop is set every message is consumed unprocessed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(isStop) return true;
		if (null == msg) {
			return false;
		}
		switch (msg.what) {
			case 3:	{ // 加热完成后，toast
				// A release with no counted ticks does nothing, e.g. message 3 arriving twice.
				if(i == 0){
					return true;
				}
				// taskTipShow records whether the host showed its own task animation for this
				// heat; an ad popup overrides it, and either one suppresses the toast below.
				taskTipShow = false;
				if(isAdPopViewShow){
					CommonUtils.getCommonInstance().setIfAdShow(true);
				}
				if(getActivity() instanceof ArticleActivity){
					if(((ArticleActivity)getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat) == true){
						taskTipShow = true;
					}
				}else if(getActivity() instanceof ComicPictureActivity){
					if(((ComicPictureActivity)getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat) == true){
						taskTipShow = true;
					}
				}

				CommonUtils.getCommonInstance().setIfAdShow(false);
				if(isAdPopViewShow){
					taskTipShow = false;
				}
				// Swaps the growing tick label for the final-count label, whose animation drives
				// the rest of the release.
				toastNum.setVisibility(View.GONE);
				toastNumD.setVisibility(View.VISIBLE);

				if (getActivity() != null) {
					Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long);
					toastNumD.setAnimation(animation1);
					animation1.setFillAfter(true);
					animation1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						// i is read here, after the animation, to apply the heat; a new press
						// starting before this point would reset it.
						@Override
						public void onAnimationEnd(Animation animation) {
							toastNumD.setVisibility(View.GONE);
							heat(i);
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
							// A full press of 100 ticks (the timer maximum) shows the toast with
							// the third image and moves the stage to 1.
							if (i == 100) {
								View toastRoot = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
								ImageView img1 = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_three);
								ImageView img2 = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_two);
								ImageView img3 = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview);
								if (img1.getVisibility() == View.GONE) {
									img1.setVisibility(View.VISIBLE);
								}
								if(img1.getVisibility() == View.VISIBLE){
									img2.setVisibility(View.GONE);
									img3.setVisibility(View.GONE);
								}
								if(taskTipShow || isAdPopViewShow){
									taskTipShow = false;
								}else {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastRoot);
									toast.show();
								}
								j = 1;
							} else {
								// The first heat toast uses the layout with no visibility changes
								// and then moves the stage to 1.
								if (j == 0) {
									View toastRoot = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);

									if(taskTipShow || isAdPopViewShow){
										taskTipShow = false;
									}else {
										toast = new Toast(getActivity());
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.setView(toastRoot);
										toast.show();
									}
									j = 1;
								} else if (j == 1) {
									View toastRoot = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);

									ImageView img1 = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_three);
									ImageView img2 = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_two);
									ImageView img3 = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview);
									if (img2.getVisibility() == View.GONE) {
										img2.setVisibility(View.VISIBLE);
									}
									if(img2.getVisibility() == View.VISIBLE){
										img1.setVisibility(View.GONE);
										img3.setVisibility(View.GONE);
									}
									if(taskTipShow || isAdPopViewShow){
										taskTipShow = false;
									}else {
										toast = new Toast(getActivity());
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.setView(toastRoot);
										toast.show();
									}
								}
							}
							// Clears the popup flag and tick count so the next press starts from
							// 0.
							isAdPopViewShow = false;
							i = 0;
						}
					});
				}
				// Sends the heat pingback when message 3 is handled, with an empty extra; unknown
				// hosts send nothing.
				String eventId = null;
				String pageID = "";
				if (comeFrom.equals(ArticleActivity.TAG)) { // 页面上的加热
					eventId = "011210004";
					pageID = "01121";
				} else if (comeFrom.equals(ComicPictureActivity.TAG)) {
					eventId = "011270001";
					pageID = "01127";
				}
				if(eventId != null){
					PingBackBean pingBack = new PingBackBean(eventId, "", pageID, "");
					PingBackExtra bean = new PingBackExtra();
					pingBack.setJsonBeanExtra(bean);
					PingBackUtil.JsonToString(pingBack, getActivity());
				}
			}
			break;
			case 4:	{ // 加热中的的动画效果，放大，声音
				if (!toastNum.isShown()) { // 设置toastNum不可见时，进行显示
					toastNum.setVisibility(View.VISIBLE);
				}
				// With an ad attached, sound is skipped, as the SoundPool may not have loaded a
				// sample.
				if(!isAdShow){
					sp.play(music, 1, 1, 0, 0, 1); // 播放音乐
				}
				// One tick per message; the text size grows from 21 to 29 over ticks 1 to 9 and
				// then stays.
				i++;
				if (i < 10) {
					try { // 每加热一次更新字体
						Thread.sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					toastNum.setTextSize(i + 20);
				}
				toastNum.setText("" + i);
				toastNumD.setText("" + i);
			}
			break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	/**
	 * Returns true when less than 8000 ms have passed since the last accepted call; only accepted
	 * calls move lastShowTime, so e.g. calls at 0, 5000 and 9000 ms are accepted, rejected,
	 * accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastShowTime;
		if ( 0 < timeD && timeD < 8000) {
			return true;
		}
		lastShowTime = time;
		return false;
	}

	private void forwardArticle(NewestListItem itemMeta) {
	}

	/**
	 * Has no body, so a failed comment request leaves the comment section as laid out.
	 */
	private void onError() {
	}

	/**
	 * 加热
	 */
	private class HeatTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs off the main thread and sends the comic id with numCount, which heat() sets just
		 * before starting the task.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			new HttpHelper().heatComic(comic.getId(), numCount + "");
			return null;
		}
	}

	/**
	 * 获取评论列表
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Requests the comment list for the host's article id and type with the fixed arguments
		 * "0", "5" and 3.
		 */
		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			return new HttpHelper().getCommentList(mArticleId, mArticleType, "0", "5", 3);
		}

		/**
		 * Only a non-null result with code 0 is treated as success.
		 */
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
	 * Returns at once when the fragment is no longer attached; otherwise reports the comment count
	 * to the host, 0 when the model is missing.
	 */
	private void onSucceed(Result<CommentListNewModel> result) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		int commentCount = 0;
		CommentListNewModel newModel = result.getData();
		if (newModel != null) {
			commentCount = newModel.getCommentCount();
		}
		if (aa != null) {
			aa.mHotFinish = true;
			aa.setCommentCount(commentCount);
		} else if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
			((ComicPictureActivity) getActivity()).setCommentCount(commentCount);
		}

		// The preview is shown only when items exist; the items are also stored in the host's
		// newModel, and the adapter reads its list from there.
		if(newModel != null && newModel.getListNewModelItems().size() > 0){
			llCommentContainer.setVisibility(View.VISIBLE);
			// Appends rather than replaces, so a second successful load would add the items again.
			newModelItems.addAll(newModel.getListNewModelItems());
			if (aa != null) {
				aa.newModel.setListNewModelItems(newModel.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), aa.newModel.getListNewModelItems(), null);
			} else if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
				pictureActivity.newModel.setListNewModelItems(newModel.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), pictureActivity.newModel.getListNewModelItems(), null);
			}
			commentListView.setAdapter(mCommentAdapter);
			mCommentAdapter.setArticleFlag(true);
			if (!comeFrom.equals(ArticleActivity.TAG)) {
				mCommentAdapter.setFromPicture(true);
			}
			// Any group click opens the host's comment screen; ArticleActivity and
			// ComicPictureActivity hosts also send a pingback.
			commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if (aa != null) {
						PingBackBean pingBack = new PingBackBean("011210014", "", "01121", "");
						PingBackUtil.JsonToString(pingBack, aa);
						aa.intentToComment(false);
					} else if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
						((ComicPictureActivity) getActivity()).intentToComment(false);
						PingBackBean pingBack = new PingBackBean("011250009", "", "01176", "");
						PingBackUtil.JsonToString(pingBack, getActivity());
					} else if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
						((VPlayerActivity) getActivity()).intentToComment(false);
					}
					// Returning true consumes the click, so the group does not expand.
					return true;
				}
			});
		}
	}

	/**
	 * At most one of these two ad views is built per view creation; onCreate clears both.
	 */
	private AdView adView = null;
	private AdHotView adHotView = null;

	/**
	 * Builds the heat ad. Each flavour routes press, release and tap to longClickStart and
	 * longClickEnd, and popups to isAdPopViewShow. With an ad attached the heat container is shown
	 * and the button is switched to ad mode.
	 */
	private void addSdkHeatView() {
		isAdShow = false;
		isAdPopViewShow = false;
		if (getActivity() == null) {
			return;
		}

		String channel = "";
		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);
		// The channel is "type.id"; a missing type is looked up from the tag id and stored back
		// into tagType, and without a tag id the channel stays empty.
		if(!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)){
			channel = tagType + "." + tagid;
		}else if(!TextUtils.isEmpty(tagid)){
			tagType = String.valueOf(CommonUtils.getTagType(tagid));
			channel = tagType + "." + tagid;
		}

		VivaLog.d(TAG, "addSdkHeatView(). channel: " + channel);

		// The cached hot-view list is used only for ZQ with at least one entry, and only its first
		// entry is shown.
		if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
			adHotView = new AdHotView(getActivity());
			adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
			adHotView.create();
			adHotView.setListener(new AdHotView.OnShowPopupListener() {
				@Override
				public void onPopupShow(View popupView) {
					if (popupView != null) {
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

				// A tap runs a full press: it starts the timer and ends it 50 ms later, so only
				// the ticks that fire in that window are counted.
				@Override
				public void onClick() { // 小卡片点击事件的响应
					longClickStart(); // 开始启动加热动画
					new Handler().postDelayed(new Runnable() {
						public void run() {
							longClickEnd();
						}

					}, 50);
				}
			});
		} else {
			// Otherwise GetAd builds the view for the channel; the result may be null, which
			// leaves the heat container hidden.
			adView = GetAd.instance().getHotView(getActivity(), channel, new AdHotView.OnShowPopupListener() {
				@Override
				public void onPopupShow(View popupView) {
					if (popupView != null) {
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
				public void onClick() { // 小卡片点击事件的响应
					longClickStart(); // 开始启动加热动画
					new Handler().postDelayed(new Runnable() {
						public void run() {
							longClickEnd();
						}

					}, 50);
				}
			});
		}
		// The container stays hidden unless one of the ad views below is added.
		rlHeatContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		if (adHotView != null) {
			adHotView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adShareData) {
					GetAd.instance().adShare(getActivity(), adShareData);
				}

				@Override
				public void onJumpApp(Context context, AdData adData) {

				}
			});
		} else if (adView != null) {
			adView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adShareData) {
					GetAd.instance().adShare(getActivity(), adShareData);
				}

				@Override
				public void onJumpApp(Context context, AdData adData) {

				}
			});
		}
		if (adHotView != null) {
			rlHeatContainer.addView(adHotView, params);
			rlHeatContainer.setVisibility(View.VISIBLE);

			// Puts the heat button in ad mode; isAdShow also stops the heat sound.
			mHeatButton.setBoolean(true);
			isAdShow = true;
		} else if (adView != null) {
			rlHeatContainer.addView(adView, params);
			rlHeatContainer.setVisibility(View.VISIBLE);

			mHeatButton.setBoolean(true);
			isAdShow = true;
		}
	}

	// 添加横幅文章推广
	private void addSdkArticleBannerView() {
		// Shows a footer banner ad taken from the first entry of the ad data, or keeps the
		// container hidden when there is no data or no matching view type. A detached fragment
		// adds nothing.
		if (getActivity() == null) {
			return;
		}

		final ViewGroup popularizeContainer = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
		popularizeContainer.setVisibility(View.GONE);
		AdView articleView = null;

		String channel = "";
		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);
		if(!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)){
			channel = tagType + "." + tagid;
		}else if(!TextUtils.isEmpty(tagid)){
			tagType = String.valueOf(CommonUtils.getTagType(tagid));
			channel = tagType + "." + tagid;
		}

		VivaLog.d(TAG, "addSdkArticleBannerView(). channel: " + channel);

		List<AdData> adDatas = null;
		// For ZQ the cached banner list is used even when empty; otherwise ads are looked up by
		// channel with the type "FOOT_BAN".
		if (isFromZQ && GetAd.instance().getmBannerViewList() != null) {
			adDatas = GetAd.instance().getmBannerViewList();
		} else {
			adDatas = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), channel, "FOOT_BAN");
		}
		if (adDatas != null && adDatas.size() > 0 && adDatas.get(0) != null) {
			AdData adData = adDatas.get(0);
			articleView = AdView.getAdViewByAdViewType(getActivity(), adData.type);
			if (articleView != null) {
				articleView.setAdData(adData);
				articleView.setShareListener(new OnShareListener() {
					@Override
					public void onShare(AdData adShareData) {
						GetAd.instance().adShare(getActivity(), adShareData);
					}

					@Override
					public void onJumpApp(Context context, AdData adData) {
						TopicItemClickUtil.adOnClick(getActivity(), adData, "");
					}
				});
				articleView.create();
			}
		}
		// The banner is pinned to the bottom of its container at full width.
		if (articleView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			popularizeContainer.addView(articleView, params);
			popularizeContainer.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Starts a press. Any earlier timer is cancelled and the counters reset, then a new Timer
	 * posts message 4 at once and every 50 ms after. The handler turns each message into one tick.
	 */
	private void longClickStart() {
		VivaLog.d(TAG, "longClickStart(). current time: " + System.currentTimeMillis());
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		i = 0;
		limit = 0;
		final Timer timer = new Timer();
		mAdTimer = timer;
		// 产生动画的频率 50ms 的间隔产生一个数字效果
		mAdTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 4;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				// The 100th run raises limit to 100 and cancels the timer, so a held press stops
				// counting after about 5 s (runs at 0 to 4950 ms).
				limit++;
				if (limit > 99) {
					timer.cancel();
				}
			}
		};
		mAdTimer.schedule(mAdTask, 0, 50);
	}
	/**
	 * Ends a press: stopping the timer ends the ticks, and message 3 starts the release animation
	 * and the heat.
	 */
	private void longClickEnd() {
		VivaLog.d(TAG, "longClickEnd(). current time: " + System.currentTimeMillis());
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		Message msg = new Message();
		msg.what = 3;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns 0 before the view is created, otherwise the label's running total.
	 */
	public int getHeatNumber() {
		return mHeatLabel == null ? 0 : mHeatLabel.getTotalNumber();
	}

}
