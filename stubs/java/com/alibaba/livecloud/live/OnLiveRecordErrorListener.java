package com.alibaba.livecloud.live;

/**
 * Stand-in for the live recorder SDK (camera capture and stream push): recorder errors.
 */
public interface OnLiveRecordErrorListener {

    void onError(int error_id);
}
