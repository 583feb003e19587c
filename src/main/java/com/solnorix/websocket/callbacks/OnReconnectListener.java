/*
 * Single callback telling the listener to reconnect once the network returns.
 */
package com.solnorix.websocket.callbacks;

/**
 * 网络恢复后需要重连时回调
 */
public interface OnReconnectListener {

    void onReconnect();
}
