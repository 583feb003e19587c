/*
 * Receives the title, image URL and content when a web page asks to share.
 */
package com.solnorix.listeners;

/**
 * 应用内网页请求分享时的回调
 */
public interface OnAppShareListener {

    void onShare(String title, String imageUrl, String content);
}
