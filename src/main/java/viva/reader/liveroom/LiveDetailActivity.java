/*
 * Shows one live broadcast: a video player or a cover picture on top, a status bar with start
 * time, online count and reminder switch, and tabbed live and chat message lists with a comment
 * bar below. onCreate reads the LiveInfoModel extra and starts LiveDetailTask. Its first
 * successful result builds the video area and the tabs, and building the tab adapter starts the
 * chat-server chain login → connect → subscrip, whose callbacks route room messages to the
 * ChatFragment handlers, the player and the status views. liveInfoModel, mVideo and mPlayerView
 * are shared by all these paths, and server status messages rewrite them. onNewIntent for a
 * different live tears everything down through myDestroy and reloads, while finish writes collect
 * and count state back to the list item given to invoke and reports the viewing time.
 */
package viva.reader.liveroom;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.player.widget.VivaOnairPlayerView.VivaOnairPlayerViewListener;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.websocket.callbacks.LoginStatus;
import com.solnorix.websocket.callbacks.OnConnectListener;
import com.solnorix.websocket.callbacks.OnLoginListener;
import com.solnorix.websocket.callbacks.OnReconnectListener;
import com.solnorix.websocket.callbacks.OnSendMessageListener;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.callbacks.SendStatus;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.adapter.ViewPagerAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.liveroom.bean.LiveTag;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.LiveRemindService;
import viva.reader.util.AndroidUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.CommonUtils.CommonAction;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ArticleCommentBar.CommentOnClickListener;
import viva.reader.widget.ArticleCommentBar.EditInputFocusListener;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.ToastUtils;

/**
 * 直播详情界面
 */
public class LiveDetailActivity extends BaseFragmentActivity implements OnPageChangeListener, OnClickListener, OnTouchListener {
    public static final String TAG = "LiveDetailActivity";
    /**
     * Static so that invoke, a static method, can hand the list item to the instance;
     * quitArticleActivity writes the live's subscriber count and follow state back into it and
     * then clears it.
     */
    private static TopicItem mOrgItem;

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); isShowRemindButton compares the time
     * left before the start against it.
     */
    private static final long FIVE_MINUTE = 5 * 60 * 1000l;
    /**
     * Values of mContentState. The retry click sets LOADING and onError switches to ERROR, so a
     * second onError call while in ERROR hides the container instead of inflating another error
     * page.
     */
    public static final int CONTENT_STATE_LOADING = 1;
    public static final int CONTENT_STATE_LOADED = 2;
    public static final int CONTENT_STATE_ERROR = 3;
    public static final int CONTENT_STATE_FINISH = 4;
    /**
     * Used both as liveInfoModel.liveType values and as LiveTag ids for the two tabs. For
     * liveType, LIVE builds a video player and any other value builds a static cover picture.
     */
    public static final int LIVE = 0;
    public static final int CHAT = 1;
    /**
     * Arguments to showNetChangeDialog. LIVE_LOADING is used when the network switches to mobile
     * during playback, and LIVE_START when playback is about to start on mobile data. The value is
     * also stored in liveResumeStatus when the user declines the dialog.
     */
    private static final String LIVE_LOADING = "live_loading";
    private static final String LIVE_START = "live_start";
    public static final int HIDE_STATUBS = 4;
    /**
     * 网络错误图片
     */
    private ImageView netConnectionFailedImg;

    /**
     * 刷新text
     */
    private TextView netReflushText;
    /**
     * 加载动画
     */
    private ViewGroup mProgressBarContainer;
    private View mProgressView;

    private List<LiveTag> liveTags;
    /**
     * 直播内容
     */
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private RadioGroup mRadioGroup;
    /**
     * Session returned by a successful login; the reconnect listener set in subscrip reconnects
     * with this stored value.
     */
    private String sessionid = "";
    /**
     * 第一次进入直播界面
     */
    private boolean isFirst = true;
    /**
     * 第一次login失败
     */
    private boolean isFirstLoginError = true;
    /**
     * Set by the home-key receiver for a video live so that the next onResume skips resuming the
     * player; onResume clears it again.
     */
    public boolean isHome = false;
    /**
     * 是否显示禁言
     */
    public boolean isShowBanned = false;
    /**
     * 是否清空直播消息列表
     */
    public boolean isClearLiveMessageList = false;
    /**
     * 是否清空聊天消息列表
     */
    public boolean isClearChatMessageList = false;
    /**
     * 是否禁言
     */
    public boolean isBanned = false;
    /**
     * Page index of the chat tab, found in initRadioGroup; comment-bar actions move the pager
     * here. It stays 0 when there is no chat tab.
     */
    private int chatPosition;
    /**
     * Set when the user declines the mobile-data dialog; if it holds LIVE_START, expanding the
     * video later starts playback instead of resuming it.
     */
    private String liveResumeStatus = "";
    //是否已加载数据
    private boolean isLoaded = false;
    /**
     * Written by isSameLiveId(); processExtraData tears down and reloads only when it is false.
     */
    public boolean isSameLiveId = true;
    /**
     * Id and type of the live shown before onNewIntent replaced the intent; myDestroy uses the
     * type to decide whether a player must be released.
     */
    private String lastLiveId = "";
    private int lastLiveType = 1;
    private RelativeLayout reLayout;
    private LinearLayout nullLayout;
    private Button back;

    /**
     * Starts the screen for one live picked from a list. The liveId and the list item go into
     * static fields rather than the intent, so quitArticleActivity can match them when the screen
     * finishes; a later invoke overwrites both.
     */
    public static void invoke(Context context, String liveId, int liveType, String type, String tagId, TopicItem item) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        LiveInfoModel liveInfoModel = new LiveInfoModel();
        liveInfoModel.liveId = liveId;
        liveInfoModel.type = type;
        liveInfoModel.liveType = liveType;
        liveInfoModel.tagId = tagId;
        intent.putExtra("liveInfoModel", liveInfoModel);
        mChangeItem = liveId;
        mOrgItem = item;
        context.startActivity(intent);
    }
    //评论内容
    private String content;
    /**
     * The live's model: first the intent's values, then merged with the detail response by
     * addData; status and totalNum are also changed later by socket messages.
     */
    private LiveInfoModel liveInfoModel;
    private RelativeLayout mVideoLayout;
    private ImageView playButton;
    /**
     * Height in pixels of the portrait video area; onCreate replaces the 420 default with a
     * width-based value before any layout uses it.
     */
    private int videoLayoutHight = 420;
    private ShareMenuFragment shareMenuFragment;
    private ImageView liveNoticeSwichView;
    private TextView liveOnlineNumView;
    private TextView liveStartTimeView;
    /**
     * Whether the start reminder is on; kept in shared preferences per liveId.
     */
    private boolean liveRemindState;
    private ImageView liveStateView;
    private RelativeLayout liveStatusLayout;
    private RelativeLayout liveSwithLayout;
    private ImageButton liveVideoSwitch;
    /**
     * True while the switch button has collapsed the video area; the home-key receiver and the
     * mobile-data dialog collapse it only when it is false.
     */
    private boolean isUpScroll = false;
    private ImageView liveShareView;
    /**
     * Live id passed to invoke; quitArticleActivity resets it to an empty string after use.
     */
    private static String mChangeItem;

    /**
     * Builds the intent without touching mOrgItem or mChangeItem, unlike invoke, so those static
     * fields keep whatever they held before.
     */
    public static Intent getIntentToLiveDetailActivity(Context context, LiveInfoModel liveInfoModel) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("liveInfoModel", liveInfoModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        // The login id as a string. It is sent to the chat login and compared with
        // message.user.userId to detect the user's own messages and bans.
        mUserId = String.valueOf(Login.getLoginId(this));
        mHandler = new Handler();

        // The home-key receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(this.mHomeKeyEventReceiver, filter);

        // Portrait video height is the screen width times a fixed ratio, e.g. a 1080 px wide
        // screen gives (int)(1080 × 0.58333…) = 630 px.
        double screenWidth = DeviceUtil.getScreenWidth(this);
        double ratio = 0.5833333333333334;
        videoLayoutHight = (int) (screenWidth * ratio);

        // Order matters: the send thread must exist before any comment is sent, initView must bind
        // the views before fristInitData starts the request, and mHandler above must exist before
        // updateLiveState can post to it.
        creteSendMessageThread();
        initView();
        fristInitData();
    }

    /**
     * Binds the layout views and registers this activity as click, touch and page listener; the
     * comment bar and tabs are created later, once the detail has loaded.
     */
    public void initView() {
        reLayout = (RelativeLayout) findViewById(R.id.rl_live);
        nullLayout = (LinearLayout) findViewById(R.id.activity_live_null);
        // Touching the content area hides the soft keyboard through onTouch.
        reLayout.setOnTouchListener(this);
        mVideoLayout = (RelativeLayout) findViewById(R.id.layout_onair);
        playButton = (ImageView) findViewById(R.id.paly_icon);
        playButton.setOnClickListener(this);
        back = (Button) findViewById(R.id.activity_live_null_back);
        back.setOnClickListener(this);
        liveStatusLayout = (RelativeLayout) findViewById(R.id.rl_live_state);
        liveNoticeSwichView = (ImageView) findViewById(R.id.activity_live_notice);
        liveNoticeSwichView.setOnClickListener(this);
        liveStateView = (ImageView) findViewById(R.id.activity_live_state);
        liveOnlineNumView = (TextView) findViewById(R.id.activity_live_online_num);
        liveStartTimeView = (TextView) findViewById(R.id.activity_live_start_time);
        liveShareView = (ImageView) findViewById(R.id.activity_live_share);
        liveShareView.setOnClickListener(this);
        // The collect button is enabled and shown here; initChat sets its checked state from
        // isCollected.
        mMenuCollect = (CollectMenu) findViewById(R.id.activity_live_favorites);
        mMenuCollect.setEnabled(true);
        mMenuCollect.setVisibility(View.VISIBLE);
        mMenuCollect.setOnClickListener(this);
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
        liveSwithLayout = (RelativeLayout) findViewById(R.id.rl_live_switch);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_live_tags);
        liveVideoSwitch = (ImageButton) findViewById(R.id.activity_live_switch);
        liveVideoSwitch.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.activity_live_chat_container);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 做直播列表传值用
     */
    public void quitArticleActivity() {
        // Runs from finish. Only when the finished live is the one invoke was given does its list
        // item get subCount = totalNum − 1 (e.g. 25 online gives 24) and a followed flag from the
        // collect button; the static fields are cleared whenever this block runs.
        if (!isNull && (mChangeItem != null) && (mOrgItem != null)) {
            if (mChangeItem.equals("" + mOrgItem.getUrl())) {
                mOrgItem.setSubCount(liveInfoModel.totalNum - 1);
                if (mMenuCollect != null && mMenuCollect.isCollected()) {
                    mOrgItem.setIsFollowed(1);
                } else {
                    mOrgItem.setIsFollowed(0);
                }
            }
            mOrgItem = null;
            mChangeItem = "";
        }
    }

    /**
     * Finds the progress container and spinner used by LiveDetailTask, onClick and onError; it
     * must run before requestNetworkData because the task's constructor touches the container.
     */
    private void initErrorView() {
        // 加载动画
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        mProgressBarContainer.setVisibility(View.GONE);
        mProgressView = findViewById(R.id.sign_progressbar);
    }


    /**
     * Replaces liveInfoModel with the model from the intent extra, reads its reminder state from
     * preferences by liveId, and starts an empty tag list that initChat fills.
     */
    public void getIntentData() {
        if (liveInfoModel == null) {
            liveInfoModel = new LiveInfoModel();
        }
        Intent intent = getIntent();
        if (intent != null) {
            liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        }
        liveRemindState = SharedPreferencesUtil.getLiveRemindState(this, liveInfoModel.liveId);
        liveTags = new ArrayList<LiveTag>();
    }

    /**
     * Keeps the task in a field so myFinish and myDestroy can cancel it; passing false makes the
     * constructor show the loading container.
     */
    public void requestNetworkData() {
        task = new LiveDetailTask(false);
        task.execute(liveInfoModel.liveId);
    }

    /**
     * Called once per live from the first successful load. It sizes the video area to the portrait
     * height, then builds either the player (liveType LIVE) or a static cover with a back button,
     * and draws the status bar.
     */
    private void initLiveVideo() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoLayoutHight);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoLayout.setLayoutParams(layoutParams);
        playButton.setVisibility(View.GONE);
        if (liveInfoModel.liveType == LIVE) {
            updateLiveVideoData();
            initLiveVideoPalyer();
        } else {
            initPicPlayer();
        }
        liveStatusLayout.setVisibility(View.VISIBLE);
        // The switch icon reflects the collapsed state, which is kept across a reload for a new
        // live.
        liveVideoSwitch.setSelected(isUpScroll);
        updateLiveState();

    }

    /**
     * Display state chosen by updateLiveState: −2 ended, −1 running, 0 starting within five
     * minutes, 1 starting later with the reminder switch shown. Unknown status codes keep the
     * previous value.
     */
    private int liveState = 1;

    private Handler mHandler;
    private int runCount = 0;
    /**
     * Posted by updateLiveState to fire five minutes before the start. It re-posts itself 150 ms
     * later, and on that second run calls updateLiveState again, which then picks state 0 if the
     * status is still 2.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (runCount == 1) {
                updateLiveState();
                mHandler.removeCallbacks(this);
            }
            mHandler.postDelayed(this, 150);
            runCount++;
        }
    };

    public void updateLiveState() {
        // Maps the server status code to liveState: 1 running, 2 not started, 3 ended.
        switch (liveInfoModel.status) {
            case 1:
                liveState = -1;
                break;
            case 2:
                // Example: start 20 minutes away is not within five minutes, so state 1 is used
                // and the runnable is posted getDelayTime() = (1200 − 300) × 1000 = 900000 ms
                // later.
                if (isShowRemindButton()) {
                    liveState = 0;
                } else {
                    liveState = 1;
                    mHandler.postDelayed(runnable, getDelayTime());
                }
                break;
            case 3:
                liveState = -2;
                break;
            default:
                break;
        }
        // Each branch sets the visibility of the reminder switch, state icon, start time and
        // online count, then refreshes the count text.
        switch (liveState) {
            case -2:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_end_icon);
                refreshTotalNum();
                break;
            case -1:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_start_icon);
                refreshTotalNum();
                break;
            case 0:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.VISIBLE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                // The start time is shown as hours and minutes through the live_start_time format
                // string.
                String startTime0 = String.format(getString(R.string.live_start_time), DateUtil.parserTimeLongToHM(liveInfoModel.liveStartTime));
                liveStartTimeView.setText(startTime0);
                liveStateView.setImageResource(R.drawable.live_not_start_icon);
                refreshTotalNum();
                break;
            case 1:
                liveNoticeSwichView.setVisibility(View.VISIBLE);
                liveStateView.setVisibility(View.GONE);
                liveStartTimeView.setVisibility(View.VISIBLE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveNoticeSwichView.setSelected(liveRemindState);
                String startTime1 = String.format(getString(R.string.live_start_time), DateUtil.parserTimeLongToHM(liveInfoModel.liveStartTime));
                liveStartTimeView.setText(startTime1);
                refreshTotalNum();
                break;
            default:
                break;
        }
    }

    /**
     * Counts of one million or more show a fixed string instead of the number; smaller counts such
     * as 3520 are formatted into live_online_num.
     */
    public void refreshTotalNum() {
        String onlineNum = "";
        if (liveInfoModel.totalNum >= 1000000) {
            onlineNum = getString(R.string.live_online_num_1);
        } else {
            onlineNum = String.format(getString(R.string.live_online_num), liveInfoModel.totalNum);
        }
        liveOnlineNumView.setText(onlineNum);
    }

    /**
     * Non-video lives show only the cover image stretched over the video area, with an overlay
     * back button that finishes the screen; the back view is added after the image so it draws on
     * top.
     */
    private void initPicPlayer() {
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.player_onair_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myFinish();
                finish();
            }
        });
        back.setPadding(10, 10, 0, 0);
        ImageView image = new ImageView(this);
        image.setScaleType(ScaleType.FIT_XY);
        // With no cover URL the image view stays empty.
        if (!StringUtil.isEmpty(liveInfoModel.liveCoverUrl)) {
            VivaGeneralUtil.downloadImage(this, image, liveInfoModel.liveCoverUrl, R.drawable.day_default_loading_internest, false);
        }
        image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoLayoutHight));
        mVideoLayout.addView(image);
        mVideoLayout.addView(back);
    }

    /**
     * Copies liveInfoModel into mVideo for the player and sets mStatus, which the STATUS message
     * handler compares against.
     */
    private void updateLiveVideoData() {
        mWindow = getWindow();
        if (mVideo == null) {
            mVideo = new VivaOnAirVideo();
        }
        mVideo.liveRoomType = liveInfoModel.liveRoomType;
        currentLiveRoomType = liveInfoModel.liveRoomType;
        // Ended lives play the recording. videoDuration is in milliseconds and is rounded up to
        // whole seconds, e.g. 61500 → 62, before parserTimeLongToHMS formats it; aliVideoDuration
        // is passed on as it is.
        if (liveInfoModel.status == 3) { //视频结束
            mVideo.videoSource = liveInfoModel.videoId;
            mVideo.videoDuration = DateUtil.parserTimeLongToHMS((long) Math.ceil(liveInfoModel.videoDuration / 1000.0));
            mVideo.aliRecordId = liveInfoModel.aliRecordId;
            mVideo.aliRecordUrl = liveInfoModel.aliRecordUrl;
            mVideo.aliVideoDuration = DateUtil.parserTimeLongToHMS(liveInfoModel.aliVideoDuration);
            mVideo.isRecodeVideo = true;
        } else { //视频进行和即将开始
            mVideo.videoSource = liveInfoModel.liveHlsUrl;
            mVideo.aliLiveHlsUrl = liveInfoModel.aliLiveHlsUrl;
            mVideo.aliLiveRtmpUrl = liveInfoModel.aliLiveRtmpUrl;
            mVideo.isRecodeVideo = false;
        }
        mVideo.videoCoverUrl = liveInfoModel.liveCoverUrl;
        mVideo.videoTitle = liveInfoModel.liveTitle;
        // Status codes become player strings; an unknown code sets the video to INITED but leaves
        // mStatus unchanged.
        switch (liveInfoModel.status) {
            case 1:
                mVideo.videoStatus = "STARTED";
                mStatus = "STARTED";
                break;
            case 2:
                mVideo.videoStatus = "INITED";
                mStatus = "INITED";
                break;
            case 3:
                mVideo.videoStatus = "STOPPED";
                mStatus = "STOPPED";
                break;
            default:
                mVideo.videoStatus = "INITED";
                break;
        }
        mVideo.videoRoomId = liveInfoModel.chatRoomId;
        // Sizes are given to the player in dip. Portrait uses the area height and screen width;
        // landscape uses screen width as height and screen height as width.
        mVideo.videoPHeight = (int) AndroidUtil.px2dip(this, videoLayoutHight);
        mVideo.videoPWidth = (int) AndroidUtil.px2dip(this, DeviceUtil.getScreenWidth(this));
        mVideo.videoLHeight = (int) AndroidUtil.px2dip(this, DeviceUtil.getScreenWidth(this));
        mVideo.videoLWidth = (int) AndroidUtil.px2dip(this, DeviceUtil.getScreenHeight(this));
        mVideo.isShotDefaultOpen = true;
        mVideo.userId = mUserId;
    }

    /**
     * Creates the player with the application context, fills the video area with it, wires its
     * callbacks and starts playback with the screen kept awake.
     */
    private void initLiveVideoPalyer() {
        mPlayerView = new VivaOnairPlayerView(VivaApplication.getAppContext());
        mPlayerView.setVivaOnAirVideo(mVideo);
        mVideoLayout.addView(mPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayerView.setListener(new VivaOnairPlayerViewListener() {
            // Last bullet-comment overlay state reported in the e89 pingback: 1 opened, 0 closed.
            int shotState = -1;

            @Override
            public void onBack() {
                myFinish();
                finish();
            }

            @Override
            public void onShotOpen() {
                shotState = 1;
                PingBackBean mPingBack = new PingBackBean("011980006", "", "01198", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e89", shotState + "");
                mPingBack.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(mPingBack, LiveDetailActivity.this);
            }

            @Override
            public void onShotClose() {
                shotState = 0;
                PingBackBean mPingBack = new PingBackBean("011980006", "", "01198", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e89", shotState + "");
                mPingBack.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(mPingBack, LiveDetailActivity.this);
            }

            @Override
            public void onZoomIn() {
                mCommentBarContainer.setVisibility(View.VISIBLE);
                mIsFullScreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (Build.VERSION.SDK_INT >= 11) {
                    mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoLayoutHight);
                mVideoLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onZoomOut() {
                mCommentBarContainer.setVisibility(View.GONE);
                mIsFullScreen = true;
                if (Build.VERSION.SDK_INT >= 11) {
                    mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mVideoLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onEnterHome() {
                if (mIsFullScreen) {
                    mIsFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Utils.showSystemUI(mWindow);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoLayoutHight);
                    mVideoLayout.setLayoutParams(layoutParams);
                    mPlayerView.setScreenMode(0);
                }
            }

            @Override
            public void onGetDemandVideo() {
                requestNetworkData();
            }

            @Override
            public void onNetChanged(String type) {
                if (type.equals("WIFI")) {
                    ToastUtils.instance().showTextToast(LiveDetailActivity.this.getString(R.string.live_detail_net_switch_to_wifi_toast));
                } else if (type.equals("2G") || type.equals("3G") || type.equals("4G")) {
                    if (VivaApplication.getInstance().isShowNetChangeDialog) {
                        VivaApplication.getInstance().isShowNetChangeDialog = false;
                        showNetChangeDialog(LIVE_LOADING);
                    } else {
                        ToastUtils.instance().showTextToast(LiveDetailActivity.this.getString(R.string.live_detail_net_switch_to_mobile_toast));
                    }
                }
            }

            @Override
            public void onUsingCellularNet() {
                if (VivaApplication.getInstance().isShowNetChangeDialog) {
                    VivaApplication.getInstance().isShowNetChangeDialog = false;
                    showNetChangeDialog(LIVE_START);
                } else {
                    ToastUtils.instance().showTextToast(LiveDetailActivity.this.getString(R.string.live_detail_net_switch_to_mobile_toast));
                    DeviceUtil.openScreenWake(LiveDetailActivity.this);
                    mPlayerView.startPlay();
                }
            }
        });
        // Screen wake is turned on before playing; myFinish turns it off again.
        DeviceUtil.openScreenWake(LiveDetailActivity.this);
        mPlayerView.startPlay();
    }

    /**
     * Builds the tab list from the isLiveTab and isChatTab flags, live first, so with both on live
     * is page 0 and chat page 1. Then it sets up the pager, tabs, comment bar and collect state.
     */
    private void initChat() {
        mViewPager.setVisibility(View.VISIBLE);
        if (liveInfoModel.isLiveTab == 1) {
            liveTags.add(new LiveTag(0, "直播"));
        }
        if (liveInfoModel.isChatTab == 1) {
            liveTags.add(new LiveTag(1, "聊天"));
        }
        liveSwithLayout.setVisibility(View.VISIBLE);
        initChatAdapter();
        initRadioGroup();
        boolean isNight = VivaApplication.config.isNightMode();
        // The comment bar background comes from the night or day preference, and the value is
        // cached so onResume can detect a change.
        if (isNight) {
            mBlackLoction = SharedPreferencesUtil.getBlackBackgound(this);
            setCommentBar(isNight, mBlackLoction, 0, CommonUtils.getArticleMenuThemeBackGroundColor(LiveDetailActivity.this));

        } else {
            mWhitLoction = SharedPreferencesUtil.getWhiteBackgound(this);
            setCommentBar(isNight, mWhitLoction, 0, CommonUtils.getArticleMenuThemeBackGroundColor(LiveDetailActivity.this));
        }
        if (isCollected) {
            mMenuCollect.setCollected(true, true);
        } else {
            mMenuCollect.setCollected(false, true);
        }
    }

    private void initRadioGroup() {
        // Each tab is half of the screen width minus 58 dp, e.g. 1080 px at density 3: (1080 −
        // 174) / 2 = 453 px.
        int itemWidth = (DeviceUtil.getScreenWidth(this) - Utils.dip2px(this, 58.0F)) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioButton group;
        if (mRadioGroup != null) {
            mRadioGroup.removeAllViews();
        }
        for (int i = 0; i < liveTags.size(); i++) {
            group = (RadioButton) LayoutInflater.from(this).inflate(R.layout.live_detail_radio_button, mRadioGroup, false);
            group.setLayoutParams(params);
            // Button ids equal their index, so onPageSelected can call check(pos) with the page
            // number.
            group.setId(i);
            group.setText(liveTags.get(i).tagName);
            group.setOnClickListener(getOnItemClickListener(i));
            if (liveTags.get(i).tagId == CHAT) {
                chatPosition = i;
            }
            mRadioGroup.addView(group);
        }
        //默认选中第一个
        selectTab(0);
    }

    /**
     * 选中滑动条
     *
     * @param position
     */
    private void selectTab(int position) {
        // Highlighting uses the selected state rather than the radio checked state, so the check
        // is cleared and only the button at position is marked selected.
        mRadioGroup.clearCheck();
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            mRadioGroup.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Each tab click hides the keyboard, highlights the tab, moves the pager and sends a pingback.
     * Page 0 counts as the live tab only when isLiveTab is 1, and then its fragment handler also
     * gets a type 1 message; with the live tab off, page 0 gets an empty event id.
     */
    private OnClickListener getOnItemClickListener(final int selectId) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                mArticleCommentBar.HideInputManager();
                selectTab(selectId);
                onTagCheckChanged(selectId);
                String eventId = "";
                switch (selectId) {
                    case 0:
                        if (liveInfoModel.isLiveTab == 1) {
                            if (liveFragment == null) {
                                liveFragment = (ChatFragment) mAdapter.getCacheObject(0);
                            }
                            sendChatMessage(null, liveFragment, 1);
                            eventId = "011980004";// 点击直播
                        }
                        break;
                    case 1:
                        eventId = "011980005";// 点击聊天
                        break;
                }
                PingBackBean mPingBack = new PingBackBean(eventId, "", "01198", "");
                PingBackUtil.JsonToString(mPingBack, LiveDetailActivity.this);
            }
        };
    }

    private void onTagCheckChanged(int pos) {
        mViewPager.setCurrentItem(pos);
    }


    /**
     * Drops old pager views and the old adapter's cached fragments before creating an adapter for
     * this live and chat room. It then starts the chat login, so the socket chain begins only once
     * the tabs exist to receive messages.
     */
    private void initChatAdapter() {
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
        if (mAdapter != null) {
            mAdapter.clearCacheObj();
        }
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), liveTags, this, liveInfoModel.liveId, liveInfoModel.chatRoomId);
        mViewPager.setAdapter(mAdapter);
        login();
    }

    @Override
    public void onBackPressed() {
        if (mArticleCommentBar != null && !mArticleCommentBar.isHide()) {
            if (mArticleCommentBar.isAddedImage()
                    || !mArticleCommentBar.getEditText().getText().toString()
                    .trim().isEmpty()) {
                mArticleCommentBar.clearPreviewAndComment();
                return;
            }
        }

        if (mIsFullScreen && null != mPlayerView) {
            mPlayerView.zoomIn();
            return;
        }

        if (shareMenuFragment != null) {
            if (shareMenuFragment.isShow) {
                shareMenuFragment.getFragmentManager().popBackStack();
                return;
            }
        }
        myFinish();
        finish();
        super.onBackPressed();
    }

    private LiveDetailTask task;

    /**
     * Stops what could call back into this screen: screen wake, the reconnect flag that reLogin
     * and reConnect check, pending handler work, the queued image send and the detail task.
     */
    public void myFinish() {
        DeviceUtil.closeScreenWake(this);
        VivaApplication.getInstance().isReConnect = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (chatRoomHandler != null) {
            chatRoomHandler.removeCallbacksAndMessages(null);
        }
        if (sendMsgHandler != null) {
            sendMsgHandler.removeCallbacks(mBackgroundRunnable);
        }
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveInfoModel.liveType == LIVE) {
            if (mPlayerView != null) {
                mPlayerView.pause();
            }
            VivaPlayerInstance.onViewPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoLayout != null) {
            mVideoLayout.removeAllViews();
        }
        if (mRadioGroup != null) {
            mRadioGroup.removeAllViews();
        }
        if (liveInfoModel.liveType == LIVE) {
            VivaPlayerInstance.onViewDestroy();
            mPlayerView = null;
        }
        unregisterReceiver(mHomeKeyEventReceiver);
        WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
        if (mProgressBarContainer != null) {
            mProgressBarContainer.removeAllViews();
        }
        myFinish();
        super.onDestroy();
    }

    /**
     * Tears down the previous live before a different one loads. It runs after getIntentData has
     * already replaced liveInfoModel, so the player is released by lastLiveType, the old live's
     * type, and the cached fragments are dropped so chooseFragment fetches the new ones.
     */
    public void myDestroy() {
        if (lastLiveType == LIVE) {
            VivaPlayerInstance.onViewDestroy();
            mPlayerView = null;
        }
        if (mVideoLayout != null) {
            mVideoLayout.removeAllViews();
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (liveFragment != null) {
            liveFragment = null;
        }
        if (chatFragment != null) {
            chatFragment = null;
        }
        if (chatRoomHandler != null) {
            chatRoomHandler.removeCallbacksAndMessages(null);
        }
        if (sendMsgHandler != null) {
            sendMsgHandler.removeCallbacks(mBackgroundRunnable);
        }
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the detail failed or the live does not exist, nothing is resumed or reloaded here.
        if (isNull) {
            return;
        }
        // After a home-key press the player is left collapsed and paused instead of resumed, on
        // that return only.
        if (!isHome) {
            if (liveInfoModel.liveType == LIVE) {
                if (mPlayerView != null) {
                    mPlayerView.resume();
                }
                VivaPlayerInstance.onViewResume();
            }
        }
        isHome = false;
        // The comment bar is restyled only if the background preference changed while the screen
        // was away.
        if (VivaApplication.config.isNightMode()) {
            int location = SharedPreferencesUtil.getBlackBackgound(this);
            if (mBlackLoction != location) {
                changeBackGround(VivaApplication.config.isNightMode(), location);
            }
        } else {
            int location = SharedPreferencesUtil.getWhiteBackgound(this);
            if (mWhitLoction != location) {
                changeBackGround(VivaApplication.config.isNightMode(), location);
            }
        }
        // Re-enables the login and connect retries that myFinish disabled.
        VivaApplication.getInstance().isReConnect = true;
        // Loads through processExtraData if no load has been started yet.
        if (!isLoaded) {
            processExtraData();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Swiping keeps the tabs in step with the pager; a position with no button returns before
        // highlighting.
        mRadioGroup.clearCheck();
        mRadioGroup.check(pos);
        RadioButton group = (RadioButton) mRadioGroup.getChildAt(pos);
        if (null == group)
            return;
        selectTab(pos);
    }

    private ViewGroup mCommentBarContainer;
    public ArticleCommentBar mArticleCommentBar;
    private String mArticleId;
    private int mBlackLoction;
    private int mWhitLoction;

    private boolean isCollected;
    private CollectMenu mMenuCollect;
    LinearLayout mAniGold;
    LinearLayout mAniExp;
    private TextView mGoldNum;
    private TextView mExpNum;
    private VivaOnAirVideo mVideo;
    private VivaOnairPlayerView mPlayerView;
    private boolean mIsFullScreen = false;
    private Window mWindow;
    /**
     * Room type the player is playing; SWITCH messages change the stream only when they carry a
     * different type.
     */
    private int currentLiveRoomType = LIVE;
    /**
     * Last known video status string; STATUS messages equal to it are ignored.
     */
    private String mStatus = "";

    /**
     * 设置评论文章栏
     */
    private void setCommentBar(boolean isNight, int location, int commentCount, String darkTheme) {
        // Rebuilds the comment bar from scratch on each call, replacing any previous one in the
        // container.
        mCommentBarContainer = (ViewGroup) findViewById(R.id.comment_bar_container);
        mCommentBarContainer.removeAllViews();
        mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
        mCommentBarContainer.addView(mArticleCommentBar);

        mArticleCommentBar.setData(isNight, location, mArticleId, commentCount, this, darkTheme);
        mArticleCommentBar.setCommentOnClickListener(new CommentOnClickListener() {

            @Override
            public void setCommentOnClickListener(int id) {
                // Commit sends the comment and reports a pingback; adding an image moves to the
                // chat page, as does focusing the input through the listener below.
                if (id == R.id.comment_menu_commit) {
                    clickCommit();
                    PingBackBean mPingBack = new PingBackBean("011730008", "", "01198", "");
                    PingBackUtil.JsonToString(mPingBack, LiveDetailActivity.this);

                } else if (id == R.id.comment_add_image) {
                    mViewPager.setCurrentItem(chatPosition);
                }
            }
        });

        mArticleCommentBar.setEditInputFocusListener(new EditInputFocusListener() {

            @Override
            public void changeTab() {
                mViewPager.setCurrentItem(chatPosition);

            }
        });
    }

    /**
     * Fetched lazily from the adapter cache: slot 0 for liveFragment and slot 1 for chatFragment.
     */
    ChatFragment chatFragment = null;
    ChatFragment liveFragment = null;
    Handler chatRoomHandler;
    /**
     * Message being replied to, set by showInput; clickCommit clears it when the bar is not in
     * reply mode.
     */
    private Message msg;

    /**
     * 提交评论
     */
    private void clickCommit() {
        // Comments need trimmed text or an image. When a chat tab exists its fragment gets a type
        // 3 notice before sending. Image comments are read on sendMsgHandler's thread and then
        // sent; plain text is sent at once. The bar is cleared right after handing off, while
        // content keeps the text for send.
        isShowBanned = true;
        content = mArticleCommentBar.getContent();
        if (TextUtils.isEmpty(content.trim()) && (!mArticleCommentBar.isAddedImage())) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }
        mArticleCommentBar.HideInputManager();
        if (!mArticleCommentBar.isReply()) {
            msg = null;
        }
        if (liveInfoModel.isChatTab == 1) {
            if (chatFragment == null) {
                chatFragment = (ChatFragment) mAdapter.getCacheObject(1);
            }
            sendChatMessage(null, chatFragment, 3);
        }
        if (mArticleCommentBar.isAddedImage()) {
            // A camera file that is set but no longer on disk stops the send with a toast.
            if (mArticleCommentBar.getCameraTempFile() != null && !mArticleCommentBar.getCameraTempFile().exists()) {
                ToastUtils.instance().showTextToast("图片不存在");
                return;
            }
            file = mArticleCommentBar.getCameraTempFile();
            mArticleCommentBar.clearPreviewAndComment();
            sendMsgHandler.post(mBackgroundRunnable);
        } else {
            send(null);
            mArticleCommentBar.clearPreviewAndComment();
        }
    }

    private Handler sendMsgHandler;

    /**
     * Gives sendMsgHandler its own looper so image reading in mBackgroundRunnable stays off the
     * main thread.
     */
    public void creteSendMessageThread() {
        HandlerThread thread = new HandlerThread("MyHandlerThread");
        thread.start();//创建一个HandlerThread并启动它
        sendMsgHandler = new Handler(thread.getLooper());//将线程的looper对象赋予新的handler
    }

    private File file;

    /**
     * Runs on the send thread: opens the chosen image from file as a stream, then send switches
     * back to the main thread.
     */
    Runnable mBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            InputStream inputStream = mArticleCommentBar.getBitmap(file);
            send(inputStream);
        }

    };

    /**
     * Sends content, the reply target and an optional image stream to the chat room through the
     * socket manager, passing mVideo along. When an image is attached but no stream could be made,
     * a toast replaces the send. Success and failure both reset file and content and delete the
     * image preview.
     */
    public void send(final InputStream inputStream) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mArticleCommentBar.isAddedImage() && inputStream == null) {
                        ToastUtils.instance().showTextToast(R.string.live_bitamp_fail);
                    } else {
                        WebSocketManager.getInstance(VivaApplication.getAppContext()).send(liveInfoModel.chatRoomId, content.trim(), msg, inputStream,
                                new OnSendMessageListener() {

                                    @Override
                                    public void onSuccess() {
                                        file = null;
                                        content = "";
                                        if (mArticleCommentBar.isAddedImage()) {
                                            mArticleCommentBar.deletePreviewFile();
                                        }
                                    }

                                    @Override
                                    public void onFail(SendStatus sendStatus) {
                                        file = null;
                                        content = "";
                                        if (mArticleCommentBar.isAddedImage()) {
                                            mArticleCommentBar.deletePreviewFile();
                                        }
                                    }
                                }, mVideo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 改变背景颜色（夜间模式和白天模式）
     */
    private void changeBackGround(boolean isNight, int location) {
        // Before the first load there is no comment bar and nothing happens; otherwise the new
        // location is cached and applied with the theme colour.
        if (mArticleCommentBar != null) {
            if (isNight) { //夜间
                mBlackLoction = location;
                mArticleCommentBar.setBackGround(isNight, mBlackLoction, CommonUtils.getArticleMenuThemeBackGroundColor(this));
                mArticleCommentBar.setCommentCount(0, isNight);
                mArticleCommentBar.setLocation(mBlackLoction);
            } else { //白天
                mWhitLoction = location;
                mArticleCommentBar.setBackGround(isNight, mWhitLoction, CommonUtils.getArticleMenuThemeBackGroundColor(this));
                mArticleCommentBar.setCommentCount(0, isNight);
                mArticleCommentBar.setLocation(mWhitLoction);
            }
        }
    }

    private int mContentState = CONTENT_STATE_LOADING;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry only when online: it hides the error container, shows the spinner and
                // requests again.
                if (NetworkUtil.isNetConnected(this)) {
                    mContentState = CONTENT_STATE_LOADING;
                    mProgressBarContainer.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    requestNetworkData(); // 发起请求,默认参数为ID
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.activity_live_favorites:
                // e81 is 1 when the button reads uncollected after collect() returns and 0 when it
                // reads collected, in which case the +1 gold and experience animation also plays.
                int collect = 1;
                mArticleCommentBar.HideInputManager();
                collect();
                if (mMenuCollect.isCollected()) {
                    mGoldNum.setText("+1");
                    mExpNum.setText("+1");
                    showArticleAnimation(CommonUtils.CommonAction.common_collect);
                    collect = 0;
                }
                //直播收藏/取消收藏成功
                PingBackBean mPingBack = new PingBackBean("00080003", "", "01198", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e43", liveInfoModel.liveId);
                extra.setMap("e81", collect + "");
                mPingBack.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(mPingBack, LiveDetailActivity.this);
                break;
            case R.id.paly_icon:
                // The play overlay shown while collapsed acts as the expand button.
                liveVideoSwitch.performClick();
                break;
            case R.id.activity_live_notice:
                // Flips the reminder, saves it per live and hands the new state with the start
                // time and model to LiveRemindService; the pingback reports 1 for turning it on.
                int remindState = 0;
                mArticleCommentBar.HideInputManager();
                if (!liveRemindState) {
                    ToastUtils.instance().showTextToast(R.string.live_remind_toast_str);
                    remindState = 1;
                }
                liveRemindState ^= true;
                liveNoticeSwichView.setSelected(liveRemindState);
                SharedPreferencesUtil.setLiveRemindState(this, liveInfoModel.liveId, liveRemindState);
                Intent liveRemindIntent = new Intent(this, LiveRemindService.class);
                liveRemindIntent.putExtra("liveRemindState", liveRemindState);
                liveRemindIntent.putExtra("liveId", liveInfoModel.liveId);
                liveRemindIntent.putExtra("liveTime", liveInfoModel.liveStartTime);
                liveRemindIntent.putExtra("liveInfoModel", liveInfoModel);
                startService(liveRemindIntent);
                //直播预定提醒打开/关闭点击
                PingBackBean orderPingBack = new PingBackBean("011980001", "", "01198", "");
                PingBackExtra orderExtra = new PingBackExtra();
                orderExtra.setMap("e88", remindState + "");
                orderPingBack.setJsonBeanExtra(orderExtra);
                PingBackUtil.JsonToString(orderPingBack, LiveDetailActivity.this);
                break;
            case R.id.activity_live_share:
                mArticleCommentBar.HideInputManager();
                intentToShare();
                break;
            case R.id.activity_live_switch:
                mArticleCommentBar.HideInputManager();
                // Collapsing shifts the status bar up by half the video height, e.g. 630 px gives
                // topMargin −315, and for a video live curls the player up and pauses it behind
                // the play overlay.
                if (!isUpScroll) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveStatusLayout.getLayoutParams();
                    layoutParams.topMargin = -videoLayoutHight / 2;
                    liveStatusLayout.requestLayout();
                    if (liveInfoModel.liveType == LIVE) {
                        if (mPlayerView != null) {
                            mPlayerView.curlUp();
                        }
                        VivaPlayerInstance.onViewPause();
                        playButton.setVisibility(View.VISIBLE);
                    }
                    isUpScroll = true;
                } else {
                    // Expanding restores the margin and curls the player down, starting it afresh
                    // if playback had been declined at start on mobile data, otherwise resuming
                    // it.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveStatusLayout.getLayoutParams();
                    layoutParams.topMargin = 0;
                    mVideoLayout.requestLayout();
                    if (liveInfoModel.liveType == LIVE) {
                        if (mPlayerView != null) {
                            mPlayerView.curlDown();
                        }
                        if (liveResumeStatus.equals(LIVE_START)) {
                            DeviceUtil.openScreenWake(LiveDetailActivity.this);
                            mPlayerView.startPlay();
                        } else {
                            VivaPlayerInstance.onViewResume();
                        }
                        playButton.setVisibility(View.GONE);
                    }
                    isUpScroll = false;
                }
                liveVideoSwitch.setSelected(isUpScroll);
                PingBackBean switchPingBack = new PingBackBean("011980002", "", "01198", "");
                PingBackExtra switchExtra = new PingBackExtra();
                switchPingBack.setJsonBeanExtra(switchExtra);
                PingBackUtil.JsonToString(switchPingBack, LiveDetailActivity.this);
                break;
            case R.id.activity_live_null_back:
                // Back button on the page shown when the live does not exist.
                LiveDetailActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a ShareModel for the live. The cover bitmap, when it can be fetched, is saved under
     * the image directory with the MD5 of the liveId as name, and the link appends id, type,
     * action and app version to liveShareUrl. A null title becomes empty so the share title is
     * just the prefix.
     */
    private void intentToShare() {
        String title = liveInfoModel.liveTitle;
        if (title == null)
            title = "";
        ShareModel share = new ShareModel(1);
        Bitmap bitmap = BitmapUtil.getVideoShareImg(liveInfoModel.liveCoverUrl);
        if (bitmap != null) {
            String fileName = MD5.md5(String.valueOf(liveInfoModel.liveId));
            File file = new File(FileUtil.instance().getImgDir(), fileName);
            byte[] bytes = BitmapUtil.bitmap2Bytes(bitmap);
            try {
                FileUtil.saveFile(file, bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        share.setId(liveInfoModel.liveId);
        share.setType(liveInfoModel.type);
        share.title = "直播：" + title;
        share.content = AppConfig.getCurrentShareContent();
        share.picPath = "";
        share.link = liveInfoModel.liveShareUrl + "&id=" + liveInfoModel.liveId + "&type=" + liveInfoModel.type + "&action=115&installversion=" + VivaApplication.sVersion;
        // 有直播封面时用作分享图片
        if (liveInfoModel.liveCoverUrl != null) {
            share.imageUrl = liveInfoModel.liveCoverUrl;
            share.picPath = CommonUtils.getViodePic(String.valueOf(liveInfoModel.liveId));
        }

        // Kept in a field so onBackPressed can pop the menu while it is shown.
        shareMenuFragment = ShareMenuFragment.newInstance(share, TAG, false, liveInfoModel.tagId, mArticleId);
        shareMenuFragment.show(getSupportFragmentManager());
    }

    /**
     * 执行收藏文章的动作
     */
    private void collect() {
        // Asks CommonUtils to set the opposite of the button's current collect state for this
        // live.
        CommonUtils.handleCollect(this, mMenuCollect, !mMenuCollect.isCollected(), liveInfoModel.liveId, liveInfoModel.type, getSupportFragmentManager(), true, 1, liveInfoModel.tagId);
    }

    public boolean showArticleAnimation(CommonAction action) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the comment bar.
        mArticleCommentBar.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        // Points the socket manager at the hosts from the detail response, then logs in with the
        // user id, app key, version and chat token. Success stores the session and connects;
        // failure schedules reLogin.
        WebSocketManager.getInstance(VivaApplication.getAppContext()).configLiveBroadcast(liveInfoModel.liveBroadcastLoginHost, liveInfoModel.liveBroadcastRoomHost, liveInfoModel.liveBroadcastIMHost, liveInfoModel.liveBroadcastBarrageHost);
        WebSocketManager.getInstance(VivaApplication.getAppContext()).login(mUserId, "YOUR_APP_KEY", VivaApplication.sVersion, liveInfoModel.chatToken, new OnLoginListener() {

            @Override
            public void onSuccess(String session) {
                LiveDetailActivity.this.sessionid = session;
                connect(session);
            }

            @Override
            public void onFail(LoginStatus loginStatus) {
                reLogin();
            }
        });
    }

    private void connect(final String session) {
        // On success it subscribes on the main thread; a failed or dropped connection schedules
        // reConnect with the same session.
        WebSocketManager.getInstance(VivaApplication.getAppContext()).connect(session, new OnConnectListener() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subscrip();
                    }
                });
            }

            @Override
            public void onFail() {
                reConnect(session);
            }

            @Override
            public void onDisconnect() {
                reConnect(session);
            }
        });
    }

    private void subscrip() {
        // Listens to the chat room; each non-null message is handled on the main thread.
        WebSocketManager.getInstance(VivaApplication.getAppContext()).subscrip(liveInfoModel.chatRoomId, new OnSubscriptionListener() {
            @Override
            public void onMessage(final Message message) {
                if (message != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Messages without a type are dropped.
                            if (StringUtils.getInstance().isNullOrEmpty(message.type)) {
                                return;
                            }
                            String type = message.type;
                            // Bullet status ON or OFF enables or disables the overlay on a video
                            // live.
                            if (type.equals("BULLET_STATUS") && liveInfoModel.liveType == LIVE) {
                                if (mPlayerView != null) {
                                    if (message.supportBulletCurtain.equals("ON")) {
                                        mPlayerView.setShotEnable(true);
                                    } else if (message.supportBulletCurtain.equals("OFF")) {
                                        mPlayerView.setShotEnable(false);
                                    }
                                }
                            }
                            // Live, non-history messages with content from GENERAL users also run
                            // across the video as overlay text with line breaks removed, marked as
                            // self when the sender is this user.
                            if (mPlayerView != null && message != null && !StringUtils.getInstance().isNullOrEmpty(message.content) && !message.history && message.user != null && "GENERAL".equals(message.user.role)) {
                                boolean self = ((message.user != null) && !StringUtils.getInstance().isNullOrEmpty(message.user.userId) && mUserId.equals(message.user.userId));
                                String content = message.content.replaceAll("\\r|\\n", "");
                                mPlayerView.sendShot(content, self);
                            }
                            // List changes go to the tab fragments; the other types update ban
                            // state, toasts, the online count, the video status or the stream.
                            if (type.equals("MESSAGE") || type.equals("UNSTAMP") || type.equals("STAMP") || type.equals("DELETE") || type.equals("STICK") || type.equals("UNSTICK")) {
                                chooseFragment(message);
                            } else if (type.equals("BANNED")) {// 禁言
                                if (mUserId.equals(message.user.userId)) {
                                    isBanned = true;
                                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                                }
                            } else if (type.equals("CONTENT_INVALIDATE")) {// 内容无效
                                ToastUtils.instance().showTextToast(R.string.commentcannot);
                            } else if (type.equals("UNBANNED")) {// 解禁言
                                if (mUserId.equals(message.user.userId)) {
                                    isBanned = false;
                                }
                            } else if (type.equals("USER_COUNT")) {
                                liveInfoModel.totalNum = message.count;
                                Log.e(TAG, "totalNum = " + message.count);
                                refreshTotalNum();
                            } else if (type.equals("UR_BANNED")) {
                                isBanned = true;
                                if (isShowBanned) {
                                    ToastUtils.instance().showTextToast("您已被禁言，请联系产品MM");
                                    isShowBanned = false;
                                }
                            } else if (type.equals("STATUS")) {
                                // Only a status that differs from mStatus is applied, so repeated
                                // STATUS messages do nothing.
                                if (!mStatus.equals(message.status)) {
                                    changeVideoStatus(message);
                                }
                            } else if (type.equals("SWITCH")) {
                                // Example: with type 0 playing, a SWITCH with type 1 switches to
                                // message.liveUrl; a repeated SWITCH with type 1 is then ignored.
                                if (mPlayerView != null && currentLiveRoomType != message.liveRoomType) {
                                    currentLiveRoomType = message.liveRoomType;
                                    mPlayerView.switchOnAir(message.liveUrl, message.liveRoomType);
                                }
                            }
                        }
                    });
                }

            }
        });
        // The reconnect listener reads the session stored at login rather than one captured here.
        WebSocketManager.getInstance(VivaApplication.getAppContext()).setReconnectListener(new OnReconnectListener() {

            @Override
            public void onReconnect() {
                reConnect(sessionid);
            }
        });
    }

    //用于判断一条消息加到那个fragment
    public void chooseFragment(Message message) {
        // Routes a message by its location: CHAT to the chat fragment, LIVE to the live fragment,
        // BOTH to each, but BOTH only when both tabs exist. Fragments not yet created by the
        // adapter are skipped.
        if (liveInfoModel.isLiveTab == 1) {
            if (liveFragment == null) {
                liveFragment = (ChatFragment) mAdapter.getCacheObject(0);
            }
        }
        if (liveInfoModel.isChatTab == 1) {
            if (chatFragment == null) {
                chatFragment = (ChatFragment) mAdapter.getCacheObject(1);
            }
        }
        if (liveInfoModel.isChatTab == 1 && message.location.equals("CHAT")) {
            if (chatFragment != null) {
                sendChatMessage(message, chatFragment, 0);
            }
        }
        if (liveInfoModel.isLiveTab == 1 && message.location.equals("LIVE")) {
            if (liveFragment != null) {
                sendChatMessage(message, liveFragment, 0);
            }
        }
        if (liveInfoModel.isChatTab == 1 && liveInfoModel.isLiveTab == 1 && message.location.equals("BOTH")) {
            if (chatFragment != null) {
                sendChatMessage(message, chatFragment, 0);
            }
            if (liveFragment != null) {
                sendChatMessage(message, liveFragment, 0);
            }
        }
    }

    public void sendChatMessage(Message message, ChatFragment fragment, int type) {
        // Delivers to the fragment's handler with what = type: 0 a room message, 1 from a live-tab
        // click, 2 from reLogin, 3 from clickCommit. The last handler used stays in
        // chatRoomHandler so myFinish and myDestroy can clear its queue.
        chatRoomHandler = fragment.getmHandler();
        android.os.Message mMessage = chatRoomHandler.obtainMessage();
        // 只有消息类型0携带消息内容
        if (type == 0) {
            mMessage.obj = message;
        }
        mMessage.what = type;
        chatRoomHandler.sendMessage(mMessage);
    }


    /**
     * Applies a STATUS message. For a video live, STARTED reloads the player with mVideo, plays,
     * and turns off a pending start reminder; STOPPED stops the player. The string is then mapped
     * back to status 2, 1 or 3 and the status bar is redrawn.
     */
    private void changeVideoStatus(Message message) {
        mStatus = message.status;
        String status = message.status;
        if (liveInfoModel.liveType == LIVE) {
            if (mVideo != null) {
                mVideo.videoStatus = status;
            }
            if (status.equals("STARTED")) {
                if (mPlayerView != null) {
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    DeviceUtil.openScreenWake(LiveDetailActivity.this);
                    mPlayerView.startPlay();
                }
                liveRemindState = SharedPreferencesUtil.getLiveRemindState(LiveDetailActivity.this, liveInfoModel.liveId);
                //直播已开始，关闭开播提醒
                if (liveRemindState) {
                    Intent liveRemindIntent = new Intent(LiveDetailActivity.this, LiveRemindService.class);
                    liveRemindIntent.putExtra("liveRemindState", false);
                    liveRemindIntent.putExtra("liveId", liveInfoModel.liveId);
                    liveRemindIntent.putExtra("liveTime", liveInfoModel.liveStartTime);
                    liveRemindIntent.putExtra("liveInfoModel", liveInfoModel);
                    startService(liveRemindIntent);
                }
            }
            if (status.equals("STOPPED")) {
                if (mPlayerView != null) {
                    mPlayerView.stopOnAir();
                }
            }
        }
        if (status.equals("INITED")) {
            liveInfoModel.status = 2;
        } else if (status.equals("STARTED")) {
            liveInfoModel.status = 1;
        } else if (status.equals("STOPPED")) {
            liveInfoModel.status = 3;
        }
        updateLiveState();
    }

    // 统计页面停留时长
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;

    /**
     * Time between the last onStart and finish, never negative; e.g. entering at 10000 ms and
     * leaving at 70000 ms gives 60000.
     */
    public long getTimeDuration() {
        long time = pageLeaveTimeMillis - pageEnterTimeMillis;
        return time < 0 ? 0 : time;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every onStart, so the duration covers only the latest visible stretch.
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void finish() {
        super.finish();
        quitArticleActivity();
        if (VivaApplication.config.isFromH5Link) {
            if (!VivaApplication.isTabHomeRunning) {
                // 来自Html 如果跳过首页的activity
                InterestPageFragmentActivity.invokeFromHtml(this);
            }
        }
        VivaApplication.config.isFromH5Link = false;
        // Set after quitArticleActivity and before the pingback reads getTimeDuration.
        pageLeaveTimeMillis = System.currentTimeMillis();
        //直播详情页浏览结束
        PingBackBean mPingBack = new PingBackBean("00080001", "", "01198", "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e43", liveInfoModel.liveId);
        extra.setMap("e28", getTimeDuration() + "");
        mPingBack.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(mPingBack, LiveDetailActivity.this);
    }

    /**
     * Puts the comment bar into reply mode for msg. An empty input gets a hint with the author's
     * name and the cursor at 0; existing text keeps the cursor at its end. clickCommit sends msg
     * as the reply target while reply mode lasts.
     */
    public void showInput(Message msg) {
        if (!mArticleCommentBar.isHide()) {
            mArticleCommentBar.showInput();
        }
        if (TextUtils.isEmpty(mArticleCommentBar.getContent())) {
            mArticleCommentBar.getEditText().setSelection(0);
            mArticleCommentBar.getEditText().setHint("回复" + msg.user.name + ":");
        } else {
            int length = mArticleCommentBar.getContent().length();
            mArticleCommentBar.getEditText().setSelection(length);
        }
        this.msg = msg;
        mArticleCommentBar.setReply(true);
    }

    @Override
    protected void onStop() {
        // Any running gold or experience animation is stopped and hidden.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        super.onStop();
    }

    /**
     * True when the detail load failed or the live does not exist; it blocks onResume, the
     * home-key handling and quitArticleActivity.
     */
    private Boolean isNull = false;
    private String mUserId = "";

    public void onError() {
        // Hides the status bar, tabs, pager and video, then shows the error page on the first call
        // in error state.
        isNull = true;
        liveStatusLayout.setVisibility(View.GONE);
        liveSwithLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);
        if (mContentState != CONTENT_STATE_ERROR) {
            mContentState = CONTENT_STATE_ERROR;
            mProgressBarContainer.removeAllViews();

            if (mProgressView.isShown()) {
                mProgressView.setVisibility(View.GONE);
            }

            if (!mProgressBarContainer.isShown()) {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }

            View errorPager = getLayoutInflater().inflate(R.layout.net_connection_failed, mProgressBarContainer, false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorPager.getLayoutParams();
            // Top margin of 43.3 × 2 dp in pixels, e.g. density 3 gives (int)259.8 = 259.
            params.setMargins(0, (int) (43.3 * 2 * VivaApplication.config.getDensity()), 0, 0);
            errorPager.setLayoutParams(params);
            netConnectionFailedImg = (ImageView) errorPager.findViewById(R.id.discover_net_error_image);
            netReflushText = (TextView) errorPager.findViewById(R.id.discover_net_error_flush_text);
            netConnectionFailedImg.setOnClickListener(this);
            netReflushText.setOnClickListener(this);
            mProgressBarContainer.addView(errorPager);
        } else {
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch still reaches the views below.
        if (mArticleCommentBar != null) {
            mArticleCommentBar.HideInputManager();
        }
        return false;
    }

    public boolean isShowRemindButton() {
        // True when fewer than five minutes remain or the start has passed, e.g. 3 minutes left
        // gives 180000 < 300000; updateLiveState then hides the reminder switch.
        if (liveInfoModel.liveStartTime - System.currentTimeMillis() < FIVE_MINUTE)
            return true;
        else
            return false;
    }

    // 距开播前五分钟的剩余毫秒数
    public long getDelayTime() {
        // Both times are cut to whole seconds first, so the result is a multiple of 1000; it is
        // negative once that point has passed.
        return (liveInfoModel.liveStartTime / 1000 - System.currentTimeMillis() / 1000 - 300) * 1000;
    }

    /**
     * While retries are allowed, waits 3 s, shows the error toast only on the first failure, sends
     * type 2 to each enabled tab and logs in again; another failed login repeats this.
     */
    public void reLogin() {
        if (VivaApplication.getInstance().isReConnect) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFirstLoginError) {
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_login_error));
                        isFirstLoginError = false;
                    }
                    if (liveInfoModel.isLiveTab == 1) {
                        if (liveFragment == null) {
                            liveFragment = (ChatFragment) mAdapter.getCacheObject(0);
                        }
                        sendChatMessage(null, liveFragment, 2);
                    }
                    if (liveInfoModel.isChatTab == 1) {
                        if (chatFragment == null) {
                            chatFragment = (ChatFragment) mAdapter.getCacheObject(1);
                        }
                        sendChatMessage(null, chatFragment, 2);
                    }
                    login();
                }
            }, 3000);
        }
    }

    /**
     * While retries are allowed, waits 3 s, disconnects, marks both message lists for clearing,
     * shows the first-failure toast and connects again with the same session.
     */
    public void reConnect(final String session) {
        if (VivaApplication.getInstance().isReConnect) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
                    isClearLiveMessageList = true;
                    isClearChatMessageList = true;
                    if (isFirstLoginError) {
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_login_error));
                        isFirstLoginError = false;
                    }
                    connect(session);
                }
            }, 3000);
        }
    }

    /**
     * Loads the detail for one liveId off the main thread, also working out the collect state, and
     * applies the result on the main thread.
     */
    public class LiveDetailTask extends AsyncTask<String, Void, Result<LiveInfoModel>> {

        private boolean isDataEmpty;

        public LiveDetailTask(boolean isDataEmpty) {
            this.isDataEmpty = isDataEmpty;
            // With isDataEmpty false the loading container is shown as soon as the task is built.
            if (!isDataEmpty) {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            boolean dataEmpty = isDataEmpty;
            super.onPreExecute();
        }

        @Override
        protected Result<LiveInfoModel> doInBackground(String... params) {
            String id = params[0];
            // A live counts as collected when it is in the collection list and has no uncollect
            // record; when it is not in the list, isCollected keeps its value.
            List<String> mListCollection = CollectionUtil.checkIsCollection(LiveDetailActivity.this);
            if (mListCollection != null) {
                if (mListCollection.contains(id)) {
                    if (DAOFactory.getUnCollectDAO().selectUnCollect(id)) {
                        isCollected = false;
                    } else {
                        isCollected = true;
                    }
                }
            }
            return new HttpHelper().getLiveDetail(id);
        }

        @Override
        protected void onPostExecute(Result<LiveInfoModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
            // Code 0 is success; any other code or a null result shows the error page.
            if (result != null && result.getCode() == 0) {
                // isFeed 0 marks the live as absent: the empty layout is shown and nothing else is
                // built.
                if (result.getData() != null && result.getData().isFeed == 0) {// 不存在
                    nullLayout.setVisibility(View.VISIBLE);
                    isNull = true;
                    return;
                }
                isNull = false;
                // The first result builds the screen; later results, as from onGetDemandVideo,
                // only switch the existing player to the recording and redraw the status.
                if (isFirst) {
                    liveInfoModel.addData(result.getData());
                    isFirst = false;
                    initLiveVideo();
                    initChat();
                } else {
                    liveInfoModel.addData(result.getData());
                    mVideo.liveRoomType = liveInfoModel.liveRoomType;
                    currentLiveRoomType = liveInfoModel.liveRoomType;
                    mVideo.videoSource = liveInfoModel.videoId;
                    mVideo.videoDuration = DateUtil.parserTimeLongToHMS((long) Math.ceil(liveInfoModel.videoDuration / 1000.0));
                    mVideo.videoStatus = "STOPPED";
                    mVideo.aliRecordId = liveInfoModel.aliRecordId;
                    mVideo.aliRecordUrl = liveInfoModel.aliRecordUrl;
                    mVideo.aliVideoDuration = DateUtil.parserTimeLongToHMS(liveInfoModel.aliVideoDuration);
                    mVideo.isRecodeVideo = true;
                    mVideo.isShotDefaultOpen = true;
                    mVideo.userId = mUserId;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    updateLiveState();
                }
            } else {
                onError();
            }
        }
    }

    /**
     * Shows a confirm dialog from the magshow layout with its photo rows hidden. For LIVE_LOADING
     * the player is curled up and paused before it shows. Continue starts playback for LIVE_START
     * or resumes it for LIVE_LOADING; the other button collapses the video if it is expanded and
     * stores the status in liveResumeStatus.
     */
    private void showNetChangeDialog(final String status) {
        if (status.equals(LIVE_LOADING)) {
            if (mPlayerView != null) {
                mPlayerView.curlUp();
            }
            VivaPlayerInstance.onViewPause();
        }
        final Dialog giveUpDialog;
        if (Build.VERSION.SDK_INT >= 11) {
            giveUpDialog = new Dialog(LiveDetailActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            giveUpDialog = new Dialog(LiveDetailActivity.this);
        }
        View viewD = LayoutInflater.from(LiveDetailActivity.this).inflate(R.layout.magshow_resite_photo, null);
        giveUpDialog.setContentView(viewD);
        giveUpDialog.setCanceledOnTouchOutside(true);
        giveUpDialog.setCancelable(true);
        TextView textView = (TextView) viewD.findViewById(R.id.magshow_resit_photo_tv);
        TextView agreeButton = (TextView) viewD.findViewById(R.id.agree_button);
        TextView noButton = (TextView) viewD.findViewById(R.id.no_button);
        agreeButton.setText(getString(R.string.live_detail_net_chanage_dialog_continue));
        if (status.equals(LIVE_START)) {
            textView.setText(getString(R.string.live_detail_net_is_mobile));
        } else {
            textView.setText(getString(R.string.live_detail_net_switch_to_mobile));
        }
        viewD.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
        viewD.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
        // Night mode restyles the dialog background, text and buttons.
        if (VivaApplication.config.isNightMode()) {
            viewD.setBackgroundResource(R.drawable.me_round_corner_night);
            textView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            agreeButton.setBackgroundResource(R.drawable.me_person_info_night);
            noButton.setBackgroundResource(R.drawable.me_person_info_night);
        }
        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUpDialog.dismiss();
                if (status.equals(LIVE_START)) {
                    DeviceUtil.openScreenWake(LiveDetailActivity.this);
                    mPlayerView.startPlay();
                } else if (status.equals(LIVE_LOADING)) {
                    if (mPlayerView != null) {
                        mPlayerView.curlDown();
                    }
                    VivaPlayerInstance.onViewResume();
                }
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUpDialog.dismiss();
                if (!isUpScroll) {
                    liveVideoSwitch.performClick();
                    // Stored only when this click collapsed the video, so expanding later knows
                    // whether to start or resume.
                    liveResumeStatus = status;
                }
            }
        });
        giveUpDialog.show();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Remembers the current live's id and type before swapping in the new intent, since
        // isSameLiveId and myDestroy compare against them.
        super.onNewIntent(intent);
        if (liveInfoModel != null) {
            lastLiveId = liveInfoModel.liveId;
            lastLiveType = liveInfoModel.liveType;
        }
        setIntent(intent);
        isSameLiveId();
        processExtraData();
    }

    public void isSameLiveId() {
        // Decides from the intent's model whether onNewIntent shows the same live; an empty
        // lastLiveId counts as different.
        if (liveInfoModel == null) {
            liveInfoModel = new LiveInfoModel();
        }
        Intent intent = getIntent();
        LiveInfoModel model = liveInfoModel;
        if (intent != null) {
            model = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        }
        // The same live keeps the model its details were loaded into.
        if (!StringUtil.isEmpty(lastLiveId) && lastLiveId.equals(model.liveId)) {
            isSameLiveId = true;
        } else {
            liveInfoModel = model;
            isSameLiveId = false;
            isFirst = true;
        }
    }

    private void processExtraData() {
        // Marks loading as started so onResume does not call this again.
        isLoaded = true;
        // Only a different live reads the new intent, tears down the player, socket and handlers
        // and reloads. isFirst was reset in isSameLiveId, so the reload rebuilds the whole UI.
        if (!isSameLiveId) {
            getIntentData();
            myDestroy();
            initErrorView();
            requestNetworkData();
        }
    }

    private void fristInitData() {
        // First load from onCreate: no teardown is needed, so it reads the intent, binds the
        // progress views and starts the request.
        isLoaded = true;
        getIntentData();
        initErrorView();
        requestNetworkData();
    }

    /**
     * Reacts to the home key: for a loaded video live it pauses the player, collapses the video
     * area if it is expanded and sets isHome so onResume leaves it paused.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

        String SYSTEM_REASON = "reason";

        String SYSTEM_HOME_KEY = "homekey";// home key

        String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The reason extra tells the home key apart from other system dialog closes.
                if (!isNull && TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (liveInfoModel.liveType == LIVE) {
                        VivaPlayerInstance.onViewPause();
                        if (!isUpScroll) {
                            liveVideoSwitch.performClick();
                        }
                        isHome = true;
                    }
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

                }
            }
        }
    };

}
