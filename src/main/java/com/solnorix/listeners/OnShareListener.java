/*
 * Two callbacks: share an ad, or jump to an app using the calling context.
 */
package com.solnorix.listeners;

import android.content.Context;

import com.solnorix.model.AdData;

/**
 * 广告分享、跳转应用回调，由接入方实现
 */
public interface OnShareListener {

    void onShare(AdData adData);

    void onJumpApp(Context context, AdData adData);
}
