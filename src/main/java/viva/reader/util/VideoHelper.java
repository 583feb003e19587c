package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.utils.Utils;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.ToastUtils;

/**
 * Static helpers for the feed and video detail players; the full-screen flags below are
 * process-wide state shared by every caller.
 */
public class VideoHelper {


    /**
     * forwardDetail refuses to navigate while isFeedFullScreen is true, and closePlayer clears it;
     * isDetailPageFullScreen is only touched by the detail page listener.
     */
    public static boolean isFeedFullScreen = false, isDetailPageFullScreen = false, isADFullScreen = false;
    private static final int HIDE_STATUBS = 4;
    private static final int SHOW_STATUBS = 0;

    /**
     * Plays a video inside the feed layout.
     */
    public static void play(final int mYPosition, final int mXPosition, final int mWidth, final int mHeight, final VivaVideo mVivaVideo, final VivaPlayerView mVivaPlayerView, final Activity context, final LinearLayout mVideoLayout, final Window mWindow, final int tagId) {
        // A null activity does nothing; every other argument must be non-null, as the listener and
        // the layout call dereference them.
        if (context == null) {
            return;
        }
        // Starts in screen mode 0, the same mode the detail page restores after leaving full
        // screen.
        mVivaPlayerView.setScreenMode(0);
        mVivaPlayerView.setVivaVideo(mVivaVideo);
        mVivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onZoomOut() {
                isFeedFullScreen = true;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                //定义全屏参数
                hideSystemUi(context, mVideoLayout);
                reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, mVideoLayout);
            }

            @Override
            public void onZoomIn() {
                isFeedFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showSystemUI(context);
                // Restores the exact size and margins given to play, so the player returns to its
                // slot in the list.
                reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition, mVideoLayout);
            }

            @Override
            public void onEnterHome() {
                // Closing resets the activity's current position and hides the layout before the
                // tab bar and title come back.
                closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);
                if(context != null && context instanceof AudiovisualActivity){
                    ((AudiovisualActivity) context).showRadioGroup();
                }
                TabHome.show();
                TabHome.tabHomeInstance.showTitle();
            }

            @Override
            public void onComplete() {
                closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);

            }

            @Override
            public void onPauseShare(AdData mLastAdData) {
                if (mLastAdData != null) {
                    GetAd.instance().adShare(context, mLastAdData);
                }
            }

            @Override
            public void onClipShare(AdData mLastAdData) {
                if (mLastAdData != null) {
                    GetAd.instance().adShare(context, mLastAdData);
                }
            }

            @Override
            public void onPlay(VivaVideo vivaVideo) {
                // Warns on every playback start while on mobile data.
                if (NetHelper.getNetType(context).equals("mobile"))
                    ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
                PingBackBean pingBackBean = new PingBackBean("00070004", "", "01107", "");
                PingBackExtra pingBackExtra = new PingBackExtra();
                // Reports the source of the video passed to play; the callback argument is not
                // used.
                pingBackExtra.setMap("e43", mVivaVideo.videoSource);
                pingBackBean.setJsonBeanExtra(pingBackExtra);
                PingBackUtil.JsonToString(pingBackBean, context);
                // tagId is sent as accessId and the video source as articleIds.
                VideoReport(mVivaVideo.videoSource, tagId, context);
            }
        });
        // Close runs before startPlay so a reused view restarts with the new video and listener.
        mVivaPlayerView.close();
        mVivaPlayerView.startPlay();
        // The Y position goes third and becomes the top margin; X goes fourth and becomes the left
        // margin.
        reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition, mVideoLayout);
        mVideoLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fire-and-forget POST; the response is ignored and vid is the current login id.
     */
    private static void VideoReport(String articleIds, int accessid, Context context){
        int vid= Login.getLoginId(context);
        VivaHttpRequest request=new VivaHttpRequest("https://cv.reader.example/vclick?",VivaHttpRequest.POST);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        String body="accessId="+accessid+"&articleIds="+Uri.encode(articleIds)+"&vid="+vid;
        request.setBody(body.getBytes());
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback(){

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }


    /**
     * Resizes and positions the player layout (full screen or in place).
     */
    public static void reLayoutPlayerView(int width, int height, int xPosition, int yPosition, LinearLayout videoLayout) {
        if (videoLayout == null) {
            return;
        }
        // Requires the layout's parent to be a FrameLayout, otherwise the cast throws.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Third argument is the top margin, fourth the left; for example (640, 360, 120, 0) puts a
        // 640x360 layout 120 px down at the left edge.
        layoutParams.topMargin = xPosition;
        layoutParams.leftMargin = yPosition;
        videoLayout.setLayoutParams(layoutParams);
    }

    public static void hideSystemUi(Activity aContext, LinearLayout videoLayout) {
        if (aContext != null) {
            // A null activity changes only the layout; a null layout, as from the detail page,
            // changes only the flags.
            aContext.getWindow().getDecorView().setSystemUiVisibility(1029);
        }

        reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, videoLayout);
    }

    public static void showSystemUI(Activity aContext) {

        if (aContext != null) {
            // Zero clears every system UI visibility flag, so the bars return.
            aContext.getWindow().getDecorView().setSystemUiVisibility(SHOW_STATUBS);
        }
    }


    public static void forwardDetail(int i, Subscription mSubscription, TopicItem tItem, Activity context, LinearLayout mVideoLayout, VivaPlayerView mCurrentPlayerView, Window mWindow,int position,int itemWidth,int itemHeight,int halfHeight) {
        if (context == null || isFeedFullScreen) {
            return;
        }

        VivaVideo vivaVideo = new VivaVideo();
        vivaVideo.videoTitle = tItem.getTitle();
        vivaVideo.videoSource = tItem.getChannels();
        vivaVideo.videoCoverUrl = tItem.getImg();
        vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(tItem.getSubCount());
        isFeedFullScreen = false;
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // -2 marks an activity that is none of the three; it never equals -1, so such callers
        // close the player and open the article without handing it over.
        int mCurrentPositon_main = -2;
        boolean isAudiovisualActivity = false;
        if (context instanceof AudiovisualActivity) {
            isAudiovisualActivity = true;
            mCurrentPositon_main = ((AudiovisualActivity) context).getmCurrentPosition();
        } else if (context instanceof InterestPageFragmentActivity) {
            mCurrentPositon_main = ((InterestPageFragmentActivity) context).getmCurrentPosition();
        } else if (context instanceof InterestActivity) {
            mCurrentPositon_main = ((InterestActivity) context).getmCurrentPosition();
        }

        // -1 means nothing is playing in the list, so the article opens with no player to carry
        // over.
        if (mCurrentPositon_main == -1) {
            tItem.setChecked(false);
            ArticleActivity.invoke(context, tItem.getUrl(), tItem.getStypeid(), tItem.isArtificial(), tItem.getSource(), mSubscription.getId() + "", vivaVideo, tItem.getFileurl(), false, tItem, true, mSubscription.getType()+"");
        } else if (mCurrentPositon_main != -1 && mCurrentPositon_main != i + 1) {
            closePlayer(context, mWindow, mVideoLayout, mCurrentPlayerView);
            tItem.setChecked(false);
            ArticleActivity.invoke(context, tItem.getUrl(), tItem.getStypeid(), tItem.isArtificial(), tItem.getSource(), mSubscription.getId() + "", vivaVideo, tItem.getFileurl(), false, tItem, true, mSubscription.getType()+"");
        } else if (mCurrentPositon_main != -1 && mCurrentPositon_main == i + 1) {//Means that this view already attached on other place.
            if (isAudiovisualActivity) //设置mCurrentPosition然后在view组合时，不判断mCurrentPosition关掉播放器
                ((AudiovisualActivity) context).setmCurrentPosition(-1);
            else if (context instanceof InterestPageFragmentActivity) {
                ((InterestPageFragmentActivity) context).setmCurrentPosition(-1);
            } else if (context instanceof InterestActivity) {
                ((InterestActivity) context).setmCurrentPosition(-1);
            }
            mVideoLayout.setVisibility(View.INVISIBLE);  // 这个时候播放的是本view，本view在音视频播放器界面不销毁，而是从音视频界面转到文章内页
            // Passed to the article page together with the true flag below, so the running player
            // can be taken over there instead of restarted.
            VivaPlayerInstance.mCurrentPlayerView = mCurrentPlayerView;
            tItem.setChecked(true);
            ArticleActivity.invoke(context, tItem.getUrl(), tItem.getStypeid(), tItem.isArtificial(), tItem.getSource(), mSubscription.getId() + "", vivaVideo, tItem.getFileurl(), true, tItem, true, mSubscription.getType()+"");
        }


    }

    public static void closePlayer(Activity context, Window mWindow, LinearLayout mVideoLayout, VivaPlayerView mVivaPlayerView) {
        if (context == null) {
            return;
        }
        // Errors from closing are only logged; the finally block always resets state.
        try {
            if (VideoHelper.isFeedFullScreen) {
                VideoHelper.isFeedFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Utils.showSystemUI(mWindow);
            }

            if (mVivaPlayerView != null) {
                mVivaPlayerView.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (context instanceof AudiovisualActivity) {//恢复default视频播放
                int mCurrentPositon = ((AudiovisualActivity) context).getmCurrentPosition();
                if (mCurrentPositon != -1) {
                    ((AudiovisualActivity) context).setmCurrentPosition(-1);
                }
            } else if (context instanceof InterestPageFragmentActivity) {
                int mCurrentPositon = ((InterestPageFragmentActivity) context).getmCurrentPosition();
                if (mCurrentPositon != -1) {
                    ((InterestPageFragmentActivity) context).setmCurrentPosition(-1);
                }
            } else if (context instanceof InterestActivity) {
                int mCurrentPositon = ((InterestActivity) context).getmCurrentPosition();
                if (mCurrentPositon != -1) {
                    ((InterestActivity) context).setmCurrentPosition(-1);
                }
            }
            // Cleared again in case the try block threw before clearing it.
            if (VideoHelper.isFeedFullScreen) {
                VideoHelper.isFeedFullScreen = false;
            }
            if (mVideoLayout != null) {
                mVideoLayout.setVisibility(View.INVISIBLE);
                mVideoLayout.removeAllViews();
            }
            // Runs last, after the layout has dropped its child views.
            VivaPlayerInstance.onViewDestroy();
        }
    }

    /**
     * Here is only for video details page set video info and set listener.
     */
    public static void VideoDetailPagePlay(final VivaPlayerView mVivaPlayerView, final VivaVideo mVivaVideo, final Activity context, final VivaPlayerView combinePlayerView, final Window mWindow, boolean isCombine, boolean isNeedAutoPlay) {

        if (context == null) {
            return;
        }
        mVivaPlayerView.setScreenMode(0);
        mVivaPlayerView.setVivaVideo(mVivaVideo);
        mVivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onZoomOut() {
                // Kept apart from isFeedFullScreen, so closePlayer never resets it.
                isDetailPageFullScreen = true;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                //定义全屏参数
                hideSystemUi(context, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mVivaPlayerView.setLayoutParams(params);
            }

            @Override
            public void onZoomIn() {
                isDetailPageFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showSystemUI(context);
                // Portrait size is full width and 200 dp tall, 45 dp below the top.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 200));
                params.topMargin = Utils.dip2px(context, 45);
                mVivaPlayerView.setLayoutParams(params);
            }

            @Override
            public void onEnterHome() {
                // Leaving full screen here does not close the player; it only restores portrait
                // layout and mode 0.
                if (isDetailPageFullScreen) {
                    isDetailPageFullScreen = false;
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemUI(context);
                    // Restores the 200 dp height and the 45 dp top margin set by onZoomIn.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 200));
                    params.topMargin = Utils.dip2px(context, 45);
                    mVivaPlayerView.setLayoutParams(params);
                    mVivaPlayerView.setScreenMode(0);
                }
            }

            @Override
            public void onComplete() {
                if (isDetailPageFullScreen) {
                    isDetailPageFullScreen = false;
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemUI(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 200));
                    params.topMargin = Utils.dip2px(context, 45);
                    mVivaPlayerView.setLayoutParams(params);
                    mVivaPlayerView.setScreenMode(0);

                }
            }

            @Override
            public void onPauseShare(AdData mLastAdData) {
                if (mLastAdData != null)
                    GetAd.instance().adShare(context, mLastAdData);
            }

            @Override
            public void onClipShare(AdData mLastAdData) {
                if (mLastAdData != null)
                    GetAd.instance().adShare(context, mLastAdData);
            }

            @Override
            public void onPlay(VivaVideo vivaVideo) {
                if (NetHelper.getNetType(context).equals("mobile"))
                    ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
                PingBackBean pingBackBean = new PingBackBean("00070004", "", "01197", "");
                PingBackExtra pingBackExtra = new PingBackExtra();
                pingBackExtra.setMap("e43", mVivaVideo.videoSource);
                pingBackBean.setJsonBeanExtra(pingBackExtra);
                PingBackUtil.JsonToString(pingBackBean, context);
            }
        });
        // Combining tries to reuse combinePlayerView's player; a false result or any exception,
        // including a null combinePlayerView, falls back to a fresh start.
        if (isCombine) {
            try {
                // Reuse the existing player when it can be combined, otherwise start anew
                boolean isComSuccess = combinePlayerView.combinePlayerView(mVivaPlayerView);
                if (!isComSuccess) {
                    mVivaPlayerView.startPlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mVivaPlayerView.startPlay();
            }

        } else {
            // Without combining, nothing plays unless auto-play is requested.
            if(isNeedAutoPlay)
                mVivaPlayerView.startPlay();
        }
    }
}
