/*
 * Stores settings in fields and calls the status listener's attach methods from prepare and its
 * detach method from reset, so callers see a session start and end with no device behind it.
 */
package com.alibaba.livecloud.live;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

/**
 * Stand-in for the live recorder SDK (camera capture and stream push). There is no camera or
 * encoder behind it: it keeps the recorder's state (configuration, camera facing, flags, zoom,
 * push address), reports the session as attached once prepared, and pushes nothing.
 */
public class AlivcMediaRecorder {

    public interface ZoomCallback {
        void onZoom(float level);
    }

    private Context mContext;
    private OnRecordStatusListener mStatusListener;
    private OnNetworkStatusListener mNetworkListener;
    private OnLiveRecordErrorListener mErrorListener;
    private final AlivcRecordReporter mReporter = new AlivcRecordReporter();
    private Surface mSurface;
    private int mFacing;
    private int mMaxZoom = 1;
    private float mZoom = 1f;
    private int mFlags;
    private String mPushUrl;
    private boolean mRecording;

    AlivcMediaRecorder() {
    }

    public void init(Context context) {
        mContext = context;
    }

    public AlivcRecordReporter getRecordReporter() {
        return mReporter;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        mStatusListener = listener;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
        mNetworkListener = listener;
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
        mErrorListener = listener;
    }

    public void prepare(Map<String, Object> configure, Surface surface) {
        mSurface = surface;
        if (configure.get("camera-facing") instanceof Integer) {
            mFacing = (Integer) configure.get("camera-facing");
        }
        if (configure.get("max-zoom-level") instanceof Integer) {
            mMaxZoom = (Integer) configure.get("max-zoom-level");
        }
        if (mStatusListener != null) {
            mStatusListener.onDeviceAttach();
            mStatusListener.onSessionAttach();
        }
    }

    public void setPreviewSize(int width, int height) {
        // no camera preview to size
    }

    public void focusing(float x, float y) {
        // no camera lens to focus
    }

    public void setZoom(float scaleFactor, ZoomCallback callback) {
        mZoom = Math.max(1f, Math.min(mMaxZoom, mZoom * scaleFactor));
        if (callback != null) {
            callback.onZoom(mZoom);
        }
    }

    /**
     * @return the facing now in use, 0 back or 1 front
     */
    public int switchCamera() {
        mFacing = mFacing == 0 ? 1 : 0;
        return mFacing;
    }

    public void addFlag(int flag) {
        mFlags |= flag;
    }

    public void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    public void startRecord(String pushUrl) {
        mPushUrl = pushUrl;
        mRecording = true;
    }

    public void stopRecord() {
        mRecording = false;
    }

    public void reset() {
        mRecording = false;
        if (mSurface != null && mStatusListener != null) {
            mStatusListener.onSessionDetach();
        }
        mSurface = null;
    }

    public void release() {
        reset();
        mStatusListener = null;
        mNetworkListener = null;
        mErrorListener = null;
        mContext = null;
    }
}
