package com.alibaba.livecloud.live;

/**
 * Stand-in for the live recorder SDK (camera capture and stream push): recorder session events.
 */
public interface OnRecordStatusListener {

    void onDeviceAttach();

    void onDeviceAttachFailed(int error_id);

    void onSessionAttach();

    void onSessionDetach();

    void onDeviceDetach();

    void onIllegalOutputResolution();
}
