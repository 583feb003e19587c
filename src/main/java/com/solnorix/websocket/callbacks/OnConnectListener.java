/*
 * Callbacks for a chat room connection: connected, never connected, or dropped.
 */
package com.solnorix.websocket.callbacks;

/**
 * 聊天室连接回调
 */
public interface OnConnectListener {

    void onSuccess();

    //15s内未连通
    void onFail();

    //连通后断开
    void onDisconnect();
}
