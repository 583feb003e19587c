/*
 * Single callback through which room messages arrive one at a time.
 */
package com.solnorix.websocket.callbacks;

import com.solnorix.websocket.model.Message;

/**
 * 房间消息回调，消息无法解析时为null
 */
public interface OnSubscriptionListener {

    void onMessage(Message message);
}
