/*
 * Shows one VivaOnAirVideo as a cover with title, duration, start and reload buttons, and on start
 * puts either a live view (VivaPlayerOnAirView) or an on-demand view (VivaPlayerOnDemandView) into
 * an inner video container. startPlay checks the video status and the network, releases the shared
 * player through VivaPlayerInstance, shows a spinner and builds one child view. That child's
 * callbacks drive videoPrepared, reload and backToInit, which switch the overlay widgets on and
 * off. setVivaOnAirVideo must run before startPlay does anything. The curl-up and pause flags are
 * read when playback becomes ready, and back, zoom, shot, network and cellular events are
 * forwarded to the host listener.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

/**
 * 直播控件
 */

public class VivaOnairPlayerView extends RelativeLayout{
    private Context mContext;
    private View mRootView;

    private ImageView mCoverIv;
    /**
     * Click target for starting playback. Its handler only acts while mStartIv is visible.
     */
    private RelativeLayout mStartLayout;
    private ImageView mStartIv;
    /**
     * Retry button. reload() shows it when the view is not curled up, and a click on it calls
     * startPlay again.
     */
    private ImageView mReloadIv;

    private RelativeLayout mBackLayout;

    /**
     * Top back bar shown over the cover. videoPrepared hides it once video is on screen.
     */
    private RelativeLayout mBackTopLayout;

    private TextView mDurationTv;
    private LinearLayout mDurationLayout;

    private TextView mTitleTv;

    /**
     * Holds at most one child player view. Both init methods call removeAllViews before adding a
     * new one.
     */
    private RelativeLayout mVideoLayout;

    /**
     * Loading spinner. startPlay starts it, and videoPrepared and curlUp stop it.
     */
    private CircleImageView mCircleImageView;

    private VivaOnairPlayerViewListener mListener;

    /**
     * Current content. When it is null, startPlay and onNetChanged return early, but backToInit,
     * reload and switchOnAir read its fields directly, so they expect it to be set.
     */
    private VivaOnAirVideo mVivaOnAirVideo;

    /**
     * At most one of this and mOnDemandView is non-null. Both null means no player view exists,
     * which curlUp and onNetChanged test.
     */
    private VivaPlayerOnAirView mOnAirView;

    private VivaPlayerOnDemandView mOnDemandView;

    //是否已经提示在使用数据网络
    private boolean mHasCellularHint = false;

    /**
     * Set by curlUp and cleared by curlDown. videoPrepared, reload and onNetChanged read it.
     */
    private boolean mIsCurlUp = false;//是否处于小层

    /**
     * Only pause() and resume() change this. It does not stop running video; videoPrepared reads
     * it and pauses the player that has just become ready.
     */
    private boolean mIsPause = false;//记录暂停

    private boolean mIsInReload = false;//记录是否处于reload状态

    /**
     * Passed to each new child through setShowShot, so a toggle made before playback still
     * applies.
     */
    private boolean mIsShotIvEnable = true;//弹幕开关

    /**
     * Captured by curlUp only when no child view exists, and read by curlDown. The int default 0
     * equals View.VISIBLE, so before any capture curlDown treats this as visible.
     */
    private int mLastRefreshLayoutVisibility;//卷起前刷新Layout的Visibility

    private int mLastStartLayoutVisibility;//卷起前播放Layout的Visibility

    /**
     * 代码中创建
     */
    public VivaOnairPlayerView(Context context) {
        // Used when the view is built in code; the view is set up at once, as in the layout
        // constructor.
        super(context);
        this.mContext = context;
        initViews();
    }

    /**
     * 重写构造函数,如果放在布局中使用
     */
    public VivaOnairPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    //初始化
    private void initViews(){
        // Registers this view in a static field on VivaPlayerInstance, so the instance built most
        // recently replaces any earlier one.
        VivaPlayerInstance.mOnAirPlayerView = this;
        // Layout and ids are looked up by name through Utils. With a null parent, the root's
        // layout attributes are not applied, and addView at the end attaches it with default
        // params.
        mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext,"player_onairplayer_view"),
                null);
        mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
        mStartLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_start"));
        mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
        mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
        mDurationLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_duration"));
        mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
        // The spinner drawable is set once here; later code only starts and stops it.
        mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));
        mStartLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPlay hides mStartIv while loading, so taps on the still-visible start
                // layout are ignored until the icon comes back.
                if(mStartIv.getVisibility() == View.VISIBLE) {
                    startPlay();
                }
            }
        });
        mReloadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mReloadIv.getVisibility() == View.VISIBLE) {
                    startPlay();
                }
            }
        });
        mBackTopLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back_top"));
        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        // Back is forwarded only when a listener is set; no other action is taken here.
        mBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onBack();
                }
            }
        });
        mTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
        mVideoLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_video"));
        // The root is attached only after every child lookup and click handler is in place.
        addView(mRootView);
    }

    //开始播放
    public void startPlay(){
        if(mVivaOnAirVideo == null
                || StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoStatus)) {
            return;
        }
        mIsInReload = false;
        String videoStatus = mVivaOnAirVideo.videoStatus;
        //直播间状态
        if(videoStatus.equals("INITED")) {
            VivaPlayerInstance.setCurrentVolumn(mContext, false);
            // The existing player view is removed from its parent before the shared player is
            // released.
            if(VivaPlayerInstance.mPlayerView != null) {
                VivaPlayerInstance.mPlayerView.removeFromSuperView();
            }
            VivaPlayerInstance.release();
            mStartIv.setVisibility(View.GONE);
            mDurationLayout.setVisibility(View.GONE);
            mReloadIv.setVisibility(View.GONE);
            mStartLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.INVISIBLE);
            mCoverIv.setVisibility(View.VISIBLE);
            mBackTopLayout.setVisibility(View.VISIBLE);
            return;
        }
        //网络不可用
        if(!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String net = AppConfigUtils.getNet(mContext);
        // An empty network type from AppConfigUtils is treated the same as no network.
        if(StringUtils.getInstance().isNullOrEmpty(net)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        //非wifi
        if(!net.equals("WIFI")) {
            // mHasCellularHint is only ever set to true in this class, so the hint goes out once
            // per view. Without a listener, the method only shows the toast and goes on playing.
            if(!mHasCellularHint && mListener != null) {//未提示过且有回调时，只提示一次
                mHasCellularHint = true;
                mListener.onUsingCellularNet();
                return;
            }
            Toast.makeText(mContext, "正在使用数据网络", Toast.LENGTH_SHORT).show();
        }
        // Same teardown as the INITED path, but this time the video container and spinner are
        // shown for the new child.
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        if(VivaPlayerInstance.mPlayerView != null) {
            VivaPlayerInstance.mPlayerView.removeFromSuperView();
        }
        VivaPlayerInstance.release();
        mStartIv.setVisibility(View.GONE);
        mDurationLayout.setVisibility(View.GONE);
        mReloadIv.setVisibility(View.GONE);
        mCoverIv.setVisibility(View.VISIBLE);
        mBackTopLayout.setVisibility(View.VISIBLE);
        // The start layout stays visible while mStartIv is GONE, so its click handler ignores taps
        // during loading.
        mStartLayout.setVisibility(View.VISIBLE);
        mCircleImageView.setVisibility(View.VISIBLE);
        mCircleImageView.start();
        mVideoLayout.setVisibility(View.VISIBLE);
        //显示播放View
        //初始化View
        if(videoStatus.equals("STARTED")) {
            initOnAirView();
        } else {
            initOnDemandVideoView();
        }
    }

    //视频已准备好
    private void videoPrepared() {
        mCircleImageView.stop();
        mDurationLayout.setVisibility(View.GONE);
        mCoverIv.setVisibility(View.GONE);
        mStartLayout.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.VISIBLE);
        mBackTopLayout.setVisibility(View.GONE);
        mReloadIv.setVisibility(View.GONE);
        //卷起或者处于前后台，暂停
        if(mIsCurlUp || mIsPause) {
            VivaPlayerInstance.onViewPause();
        }
    }

    //退回初始界面
    private void backToInit() {
        VivaPlayerInstance.release();
        mStartLayout.setVisibility(View.VISIBLE);
        mVideoLayout.setVisibility(View.INVISIBLE);
        mCoverIv.setVisibility(View.VISIBLE);
        mBackTopLayout.setVisibility(View.VISIBLE);
        mStartIv.setVisibility(View.VISIBLE);
        mCircleImageView.setVisibility(View.GONE);
        // Trace for an ALI room with aliVideoDuration "12:00": this test fails, so the layout goes
        // GONE, and the next block sets the text while the layout stays hidden.
        if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR
                && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
            mDurationLayout.setVisibility(View.VISIBLE);
            mDurationTv.setText(mVivaOnAirVideo.videoDuration);
        } else {
            mDurationLayout.setVisibility(View.GONE);
        }
        if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI
                && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
            mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
        }
        mReloadIv.setVisibility(View.GONE);
        // Clearing both references marks "no player view", which curlUp and onNetChanged rely on.
        mOnAirView = null;
        mOnDemandView = null;
    }

    //重新加载
    private void reload() {
        mIsInReload = true;
        VivaPlayerInstance.release();
        mOnAirView = null;
        mOnDemandView = null;
        if(mIsCurlUp) {
            mStartLayout.setVisibility(View.INVISIBLE);
            mVideoLayout.setVisibility(View.INVISIBLE);
            mCoverIv.setVisibility(View.VISIBLE);
            mBackTopLayout.setVisibility(View.VISIBLE);
            mStartIv.setVisibility(View.INVISIBLE);
            mDurationLayout.setVisibility(View.INVISIBLE);
            mCircleImageView.setVisibility(View.GONE);
            mReloadIv.setVisibility(View.INVISIBLE);
        } else {
            mStartLayout.setVisibility(View.INVISIBLE);
            mVideoLayout.setVisibility(View.INVISIBLE);
            mCoverIv.setVisibility(View.VISIBLE);
            mBackTopLayout.setVisibility(View.VISIBLE);
            mStartIv.setVisibility(View.VISIBLE);
            mCircleImageView.setVisibility(View.GONE);
            mReloadIv.setVisibility(View.VISIBLE);
            if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR
                    && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
                mDurationLayout.setVisibility(View.VISIBLE);
            } else {
                mDurationLayout.setVisibility(View.GONE);
            }

        }
    }

    //初始化直播View
    private void initOnAirView() {
        mOnDemandView = null;
        mOnAirView = null;
        mVideoLayout.removeAllViews();
        //设置直播view
        mOnAirView = new VivaPlayerOnAirView(mContext);
        mOnAirView.create();
        mVideoLayout.addView(mOnAirView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOnAirView.setShowShot(mVivaOnAirVideo, mIsShotIvEnable);
        //根据不同视频配置调用setVideoSource
        if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI) {
            mOnAirView.setVideoSource(mVivaOnAirVideo.aliLiveHlsUrl);
        } else if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR) {
            mOnAirView.setVideoSource(mVivaOnAirVideo.videoSource);
        }
        mOnAirView.setVideoTitle(StringUtils.getInstance().isNullOrEmpty(
                mVivaOnAirVideo.videoTitle) ? "" : mVivaOnAirVideo.videoTitle);
        mOnAirView.setVideoHeight(mVivaOnAirVideo.videoPHeight);
        // UI events from the child (back and the shot toggle) are forwarded to the host listener
        // when one is set.
        mOnAirView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
            @Override
            public void onBack() {
                if(mListener != null) {
                    mListener.onBack();
                }
            }

            @Override
            public void onShotOpen() {
                if(mListener != null) {
                    mListener.onShotOpen();
                }
            }

            @Override
            public void onShotClose() {
                if(mListener != null) {
                    mListener.onShotClose();
                }
            }

        });

        // Playback lifecycle callbacks from the child: prepared, reload and destroy are handled
        // here, and the rest are forwarded.
        mOnAirView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
            @Override
            public void onPrepared() {
                videoPrepared();
            }

            // The end of a live stream does not return to the cover; stopOnAir is the path for
            // that.
            @Override
            public void onComplete() {

            }

            @Override
            public void onZoomIn() {
                if(mListener != null) {
                    mListener.onZoomIn();
                }
            }

            @Override
            public void onZoomOut() {
                if(mListener != null) {
                    mListener.onZoomOut();
                }
            }

            // Empties the container but leaves mOnAirView set, so zoom, shot and screen-mode calls
            // still reach that object.
            @Override
            public void onDestroy() {
                mVideoLayout.removeAllViews();
            }

            @Override
            public void onRemoveFromSuperView() {
            }

            @Override
            public void onReload() {
                reload();
            }

            @Override
            public void onEnterHome() {
                if(mListener != null) {
                    mListener.onEnterHome();
                }
            }

            @Override
            public void onNetChanged(String netType) {
                if(mListener != null) {
                    mListener.onNetChanged(netType);
                }
            }
        });
    }

    //停止直播，退回初始界面并请求录播
    public void stopOnAir() {
        zoomIn();
        backToInit();
        if(mListener != null) {
            mListener.onGetDemandVideo();
        }
    }

    //初始化录播view
    private void initOnDemandVideoView() {
        mOnDemandView = null;
        mOnAirView = null;
        mVideoLayout.removeAllViews();
        //设置录播view
        mOnDemandView = new VivaPlayerOnDemandView(mContext);
        mOnDemandView.create();
        mVideoLayout.addView(mOnDemandView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOnDemandView.setShowShot(mVivaOnAirVideo, mIsShotIvEnable);
        if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI) {
            mOnDemandView.setVideoSource(mVivaOnAirVideo.aliRecordUrl, mVivaOnAirVideo.liveRoomType);
        } else if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR) {
            mOnDemandView.setVideoSource(mVivaOnAirVideo.videoSource, mVivaOnAirVideo.liveRoomType);
        }
        mOnDemandView.setVideoHeight(mVivaOnAirVideo.videoPHeight);
        mOnDemandView.setVideoTitle(StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoTitle) ? ""
                : mVivaOnAirVideo.videoTitle);
        mOnDemandView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
            @Override
            public void onBack() {
                if(mListener != null) {
                    mListener.onBack();
                }
            }

            @Override
            public void onShotOpen() {
                if(mListener != null) {
                    mListener.onShotOpen();
                }
            }

            @Override
            public void onShotClose() {
                if(mListener != null) {
                    mListener.onShotClose();
                }
            }

        });

        mOnDemandView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
            @Override
            public void onPrepared() {
                videoPrepared();
            }

            // Finished recordings leave full screen while the child reference is still set, then
            // return to the cover.
            @Override
            public void onComplete() {
                zoomIn();
                backToInit();
            }

            @Override
            public void onZoomIn() {
                if(mListener != null) {
                    mListener.onZoomIn();
                }
            }

            @Override
            public void onZoomOut() {
                if(mListener != null) {
                    mListener.onZoomOut();
                }
            }

            @Override
            public void onDestroy() {
                mVideoLayout.removeAllViews();
            }

            @Override
            public void onRemoveFromSuperView() {
            }

            @Override
            public void onReload() {
                reload();
            }

            @Override
            public void onEnterHome() {
                if(mListener != null) {
                    mListener.onEnterHome();
                }
            }

            @Override
            public void onNetChanged(String netType) {
                if(mListener != null) {
                    mListener.onNetChanged(netType);
                }
            }
        });
    }

    /**
     * 播放器回调
     */
    public interface VivaOnairPlayerViewListener {

        //点击返回
        void onBack();

        //进入大层
        void onZoomIn();

        //进入小层
        void onZoomOut();

        //切换到录播
        void onGetDemandVideo();

        //使用数据网络播放
        void onUsingCellularNet();

        //弹幕开启
        void onShotOpen();

        //弹幕关闭
        void onShotClose();

        /**
         * Forwarded from either child view's onEnterHome.
         */
        void onEnterHome();

        //网络变化
        void onNetChanged(String netType);
    }

    /**
     * 设置监听方法
     */
    public void setListener(VivaOnairPlayerViewListener listener) {
        // May be null; every call site checks it. Without a listener the one-time cellular hint is
        // skipped and only the toast is shown.
        mListener = listener;
    }

    /**
     * 设置显示内容
     */
    public void setVivaOnAirVideo(VivaOnAirVideo vivaOnAirVideo) {
        // The value is stored before the null check, so passing null clears the content and turns
        // startPlay into a no-op. An empty title leaves the previous text in place. Duration is
        // only ever shown here, never hidden, so a duration from the last video stays visible if
        // the new one has none.
        this.mVivaOnAirVideo = vivaOnAirVideo;
        if (mVivaOnAirVideo == null) {
            return;
        }
        //设置标题
        if(!StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoTitle)) {
            mTitleTv.setText(mVivaOnAirVideo.videoTitle);
        }
        //设置封面
        if(!StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoCoverUrl)) {
            mCoverIv.setVisibility(View.VISIBLE);
            Utils.setImageUrl(mContext, mVivaOnAirVideo.videoCoverUrl, mCoverIv);
        } else {
            mCoverIv.setVisibility(View.INVISIBLE);
        }
        //设置时长
        if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR
                && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
            mDurationLayout.setVisibility(View.VISIBLE);
            mDurationTv.setText(vivaOnAirVideo.videoDuration);
        }
        if(mVivaOnAirVideo.liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI
                && !StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
            mDurationLayout.setVisibility(View.VISIBLE);
            mDurationTv.setText(vivaOnAirVideo.aliVideoDuration);
        }
        //停播状态有录播地址时，显示播放按钮
        if("STOPPED".equals(mVivaOnAirVideo.videoStatus)) {
            if(!StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoSource)) {
                mStartLayout.setVisibility(View.VISIBLE);
            } else {
                mStartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 进入大层
     */
    public void zoomIn() {
        // Forwards to whichever child exists and does nothing when there is none.
        if(mOnDemandView != null) {
            mOnDemandView.zoomIn();
        }
        if(mOnAirView != null) {
            mOnAirView.zoomIn();
        }
    }

    /**
     * 发送弹幕
     */
    public void sendShot(String shotMessage, boolean drawSelf) {
        // Shots go only to the live view. They are dropped during on-demand playback, with no
        // view, or when the message is empty.
        if(mOnAirView == null
                || StringUtils.getInstance().isNullOrEmpty(shotMessage)) {
            return;
        }
        mOnAirView.sendShot(shotMessage, drawSelf);
    }

    /**
     * 切换横屏模式
     */
    public void setScreenMode(int screenMode) {
        if(mOnAirView != null) {
            mOnAirView.setScreenMode(screenMode);
        }
        if(mOnDemandView != null) {
            mOnDemandView.setScreenMode(screenMode);
        }
    }

    /**
     * 卷起
     */
    public void curlUp() {
        // Snapshots the start and reload visibility only when no child exists, then hides both in
        // every case. Any exception is printed and swallowed. Only the on-demand child is told to
        // curl up; a live child that becomes ready later is paused through mIsCurlUp.
        mIsCurlUp = true;
        try {
            if (mOnAirView == null && mOnDemandView == null) {
                mLastRefreshLayoutVisibility = mReloadIv.getVisibility();
                mLastStartLayoutVisibility = mStartLayout.getVisibility();
                mStartLayout.setVisibility(View.INVISIBLE);
                mReloadIv.setVisibility(View.INVISIBLE);
                if(mCircleImageView != null) {
                    mCircleImageView.stop();
                }
            }
            if(mStartLayout != null) {
                mStartLayout.setVisibility(View.INVISIBLE);
            }
            if(mReloadIv != null) {
                mReloadIv.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mOnDemandView != null) {
            mOnDemandView.curlUp();
        }
    }

    /**
     * 恢复大层
     */
    public void curlDown() {
        // Restores a control only if it was visible at the snapshot and no video container is
        // showing. Example: curled with start visible, then expanded, and start returns. If
        // startPlay ran while curled, mVideoLayout is VISIBLE and the controls stay hidden.
        mIsCurlUp = false;
        if(mLastStartLayoutVisibility == View.VISIBLE
                && mVideoLayout.getVisibility() != VISIBLE){
            mStartLayout.setVisibility(View.VISIBLE);
            mStartIv.setVisibility(View.VISIBLE);
        }
        if(mLastRefreshLayoutVisibility == View.VISIBLE
                && mVideoLayout.getVisibility() != VISIBLE){
            mReloadIv.setVisibility(View.VISIBLE);
        }
        if(mOnDemandView != null) {
            mOnDemandView.curlDown();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Only sets the flag. Running playback is not paused here; the next videoPrepared acts on
        // it.
        mIsPause = true;
    }

    /**
     * 继续
     */
    public void resume() {
        mIsPause = false;
    }

    /**
     * 网络变化
     */
    public void onNetChanged() {
        //处于小层，不处理
        if(mIsCurlUp) {
            return;
        }
        //已有播放View，不处理
        if(mOnAirView != null || mOnDemandView != null) {
            return;
        }
        //无内容,不处理
        if(mVivaOnAirVideo == null || StringUtils.getInstance().isNullOrEmpty(mVivaOnAirVideo.videoStatus)) {
            return;
        }
        //不是直播状态,不处理
        if(!mVivaOnAirVideo.videoStatus.equals("STARTED")) {
            return;
        }
        String net = AppConfigUtils.getNet(mContext);
        if(StringUtils.getInstance().isNullOrEmpty(net)) {
            return;
        }
        startPlay();
    }

    /**
     * 弹幕开关
     */
    public void setShotEnable(boolean isEnable) {
        // Stored for children built later and pushed to any current child.
        mIsShotIvEnable = isEnable;
        if(mOnAirView != null) {
            mOnAirView.setShotIvEnable(isEnable);
        }
        if(mOnDemandView != null) {
            mOnDemandView.setShotIvEnable(isEnable);
        }
    }

    /**
     * 获取当前进度
     */
    public long getCurrentPositon() {
        // Returns 0 for live playback or when no view exists; only the on-demand child reports
        // progress.
        if(mOnDemandView != null) {
            return mOnDemandView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 切换直播视频和直播状态
     */
    public void switchOnAir(String switchVideoUrl, int liveRoomType) {
        // Writes the URL into the model, so a later rebuild (reload followed by startPlay) uses
        // it, and switches the stream only on a live child. For room types other than ALI and
        // ONAIR, only liveRoomType changes.
        if(StringUtils.getInstance().isNullOrEmpty(switchVideoUrl)) {
            return;
        }
        mVivaOnAirVideo.liveRoomType = liveRoomType;
        if(liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ALI) {
            mVivaOnAirVideo.aliLiveHlsUrl = switchVideoUrl;
        }
        if(liveRoomType == VivaPlayerConfigUtil.ROOM_TYPE_ONAIR) {
            mVivaOnAirVideo.videoSource = switchVideoUrl;
        }
        if(mOnAirView != null) {
            mOnAirView.switchOnAir(switchVideoUrl);
        }
    }

}
