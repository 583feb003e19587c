/*
 * Callback pair that hands the caller a result string on success or on failure.
 */
package com.evterio.onairlibrary;

/**
 * 播放器认证、取播放地址的结果回调
 */
public interface EventHandle {

    void successHC(String result);

    void faildResultHC(String result);
}
