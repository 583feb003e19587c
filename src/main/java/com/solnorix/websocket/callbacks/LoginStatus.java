package com.solnorix.websocket.callbacks;

/**
 * 聊天室登录失败原因
 */
public enum LoginStatus {
    //参数不全
    PARAM_INVALID,
    //无网络
    NETWORK_UNAVAILABLE,
    //服务端未返回会话
    NORMAL_INVALID
}
