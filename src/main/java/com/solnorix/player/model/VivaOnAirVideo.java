package com.solnorix.player.model;

/**
 * 直播视频。videoStatus 取 VivaPlayerConfigUtil.ONAIR_STATE_*，liveRoomType 取 ROOM_TYPE_*；
 * 阿里直播用 aliLiveHlsUrl / aliLiveRtmpUrl 直播、aliRecordUrl 回放，isRecodeVideo 表示回放。
 * videoRoomId 为聊天室 id；尺寸单位为 dp，P 为竖屏、L 为横屏
 */
public class VivaOnAirVideo extends VivaVideo {

    public String videoStatus;
    public int liveRoomType;
    public String aliLiveHlsUrl;
    public String aliLiveRtmpUrl;
    public String aliRecordId;
    public String aliRecordUrl;
    public String aliVideoDuration;
    public boolean isRecodeVideo;
    public boolean isShotDefaultOpen;
    public int videoRoomId;
    public String userId;
    public int videoPWidth;
    public int videoPHeight;
    public int videoLWidth;
    public int videoLHeight;
}
