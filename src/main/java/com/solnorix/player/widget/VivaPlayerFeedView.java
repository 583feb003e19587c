/*
 * Compound view that inflates its layout by resource name and shows a cover image and duration for
 * one video. On a tap of the start button it reports where it sits on screen. The host calls
 * setVivaVideo, setPosition and setListener. A tap does nothing until both a listener and a video
 * are set.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.utils.Utils;

/**
 * 信息流中的视频封面：封面图、时长和播放按钮。点击播放时把位置、在屏幕上的坐标和尺寸交给监听，
 * 由宿主在该处放置播放器
 */
public class VivaPlayerFeedView extends RelativeLayout {

    private ImageView mCoverIv;
    private TextView mDurationTv;
    private VivaVideo mVivaVideo;
    private int mPosition;
    private PlayerFeedViewListener mListener;

    public VivaPlayerFeedView(Context context) {
        super(context);
        initViews();
    }

    public VivaPlayerFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Layout and view ids are resolved by name through Utils instead of R constants.
        View rootView = LayoutInflater.from(getContext()).inflate(Utils.getLayoutId(getContext(), "player_feed_view"), this, true);
        mCoverIv = (ImageView) rootView.findViewById(Utils.getId(getContext(), "iv_cover"));
        mDurationTv = (TextView) rootView.findViewById(Utils.getId(getContext(), "tv_video_duration"));
        rootView.findViewById(Utils.getId(getContext(), "iv_start")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null || mVivaVideo == null) {
                    return;
                }
                int[] location = new int[2];
                // Screen coordinates of the view's top-left corner in pixels, passed with the
                // view's current width and height.
                getLocationOnScreen(location);
                mListener.onPlay(mPosition, location[0], location[1], getWidth(), getHeight(), mVivaVideo);
            }
        });
    }

    public void setVivaVideo(VivaVideo video) {
        mVivaVideo = video;
        // A null video or duration shows empty text.
        mDurationTv.setText(video == null || video.videoDuration == null ? "" : video.videoDuration);
        // Cleared first, so a null video, or a view reused for another video, does not keep the
        // previous cover.
        mCoverIv.setImageDrawable(null);
        if (video != null) {
            Utils.setImageUrl(getContext(), video.videoCoverUrl, mCoverIv);
        }
    }

    /**
     * 在列表中的位置，播放时原样交给监听
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public void setListener(PlayerFeedViewListener listener) {
        mListener = listener;
    }

    public interface PlayerFeedViewListener {
        void onPlay(int position, int x, int y, int videoWidth, int videoHeight, VivaVideo video);
    }
}
