package com.solnorix.websocket.callbacks;

/**
 * 历史消息请求失败原因
 */
public enum RequestStatus {
    //参数不全
    PARAM_INVALID,
    //无网络
    NETWORK_UNAVAILABLE,
    //没有消息
    EMPTY,
    //返回内容无法解析
    NORMAL_INVALID
}
