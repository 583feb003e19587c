/*
 * Callbacks for chat room login: a session id, or a LoginStatus failure.
 */
package com.solnorix.websocket.callbacks;

/**
 * 聊天室登录回调
 */
public interface OnLoginListener {

    /**
     * @param sessionId 登录后的会话，连接时带上
     */
    void onSuccess(String sessionId);

    void onFail(LoginStatus loginStatus);
}
