/*
 * Carries what a share action needs: ids, type codes, text, local and remote image locations, and
 * an in-memory thumbnail. It is Serializable, but the thumbnail field is transient and comes back
 * null after deserialization.
 */
package viva.reader.meta;

import android.graphics.Bitmap;

import java.io.Serializable;

import viva.reader.util.Log;

public class ShareModel implements Serializable {
    /**
     * A fixed value keeps existing serialized forms readable as long as the class changes
     * compatibly.
     */
    private static final long serialVersionUID = -3045628663057268349L;
    public static final int SHARE_TYPE_ARTICLE = 1;
    public static final int SHARE_TYPE_PICTURE = 2;
    private int qqShareType;
    public int getQqShareType() {
        return qqShareType;
    }

    public void setQqShareType(int qqShareType) {
        this.qqShareType = qqShareType;
    }

    private transient Bitmap mThumbBmp;
    private String id;
    private String type;
    private int mShareType;
    public Bitmap getThumbBmp() {
        return mThumbBmp;
    }

    public void setThumbBmp(Bitmap mThumbBmp) {
        this.mThumbBmp = mThumbBmp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ShareModel(int shareType){
        mShareType = shareType;
    }
    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        this.mShareType = shareType;
    }

    /**
     * The public text fields start as empty strings, so unset values read as "" rather than null.
     */
    public String title = ""; // 标题
    public String content = ""; // 内容
    public String picPath = ""; // 本地图片路径
    public String link = ""; // 原文地址
    public String imageUrl = ""; // 远程图片地址
    /**
     * Every call also writes the string to the debug log under the "WX-INFO" tag, so printing or
     * concatenating the model has that side effect.
     */
    @Override
    public String toString() {
        String shareStr = "ShareModel [qqShareType=" + qqShareType
                + ", mShareType=" + mShareType + ", id=" + id + ", mThumbBmp="
                + mThumbBmp + ", type=" + type + ", title=" + title
                + ", content=" + content + ", picPath=" + picPath + ", link="
                + link + ", imageUrl=" + imageUrl + ", getQqShareType()="
                + getQqShareType() + ", getThumbBmp()=" + getThumbBmp()
                + ", getId()=" + getId() + ", getType()=" + getType()
                + ", getShareType()=" + getShareType() + "]";
        Log.d("WX-INFO",shareStr);
        return shareStr;
    }

}
