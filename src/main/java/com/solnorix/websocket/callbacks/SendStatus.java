package com.solnorix.websocket.callbacks;

/**
 * 发送消息失败原因
 */
public enum SendStatus {
    //无网络
    NETWORK_UNAVAILABLE,
    //房间号或内容为空
    PARAM_INVALID,
    //发送出错
    NORMAL_INVALID
}
