/*
 * Holds the object that a community feed post refers to, filled field by field through setters. It
 * carries the post text and creation time, the target's id, title and image, magazine page data
 * (magId, pageNum), tag and link ids, a stamp and video data. status and videoType have setters
 * but no getters in this class. It declares no serialVersionUID, so Java serialization uses the
 * value it computes from the class.
 */
package viva.reader.meta.community;

import java.io.Serializable;

/**
 * The posted object of a community feed item: the post text and what it points to (article,
 * magazine page, topic, comic, video or magshow).
 */
public class CommentObjectModel implements Serializable {
    private String communityMessageId;
    private int template;
    /**
     * objectType is stored as given; this class does not check its value against the other fields.
     */
    private int objectType;
    private String content;
    private String objectId;
    private String objectTitle;
    private String objectImg;
    /**
     * magId and pageNum are ints that locate a page inside a magazine.
     */
    private int magId;
    private int pageNum;
    /**
     * createTime and issueTime are both longs; the setters store whatever value they receive
     * without conversion.
     */
    private long createTime;
    private long issueTime;
    private int status;
    private String tagId;
    private String linkId;
    /**
     * stamp is an int with a plain getter and setter.
     */
    private int stamp;
    private String videoId;
    private int videoType;
    /**
     * videoDuration is an int here, while NewsMeta keeps its video duration as a long.
     */
    private int videoDuration;

    public String getCommunityMessageId() {
        return communityMessageId;
    }

    public void setCommunityMessageId(String communityMessageId) {
        this.communityMessageId = communityMessageId;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectTitle() {
        return objectTitle;
    }

    public void setObjectTitle(String objectTitle) {
        this.objectTitle = objectTitle;
    }

    public String getObjectImg() {
        return objectImg;
    }

    public void setObjectImg(String objectImg) {
        this.objectImg = objectImg;
    }

    public int getMagId() {
        return magId;
    }

    public void setMagId(int magId) {
        this.magId = magId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    /**
     * status can be written here, but no getter for it exists in this class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public int getStamp() {
        return stamp;
    }

    public void setStamp(int stamp) {
        this.stamp = stamp;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * videoType can be set, but this class offers no getter for it.
     */
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }
}
