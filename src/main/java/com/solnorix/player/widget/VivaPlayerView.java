/*
 * Shows a cover screen with a start button, and plays up to three stages in sequence inside one
 * container: an optional pre-roll ad clip, the main film, and an optional post-roll ad clip.
 * startPlay chooses the clip type from the ad lists held by AdManager. It then creates either a
 * clip view or a film view, and each child's completion callback destroys that child and creates
 * the next one, or closes the player. mCurrentClipType and the flags mIsPlayingClip,
 * mIsPlayingVideo and mIsPlayingFirstClip are read by every callback to decide the next step.
 * combinePlayerView and startMiddleRefresh read these same fields to carry playback over to
 * another instance of this view.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

import java.util.List;

/**
 * 播放器主界面
 * <p/>
 * 前贴 -> 视频 -> 后贴
 */
public class VivaPlayerView extends RelativeLayout {
    //播放器主界面
    private View mRootView;

    //开始按钮
    private ImageView mStartIv;

    //刷新按钮
    private ImageView mReloadIv;

    //视频封面
    private ImageView mCoverIv;

    //视频时长
    private TextView mDurationTv;

    //初始进度条
    private CircleImageView mCircleImageView;

    /**
     * Film player child. It is null while no film is shown, is created by initVideoView, and is
     * destroyed and cleared by the completion, reload and close paths.
     */
    private VivaPlayerFilmVideoView mVivaPlayerFilmVideoView = null;

    /**
     * Clip player child for the pre-roll or post-roll ad. It follows the same lifecycle as the
     * film child, but is created by initClipVideoView.
     */
    private VivaPlayerClipVideoView mVivaPlayerClipVideoView = null;

    //上下文
    private Context mContext;

    //是否加载成功
    private boolean mIsPrepared = false;

    //是否在前贴，后贴播放中
    private boolean mIsPlayingClip = false;

    //是否在视频播放中
    private boolean mIsPlayingVideo = false;

    //是否正在播放前贴
    private boolean mIsPlayingFirstClip = false;

    //视频数据
    private VivaVideo mVivaVideo;

    //时长布局
    private LinearLayout mDurationLayout;

    //播放视图
    private RelativeLayout mVideoLayout;

    //前贴广告
    private AdData mFirstAdData;

    //后贴广告
    private AdData mEndAdData;

    //监听
    private PlayerViewListener mListener;

    //当前播放贴模式 0:只有前贴;1:只有后贴;2:只有视频;4:前贴与后贴都存在
    private int mCurrentClipType = 2;

    //当前屏幕模式，为1时显示刷新区返回按钮
    private int mCurrentScreenMode = 0;

    //中间刷新区布局
    private RelativeLayout mRefreshInMiddleLayout;

    //中间刷新进度条
    private CircleImageView mMiddleCircleImageView;

    /**
     * Back button inside the refresh area. It is visible only in screen mode 1, and clicking it
     * hides it and forwards onZoomIn to the listener.
     */
    private RelativeLayout mRefreshBackLayout;

    /**
     * Both constructors store the context before calling initViews, because every resource lookup
     * there goes through mContext.
     */
    public VivaPlayerView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public VivaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    /**
     * Resource ids are looked up by name through Utils rather than through R constants. The layout
     * is inflated without a parent and attached by the final addView, so its root uses this
     * RelativeLayout's default layout params.
     */
    private void initViews() {
        mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_layout_view"), null);
        mCoverIv = mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
        mStartIv = mRootView.findViewById(Utils.getId(mContext, "iv_start"));
        mDurationLayout = mRootView.findViewById(Utils.getId(mContext, "layout_duration"));
        mDurationTv = mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
        mCircleImageView = mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
        // The same loading drawable is used for the start spinner here and for the middle refresh
        // spinner below. Both spin only between start() and stop().
        mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
        // 刷新 加载
        mReloadIv = mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));

        //中间刷新区布局
        mRefreshInMiddleLayout = mRootView.findViewById(Utils.getId(mContext, "layout_refresh_middle"));
        mMiddleCircleImageView = mRootView.findViewById(Utils.getId(mContext, "civ_middle_refresh"));
        mMiddleCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
        //刷新区域返回按钮
        mRefreshBackLayout = mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        // A click does nothing unless a listener is set and the view is in mode 1. The button
        // hides itself before the listener is notified.
        mRefreshBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mCurrentScreenMode == 1) {
                        mRefreshBackLayout.setVisibility(INVISIBLE);
                        mListener.onZoomIn();
                    }
                }
            }
        });

        // The start and reload buttons both call startPlay. The visibility checks mean that only a
        // button currently shown can begin playback.
        mStartIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartIv.getVisibility() == VISIBLE) {
                    startPlay();
                }
            }
        });

        mReloadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReloadIv.getVisibility() == VISIBLE) {
                    startPlay();
                }
            }
        });

        // The container that holds whichever child player is current. close sets it to GONE, and
        // every start path sets it back to VISIBLE.
        mVideoLayout = mRootView.findViewById(Utils.getId(mContext, "layout_video"));

        addView(mRootView);
    }

    /**
     * 设置视频数据
     *
     * @param video
     */
    public void setVivaVideo(VivaVideo video) {
        // A null video is ignored, so the previously stored video and cover stay in place.
        if (video == null)
            return;
        // Kept so that startPlay and startMiddleRefresh can pass it to onPlay, and so
        // initVideoView can read its title and source.
        mVivaVideo = video;
        // 封面
        if (!StringUtils.getInstance().isNullOrEmpty(video.videoCoverUrl)) {
            mCoverIv.setVisibility(VISIBLE);
            Utils.setImageUrl(mContext, video.videoCoverUrl, mCoverIv);
        } else {
            // INVISIBLE rather than GONE, so the cover still takes up its space in the layout when
            // there is no URL.
            mCoverIv.setVisibility(INVISIBLE);
        }

        // 时长
        if (!StringUtils.getInstance().isNullOrEmpty(video.videoDuration)) {
            // An empty duration leaves whatever text was shown before.
            mDurationTv.setText(video.videoDuration);
        }

    }

    /**
     * 设置屏幕模式
     *
     * @param mode 屏幕模式，为1时显示刷新区返回按钮
     */
    public void setScreenMode(int mode) {
        // Only the back button is updated here. Any child player keeps its own mode until the next
        // setScreenMode call reaches it, as zoomIn or a newly created child does.
        mCurrentScreenMode = mode;
        if (mCurrentScreenMode == 1) {
            mRefreshBackLayout.setVisibility(VISIBLE);
        } else {
            mRefreshBackLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 开始播放
     */
    public void startPlay() {

        // The network check comes before any state change, so a failed start leaves the current
        // screen and any playback untouched.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        //开始播放，先将播放器其他部分初始化
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        // Resets the shared player before building a new one: it sets the volume, detaches the
        // global player view if one exists, and then releases it.
        if (VivaPlayerInstance.mPlayerView != null) {
            VivaPlayerInstance.mPlayerView.removeFromSuperView();
        }
        VivaPlayerInstance.release();

        //保持屏幕常亮
        try {
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            // If the context is not an Activity the cast throws. The exception is only printed,
            // and playback continues without the keep-screen-on flag.
            e.printStackTrace();
        }

        if (mListener != null) {
            // onPlay fires before the ads are checked. If setVivaVideo was never called, it
            // receives null.
            mListener.onPlay(mVivaVideo);
        }

        // Hides the middle refresh area, the start button and the reload button, and spins the
        // start spinner until a child's onPrepared stops it.
        mRefreshInMiddleLayout.setVisibility(GONE);
        mStartIv.setVisibility(GONE);
        mReloadIv.setVisibility(GONE);
        mCircleImageView.setVisibility(VISIBLE);
        mCircleImageView.start();// 开始旋转

        mVideoLayout.setVisibility(View.VISIBLE);
        // Only the first entry of each list is considered. An ad counts as ready only when
        // getMediaUrl returns a non-empty URL for it. Example: the first ad's URL is empty and the
        // end ad's URL is set, so isFirstOk is false, isEndOk is true, and the type becomes 1.
        List<AdData> firstData = AdManager.getInstance(mContext).getFVideoData();
        List<AdData> endData = AdManager.getInstance(mContext).getEVideoData();
        boolean isFirstOk = false;
        boolean isEndOk = false;
        if (firstData != null && firstData.size() > 0 && firstData.get(0) != null) {
            String realData = AdApi.getInstance(mContext).getMediaUrl(mContext, firstData.get(0));
            if (!StringUtils.getInstance().isNullOrEmpty(realData)) {
                isFirstOk = true;
            }
        }
        if (endData != null && endData.size() > 0 && endData.get(0) != null) {
            String realData = AdApi.getInstance(mContext).getMediaUrl(mContext, endData.get(0));
            if (!StringUtils.getInstance().isNullOrEmpty(realData)) {
                isEndOk = true;
            }
        }

        // 1.初始化是否有前后贴
        if (isFirstOk && isEndOk) {
            // Both ready gives 4, first only gives 0 and end only gives 1. When neither is ready
            // the type is 2.
            mCurrentClipType = 4;
            // Ad fields are written only for the ads that are ready. A field that is not ready
            // keeps whatever value it already had.
            mFirstAdData = firstData.get(0);
            mEndAdData = endData.get(0);
        } else if (isFirstOk) {
            mCurrentClipType = 0;
            mFirstAdData = firstData.get(0);
        } else if (isEndOk) {
            mCurrentClipType = 1;
            mEndAdData = endData.get(0);
        } else {
            mCurrentClipType = 2;
        }

        // 预加载还未加载的前后贴数据
        if (!isFirstOk && firstData != null && firstData.size() > 0 && firstData.get(0) != null) {
            // An ad that is listed but not ready is fetched with a null callback. This run does
            // not wait for it, so it can only be used by a later startPlay.
            AdManager.getInstance(mContext).getRemoteAdData(mContext, firstData.get(0), null);
        }
        if (!isEndOk && endData != null && endData.size() > 0 && endData.get(0) != null) {
            AdManager.getInstance(mContext).getRemoteAdData(mContext, endData.get(0), null);
        }
        //2.判断是否播放前贴与后贴
        if (mCurrentClipType == 0 || mCurrentClipType == 3
                || mCurrentClipType == 4) {
            // Type 3 is never assigned in this method and can only arrive through
            // setCurrentClipType. For types 0, 3 and 4 the first clip plays, and only when
            // mFirstAdData is set.
            if (mFirstAdData != null) {
                try {
                    // isContinue is false, so the loading UI stays up until the clip's onPrepared.
                    // true marks this as the pre-roll, which the clip callbacks read.
                    initClipVideoView(mFirstAdData, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Types 1 and 2 have no pre-roll, so the film starts at once.
            initVideoView(false);
        }
    }

    /**
     * 初始化播放器，这一步新建一个播放器
     */
    public void initVideoView(boolean isContinue) {
        // A new film view is created on every call and the field is overwritten. Any earlier
        // reference is not destroyed here.
        mVivaPlayerFilmVideoView = new VivaPlayerFilmVideoView(mContext);

        // The pause-screen share action is forwarded to the listener, which is read at click time.
        mVivaPlayerFilmVideoView.setPauseShareListener(new VivaPlayerFilmVideoView.OnPauseAdShareListener() {
            @Override
            public void onShare(AdData adData) {
                if (mListener != null) {
                    mListener.onPauseShare(adData);
                }
            }
        });

        // The continue path hands over a stage that is already playing. The UI and flags switch to
        // playing state at once instead of waiting for onPrepared, and VivaPlayerInstance.start()
        // is called at the end of this method.
        if (isContinue) {
            mVivaPlayerFilmVideoView.setIsContinue(true);
            mIsPrepared = true;
            mCircleImageView.stop();
            mCircleImageView.setVisibility(GONE);
            mCoverIv.setVisibility(GONE);
            mStartIv.setVisibility(GONE);
            mReloadIv.setVisibility(GONE);
            mDurationLayout.setVisibility(GONE);
            mRefreshInMiddleLayout.setVisibility(INVISIBLE);
            mMiddleCircleImageView.stop();
            mVideoLayout.setVisibility(View.VISIBLE);

            mIsPlayingClip = false;
            mIsPlayingVideo = true;
        } else {
            mVivaPlayerFilmVideoView.setIsContinue(false);
        }

        // create and setScreenMode run before the view is added to the container. This way the
        // child starts in the mode tracked here, which zoom callbacks and zoomIn keep up to date.
        mVivaPlayerFilmVideoView.create();
        mVivaPlayerFilmVideoView.setScreenMode(mCurrentScreenMode);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoLayout.addView(mVivaPlayerFilmVideoView, layoutParams);
        //传入视频标题和来源
        if (mVivaVideo != null && !StringUtils.getInstance().isNullOrEmpty(mVivaVideo.videoTitle)) {
            mVivaPlayerFilmVideoView.setVideoTitle(mVivaVideo.videoTitle);
        }

        if (mVivaVideo != null && !StringUtils.getInstance().isNullOrEmpty(mVivaVideo.videoSource)) {
            mVivaPlayerFilmVideoView.setVideoSource(mVivaVideo.videoSource);
        }

        // This listener drives the flow after the film. Completion either closes the player or
        // replaces the film with the post-roll, depending on mCurrentClipType.
        mVivaPlayerFilmVideoView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

            @Override
            public void onPrepared() {
                try {
                    // Preparation hides every start-screen element and marks the film as playing.
                    // From here on, combinePlayerView hands over via initVideoView(true).
                    mIsPrepared = true;
                    mCircleImageView.stop();
                    mCircleImageView.setVisibility(GONE);
                    mCoverIv.setVisibility(GONE);
                    mStartIv.setVisibility(GONE);
                    mReloadIv.setVisibility(GONE);
                    mRefreshInMiddleLayout.setVisibility(INVISIBLE);
                    mMiddleCircleImageView.stop();
                    mDurationLayout.setVisibility(GONE);
                    mVideoLayout.setVisibility(View.VISIBLE);

                    mIsPlayingClip = false;
                    mIsPlayingVideo = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onZoomIn() {
                // The zoom callbacks track the mode locally so that the next child created
                // receives it through setScreenMode.
                mCurrentScreenMode = 0;
                if (mListener != null) {
                    mListener.onZoomIn();
                }

            }

            @Override
            public void onZoomOut() {
                mCurrentScreenMode = 1;
                if (mListener != null) {
                    mListener.onZoomOut();
                }


            }

            @Override
            public void onDestroy() {
                // Types 0 and 2 have no post-roll, so the film's end closes the player and reports
                // onComplete. Types 1 and 4 go on to the end clip. Any other value, such as 3,
                // does nothing here.
                switch (mCurrentClipType) {
                    case 0:
                        close();
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                        break;
                    case 2:
                        close();
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                        break;

                    case 1:
                    case 4:
                        //有后贴，移除视频播放器后播放后贴
                        mVideoLayout.removeAllViews();
                        // The film is destroyed and its reference cleared before the post-roll is
                        // created, so only one child remains in the container.
                        if (mVivaPlayerFilmVideoView != null) {
                            mVivaPlayerFilmVideoView.removeAllMessages();
                            mVivaPlayerFilmVideoView.destroy();
                            mVivaPlayerFilmVideoView = null;
                        }
                        //播放视频完成之后到结束之前的状态值，需要更新
                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;

                        if (mEndAdData != null) {
                            try {
                                // The middle refresh area and its spinner show while the post-roll
                                // loads. The back button follows the current mode.
                                mRefreshInMiddleLayout.setVisibility(VISIBLE);
                                if (mCurrentScreenMode == 1) {
                                    mRefreshBackLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mRefreshBackLayout.setVisibility(View.INVISIBLE);
                                }
                                mMiddleCircleImageView.start();
                                // false marks this clip as the post-roll, so its completion closes
                                // the player for types 1 and 4. If mEndAdData is null, no clip is
                                // created.
                                initClipVideoView(mEndAdData, false, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        break;
                }

            }

            @Override
            public void onComplete() {
                // Follows exactly the same transitions as onDestroy, so a film that completes and
                // a film that is destroyed lead to the same next stage.
                switch (mCurrentClipType) {
                    case 0:
                        close();
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                        break;
                    case 2:
                        close();
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                        break;

                    case 1:
                    case 4:
                            //有后贴，移除视频播放器后播放后贴
                            mVideoLayout.removeAllViews();
                            if (mVivaPlayerFilmVideoView != null) {
                                mVivaPlayerFilmVideoView.removeAllMessages();
                                mVivaPlayerFilmVideoView.destroy();
                                mVivaPlayerFilmVideoView = null;
                            }
                            //播放视频完成之后到结束之前的状态值，需要更新
                            mIsPlayingClip = false;
                            mIsPlayingVideo = false;

                            if (mEndAdData != null) {
                                try {
                                    mRefreshInMiddleLayout.setVisibility(VISIBLE);
                                    if (mCurrentScreenMode == 1) {
                                        mRefreshBackLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mRefreshBackLayout.setVisibility(View.INVISIBLE);
                                    }
                                    mMiddleCircleImageView.start();
                                    initClipVideoView(mEndAdData, false, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        break;
                }
            }

            @Override
            public void onReload() {
                // Reload tears down both children, removes them from the container, and shows the
                // cover with the reload button, which calls startPlay again. It then releases the
                // shared player.
                mIsPlayingClip = false;
                mIsPlayingVideo = false;
                if (mVivaPlayerFilmVideoView != null) {
                    mVivaPlayerFilmVideoView.removeAllMessages();
                    mVivaPlayerFilmVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerFilmVideoView);
                    mVivaPlayerFilmVideoView = null;
                }

                if (mVivaPlayerClipVideoView != null) {
                    mVivaPlayerClipVideoView.removeAllMessages();
                    mVivaPlayerClipVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerClipVideoView);
                    mVivaPlayerClipVideoView = null;
                }

                mStartIv.setVisibility(GONE);
                // Unlike onPrepared, the reload screen shows the duration again next to the cover.
                mDurationLayout.setVisibility(VISIBLE);
                mCircleImageView.setVisibility(GONE);
                mReloadIv.setVisibility(View.VISIBLE);
                mStartIv.setVisibility(GONE);
                mCoverIv.setVisibility(View.VISIBLE);
                mRefreshInMiddleLayout.setVisibility(INVISIBLE);
                mMiddleCircleImageView.stop();

                VivaPlayerInstance.release();
            }

            @Override
            public void onEnterHome() {
                if (mListener != null) {
                    mListener.onEnterHome();
                }
                close();
                VivaPlayerInstance.release();
            }

            @Override
            public void onRemoveFromSuperView() {

            }

            @Override
            public void onNetChanged(String info) {

            }
        });

        // For a handed-over film, playback resumes on the shared player only after the listener is
        // attached.
        if (isContinue) {
            VivaPlayerInstance.start();
        }
    }

    /**
     * 初始化前后贴播放视图
     *
     * @param adData
     * @param isPlayingFirstClip true表示播放前贴，false表示播放后贴
     */
    private void initClipVideoView(AdData adData, boolean isContinue, boolean isPlayingFirstClip) throws Exception {
        // Stored on the view so the clip callbacks, startMiddleRefresh and combinePlayerView can
        // tell a pre-roll from a post-roll when the type is 4.
        mIsPlayingFirstClip = isPlayingFirstClip;
        mVivaPlayerClipVideoView = new VivaPlayerClipVideoView(mContext);

        //片头片尾的分享交给外部监听处理
        if (mListener != null) {
            // The share listener is attached only if mListener is already set when the clip is
            // created. A later setListener call does not add it.
            mVivaPlayerClipVideoView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData adData) {
                    // Clip sharing is forwarded. The jump-app callback below is left empty.
                    mListener.onClipShare(adData);

                }

                @Override
                public void onJumpApp(Context context, AdData adData) {
                }
            });
        }


        // Same takeover handling as the film's continue path. The flags mark a clip as playing, so
        // combinePlayerView can hand it on again.
        if (isContinue) {
            mCircleImageView.stop();
            mCircleImageView.setVisibility(GONE);
            mCoverIv.setVisibility(GONE);
            mStartIv.setVisibility(GONE);
            mReloadIv.setVisibility(GONE);
            mDurationLayout.setVisibility(GONE);
            mVideoLayout.setVisibility(View.VISIBLE);
            mRefreshInMiddleLayout.setVisibility(INVISIBLE);
            mMiddleCircleImageView.stop();

            mIsPlayingClip = true;
            mIsPlayingVideo = false;
            mVivaPlayerClipVideoView.setIsContinue(true);
        } else {
            mVivaPlayerClipVideoView.setIsContinue(false);
        }
        // The ad is set before create, and reInitView and setScreenMode run before the view is
        // added to the container.
        mVivaPlayerClipVideoView.setAdData(adData);
        mVivaPlayerClipVideoView.create();
        mVivaPlayerClipVideoView.reInitView();
        mVivaPlayerClipVideoView.setScreenMode(mCurrentScreenMode);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoLayout.addView(mVivaPlayerClipVideoView, layoutParams);
        // The media URL is computed again at this point rather than reusing the value checked in
        // startPlay.
        String videoSource = AdApi.getInstance(mContext).getMediaUrl(mContext, adData);
        mVivaPlayerClipVideoView.setVideoSource(videoSource);
        // Passes the current type, and whether this is the first clip, on to the clip view.
        mVivaPlayerClipVideoView.setClipType(mCurrentClipType, isPlayingFirstClip);

        // This listener moves from the clip to the film or to the end. Example with type 4: the
        // pre-roll ends, the film starts, the film's completion starts the post-roll, and the
        // post-roll's completion closes the player and reports onComplete.
        mVivaPlayerClipVideoView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

            @Override
            public void onPrepared() {
                try {
                    mCircleImageView.stop();
                    mCircleImageView.setVisibility(GONE);
                    mCoverIv.setVisibility(GONE);
                    mStartIv.setVisibility(GONE);
                    mReloadIv.setVisibility(GONE);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mDurationLayout.setVisibility(GONE);
                    mRefreshInMiddleLayout.setVisibility(INVISIBLE);
                    mMiddleCircleImageView.stop();

                    mIsPlayingClip = true;
                    mIsPlayingVideo = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onZoomIn() {
                mCurrentScreenMode = 0;
                if (mListener != null) {
                    mListener.onZoomIn();
                }

            }

            @Override
            public void onZoomOut() {
                mCurrentScreenMode = 1;
                if (mListener != null) {
                    mListener.onZoomOut();
                }
            }

            @Override
            public void onDestroy() {
                // For type 4, mIsPlayingFirstClip picks between starting the film and finishing.
                // Type 0 always goes to the film, and types 1 and 3 always finish. Type 2 has no
                // case and does nothing.
                switch (mCurrentClipType) {
                    case 4:
                        if (mIsPlayingFirstClip) {
                            //前贴播放完，接着播放视频
                            mVideoLayout.removeAllViews();
                            if (mVivaPlayerClipVideoView != null) {
                                mVivaPlayerClipVideoView.removeAllMessages();
                                mVivaPlayerClipVideoView.destroy();
                                mVivaPlayerClipVideoView = null;
                            }

                            mRefreshInMiddleLayout.setVisibility(VISIBLE);
                            if (mCurrentScreenMode == 1) {
                                mRefreshBackLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshBackLayout.setVisibility(View.INVISIBLE);
                            }
                            mMiddleCircleImageView.start();

                            mIsPlayingClip = false;
                            mIsPlayingVideo = false;
                            initVideoView(false);

                        } else {
                            // The post-roll of type 4 ends the whole sequence.
                            close();
                            if (mListener != null) {
                                mListener.onComplete();
                            }
                        }

                        break;
                    case 0:
                        // Type 0 has only a pre-roll, so its end always leads to the film.
                        mVideoLayout.removeAllViews();
                        if (mVivaPlayerClipVideoView != null) {
                            mVivaPlayerClipVideoView.removeAllMessages();
                            mVivaPlayerClipVideoView.destroy();
                            mVivaPlayerClipVideoView = null;
                        }

                        mRefreshInMiddleLayout.setVisibility(VISIBLE);
                        if (mCurrentScreenMode == 1) {
                            mRefreshBackLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRefreshBackLayout.setVisibility(View.INVISIBLE);
                        }
                        mMiddleCircleImageView.start();

                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;

                        initVideoView(false);
                        break;

                    case 1:
                    case 3:
                        // For types 1 and 3, the clip's end closes the player and reports
                        // completion.
                        close();
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                        break;

                }

            }

            @Override
            public void onComplete() {
                // Follows the same transitions as the clip's onDestroy above.
                switch (mCurrentClipType) {
                    case 4:
                        if (mIsPlayingFirstClip) {
                            //前贴播放完，接着播放视频
                            mVideoLayout.removeAllViews();
                            if (mVivaPlayerClipVideoView != null) {
                                mVivaPlayerClipVideoView.removeAllMessages();
                                mVivaPlayerClipVideoView.destroy();
                                mVivaPlayerClipVideoView = null;
                            }

                            mRefreshInMiddleLayout.setVisibility(VISIBLE);
                            if (mCurrentScreenMode == 1) {
                                mRefreshBackLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshBackLayout.setVisibility(View.INVISIBLE);
                            }
                            mMiddleCircleImageView.start();

                            mIsPlayingClip = false;
                            mIsPlayingVideo = false;
                            initVideoView(false);

                        } else {
                            close();
                            if (mListener != null) {
                                mListener.onComplete();
                            }
                        }

                        break;
                    case 0:
                        mVideoLayout.removeAllViews();
                        if (mVivaPlayerClipVideoView != null) {
                            mVivaPlayerClipVideoView.removeAllMessages();
                            mVivaPlayerClipVideoView.destroy();
                            mVivaPlayerClipVideoView = null;
                        }

                        mRefreshInMiddleLayout.setVisibility(VISIBLE);
                        if (mCurrentScreenMode == 1) {
                            mRefreshBackLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRefreshBackLayout.setVisibility(View.INVISIBLE);
                        }
                        mMiddleCircleImageView.start();

                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;

                        initVideoView(false);
                        break;

                    case 1:
                    case 3:
                        close();
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                        break;

                }

            }

            @Override
            public void onReload() {
                // Same teardown as the film's reload. The film branch can also run here, because
                // the film field may still be set when a clip reloads.
                mIsPlayingClip = false;
                mIsPlayingVideo = false;
                if (mVivaPlayerFilmVideoView != null) {
                    mVivaPlayerFilmVideoView.removeAllMessages();
                    mVivaPlayerFilmVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerFilmVideoView);
                    mVivaPlayerFilmVideoView = null;
                }

                if (mVivaPlayerClipVideoView != null) {
                    mVivaPlayerClipVideoView.removeAllMessages();
                    mVivaPlayerClipVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerClipVideoView);
                    mVivaPlayerClipVideoView = null;
                }

                mStartIv.setVisibility(GONE);
                mCircleImageView.setVisibility(GONE);
                mReloadIv.setVisibility(View.VISIBLE);
                mStartIv.setVisibility(GONE);
                mCoverIv.setVisibility(View.VISIBLE);
                mDurationLayout.setVisibility(VISIBLE);
                mRefreshInMiddleLayout.setVisibility(INVISIBLE);
                mMiddleCircleImageView.stop();

                VivaPlayerInstance.release();
            }

            @Override
            public void onEnterHome() {
                // Same order as the film's onEnterHome: notify, close, release.
                if (mListener != null) {
                    mListener.onEnterHome();
                }
                close();
                VivaPlayerInstance.release();
            }

            @Override
            public void onRemoveFromSuperView() {

            }

            @Override
            public void onNetChanged(String info) {

            }
        });

    }

    /**
     * 还原为屏幕模式0
     */
    public void zoomIn() {
        // Resets both children to mode 0 before notifying the listener, and hides the back button.
        // The null check covers a call made before the back button is found.
        mCurrentScreenMode = 0;
        if (mVivaPlayerFilmVideoView != null) {
            mVivaPlayerFilmVideoView.setScreenMode(mCurrentScreenMode);
        }
        if (mVivaPlayerClipVideoView != null) {
            mVivaPlayerClipVideoView.setScreenMode(mCurrentScreenMode);
        }
        if (mListener != null) {
            mListener.onZoomIn();
        }
        if (mRefreshBackLayout != null) {
            mRefreshBackLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only forwards onEnterHome to the listener. It does not stop or reset anything here.
     */
    public void remove() {
        if (mListener != null) {
            mListener.onEnterHome();
        }
    }

    /**
     * 关闭播放器
     */
    public void close() {
        // Destroys both children and brings back the cover and start button. Clip type and ad
        // fields are left as they are, while the screen mode returns to 0.
        try {
            mIsPlayingClip = false;
            mIsPlayingVideo = false;
            mVideoLayout.removeAllViews();
            mVideoLayout.setVisibility(GONE);
            if (mVivaPlayerFilmVideoView != null) {
                mVivaPlayerFilmVideoView.removeAllMessages();
                mVivaPlayerFilmVideoView.destroy();
                mVivaPlayerFilmVideoView = null;
            }

            if (mVivaPlayerClipVideoView != null) {
                mVivaPlayerClipVideoView.removeAllMessages();
                mVivaPlayerClipVideoView.destroy();
                mVivaPlayerClipVideoView = null;
            }

            mStartIv.setVisibility(VISIBLE);
            mDurationLayout.setVisibility(VISIBLE);
            mCircleImageView.setVisibility(GONE);
            mReloadIv.setVisibility(GONE);
            mStartIv.setVisibility(VISIBLE);
            mCoverIv.setVisibility(VISIBLE);
            mRefreshInMiddleLayout.setVisibility(INVISIBLE);
            mCurrentScreenMode = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(PlayerViewListener listener) {
        mListener = listener;
    }

    /**
     * The host's callbacks for zoom changes, leaving to home, the start of playback, the end of
     * the whole sequence, and share clicks.
     */
    public interface PlayerViewListener {
        void onZoomIn();

        void onZoomOut();

        void onEnterHome();

        void onPlay(VivaVideo video);

        void onComplete();

        //在片头片尾点击分享
        void onClipShare(AdData adData);

        //在暂停界面点击分享
        void onPauseShare(AdData adData);
    }

    /**
     * The only setter for the clip type outside startPlay and startMiddleRefresh.
     * combinePlayerView uses it to copy the type to another view.
     */
    public void setCurrentClipType(int currentClipType) {
        mCurrentClipType = currentClipType;
    }

    public int getCurrentClipType() {
        return mCurrentClipType;
    }

    public AdData getFirstAdData() {
        return mFirstAdData;
    }

    public AdData getEndAdData() {
        return mEndAdData;
    }

    /**
     * 在中间刷新区重新开始播放时使用
     *
     * @param orginalPlayerView
     */
    public void startMiddleRefresh(VivaPlayerView orginalPlayerView) {
        // The type is copied before the network check, so it changes even when this method returns
        // early. The original's private mIsPlayingFirstClip is read directly below, which is
        // allowed because both objects are the same class.
        mCurrentClipType = orginalPlayerView.getCurrentClipType();

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        //开始播放，先将播放器其他部分初始化
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        // Same shared-player reset as in startPlay.
        if (VivaPlayerInstance.mPlayerView != null) {
            VivaPlayerInstance.mPlayerView.removeFromSuperView();
        }
        VivaPlayerInstance.release();

        //保持屏幕常亮
        try {
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.onPlay(mVivaVideo);
        }

        // Instead of the start spinner, the middle refresh area and its spinner show until the
        // child's onPrepared.
        mStartIv.setVisibility(GONE);
        mCircleImageView.stop();
        mCircleImageView.setVisibility(GONE);
        mDurationLayout.setVisibility(GONE);
        mReloadIv.setVisibility(GONE);
        mStartIv.setVisibility(GONE);
        mRefreshInMiddleLayout.setVisibility(VISIBLE);
        mMiddleCircleImageView.start();
        mVideoLayout.setVisibility(View.VISIBLE);

        //2.判断是否播放前贴与后贴
        if (mCurrentClipType == 0
                || (mCurrentClipType == 4 && orginalPlayerView.mIsPlayingFirstClip)) {

            // Type 0, or type 4 after its first clip, means the first clip has already played, so the film starts.
            initVideoView(false);
        } else if ((mCurrentClipType == 1 || mCurrentClipType == 4)
                && mEndAdData != null) {
            // 有后贴：播放后贴
            try {
                // Types 1 and 4 resume with this view's own end ad, and only when that ad is set.
                initClipVideoView(mEndAdData, false, false);
            } catch (Exception e) {
                // If neither branch matches, for example type 2, or type 1 with no end ad, nothing
                // is created and the middle spinner keeps running.
                e.printStackTrace();
            }
        }
    }


    /**
     * Carries the current stage over to newPlayerView. It copies the type and starts the same
     * stage there in continue mode. It returns false for a null view or when nothing is playing,
     * and it can throw from initClipVideoView.
     */
    public boolean combinePlayerView(VivaPlayerView newPlayerView) throws Exception {
        if (newPlayerView == null) {
            return false;
        }

        newPlayerView.setCurrentClipType(mCurrentClipType);
        if (mIsPlayingVideo) {
            // A film in progress continues in the new view. For types 1 and 4 the end ad is copied
            // too, so the new view's film completion can still start the post-roll.
            newPlayerView.initVideoView(true);

            if (mCurrentClipType == 1 || mCurrentClipType == 4) {
                newPlayerView.setEndAdData(mEndAdData);
            }
            return true;
        }

        if (mIsPlayingClip) {
            if (mCurrentClipType == 3 || mCurrentClipType == 0) {
                // Types 0 and 3 carry the pre-roll over, and type 1 carries the post-roll.
                newPlayerView.initClipVideoView(mFirstAdData, true, true);
            }

            if (mCurrentClipType == 1) {
                newPlayerView.initClipVideoView(mEndAdData, true, false);
            }

            if (mCurrentClipType == 4) {
                // For type 4, mIsPlayingFirstClip picks which clip to carry over. On the pre-roll
                // path the end ad is copied as well, so the new view can continue from film to
                // post-roll.
                if (mIsPlayingFirstClip) {
                    newPlayerView.initClipVideoView(mFirstAdData, true, true);
                    newPlayerView.setEndAdData(mEndAdData);
                } else {
                    newPlayerView.initClipVideoView(mEndAdData, true, false);
                }
            }

            // Only the clip handover shows the new view's controls. The film path returns before
            // this line.
            newPlayerView.setControlViewVisibility(VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Forwarded to whichever children currently exist, so it has no effect while the cover is
     * showing.
     */
    public void setControlViewVisibility(int visibility) {
        if (mVivaPlayerClipVideoView != null) {
            mVivaPlayerClipVideoView.setControlViewVisibility(visibility);
        }

        if (mVivaPlayerFilmVideoView != null) {
            mVivaPlayerFilmVideoView.setControlViewVisibility(visibility);
        }
    }

    /**
     * Sets only the end ad. combinePlayerView uses it so that the post-roll still plays after a
     * handover.
     */
    public void setEndAdData(AdData endAdData) {
        mEndAdData = endAdData;
    }

    public boolean isInMiddle() {
        // True only between stages, when neither flag is set and the middle refresh area is shown.
        // One case is a film that has ended while its post-roll loads.
        return (!mIsPlayingClip && !mIsPlayingVideo && mRefreshInMiddleLayout.getVisibility() == VISIBLE);
    }

    /**
     * The volume change is forwarded to both children when present. When neither exists, the call
     * does nothing.
     */
    public void onVolumnChanged() {
        if(mVivaPlayerClipVideoView!=null) {
            mVivaPlayerClipVideoView.onVolumnChanged();
        }
        if(mVivaPlayerFilmVideoView!=null) {
            mVivaPlayerFilmVideoView.onVolumnChanged();
        }
    }
}
