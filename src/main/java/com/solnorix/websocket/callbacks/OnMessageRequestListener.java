/*
 * Callbacks for a history request: the messages, or a RequestStatus failure reason.
 */
package com.solnorix.websocket.callbacks;

import com.solnorix.websocket.model.Message;

import java.util.List;

/**
 * 历史消息请求回调
 */
public interface OnMessageRequestListener {

    void onSuccess(List<Message> messages);

    void onFail(RequestStatus requestStatus);
}
