package viva.reader.meta.community;

import java.io.Serializable;

/**
 * One user in a post's like list ("likeUserList"): uid, head icon and status (above 1 is a
 * logged-in account).
 */
public class LikeUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private int uid;
    private String headIcon;
    private int status;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
