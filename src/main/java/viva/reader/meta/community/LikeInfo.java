package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

/**
 * The likes of a post ("likeInfo"): the count, whether the current user liked it, and the
 * users who did.
 */
public class LikeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int likeCount;
    private boolean liked;
    private List<LikeUser> likeUser;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<LikeUser> getLikeUser() {
        return likeUser;
    }

    public void setLikeUser(List<LikeUser> likeUser) {
        this.likeUser = likeUser;
    }
}
