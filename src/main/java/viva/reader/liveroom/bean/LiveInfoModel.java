/*
 * Holds a live broadcast's data, filled in two steps. The entry that opens the live sets the
 * fields it knows on an instance made with the no-argument constructor. The detail response is
 * parsed by the JSON constructor into a second instance, and addData then merges that instance in.
 * Because the class is Serializable, an instance can travel whole in an Intent extra or a Bundle.
 */
package viva.reader.liveroom.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 直播信息。liveId、type、tagId、liveType 由打开直播的入口给出，其余来自直播详情接口。
 * status：1 直播中，2 未开始，3 已结束；liveType：0 视频直播，其他为图文直播；
 * isFeed 为 0 表示直播不存在；时间、时长为毫秒。
 */
public class LiveInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These four are set by the entry, never by the JSON constructor or by addData.
     */
    public String liveId;
    public String type;
    public String tagId;
    public int liveType;
    public int isFeed;
    public int status;
    public String liveTitle;
    public String liveCoverUrl;
    public String liveShareUrl;
    public long liveStartTime;
    public int totalNum;
    public int liveRoomType;
    public String liveHlsUrl;
    public String aliLiveHlsUrl;
    public String aliLiveRtmpUrl;
    public String videoId;
    public long videoDuration;
    public String aliRecordId;
    public String aliRecordUrl;
    public long aliVideoDuration;
    public int chatRoomId;
    public String chatToken;
    /**
     * Tab switches that, like every int here, read 0 when the key is missing.
     */
    public int isLiveTab;
    public int isChatTab;
    public String liveBroadcastLoginHost;
    public String liveBroadcastRoomHost;
    public String liveBroadcastIMHost;
    public String liveBroadcastBarrageHost;

    public LiveInfoModel() {
    }

    /**
     * 解析直播详情接口的 data，键名与字段名相同
     */
    public LiveInfoModel(JSONObject json) {
        // Missing numbers read as 0, so a reply without isFeed reads as a live that does not
        // exist.
        isFeed = json.optInt("isFeed");
        status = json.optInt("status");
        liveTitle = json.optString("liveTitle");
        // Unlike the other strings, which become empty when the key is missing, a missing cover
        // stays null.
        liveCoverUrl = json.optString("liveCoverUrl", null);
        liveShareUrl = json.optString("liveShareUrl");
        liveStartTime = json.optLong("liveStartTime");
        totalNum = json.optInt("totalNum");
        liveRoomType = json.optInt("liveRoomType");
        liveHlsUrl = json.optString("liveHlsUrl");
        aliLiveHlsUrl = json.optString("aliLiveHlsUrl");
        aliLiveRtmpUrl = json.optString("aliLiveRtmpUrl");
        videoId = json.optString("videoId");
        videoDuration = json.optLong("videoDuration");
        aliRecordId = json.optString("aliRecordId");
        aliRecordUrl = json.optString("aliRecordUrl");
        aliVideoDuration = json.optLong("aliVideoDuration");
        chatRoomId = json.optInt("chatRoomId");
        chatToken = json.optString("chatToken");
        isLiveTab = json.optInt("isLiveTab");
        isChatTab = json.optInt("isChatTab");
        liveBroadcastLoginHost = json.optString("liveBroadcastLoginHost");
        liveBroadcastRoomHost = json.optString("liveBroadcastRoomHost");
        liveBroadcastIMHost = json.optString("liveBroadcastIMHost");
        liveBroadcastBarrageHost = json.optString("liveBroadcastBarrageHost");
    }

    /**
     * 并入详情接口返回的数据，入口给出的 liveId、type、tagId、liveType 不变
     */
    public void addData(LiveInfoModel data) {
        // A null reply leaves the model unchanged.
        if (data == null) {
            return;
        }
        // Every detail field is overwritten, empty values included, so the reply replaces the old
        // values rather than filling gaps.
        isFeed = data.isFeed;
        status = data.status;
        liveTitle = data.liveTitle;
        liveCoverUrl = data.liveCoverUrl;
        liveShareUrl = data.liveShareUrl;
        liveStartTime = data.liveStartTime;
        totalNum = data.totalNum;
        liveRoomType = data.liveRoomType;
        liveHlsUrl = data.liveHlsUrl;
        aliLiveHlsUrl = data.aliLiveHlsUrl;
        aliLiveRtmpUrl = data.aliLiveRtmpUrl;
        videoId = data.videoId;
        videoDuration = data.videoDuration;
        aliRecordId = data.aliRecordId;
        aliRecordUrl = data.aliRecordUrl;
        aliVideoDuration = data.aliVideoDuration;
        chatRoomId = data.chatRoomId;
        chatToken = data.chatToken;
        isLiveTab = data.isLiveTab;
        isChatTab = data.isChatTab;
        liveBroadcastLoginHost = data.liveBroadcastLoginHost;
        liveBroadcastRoomHost = data.liveBroadcastRoomHost;
        liveBroadcastIMHost = data.liveBroadcastIMHost;
        liveBroadcastBarrageHost = data.liveBroadcastBarrageHost;
    }
}
