/*
 * Tracks one source URL and a fallback flag that prepare checks; setSourceUrl clears the flag and
 * markFallback sets it.
 */
package com.solnorix.manager;

import com.solnorix.util.StringUtils;

import java.io.IOException;

/**
 * 广告视频的播放源。prepare 在没有可用源时抛出异常，由调用方改为直接播放
 */
public class MediaSourceManager {

    private String mSourceUrl;
    private boolean mFallback = false;

    public void setSourceUrl(String url) {
        mSourceUrl = url;
        // A new source always starts without fallback, even if the same URL failed before.
        mFallback = false;
    }

    /**
     * 源为空，或已因播放失败改为直接播放时抛出 IOException
     */
    public void prepare() throws IOException {
        if (StringUtils.isEmpty(mSourceUrl)) {
            throw new IOException("no media source");
        }
        if (mFallback) {
            throw new IOException("media source failed: " + mSourceUrl);
        }
    }

    /**
     * 标记当前源播放失败，之后的 prepare 都抛出异常，直到设置新的源
     */
    public void markFallback() {
        mFallback = true;
    }
}
