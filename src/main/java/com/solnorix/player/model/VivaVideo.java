/*
 * Serializable plain data for an on-demand video: source id, cover URL, duration and title as
 * public fields. They are set directly or through the four-argument constructor in that order.
 */
package com.solnorix.player.model;

import java.io.Serializable;

/**
 * 点播视频：videoSource 为视频服务中的视频 id
 */
public class VivaVideo implements Serializable {

    public String videoSource;
    public String videoCoverUrl;
    public String videoDuration;
    public String videoTitle;

    public VivaVideo() {
    }

    public VivaVideo(String videoSource, String videoCoverUrl, String videoDuration, String videoTitle) {
        this.videoSource = videoSource;
        this.videoCoverUrl = videoCoverUrl;
        this.videoDuration = videoDuration;
        this.videoTitle = videoTitle;
    }
}
