package com.alibaba.livecloud.live;

/**
 * Stand-in for the live recorder SDK (camera capture and stream push): push connection events.
 */
public interface OnNetworkStatusListener {

    void onNetworkBusy();

    void onNetworkFree();

    void onConnectionStatusChange(int status);

    boolean onNetworkReconnect();
}
