/*
 * Pairs a tab's id with the name shown on that tab.
 */
package viva.reader.liveroom.bean;

/**
 * 直播间标签页：tagId 0 直播，1 聊天
 */
public class LiveTag {

    public int tagId;
    public String tagName;

    public LiveTag(int tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }
}
