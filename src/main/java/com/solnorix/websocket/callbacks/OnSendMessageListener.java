/*
 * Callbacks for sending a message: success, or a SendStatus failure reason.
 */
package com.solnorix.websocket.callbacks;

/**
 * 发送消息回调
 */
public interface OnSendMessageListener {

    void onSuccess();

    void onFail(SendStatus sendStatus);
}
