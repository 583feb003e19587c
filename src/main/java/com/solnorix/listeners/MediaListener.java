/*
 * Callbacks for ad video playback: start, pause, completion, zoom, detail view and close.
 */
package com.solnorix.listeners;

/**
 * 广告视频播放状态回调
 */
public interface MediaListener {

    void onStart();

    void onPause();

    void onComplete();

    void onZoomChanged();

    void onViewDetail();

    void onClose();
}
